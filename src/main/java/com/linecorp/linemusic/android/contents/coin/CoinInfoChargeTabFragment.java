/*
 * Provides the tab fragment for the coin purchase-history screen, tracked for analytics as
 * "v3_Settings_MyCoin_PurchaseHistory". It hands its lifecycle to a
 * CoinInfoChargeTabModelViewController created with the fragment, returns no view of its own from
 * onGenerateView and reads no arguments.
 */
package com.linecorp.linemusic.android.contents.coin;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractTabFragment;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;

public class CoinInfoChargeTabFragment extends AbstractTabFragment {
    /**
     * Created eagerly with each fragment instance and never replaced, so every lifecycle callback
     * reaches the same controller.
     */
    private final CoinInfoChargeTabModelViewController modelViewController = new CoinInfoChargeTabModelViewController();

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return modelViewController;
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Nullable
    @Override
    public AnalysisManager.ScreenName getScreenName() {
        return new AnalysisManager.ScreenName("v3_Settings_MyCoin_PurchaseHistory");
    }

    @Override
    public void restoreParam(@NonNull Bundle args) {
    }
}
