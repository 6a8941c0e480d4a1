/*
 * Fragment shell for the friends activity pager screen. It hands the real work to one
 * FriendsActivityPagerModelViewController, which serves as both its lifecycle callback and its
 * back-key dispatcher. startFragment is the entry point: it stores the starting tab index in the
 * arguments and pushes this fragment onto the activity's stack.
 */
package com.linecorp.linemusic.android.contents.friend;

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

@Deprecated
public class FriendsActivityPagerFragment extends AbstractPagerFragment {
    public static final String PARAM_DEFAULT_INDEX = "paramDefaultIndex";
    public static final String TAG = "FriendsActivityPagerFragment";

    private final FriendsActivityPagerModelViewController modelViewController = new FriendsActivityPagerModelViewController();

    /**
     * the default constructor
     */
    public FriendsActivityPagerFragment() {

    }

    /**
     * Pushes the friends activity pager fragment onto the activity's stack.
     * @param activity
     * @param defaultIndex
     */
    public static void startFragment(FragmentActivity activity, int defaultIndex) {
        // If the activity cannot host a stack, the call quietly does nothing and no fragment is
        // pushed.
        if (!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }

        Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible) activity;
        Bundle args = new Bundle();
        // The controller's onRestoreParam reads this index back under the same key and uses
        // INDEX_NOW when the key is absent.
        args.putInt(PARAM_DEFAULT_INDEX, defaultIndex);
        AppHelper.pushStack(stackableAccessible, TAG, FriendsActivityPagerFragment.class, args, null);
    }

    /**
     * Override the Getter to access the instance variable
     * @return the lifecycle
     */
    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        // The same controller instance is also returned for back-key dispatch, so lifecycle and
        // back-key events reach one object.
        return modelViewController;
    }

    /**
     * Override the Getter to access the instance variable
     * @return listener
     */
    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return modelViewController;
    }

    /**
     * @see AbstractFragment
     */
    @Nullable
    @Override
    public View onGenerateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return null;
    }

    /**
     * @see AbstractFragment
     */
    @Override
    public void restoreParam(@NonNull Bundle bundle) {

    }
}
