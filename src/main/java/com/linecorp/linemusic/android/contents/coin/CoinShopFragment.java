/*
 * Hosts the coin shop screen. startFragment pushes it onto the activity's stack with a Bundle
 * holding the required coin count and, when given, the required product. Lifecycle and back-key
 * events are handed to one CoinShopModelViewController created on first use, and onGenerateView
 * supplies no view of its own.
 */
package com.linecorp.linemusic.android.contents.coin;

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
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.PurchasableItem;

public class CoinShopFragment extends AbstractFragment {
    public static final String TAG = "CoinShopFragment";
    public static final String PARAM_REQUIRE_COIN = "paramRequiredCoin";
    public static final String PARAM_REQUIRE_PRODUCT = "paramRequiredProduct";

    public static void startFragment(FragmentActivity activity) {
        // Uses -2 as the required coin count and passes no product.
        startFragment(activity, -2, null);
    }

    public static void startFragment(FragmentActivity activity, int requiredCoin, PurchasableItem requiredPurchasableItem) {

        // Activities that cannot host the fragment stack are ignored, and the call returns without
        // doing anything.
        if (!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }

        Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible) activity;

        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_REQUIRE_COIN, requiredCoin);
        // The product is stored only when it is a BaseModel, so it can be put as a Serializable; a
        // null or other item leaves the key out of the Bundle.
        if (requiredPurchasableItem instanceof BaseModel) {
            bundle.putSerializable(PARAM_REQUIRE_PRODUCT, (BaseModel) requiredPurchasableItem);
        }

        AppHelper.pushStack(stackableAccessible, TAG, CoinShopFragment.class, bundle, null);
    }

    private CoinShopModelViewController modelViewController;

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void restoreParam(@NonNull Bundle savedInstanceState) {

    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return getModelViewController();
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return getModelViewController();
    }

    /**
     * Created once and then reused, so the lifecycle callback and the back-key listener are always
     * the same controller.
     */
    public CoinShopModelViewController getModelViewController() {
        if(modelViewController == null) {
            modelViewController = new CoinShopModelViewController();
        }

        return modelViewController;
    }

    @Nullable
    @Override
    public AnalysisManager.ScreenName getScreenName() {
        // Screen name reported to analytics for this fragment.
        return new AnalysisManager.ScreenName("v3_PurchaseCoins");
    }
}
