/*
 * Opens the user-history pager by pushing this fragment onto the activity's stack with the
 * UserHistory serialized into its arguments. It owns one UserHistoryPagerModelViewController and
 * hands that same instance out as both its lifecycle callback and its back-event listener, so that
 * controller holds all of the screen's state and behaviour. restoreParam is empty and
 * onGenerateView returns null.
 */
package com.linecorp.linemusic.android.contents.ticket;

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
import com.linecorp.linemusic.android.model.user.UserHistory;

public class UserHistoryPagerFragment extends AbstractPagerFragment {
    public static final String TAG = "UserHistoryPagerFragment";

    public static final String PARAM_USERHISTORY = "paramUserHistory";

    /**
     * One controller per fragment instance; both getters below return it, so lifecycle and
     * back-key events reach the same state.
     */
    private final UserHistoryPagerModelViewController modelViewController = new UserHistoryPagerModelViewController();

    public static void startFragment(final FragmentActivity activity, final UserHistory userHistory) {
        // Only a StackableAccessible activity can take the stack push; for any other activity the
        // call does nothing and no fragment is shown.
        if (!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }

        final Stackable.StackableAccessible caller = (Stackable.StackableAccessible) activity;
        final Bundle bundle = new Bundle();
        // Stored under PARAM_USERHISTORY, the key the controller reads back in onRestoreParam.
        bundle.putSerializable(PARAM_USERHISTORY, userHistory);

        AppHelper.pushStack(caller, TAG, UserHistoryPagerFragment.class, bundle, null);
    }

    @Override
    public void restoreParam(@NonNull final Bundle args) {
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        return null;
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return this.modelViewController;
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return this.modelViewController;
    }
}
