/*
 * Drives the legacy ticket shop list. It requests products through the fixed GET_OBSOLETE_PRODUCT
 * API and shows the result's ticketList in a vertical RecyclerView through a single
 * ShopAdapterItem. Item clicks go through clickEventController. It checks student status and then
 * the network before calling purchaseProduct, and a successful purchase calls requestApi(true)
 * again so the list reloads. The student-confirm dialog listener closes this screen before opening
 * student verification. mDataHolder, mFragment and getActivity come from the base controller.
 */
package com.linecorp.linemusic.android.tool;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.settings.StudentVerificationFragment;
import com.linecorp.linemusic.android.contents.shop.ShopAdapterItem;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.purchase.PurchaseManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.ticket.ObsoleteTicket;
import com.linecorp.linemusic.android.model.ticket.ObsoleteTicketResponse;
import com.linecorp.linemusic.android.model.ticket.Product;
import com.linecorp.linemusic.android.util.NetworkUtils;

import java.util.List;

/**
 * 구형 Ticket ModelViewController
 * 구형 티켓상점을 구현
 */

public class ObsoleteTicketShopModelViewController extends AbstractModelViewController<ObsoleteTicketResponse> {
    /**
     * Reads mDataHolder each time the adapter asks, so the list always shows the latest response.
     * It returns null until a result has loaded. Every product gets view type 0, and the adapter
     * registers only one item type.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Product> productDataHolder = new SimpleAdapterDataHolder<Product>() {
        @Nullable
        @Override
        public List<Product> getDisplayList() {
            ObsoleteTicket result = ModelHelper.getResult(mDataHolder);
            if (result == null) {
                return null;
            }

            return ModelHelper.setViewType(result.ticketList, 0);
        }
    };

    /**
     * Expects every clicked model to be a Product, because onOtherwiseClick casts it without a
     * check.
     */
    private final BasicClickEventController<Product> clickEventController = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        public void onOtherwiseClick(final View v, final int flowcode, final int infocode, final BaseModel model,
                                     final boolean onMeasure) {
            handleOtherwiseClick(v, flowcode, infocode, (Product) model, onMeasure);
        }

        protected void handleOtherwiseClick(final View v, final int flowcode, final int infocode, final Product data,
                                            final boolean onMeasure) {
            // Base handling runs for both measure and real clicks. The onMeasure pass then returns
            // early, so measuring never starts a purchase or shows an alert.
            super.onOtherwiseClick(v, flowcode, infocode, data, onMeasure);
            if (onMeasure) {
                return;
            }

            handlePurchase(data);
        }

        private void handlePurchase(final Product data) {
            // 학생 인증이 되지 않은 사용자는 학생 상품을 결제할 수 없다
            final boolean running = data.getProductId().contains("st") && !UserManager.getInstance().isStudentConfirmed();
            // The student check comes before the network check, so an unconfirmed user sees the
            // student alert even when offline.
            if (running) {
                AlertDialogHelper.showStudentConfirmAlert(getActivity(), studentConfirmListener);

                return;
            } else if (NetworkUtils.isOnline()) {
                purchaseProduct(data);
            } else {
                ToastHelper.show(R.string.alert_message_unavailable_network);
            }
        }

    };

    /**
     * Runs whichever dialog button was pressed, because it ignores which. It casts the activity to
     * StackableAccessible and pops this screen before starting StudentVerificationFragment in SHOP
     * mode, so verification replaces the shop rather than stacking on top of it.
     */
    private final DialogInterface.OnClickListener studentConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            dialog.dismiss();

            // 현재 페이지를 닫습니다.
            AppHelper.popStack((Stackable.StackableAccessible) getActivity(), false);
            StudentVerificationFragment.startFragment(getActivity(), StudentVerificationFragment.LaunchMode.SHOP);
        }
    };

    /**
     * Left empty, so an empty product list shows no empty-state view.
     */
    @Override
    public void showEmptyView() {
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    /**
     * Returns null because this screen inflates no extra objects for any InflateType.
     */
    @Override
    protected Object inflateObject(@NonNull InflateType type, @NonNull View contentView, @Nullable ObsoleteTicketResponse response) {
        return null;
    }

    @Nullable
    @Override
    public RequestController<ObsoleteTicketResponse> onCreateRequestController(@NonNull final DataHolder<ObsoleteTicketResponse> dataHolder) {
        // Sends GET_OBSOLETE_PRODUCT whether or not the cache flag is set. DefaultRequestCallback
        // delivers the response into the given dataHolder, and productDataHolder reads it from
        // there.
        return new ApiRequestController<ObsoleteTicketResponse>(dataHolder) {
            @NonNull
            @Override
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean cache) {
                        return ApiRaw.GET_OBSOLETE_PRODUCT;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<ObsoleteTicketResponse> instantiateRequestCallback(@NonNull final DataHolder<ObsoleteTicketResponse> dataHolder) {
                return new DefaultRequestCallback();
            }
        };
    }

    /**
     * False, and getBackKeyListener returns null, so this controller leaves the back key to the
     * host.
     */
    @Override
    public boolean isSupportBackKey() {
        return false;
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        // 사용하지 않음
        return null;
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View headerView, @Nullable ViewGroup root, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the returned view is not yet added to root.
        return inflater.inflate(R.layout.v3_layerview_list_layout, root, false);
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // A single adapter item renders every row, using the shared productDataHolder and
        // clickEventController.
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{
                new ShopAdapterItem<>(mFragment, productDataHolder, clickEventController)
        }, null);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    /**
     * Ignores a null product. Only a non-null result with ResultType.Success reloads the list.
     * Failed, cancelled or null results leave the shown list as it was.
     */
    private void purchaseProduct(final Product data) {
        if (data == null) {
            return;
        }

        final PurchaseManager.PurchaseListener purchaseListener = new PurchaseManager.PurchaseListener() {
            @Override
            public void onResult(final PurchaseManager.PurchaseResult purchaseResult) {
                if (purchaseResult != null && purchaseResult.result == PurchaseManager.PurchaseResult.ResultType.Success) {
                    requestApi(true);
                }
            }
        };

        PurchaseManager.getInstance().requestPurchase(getActivity(), data, purchaseListener, true);

    }

    /**
     * Returns null, so the list carries no metadata.
     */
    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    /**
     * Returns null for every TitleType, so this controller supplies no title.
     */
    @Override
    public CharSequence getTitle(@NonNull TitleType type) {
        return null;
    }
}
