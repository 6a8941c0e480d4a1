/*
 * Fragment for ticket purchase history. startFragment pushes it onto a stackable activity with no
 * parameter bundle. A TicketInfoHistoryModelViewController owned by the fragment receives its
 * lifecycle and back-key events.
 */
package com.linecorp.linemusic.android.contents.ticket;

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

public class TicketInfoHistoryFragment extends AbstractFragment {

    public static final String TAG = "TicketInfoHistoryFragment";

    /**
     * Single controller per fragment, returned by both getLifeCycleCallback and
     * getBackEventListener.
     */
    private final TicketInfoHistoryModelViewController modelViewController
            = new TicketInfoHistoryModelViewController();

    public TicketInfoHistoryFragment() {

    }

    public static void startFragment(FragmentActivity activity) {
        // A non-stackable activity gets no navigation; the method returns silently.
        if(activity instanceof Stackable.StackableAccessible == false) {
            return;
        }

        Stackable.StackableAccessible stackableAccessible
                = (Stackable.StackableAccessible) activity;

        // The param argument is null because this screen takes no parameters.
        AppHelper.pushStack(stackableAccessible, TicketInfoHistoryFragment.TAG,
                TicketInfoHistoryFragment.class, null, null);
    }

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
    public View onGenerateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void restoreParam(@NonNull Bundle bundle) {

    }

}
