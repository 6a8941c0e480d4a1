/*
 * Builds and runs one tab of the ticket shop, showing regular, student or sponsor tickets
 * according to the tab type restored from the arguments. The shop response is loaded through
 * GET_SHOP_TICKET_GROUP. For regular and student tabs, the ticket list is then filtered against
 * the SKUs that Google Play billing reports, before the list is refreshed. The adapter data holder
 * turns the loaded Shop into a flat item list of notice, tickets, store link and footer. The click
 * controller routes taps on those items to purchase, sponsor verification or an external link, and
 * purchases go through PurchaseManager with a listener that reloads the shop on success.
 */
package com.linecorp.linemusic.android.contents.shop;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragmentActivity;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.app.view.LinearLayoutEx;
import com.linecorp.linemusic.android.app.view.ProgressDialogEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.contents.certification.SponsorTicketCertificationFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.settings.StudentVerificationFragment;
import com.linecorp.linemusic.android.contents.view.item.ItemBehavior;
import com.linecorp.linemusic.android.framework.GAManager;
import com.linecorp.linemusic.android.framework.account.UserHelper;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.purchase.PurchaseManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.PurchaseHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.SnackBarHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.BooleanResponse;
import com.linecorp.linemusic.android.model.ListMetadataAccessible;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.SimpleValue;
import com.linecorp.linemusic.android.model.ticket.ActiveTicket;
import com.linecorp.linemusic.android.model.ticket.ConsumptionType;
import com.linecorp.linemusic.android.model.ticket.Price;
import com.linecorp.linemusic.android.model.ticket.Product;
import com.linecorp.linemusic.android.model.ticket.Shop;
import com.linecorp.linemusic.android.model.ticket.ShopResponse;
import com.linecorp.linemusic.android.model.ticket.SponsorProduct;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.quatenex.common.android.billing.BillingResult;
import jp.quatenex.common.android.billing.google.BillingManagerGooglePlugin;
import jp.quatenex.common.android.billing.google.iab3.IabHelper;
import jp.quatenex.common.android.billing.google.iab3.IabResult;
import jp.quatenex.common.android.billing.google.iab3.SkuDetailResult;
import jp.quatenex.common.android.billing.google.iab3.SkuDetails;

/**
 * Model view controller for a single shop ticket tab.
 */
public class ShopTabModelViewController extends AbstractTabModelViewController<ShopResponse> {

    /**
     * Tab this controller serves; null until onRestoreParam runs, and it is read by the data
     * holder, the click paths, page tracking and the request path.
     */
    ShopTabFragment.TabType tabType;

