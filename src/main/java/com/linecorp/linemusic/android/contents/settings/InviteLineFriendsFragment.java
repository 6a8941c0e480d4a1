/*
 * Opens the friend invitation screen as a stacked fragment that has no view of its own. Both its
 * lifecycle callback and its back-key listener are the same InviteLineFriendsModelViewController,
 * created lazily on first request. startFragment passes only an analytics screen name, which that
 * controller reads from the arguments.
 */
package com.linecorp.linemusic.android.contents.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;

/**
 * <pre>
 * LINE friend 초대 fragment class
 * </pre>
 */
public class InviteLineFriendsFragment extends AbstractFragment {
    public static final String TAG = "InviteLineFriendsFragment";

    /**
     * Stays null until getModelViewController21 first runs; after that the same instance serves
     * both callbacks.
     */
    AbstractModelViewController<?> modelViewController;

    @Override
    public void restoreParam(@NonNull Bundle bundle) {}

    public static void startFragment(FragmentActivity fragmentActivity) {
        // Silently does nothing if the activity cannot host stacked fragments.
        if (!(fragmentActivity instanceof Stackable.StackableAccessible)) {
            return;
        }

        final Stackable.StackableAccessible accessible = (Stackable.StackableAccessible) fragmentActivity;

        final Bundle args = new Bundle();
        // Stored under "screenName", the key the controller's onRestoreParam reads to set its
        // analytics category.
        args.putSerializable("screenName", new AnalysisManager.ScreenName("v3_Settings_InviteLINEFriends"));

        AppHelper.pushStack(accessible, TAG, InviteLineFriendsFragment.class, args, null);
    }

    private AbstractModelViewController<?> getModelViewController21() {
        // Lazy creation means whichever callback is requested first builds the controller, and
        // both get the same instance.
        if (modelViewController == null) {
            modelViewController = new InviteLineFriendsModelViewController();
        }

        return modelViewController;
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return getModelViewController21();
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return getModelViewController21();
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Returns null, so this fragment inflates no layout itself.
        return null;
    }
}
