/*
 * Hosts the album top-100 ranking pager screen and puts it on the activity's fragment stack. The
 * fragment builds no view itself, since onGenerateView returns null. It hands both lifecycle
 * callbacks and back-key dispatch to a single AlbumRankPagerModelViewController that it owns for
 * its whole life, and that controller supplies the toolbar and the three ranking tabs.
 */
package com.linecorp.linemusic.android.contents.ranking;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractPagerFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.helper.AppHelper;

/**
 * 인기차트 앨범 랭킹 앨범 top100
 */
public class AlbumRankPagerFragment extends AbstractPagerFragment {

    /**
     * Used as the stack tag when startFragment pushes this screen.
     */
    public static final String TAG = "AlbumRankPagerFragment";

    /**
     * Does nothing if the activity does not implement StackableAccessible. Otherwise it pushes
     * this class under TAG and passes null for the last two arguments, so the screen starts with
     * no extra parameters.
     */
    public static void startFragment(FragmentActivity activity) {
        if (!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }

        AppHelper.pushStack((Stackable.StackableAccessible) activity, TAG, AlbumRankPagerFragment.class, null, null);
    }

    /**
     * Created along with the fragment. The same instance is returned for lifecycle and back-key
     * hooks, so both share its state.
     */
    private final AlbumRankPagerModelViewController modelViewController = new AlbumRankPagerModelViewController();

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return modelViewController;
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return modelViewController;
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void restoreParam(@NonNull Bundle savedInstanceState) {

    }

}