    /**
     * Supplies the adapter's rows on demand from whatever Shop is currently in mDataHolder, so
     * each call rebuilds the list from the latest loaded data.
     */
    private final AbstractAdapterItem.AdapterDataHolder<? extends BaseModel> adapterDataHolder = new AbstractAdapterItem.SimpleAdapterDataHolder<BaseModel>() {

        @Nullable
        @Override
        public List<BaseModel> getDataList() {

            // No loaded shop yet, or data cleared by showNetworkError, yields a null list instead
            // of an empty one.
            Shop shopInfo = ModelHelper.getResult(mDataHolder);
            if (shopInfo == null) {
                return null;
            }

            // Regular and student tabs share the ticketList and differ only later at purchase
            // time; sponsor tabs use sponsorTicketList with a different item view type and footer.
            switch (tabType) {
                case REGULAR:
                case STUDENT:
                    // Tickets are tagged with view type 1 through ModelHelper before being
                    // wrapped, so the adapter can tell them apart from the other row kinds.
                    return buildItemList(shopInfo.shopNotice, ModelHelper.setViewTypeOfWildcardList(shopInfo.ticketList, 1), true, shopInfo.lineStoreUrl);
                case SPONSOR:
                    // Sponsor tickets get view type 2 and, through isRegular false, the footer
                    // type 4 instead of 3.
                    return buildItemList(shopInfo.shopNotice, ModelHelper.setViewTypeOfWildcardList(shopInfo.sponsorTicketList, 2), false, shopInfo.lineStoreUrl);
                default:
                    return null;
            }
        }

        // Wraps the tickets with optional extra rows. For example, a notice, three tickets, a
        // store URL and isRegular true give six rows: notice (type 0), three tickets, store link
        // (type 5) and a Null footer (type 3).
        @Nullable
        private List<BaseModel> buildItemList(String shopNotice, List<? extends BaseModel> shopList, boolean isRegular, String lineStoreUrl) {

            // With no tickets the whole list is null even if a notice or store URL exists;
            // showEmptyView then shows the notice inside the empty view instead.
            if (shopList == null || shopList.size() == 0) {
                return null;
            }

            List<BaseModel> resultList = new ArrayList<>();

            // shop notice
            if (!TextUtils.isEmpty(shopNotice)) {
                SimpleValue shopNoticeValue = new SimpleValue();
                shopNoticeValue.value = shopNotice;
                // The notice always comes first so it heads the list above the tickets.
                shopNoticeValue.viewType = 0;
                resultList.add(shopNoticeValue);
            }

            // shop list
            resultList.addAll(shopList);

            // line store url
            if (lineStoreUrl != null && !lineStoreUrl.isEmpty()) {
                SimpleValue lineStoreUrlValue = new SimpleValue();
                lineStoreUrlValue.value = lineStoreUrl;
                // View type 5 is also what onOtherwiseClick checks to treat a SimpleValue row as
                // the store link.
                lineStoreUrlValue.viewType = 5;
                resultList.add(lineStoreUrlValue);
            }

            // footer
            Null nullData = new Null();
            // The footer row carries no data and exists only so the adapter can render a
            // tab-specific footer at the end.
            nullData.viewType = isRegular ? 3 : 4;
            resultList.add(nullData);

            return resultList;
        }
    };
    /**
     * Receives item clicks from the adapter and the empty view and dispatches on the clicked
     * model's class.
     */
    private final BasicClickEventController<? extends BaseModel> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<BaseModel>() {


        @Override
        protected void onOtherwiseClick(View view, int groupPosition, int childPosition, BaseModel data, boolean isLongClick) {
            super.onOtherwiseClick(view, groupPosition, childPosition, data, isLongClick);

            // Long presses get only the base handling; every purchase, verification and link
            // action below is for short taps.
            if (isLongClick) {
                return;
            }

            // Each branch first hands a fixed action name and this fragment to the GAManager
            // calls, then performs the action.
            if (data instanceof Product) {
                final String gaAction = "v3_BuyTicket";
                GAManager.GA.s(GAManager.getGAEvent(ShopTabModelViewController.this.mFragment, gaAction));
                onProductClick((Product) data);
            } else if (data instanceof SponsorProduct) {
                final String gaAction = "v3_VerifyForTicket";
                GAManager.GA.s(GAManager.getGAEvent(ShopTabModelViewController.this.mFragment, gaAction));
                // Sponsor tickets are not bought here; they go through an availability check and
                // then a certification screen.
                verifySponsorTicket((SponsorProduct) data);
            } else if (data instanceof SimpleValue) {
                // line store link item
                if (data.viewType == 5) {
                    final String gaAction = "v3_LineStore";
                    GAManager.GA.s(GAManager.getGAEvent(ShopTabModelViewController.this.mFragment, gaAction));
                    // The row's value is the store URL set in buildItemList, opened with an
                    // ACTION_VIEW intent through the controller's context.
                    String value = ((SimpleValue) data).value;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
                    ShopTabModelViewController.this.mContext.startActivity(intent);
                }
            }
        }

        // Decides whether to buy now or confirm first. No subscription and no active ticket buys
        // at once. No subscription, an active ticket and a subscription product shows the monthly
        // confirm dialog instead. Any case with a subscription buys at once.
        private void onProductClick(final Product product) {

            boolean allowedToPurchase = false;
            final UserManager userMgr = UserManager.getInstance();
            final ActiveTicket activeTicket = userMgr.getActiveTicket();
            final boolean isOnSubscription = userMgr.isOnSubscription();
            if (!isOnSubscription) {
                if (activeTicket == null) {
                    allowedToPurchase = true;
                } else {
                    if (product.subscription) {
                        // allowedToPurchase stays false here, so the purchase only continues if
                        // the user presses OK in the dialog.
                        showMonthlyConfirm(product);
                    } else {
                        allowedToPurchase = true;
                    }
                }
            } else {
                allowedToPurchase = true;
            }

            if (allowedToPurchase) {
                purchaseIfAllowed(product);
            }
        }

        // Second gate before buying, shared by the direct path and the monthly-confirm OK button:
        // student tabs need a confirmed student, and every tab needs the network.
        private void purchaseIfAllowed(Product product) {
            boolean allowedToPurchase = false;
            if (tabType == ShopTabFragment.TabType.STUDENT) {
                if (UserManager.getInstance().isStudentConfirmed()) {
                    allowedToPurchase = true;
                } else {
                    // Unconfirmed students get a prompt whose button runs studentConfirmListener,
                    // leading to student verification instead of a purchase.
                    AlertDialogHelper.showStudentConfirmAlert(ShopTabModelViewController.this.getActivity(), studentConfirmListener);
                }
            } else {
                allowedToPurchase = true;
            }
            if (allowedToPurchase) {
                if (NetworkUtils.isOnline()) {
                    purchaseProduct(product);
                } else {
                    // Offline purchases are dropped with a snackbar on the foreground activity;
                    // nothing is queued for later.
                    SnackBarHelper.show(AbstractFragmentActivity.getForegroundActivity(), R.string.alert_message_unavailable_network);
                }
            }
        }

        // Shows a confirm dialog only while the controller still has an activity; without one, the
        // click does nothing.
        private void showMonthlyConfirm(final Product product) {
            FragmentActivity activity = ShopTabModelViewController.this.getActivity();
            if (activity != null) {
                AlertMessageDialogFragment dialogFragment = new AlertMessageDialogFragment.Builder(activity)
                        .setType(6)
                        .setMessage(R.string.shop_monthly_purchase_confirm)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // OK re-enters the normal gate, so the student and network checks
                                // still apply after confirming.
                                purchaseIfAllowed(product);
                            }
                        })
                        .create();
                if (dialogFragment != null) {
                    dialogFragment.show(activity);
                }
            }
        }

        // Asks the server whether the sponsor ticket is available. Any non-null answer opens the
        // certification screen for that ticket's id and title.
        private void verifySponsorTicket(final SponsorProduct sponsorProduct) {

            if (!NetworkUtils.isOnline()) {
                SnackBarHelper.show(AbstractFragmentActivity.getForegroundActivity(), R.string.alert_message_unavailable_network);
                return;
            }

            // Products without an id are ignored silently, since the id is used as the request
            // path.
            if (TextUtils.isEmpty(sponsorProduct.id)) {
                return;
            }

            // The sponsor id is the request path and the host is Environments.S_V_H, not the
            // default shop request host.
            final ApiParam apiParam = new ApiParam.Builder(ApiRaw.GET_SPONSOR_TICKET_AVAILABLE)
                    .setHost(Environments.S_V_H)
                    .setAllErrorSkip(true)
                    .setPath(sponsorProduct.id)
                    .setFragment(ShopTabModelViewController.this.mFragment)
                    .create();

            // Per-request listener that owns the progress dialog for this single check. onTry
            // creates it and both onSponsorResponse and onFinally hide it.
            SimpleOnResultListener listener = new SimpleOnResultListener() {

                private ProgressDialogEx progressDialogEx;

                @Override
                public void onResult(DataParam param, Object data) {
                    // The response is cast to BooleanResponse, which ties this listener to the
                    // shape of GET_SPONSOR_TICKET_AVAILABLE.
                    onSponsorResponse(param, (BooleanResponse) data);
                }

                @Override
                public void onTry(DataParam param) {
                    super.onTry(param);
                    // The dialog is created per attempt on the controller's context with the music
                    // dialog theme.
                    progressDialogEx = new ProgressDialogEx(ShopTabModelViewController.this.mContext, R.style.MusicDialogTheme);
                    progressDialogEx.show();
                }

                public void onSponsorResponse(DataParam param, BooleanResponse data) {
                    super.onResult(param, data);
                    dismissProgress();
                    Boolean result = data.result;
                    // Only a null result stops navigation, so both true and false values open
                    // SponsorTicketCertificationFragment.
                    if (result != null) {
                        SponsorTicketCertificationFragment.SponsorCertification params =
                                new SponsorTicketCertificationFragment.SponsorCertification(sponsorProduct.id, sponsorProduct.title);
                        SponsorTicketCertificationFragment.startFragment(ShopTabModelViewController.this.mFragmentActivity,
                                params);
                    }
                }

                // Network errors show the exception message as a snackbar, while other errors show
                // it in a dialog whose only button just closes it.
                @Override
                public void onFail(DataParam param, @NonNull Exception exception) {
                    super.onFail(param, exception);
                    ErrorType errorType = ExceptionHelper.getErrorType(exception);
                    String message = ExceptionHelper.getMessage(exception);
                    if (errorType == ErrorType.NETWORK_ERROR) {
                        SnackBarHelper.show(AbstractFragmentActivity.getForegroundActivity(), message);
                    } else {
                        AlertDialogHelper.showConfirmDialog(ShopTabModelViewController.this.getActivity(), null, message, false, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                    }
                }

                // Runs after success or failure, so the progress dialog is hidden on every
                // completed request.
                @Override
                public void onFinally(DataParam param) {
                    super.onFinally(param);

                    dismissProgress();
                }

                private void dismissProgress(){
                    if (progressDialogEx.isShowing()) {
                        progressDialogEx.hide();
                    }
                }
            };

            DataProvider.query(new ApiAccess(), apiParam, listener, null, null);
        }
    };
    /**
     * Shared by the student-confirm alert and requestPurchase. It closes the dialog, pops the
     * current stack entry and opens student verification in SHOP launch mode.
     */
    private final DialogInterface.OnClickListener studentConfirmListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            AppHelper.popStack((Stackable.StackableAccessible) getActivity(), false);
            StudentVerificationFragment.startFragment(mFragmentActivity, StudentVerificationFragment.LaunchMode.SHOP, null);
        }
    };

    /**
     * The tab type arrives as a Serializable under "paramTabType", and everything that switches on
     * tabType depends on this having run first.
     */
    @Override
    public void onRestoreParam(@NonNull Bundle args) {
        super.onRestoreParam(args);
        tabType = (ShopTabFragment.TabType) args.getSerializable("paramTabType");
    }

    @Nullable
    @Override
    protected ListMetadataAccessible onCreateListMetadataAccessible() {
        return null;
    }

    /**
     * Each tab reports the same page name with its own action, so returning to a tab reports it
     * again on every selection.
     */
    @Override
    public void onPageSelected(boolean firstAttach) {
        super.onPageSelected(firstAttach);
        switch (tabType) {
            case REGULAR: {
                final String gaPageName = "v3_Shop";
                final String gaAction = "v3_RegularTab";
                GAManager.GA.s(gaPageName, gaAction);
            }

                break;
            case STUDENT: {
                final String gaPageName = "v3_Shop";
                final String gaAction = "v3_StudentTab";
                GAManager.GA.s(gaPageName, gaAction);
            }

                break;
            case SPONSOR: {
                final String gaPageName = "v3_Shop";
                final String gaAction = "v3_SponsorTab";
                GAManager.GA.s(gaPageName, gaAction);
            }
                break;
        }
    }

    @NonNull
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable View container, @Nullable ViewGroup id, @Nullable Bundle savedInstanceState) {
        // The content view comes from a plain list layout and is inflated without attaching to the
        // given parent.
        return inflater.inflate(R.layout.v3_layerview_list_layout, id, false);
    }

    @Nullable
    @Override
    protected RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // A single adapter item type renders all rows, getting its data from adapterDataHolder and
        // sending clicks to clickEventController.
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{new ShopTabAdapterItem<>(mFragment, adapterDataHolder, clickEventController)});
    }

    @Nullable
    @Override
    protected RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        // Rows are stacked vertically in a non-reversed linear list.
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    protected Object inflateObject(@NonNull InflateType inflateType, @NonNull View parentView, ShopResponse response) {
        return null;
    }

    @Override
    public void onViewCreated(Context context, View container, Bundle savedInstanceState) {
        // After the base setup, the fragment and mRecyclerViewAdapter are handed to the click
        // controller.
        super.onViewCreated(context, container, savedInstanceState);

        // For Event
        clickEventController.prepareFragment(mFragment, mRecyclerViewAdapter);
    }

    /**
     * Picks the empty layout by tab and fills its notice and borders from the loaded Shop, if any.
     * The sponsor tab uses its own empty layout, and every other tab uses the product one.
     */
    @Override
    public void showEmptyView() {
        LinearLayoutEx emptyView;
        switch (tabType) {
            case SPONSOR:
                emptyView = ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_SPONSOR, clickEventController);
                break;
            default:
                emptyView = ResultViewHelper.getEmptyView(this.mFragment, ResultViewHelper.ViewType.EMPTY_PRODUCT, clickEventController);

                // The new free trial description in the product empty view is hidden when the user
                // cannot buy a new free trial.
                if (!UserManager.getInstance().isNewFreeTrialPurchasable() && emptyView != null) {
                    View decription = emptyView.findViewById(R.id.newfreetiral_description);
                    decription.setVisibility(View.GONE);
                }

                break;
        }

        if (emptyView != null) {
            //shop notice description
            TextViewEx shopNoticeText = (TextViewEx) emptyView.findViewById(R.id.notice_text);
            // The shop notice is still shown when the ticket list is empty, because buildItemList
            // returned null and so there are no rows to carry it.
            Shop shop = ModelHelper.getResult(mDataHolder);
            if(shop != null && !TextUtils.isEmpty(shop.shopNotice)){
                shopNoticeText.setText(shop.shopNotice);
                shopNoticeText.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
            }else{
                shopNoticeText.setVisibility(View.GONE);
            }

            // The description block gets a top border colour whether or not a notice is shown
            // above it.
            ItemBehavior itemBehavior = (ItemBehavior) emptyView.findViewById(R.id.shop_description);
            itemBehavior.setTopBorderColor(ResourceHelper.getColor(R.color.v3_com06));

            setEmptyView(emptyView);
        }
    }

    @Override
    protected String getTitle(@NonNull TitleType titleType) {
        return null;
    }

    /**
     * Every tab calls the same API, and only the path argument taken from the tab type differs.
     */
    @Nullable
    @Override
    protected DefaultRequestParam onCreateRequestParam() {
        return new DefaultRequestParam() {

            @Override
            public ApiRaw getApiParam(boolean isEmpty) {
                return ApiRaw.GET_SHOP_TICKET_GROUP;
            }

            @Override
            public Object[] getApiPathArgs(boolean isEmpty) {
                // Before onRestoreParam sets the tab type, the base class's path arguments are
                // used instead.
                if (tabType == null) {
                    return super.getApiPathArgs(isEmpty);
                }

                return new String[] {tabType.apiPathArgument};
            }
        };
    }

    /**
     * Handles load results by refreshing sponsor tabs directly and sending other tabs through the
     * billing check first.
     */
    @Nullable
    @Override
    protected DefaultRequestCallback onCreateRequestCallback() {
        return new DefaultRequestCallback() {
            @Override
            public void onSuccessApi(boolean isEmpty, BaseModel userData) {
                handleResponse(isEmpty, (ShopResponse) userData);
            }

            public void handleResponse(boolean isEmpty, ShopResponse response) {

                // The base success handling runs before any tab-specific step.
                super.onSuccessApi(isEmpty, response);
                // Sponsor tickets skip the Play billing lookup and are shown as loaded.
                if (ShopTabFragment.TabType.SPONSOR == tabType) {
                    refreshContent();
                } else {
                    // A null response or result reaches loadBillingSetup as a null product list.
                    final Shop data = response != null ? response.result : null;
                    final List<Product> productList = data == null ? null : data.ticketList;
                    loadBillingSetup(productList);
                }
            }

            @Override
            public void onFailApi(boolean isEmpty, @NonNull Exception exception) {
                super.onFailApi(isEmpty, exception);

                // On a failed load, the exception and this controller are handed to
                // ResultViewHelper.checkResultView.
                ResultViewHelper.checkResultView(mFragment, ShopTabModelViewController.this, exception);
            }

            // Makes sure in-app billing is ready before querying SKUs. A missing plugin, a missing
            // helper or a failed setup all end in showNetworkError, and the query runs only on a
            // ready helper.
            private void loadBillingSetup(final List<Product> productList) {

                final BillingManagerGooglePlugin plugin = PurchaseManager.getInstance().getBillingPlugin();
                if (plugin == null) {
                    showNetworkError();
                } else {
                    final IabHelper iab3Helper = plugin.getIab3Helper();
                    if (iab3Helper == null) {
                        showNetworkError();
                    } else if (iab3Helper.isSetupDone()) {
                        querySkuDetails(productList);
                    } else {
                        // Setup is asynchronous, so the SKU query is started from its finish
                        // callback instead of right after this call.
                        plugin.setupIAB(mContext,
                                new IabHelper.OnIabSetupFinishedListener() {

                                    @Override
                                    public void onIabSetupFinished(IabResult result) {
                                        if (result.isFailure()) {
                                            showNetworkError();
                                        } else {
                                            querySkuDetails(productList);
                                        }
                                    }
                                });
                    }
                }
            }

            // prepareContents(true) runs first, so the emptiness check sees the newly built
            // content.
            final void refreshContent() {

                prepareContents(true);
                if (isEmptyAdapter()) {
                    showEmptyView();
                } else {
                    setEmptyView(null);
                }
            }

            // Clearing mDataHolder makes getDataList return null before the content is refreshed
            // behind the network error view.
            final void showNetworkError() {
                mDataHolder.set(null);

                LinearLayoutEx networkExceptionView = ResultViewHelper.getNetworkExceptionView(mFragment, ShopTabModelViewController.this);
                setEmptyView(networkExceptionView);

                refreshContent();
            }

            // Keeps only tickets that Google Play reports, using two store queries. For example,
            // products a (subscription), b and c with an empty id query subs ["a"] and regular
            // ["b",""]. If the store returns only "a", b and c are removed and only a stays.
            final void querySkuDetails(final List<Product> productList) {

                final ArrayList<String> regularSkuIds = new ArrayList<>();
                final ArrayList<String> subsSkuIds = new ArrayList<>();

                // The store queries subscription and one-time SKUs separately, so the ids are
                // split by the subscription flag.
                for (final Product product : productList) {
                    final Price price = product.price;
                    if (product.subscription) {
                        subsSkuIds.add(price.productId);
                    } else {
                        regularSkuIds.add(price.productId);
                    }
                }

                // Store queries run on the network pool, and every UI step is posted back through
                // MusicApplication.getHandler().
                ExecutorPool.NETWORK.execute(new Runnable() {

                    @Override
                    public void run() {
                        // The plugin is fetched again on the worker thread, and a missing plugin
                        // is reported through the handler instead of touching views here.
                        final BillingManagerGooglePlugin plugin = PurchaseManager.getInstance().getBillingPlugin();
                        if (plugin == null) {
                            MusicApplication.getHandler().post(new Runnable() {

                                @Override
                                public void run() {
                                    showNetworkError();
                                }
                            });
                        } else {
                            // Both lookups run one after the other on this thread before anything
                            // is posted back.
                            final SkuDetailResult skuDetails = plugin.getSkuDetails(regularSkuIds);
                            final SkuDetailResult skuSubsDetails = plugin.getSkuSubsDetails(subsSkuIds);

                            MusicApplication.getHandler().post(new Runnable() {

                                @Override
                                public void run() {

                                    // A failed or null result for one query adds no SKUs, so every
                                    // product of that kind is then removed.
                                    final List<SkuDetails> skuDetailList = new ArrayList<>();
                                    if (skuDetails != null && skuDetails.isSuccess()) {
                                        skuDetailList.addAll(skuDetails.getSkuDetailList());
                                    }
                                    if (skuSubsDetails != null && skuSubsDetails.isSuccess()) {
                                        skuDetailList.addAll(skuSubsDetails.getSkuDetailList());
                                    }

                                    // drop products that the store does not know
                                    final Iterator<Product> productIter = productList.iterator();
                                    // Removal goes through the iterator on the same list object
                                    // held by the response's Shop, so its ticketList itself is
                                    // trimmed, not a copy.
                                    while (productIter.hasNext()) {
                                        final Product product = productIter.next();
                                        final String productId = product.price.productId;
                                        // Products without a store id can never match a SKU and
                                        // are removed first.
                                        if (TextUtils.isEmpty(productId)) {
                                            productIter.remove();
                                            continue;
                                        }

                                        // Linear scan of the merged SKU list; one matching SKU
                                        // keeps the product.
                                        boolean exist = false;
                                        for (final SkuDetails skuDetail : skuDetailList) {
                                            if (productId.equals(skuDetail.getSku())) {
                                                exist = true;
                                                break;
                                            }
                                        }

                                        if (!exist) {
                                            productIter.remove();
                                        }
                                    }

                                    // The rebuild happens only after filtering, so rows reflect
                                    // the trimmed ticket list.
                                    refreshContent();
                                }
                            });
                        }
                    }
                });
            }
        };
    }

    /**
     * Starts a Play purchase for the product, or does nothing if the controller has no activity.
     */
    private void purchaseProduct(final Product product) {

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        final Price price = product.price;
        // The listener receives the product id, the parsed price twice as a double and the
        // currency code for this purchase.
        final PurchaseManager.SimpleGoogleBillingListener simpleGoogleBillingListener = new PurchaseManager.SimpleGoogleBillingListener(activity,
                price.productId, price.parsePrice().doubleValue(),
                price.parsePrice().doubleValue(), price.currencyCode) {

            @Override
            public void onPurchaseResult(BillingResult result) {
                super.onPurchaseResult(result);

                final UserManager userMgr = UserManager.getInstance();
                // The active ticket and subscription state are read before requestProfile is
                // issued, and they go to PurchaseHelper as the old state.
                final ActiveTicket oldActiveTicket = userMgr.getActiveTicket();
                final boolean isOnSubscription = userMgr.isOnSubscription();
                // A profile refresh is requested on every purchase result, including failures and
                // a null result.
                UserHelper.requestProfile(null, true, true, null);

                if (result != null) {
                    if (result.result) {
                        // Only a successful result reloads the shop list and reports the order.
                        requestApi(true);

                        String orderId = getOrderId();
                        // A missing consumption type defaults to the TIMED code, and a missing
                        // title becomes a single space, so the related-ticket request never gets
                        // an empty string.
                        String consumptionType = TextUtils.isEmpty(product.consumptionType) ? ConsumptionType.TIMED.code : product.consumptionType;
                        String title = TextUtils.isEmpty(product.title) ? " " : product.title;
                        PurchaseHelper.requestUserTicketHasRelated(activity, orderId, oldActiveTicket, isOnSubscription, consumptionType, title);
                    }
                }
            }
        };

        final PurchaseManager mPurchaseMgr = PurchaseManager.getInstance();
        // The student confirm listener is passed along as well, so a student prompt raised while
        // buying leads to the same verification screen.
        mPurchaseMgr.requestPurchase(activity, price.productId, product.newFreeTrial,
                price.currencyCode, price.price,
                product.subscription, simpleGoogleBillingListener, studentConfirmListener);

    }
}
