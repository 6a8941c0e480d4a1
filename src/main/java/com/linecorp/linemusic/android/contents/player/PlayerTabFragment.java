/*
 * Hosts the player's navigation stack, with a PlayerFragment as the start-up entry. When the stack
 * instantiates the PlayerFragment, it is handed to the activity's PlayerLayout so the layout can
 * wire itself to it. Back press is available only above the root entry. initBodyStack clears the
 * whole stack and then restores the start-up fragment on the activity's main thread.
 */
package com.linecorp.linemusic.android.contents.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.StackableFragment;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.contents.PlayerLayout;

public class PlayerTabFragment extends StackableFragment implements Stackable.StackableOnCallback {

    public static final String TAG = "PlayerTabFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStartUpFragment(new StartUpFragment("PlayerFragment", PlayerFragment.class, null, "playerStackable"));
    }

    @Override
    public void onAddedToBackStack(@NonNull Fragment topStack, String fragmentTag) {
    }

    /**
     * Needs an attached activity whose main_layout view is a PlayerLayout; other fragment types
     * are ignored.
     */
    @Override
    public void onInstantiate(@NonNull Fragment instance) {
        if (instance instanceof PlayerFragment) {
            PlayerLayout playerLayout = (PlayerLayout)getActivity().findViewById(R.id.main_layout);
            playerLayout.preparePlayerFragment(this, (PlayerFragment)instance);
        }
    }

    public boolean isAvailableBackPress() {
        return (getStackCount() > 1);
    }

    /**
     * Does nothing with one entry or none. Otherwise it pops everything and then posts
     * handleStartUpFragment, so the start-up fragment is re-added after the stack has emptied.
     */
    public void initBodyStack() {
        if (getStackCount() <= 1) {
            // navigation stack이 1개일 경우, 동작 안함.
            return;
        }

        popStackAll(); // 다 날리고.

        MainThreadExecutor.dispatchRunnableOnActivity(getActivity(), new Runnable() {
            @Override
            public void run() {
                handleStartUpFragment(); // Stack이 0개가 됬을 때, StartUp 적용
            }
        });
    }
}
