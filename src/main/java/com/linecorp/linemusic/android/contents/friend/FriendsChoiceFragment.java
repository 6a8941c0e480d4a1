/*
 * Screen that lists the music chosen by friends. The fragment does little of its own: it hands
 * both its lifecycle callbacks and its back-key handling to a single
 * FriendsChoiceModelViewController, which builds the list, toolbar and info bar. startFragment
 * opens the screen by pushing it onto the activity's stack under TAG. The analytics screen name is
 * fixed here.
 */
package com.linecorp.linemusic.android.contents.friend;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.helper.AppHelper;

/**
 * 친구들이 선정한 음악
 */
public class FriendsChoiceFragment extends AbstractFragment {

    public static final String TAG = "FriendsChoiceFragment";

    /**
     * One controller instance lives for the whole life of the fragment, and it is returned both as
     * the lifecycle callback and as the back-key dispatcher.
     */
    private final FriendsChoiceModelViewController modelViewController = new FriendsChoiceModelViewController();

    /**
     * The screen opens only when the activity supports stacking. For any other activity the call
     * does nothing and nothing is pushed.
     */
    public static void startFragment(FragmentActivity activity) {
        if (activity instanceof Stackable.StackableAccessible) {
            String tag = TAG;
            // The stack entry is tagged with TAG, and both trailing arguments are null, so no
            // extra data travels with the push.
            AppHelper.pushStack((Stackable.StackableAccessible) activity, tag, FriendsChoiceFragment.class, null, null);
        }
    }

    @NonNull
    public String getGAScreenName(@Nullable String category) {
        return "v3_Home_FriendsChoiceEnd";
    }

    @Override
    protected LifeCycleCallback getLifeCycleCallback() {
        return modelViewController;
    }

    /**
     * No arguments are passed in startFragment, so there is nothing to read back from the bundle.
     */
    @Override
    protected void restoreParam(@NonNull Bundle bundle) {

    }

    @Nullable
    @Override
    protected View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * Back-key events go through the same controller that receives the lifecycle callbacks.
     */
    @Nullable
    @Override
    protected BackKeyListener.BackKeyDispatch getBackEventListener() {
        return modelViewController;
    }
}
