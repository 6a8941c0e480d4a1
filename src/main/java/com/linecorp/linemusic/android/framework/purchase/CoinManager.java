/*
 * Singleton wrapping coin-related server calls: reading the coin balance, showing a purchase
 * confirmation dialog, and spending coins on a purchasable item. Each request builds an ApiParam,
 * wraps the caller's listener in a SimpleOnResultListener that checks the response shape, and
 * hands both to DataProvider.query. Shape checks that fail become exceptions and go down the same
 * failure path as request errors. A null listener is accepted by every method, so a caller may
 * start a request and ignore its outcome.
 */
package com.linecorp.linemusic.android.framework.purchase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.contents.dialog.PurchaseMusicConfirmDialogFragment;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.PurchasableItem;
import com.linecorp.linemusic.android.model.coin.CoinBalanceResponse;
import com.linecorp.linemusic.android.model.coin.CoinUse;
import com.linecorp.linemusic.android.model.coin.CoinUseResponse;

import java.util.HashMap;
import java.util.Map;

public class CoinManager {
    public static final String TAG = "CoinManager";

    static final class InstanceHolder {
        private static final CoinManager INSTANCE = new CoinManager();
    }

    public static CoinManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private CoinManager() {
    }

    /**
     * The caller's listener gets onResult only when both the response and its result are non-null,
     * gets onFail otherwise, and always has onFinally forwarded.
     */
    public void requestCoinBalance(final DataProvider.OnResultListener<CoinBalanceResponse> listener) {
        ApiParam param = new ApiParam.Builder(ApiRaw.GET_COIN_BALANCE).create();

        SimpleOnResultListener o = new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam param, @Nullable Object o) {
                // Delegates to handleResult so the typed response is checked in one place.
                handleResult(param, (CoinBalanceResponse) o);
            }

            public void handleResult(DataParam param, @Nullable CoinBalanceResponse balanceResponse) {
                super.onResult(param, balanceResponse);

                if (balanceResponse == null || balanceResponse.result == null) {
                    // Routing through this.onFail means the caller's onFail receives this
                    // exception, after super.onResult has already run.
                    this.onFail(param, new NullPointerException("Invalid result"));
                    return;
                }

                if (listener != null)
                    listener.onResult(param, balanceResponse);
            }

            @Override
            public void onFail(DataParam param, @NonNull Exception e) {
                super.onFail(param, e);

                if (listener != null)
                    listener.onFail(param, e);
            }

            @Override
            public void onFinally(DataParam param) {
                super.onFinally(param);

                if (listener != null)
                    listener.onFinally(param);
            }
        };

        DataProvider.query(new ApiAccess<CoinBalanceResponse>(), param, o, null, null);
    }

    /**
     * A negative purchase price makes the dialog offer the container item instead; for example, a
     * price of -1 switches to getContainerItem(). Always returns true once the dialog has been
     * shown on the activity.
     */
    public boolean requestPurchaseWithDialog(final FragmentActivity activity,
            PurchasableItem item, boolean verifyCoinBalance, CoinPurchaseListener coinPurchaseListener,
            PurchaseMusicConfirmDialogFragment.DownloadConfirmListener downloadConfirmListener) {
        if (item != null && item.getPurchasePrice() < 0) {
            item = item.getContainerItem();
        }

        new PurchaseMusicConfirmDialogFragment.Builder().setItemToPurchase(item).setIntendedPurchase(
                verifyCoinBalance).setCoinPurchaseListener(coinPurchaseListener).setDownloadConfirmListener(
                        downloadConfirmListener).create().show(activity);

        return true;
    }

    /**
     * The item must be non-null, since its id and price are read without a check. The fragment,
     * named activity here, is attached to the request, and when it is non-null a ProgressParam
     * bound to it is also passed.
     */
    public void requestPurchase(final Fragment activity, PurchasableItem item,
            final CoinPurchaseListener listener) {
        Map<String, Object> content = new HashMap<>();
        content.put("itemId", item.getPurchaseId());
        // The store code is a fixed value sent along with the item id and price.
        content.put("appStoreCode", "SBPS");
        content.put("price", item.getPurchasePrice());

        ApiParam param = new ApiParam.Builder(ApiRaw.POST_COIN_USE)
                .setHost(Environments.B_H)
                .setAllErrorSkip(true)
                .setFragment(activity)
                .setContent(content)
                .create();

        SimpleOnResultListener o = new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam param, @Nullable Object o) {
                super.onResult(param, o);

                // Three outcomes count as failures: a body of another type gives
                // ClassCastException, a missing result gives NullPointerException, and a result
                // with success false gives a null exception.
                if (!(o instanceof CoinUseResponse)) {
                    notifyFailure(listener, new ClassCastException());
                    return;
                }

                CoinUse coinUse = ((CoinUseResponse) o).result;

                if (coinUse == null) {
                    notifyFailure(listener, new NullPointerException());
                    return;
                }

                if (coinUse.success) {
                    notifySuccess(listener, coinUse);
                } else {
                    notifyFailure(listener, (Exception) null);
                }
            }

            @Override
            public void onFail(DataParam param, @NonNull Exception e) {
                // Only request failures show a toast with the exception's message; failures found
                // in onResult reach the listener silently.
                super.onFail(param, e);
                ToastHelper.show(ExceptionHelper.getMessage(e));

                notifyFailure(listener, e);
            }
        };

        DataProvider.ProgressParam progressParam = activity == null ? null : new DataProvider.ProgressParam(activity, null, false,
                R.style.MusicProgressTheme);

        DataProvider.query(new ApiAccess<CoinUseResponse>(), param, o, progressParam, null);
    }

    /**
     * onFail may receive null when the server answers with success set to false.
     */
    public interface CoinPurchaseListener {
        void onSuccess(@NonNull CoinUse coinUse);

        void onFail(Exception e);
    }

    private void notifySuccess(CoinPurchaseListener listener, CoinUse coinUse) {
        if (listener != null) {
            listener.onSuccess(coinUse);
        }
    }

    private void notifyFailure(CoinPurchaseListener listener, Exception e) {
        if (listener != null) {
            listener.onFail(e);
        }
    }
}
