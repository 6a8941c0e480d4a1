/*
 * Hosts the usage-history tab of the My Coin pager, with its lifecycle given to a
 * CoinInfoUsageTabModelViewController and an analytics screen name for the tab.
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

/**
 * This is a Fragment class for the Tab of {@link com.linecorp.linemusic.android.contents.coin.CoinInfoPagerFragment}.
 *
 */
public class CoinInfoUsageTabFragment extends AbstractTabFragment {

    /**
     * One controller per fragment instance, returned as the lifecycle callback.
     */
    private final CoinInfoUsageTabModelViewController modelViewController = new CoinInfoUsageTabModelViewController();

    @Override
    public void restoreParam(@NonNull Bundle savedState) {
    }

    @Override
    @Nullable
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view of its own here.
        return null;
    }

    @NonNull
    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return modelViewController;
    }

    @Nullable
    @Override
    public AnalysisManager.ScreenName getScreenName() {
        // A new ScreenName object is made on every call, with the same fixed name each time.
        return new AnalysisManager.ScreenName("v3_Settings_MyCoin_CoinUsageHistory");
    }
}
