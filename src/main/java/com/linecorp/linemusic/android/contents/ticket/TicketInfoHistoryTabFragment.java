/*
 * Hosts the purchase history tab. The fragment owns one TicketInfoHistoryTabModelViewController
 * for its whole life and hands it over as the lifecycle callback. It also reports a fixed screen
 * name for analytics and builds no view of its own.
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
 * 이용권 구매 내역 탭
 */
public class TicketInfoHistoryTabFragment extends AbstractTabFragment {

    //-------------------------------------------------------
    // Constants
    //-------------------------------------------------------

    public static final String TAG = "TicketInfoHistoryTabFragment";

    //-------------------------------------------------------
    // Member variables
    //-------------------------------------------------------

    private final TicketInfoHistoryTabModelViewController controller =  new TicketInfoHistoryTabModelViewController();

    //-------------------------------------------------------
    // Overriding
    //-------------------------------------------------------

    @Nullable
    @Override
    public AnalysisManager.ScreenName getScreenName() {
        // A new ScreenName object is built on each call, always with the same fixed name.
        return new AnalysisManager.ScreenName("v3_Settings_TicketInfo_Purchases");
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        // Returns the same controller on every call, so lifecycle events reach the one instance
        // created with this fragment.
        return controller;
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Always null; the fragment itself builds no view.
        return null;
    }

    /**
     * Nothing is restored, because this tab keeps no arguments or state of its own.
     */
    @Override
    public void restoreParam(@NonNull Bundle savedInstanceState) {

    }
}
