/*
 * Drives the coin shop screen. It fetches the shop data with a single API request and flattens the
 * response into balance, product and description rows for one recycler adapter item. It then turns
 * clicks into a purchase flow. Tapping a product shows a confirmation dialog, then calls
 * PurchaseManager, and a confirmed success can go on to buy a waiting item with coins. The fields
 * requiredCoin, requiredProduct and coinBalance are shared between parameter restore, the dialog
 * and that follow-up purchase. The -2 value of requiredCoin decides the toolbar style and the GNB
 * tab behaviour.
 */
package com.linecorp.linemusic.android.contents.coin;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.FragmentDispatcherRunnable;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.framework.notice.LineNoticeManager;
import com.linecorp.linemusic.android.framework.player.PlayerInfoManager;
import com.linecorp.linemusic.android.framework.purchase.CoinManager;
import com.linecorp.linemusic.android.framework.purchase.PurchaseManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.PurchasableItem;
import com.linecorp.linemusic.android.model.coin.CoinProduct;
import com.linecorp.linemusic.android.model.coin.CoinShop;
import com.linecorp.linemusic.android.model.coin.CoinShopResponse;
import com.linecorp.linemusic.android.model.coin.CoinUse;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class CoinShopModelViewController extends AbstractModelViewController<CoinShopResponse> {

    /**
     * Built lazily on the first TOOLBAR inflate and reused after that, so its type is fixed by
     * requiredCoin at that moment.
     */
    private GeneralToolbarLayout toolbarLayout;

    /**
     * Snapshot of result.balance.total, refreshed each time the purchase dialog opens;
     * purchaseWithCoins adds the bought coins to it.
     */
    private int coinBalance = 0;
    // -2 means the shop was opened without a required coin amount
    private int requiredCoin = -2;
    /**
     * Item to buy with coins after a successful coin purchase; it is only used when it is a
     * PurchasableItem.
     */
    private BaseModel requiredProduct = null;

    // ---------------------------------------------------------------------------------------------
    // Data holders
    // ---------------------------------------------------------------------------------------------

    private final AbstractAdapterItem.AdapterDataHolder<? extends BaseModel> displayDataHolder = new SimpleAdapterDataHolder<BaseModel>() {
        // Rebuilds the row list on each call from the current response, in a fixed order: one
        // balance row, every coin product, then one description row.
        @Override
        @Nullable
        public List<BaseModel> getDisplayList() {
            // There is no response until the API request has filled mDataHolder; returning null
            // leaves the list with nothing to display.
            final CoinShopResponse response = mDataHolder.get();
            if (response == null) {
                return null;
            }

            final CoinShop result = response.result;
            if (result == null) {
                return null;
            }

            final List<BaseModel> modelList = new ArrayList<>();

            // The balance and description rows are wrapped in Null models that carry their data in
            // tag; view types 0, 1 and 2 mark balance, product and description rows.
            final Null balance = new Null();
            balance.tag = result.balance;
            balance.viewType = 0;
            modelList.add(balance);

            modelList.addAll(ModelHelper.setViewType(result.coinList, 1));

            final List<String> shopDescriptions = result.shopDescriptions;
            // A null description list counts as empty, so the description row is still added, with
            // an empty string.
            final int commentSize = shopDescriptions == null ? 0 : shopDescriptions.size();
            StringBuilder buf = new StringBuilder();
            for (int i = 0; i < commentSize; i++) {
                String comment = shopDescriptions.get(i);
                buf.append(comment);
                // The newline goes only between entries, so ["a", "b", "c"] gives "a\nb\nc" with
                // no trailing break.
                if (i != commentSize - 1) {
                    buf.append("\n");
                }
            }

            final Null descriptions = new Null();
            descriptions.viewType = 2;
            descriptions.tag = buf.toString();
            modelList.add(descriptions);

            return modelList;
        }
    };

    // ---------------------------------------------------------------------------------------------
    // Basic click event controllers
    // ---------------------------------------------------------------------------------------------

    private final BasicClickEventController.SimpleBasicClickEventController<? extends BaseModel> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<BaseModel>() {

        // Long clicks are ignored after the superclass call. A CoinProduct row opens the
        // confirmation dialog, and any other click is routed by view id.
        @Override
        public void onOtherwiseClick(final View v, final int viewId,
                                     final int position, BaseModel baseModel,
                                     final boolean longClick) {
            super.onOtherwiseClick(v, viewId, position, baseModel, longClick);

            if (longClick) {
                return;
            }

            if (baseModel instanceof CoinProduct) {
                showPurchaseConfirmDialog((CoinProduct) baseModel);
            } else {
                switch (viewId) {
                    case R.id.toolbar_right_image_btn:
                        // This close button exists only in the toolbar built when requiredCoin is
                        // not -2, and tapping it leaves the shop without buying.
                        AppHelper.popStack((Stackable.StackableAccessible) CoinShopModelViewController.this.getActivity(), false);

                        break;
                    case R.id.shop_coin_desc_commercial:
                        AnalysisManager.event("v3_PurchaseCoins", "v3_CommercialLaw");
                        LineNoticeManager.getInstance().startCommerce();

                        break;
                    case R.id.shop_coin_desc_law:
                        AnalysisManager.event("v3_PurchaseCoins", "v3_Money");
                        LineNoticeManager.getInstance().startMoney();

                        break;
                }
            }
        }

        /**
         * Display a dialog with Cancel/Purchase buttons
         */
        private void showPurchaseConfirmDialog(final CoinProduct product) {
            // The message is filled with the product title and price string.
            final String title = ResourceHelper.getString(R.string.alert_title_purchase_coin);
            final String msg = MessageUtils.format(ResourceHelper.getString(R.string.alert_message_purchase_coin), product.title, product.getPriceStr());
            final CoinShop result = ModelHelper.getResult(mDataHolder);
            // The balance is captured here, before any purchase, so that purchaseWithCoins
            // compares against the total shown in the dialog. If the result or its balance is
            // missing, the previous value stays.
            if (result != null && result.balance != null) {
                coinBalance = result.balance.total;
            }

            AlertDialogHelper.showChoiceDialog(CoinShopModelViewController.this.getActivity(), new AlertDialogHelper.OnDialogButtonClickListener() {
                @Override
                public boolean onClickPositive(@NonNull DialogInterface dialog) {
                    AnalysisManager.event("v3_PurchaseCoins", "v3_PurchaseCoin", product.getProductId(), product);
                    // When offline, only a toast is shown and no purchase request is made.
                    if (NetworkUtils.isOnline()) {
                        requestPurchase(product);
                    } else {
                        ToastHelper.show(R.string.alert_message_unavailable_network);
                    }

                    return false;
                }

                @Override
                public boolean onClickNegative(@NonNull DialogInterface dialog) {
                    return false;
                }
            }, R.string.purchase, R.string.cancel, title, msg);
        }

        // Starts the purchase and, through the listener, continues to purchaseWithCoins only on a
        // fully confirmed success.
        private void requestPurchase(final CoinProduct product) {
            if (product == null) {
                return;
            }

            final PurchaseManager.PurchaseListener purchaseListener = new PurchaseManager.PurchaseListener() {
                @Override
                public void onResult(final PurchaseManager.PurchaseResult result) {
                    // All four checks must pass. For example, a Success result where the email
                    // registration page was shown does not continue to the coin purchase.
                    boolean success = result != null
                            && result.result == PurchaseManager.PurchaseResult.ResultType.Success
                            && result.isEmailRegisterPageShown == false
                            && result.isSuccessConfirmed;

                    if (success) {
                        purchaseWithCoins(product);
                    }
                }
            };

            PurchaseManager.getInstance().requestPurchase(CoinShopModelViewController.this.getActivity(), product, purchaseListener, true);
        }

        // 리턴 결과: 성공/실패
        private boolean purchaseWithCoins(final CoinProduct product) {
            // A negative requiredCoin, including the -2 default, means no coin target was given,
            // so nothing more is bought.
            if (requiredCoin < 0) {
                return false;
            }

            // The coins just bought are added to the balance from the dialog. For example, balance
            // 30 plus price 100 gives 130, which passes a requiredCoin of 120 but fails one of
            // 150.
            final int sumCoins = coinBalance + Integer.valueOf(product.price);
            if (sumCoins < requiredCoin) {
                return false;
            }

            final BaseModel item = requiredProduct;
            // A null requiredProduct also fails this instanceof check.
            if (!(item instanceof PurchasableItem)) {
                return false;
            }

            final FragmentActivity activity = CoinShopModelViewController.this.getActivity();

            // The coin purchase of the waiting item runs later through a queued runnable against a
            // fragment, not on this screen. On success the player info is requested again, and
            // failures are ignored.
            AppHelper.enqueueDispatchRunnable(activity, 1, new FragmentDispatcherRunnable() {
                @Override
                public void onExecute(@NonNull Fragment fragment) {
                    CoinManager.getInstance().requestPurchaseWithDialog(activity, (PurchasableItem) item, true,
                            new CoinManager.CoinPurchaseListener() {
                                @Override
                                public void onSuccess(@NonNull CoinUse result) {
                                    PlayerInfoManager.getInstance().requestPlayerInfo();
                                }

                                @Override
                                public void onFail(final Exception e) {
                                    /* no-op */
                                }
                            }, null);
                }
            });

            // The shop is popped straight after queueing, without waiting for the queued purchase
            // to run.
            AppHelper.popStack((Stackable.StackableAccessible) activity, false);

            return true;
        }

    };

    // ---------------------------------------------------------------------------------------------
    // abstract implements
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onRestoreParam(@NonNull final Bundle paramOnRestore) {
        super.onRestoreParam(paramOnRestore);

        // Each key is read only when present, so a missing key keeps the current field value. A
        // present required-coin key without an int value falls back to -2.
        if (paramOnRestore.containsKey("paramRequiredCoin")) {
            requiredCoin = paramOnRestore.getInt("paramRequiredCoin", -2);
        }

        if (paramOnRestore.containsKey("paramRequiredProduct")) {
            requiredProduct = (BaseModel) paramOnRestore.getSerializable("paramRequiredProduct");
        }
    }

    @Override
    public boolean isSupportGnbTabRestore() {
        // GNB tab restore is supported only when the shop was opened without a required coin
        // amount.
        return requiredCoin == -2;
    }

    @Override
    public void onActivityCreated(final FragmentActivity activity) {
        super.onActivityCreated(activity);

        // When a coin amount is required, the shop is shown without the GNB tab.
        if (requiredCoin != -2) {
            // If GNB tab is displaying, hide it.
            AppHelper.hideGnbTab(activity);
        }
    }

    @Nullable
    @Override
    public RequestController<CoinShopResponse> onCreateRequestController(@NonNull final DataHolder<CoinShopResponse> holder) {
        // Every load, refresh or not, calls GET_COIN and fills the holder that displayDataHolder
        // reads from.
        return new ApiRequestController<CoinShopResponse>(holder) {
            @NonNull
            @Override
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(CoinShopModelViewController.this.mFragment) {
                    @Override
                    public ApiRaw getApiParam(final boolean isRefresh) {
                        return ApiRaw.GET_COIN;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<CoinShopResponse> instantiateRequestCallback(@NonNull DataHolder<CoinShopResponse> holder) {
                return new DefaultRequestCallback();
            }
        };
    }

    @NonNull
    @Override
    public View onCreateContentView(final LayoutInflater inflater, @Nullable final View alternateContentView, @Nullable final ViewGroup viewGroup, @Nullable final Bundle savedInstanceState) {
        // Uses the shared list layout; the rows come from the recycler adapter.
        return inflater.inflate(R.layout.v3_layerview_list_layout, viewGroup, false);
    }

    @Override
    public void onViewCreated(Context context, View contentView, Bundle savedInstanceState) {
        super.onViewCreated(context, contentView, savedInstanceState);
        // No toolbar is produced until a response exists, because inflateObject returns null when
        // data is null.
        notifyToolbarDataSetChanged();
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull final Context context) {
        // A single adapter item renders all three row kinds from displayDataHolder and sends its
        // clicks to clickEventController.
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[] {
                new CoinShopAdapterItem(mFragment, displayDataHolder, clickEventController)
        }, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull final Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    protected Object inflateObject(@NonNull InflateType inflateType, @NonNull View contentView, @Nullable CoinShopResponse data) {
        // Without a response, no object is inflated for any type.
        if (data == null) {
            return null;
        }

        switch (inflateType) {
            case TOOLBAR:
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralToolbarLayout(mContext);

                    // On a normal entry the toolbar has a left back button. With a required amount
                    // it shows a right close image instead, which onOtherwiseClick handles as
                    // toolbar_right_image_btn.
                    if (requiredCoin == -2) {
                        toolbarLayout.setType(Toolbar.Type.IMAGE_TITLE_NONE);
                        ToolbarHelper.setLeftBackButtonToolbar(toolbarLayout, clickEventController);
                    } else {
                        toolbarLayout.setType(Toolbar.Type.NONE_TITLE_IMAGE);
                        ToolbarHelper.setImageResource(toolbarLayout, Toolbar.Target.RIGHT_BUTTON, R.drawable.tool_ic_close, clickEventController);
                    }
                }
                return toolbarLayout;
            default:
                return null;
        }
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Override
    public void showEmptyView() {
        // Shown when there is no content to list.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, null));
    }

    @Override
    public CharSequence getTitle(@NonNull TitleType titleType) {
        return ResourceHelper.getString(R.string.navi_coin_purchase_coins);
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return null;
    }

    @Override
    public boolean isSupportBackKey() {
        // No back key handling is supplied here, so getBackKeyListener returns null as well.
        return false;
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        // No list metadata is used for this screen.
        return null;
    }

    @Override
    public boolean shouldRequestApiOnStart() {
        // The shop data is always requested when the screen starts.
        return true;
    }
}
