/*
 * Hosts the held-ticket tab. The fragment owns one TicketInfoMyTabModelViewController for its
 * whole life and returns it as the lifecycle callback. It also reports a fixed analytics screen
 * name and builds no view itself.
 */
package com.linecorp.linemusic.android.contents.ticket;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractTabFragment;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;


/**
 * 이용권 보유 내역 탭
 */
public class TicketInfoMyTabFragment extends AbstractTabFragment {

    //-------------------------------------------------------
    // Constants
    //-------------------------------------------------------

    public static final String TAG = "TicketInfoMyTabFragment";

    //-------------------------------------------------------
    // Member variables
    //-------------------------------------------------------

    private final TicketInfoMyTabModelViewController controller =  new TicketInfoMyTabModelViewController();

    //-------------------------------------------------------
    // Overriding
    //-------------------------------------------------------

    @Nullable
    @Override
    public AnalysisManager.ScreenName getScreenName() {
        // Builds a new ScreenName on each call, always with the same fixed name.
        return new AnalysisManager.ScreenName("v3_Settings_TicketInfo_MyTicket");
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        // Returns the same instance on every call, so all lifecycle events reach one controller.
        return controller;
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Always null; the fragment generates no view of its own.
        return null;
    }

    /**
     * Left empty, as this tab keeps no arguments or state to restore.
     */
    @Override
    public void restoreParam(@NonNull Bundle savedInstanceState) {

    }
}
