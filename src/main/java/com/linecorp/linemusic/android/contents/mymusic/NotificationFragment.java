/*
 * Hosts the notification list screen. The fragment routes lifecycle and back-key callbacks to one
 * NotificationModelViewController and reports a fixed analytics screen name. startFragment pushes
 * the fragment onto the activity's stack under TAG with no arguments, which is why restoreParam
 * has nothing to read.
 */
package com.linecorp.linemusic.android.contents.mymusic;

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
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;

public class NotificationFragment extends AbstractFragment {

    public static final String TAG = "NotificationFragment";

    /**
     * Created along with the fragment, so both callback getters return this same instance for the
     * fragment's whole life.
     */
    private final NotificationModelViewController notificationController = new NotificationModelViewController();

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return notificationController;
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return notificationController;
    }

    @Override
    public void restoreParam(@NonNull Bundle args) {

    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Nullable
    @Override
    public AnalysisManager.ScreenName getScreenName() {
        return new AnalysisManager.ScreenName("v3_My_Notifications");
    }

    public static void startFragment(final FragmentActivity fragmentActivity) {
        // An activity that cannot hold a fragment stack gets no screen and no error.
        if(!(fragmentActivity instanceof Stackable.StackableAccessible)) {
            return;
        }
        final Stackable.StackableAccessible referenceHolder = (Stackable.StackableAccessible)fragmentActivity;
        AppHelper.pushStack(referenceHolder, TAG, NotificationFragment.class, null, null);
    }
}
