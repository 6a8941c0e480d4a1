/*
 * Runs the shop screen: it loads the shop ticket collection through the API, flattens it into one
 * list of rows for a RecyclerView, and keeps at most one ticket in the selectable-item container.
 * The request callback picks the selection after each load and sets the purchase button's label.
 * The click controller turns taps into a selection change, a purchase, a sponsor check, the FAQ
 * dialog or the terms and privacy pages. The response in mDataHolder, the selection container and
 * purchaseButton are shared by all of these, and the purchase button is bound only once
 * onViewCreated has run.
 */
package com.linecorp.linemusic.android.contents.shop;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.app.view.ProgressDialogEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.contents.certification.SponsorTicketCertificationFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.dialog.FaqDialogFragment;
import com.linecorp.linemusic.android.contents.settings.StudentVerificationFragment;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.framework.notice.LineNoticeManager;
import com.linecorp.linemusic.android.framework.purchase.PurchaseManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.PurchaseHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.ObservableList;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.BooleanResponse;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.ticket.Product;
import com.linecorp.linemusic.android.model.ticket.Shop;
import com.linecorp.linemusic.android.model.ticket.ShopGroup;
import com.linecorp.linemusic.android.model.ticket.ShopResponse;
import com.linecorp.linemusic.android.model.ticket.ShopTitle;
import com.linecorp.linemusic.android.model.ticket.SponsorProduct;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopModelViewController extends AbstractModelViewController<ShopResponse> {
    /**
     * Created in instantiateRecyclerViewAdapter; until then the click controller's getAdapterItem
     * returns null.
     */
    private ShopAdapterItem adapterItem;
    /**
     * Built lazily on the first TOOLBAR inflate and reused after that.
     */
    private GeneralToolbarLayout toolbarLayout;
    /**
     * When set, the first load selects the FAMILY ticket of the first group instead of its first
     * ticket; it comes from the restored bundle.
     */
    boolean moveFamilyPlanCategory;
    /**
     * Bound in onViewCreated, so the response callback and prepareContents rely on the view having
     * been created first.
     */
    TextViewEx purchaseButton;

    public ShopModelViewController() {
        super();
        moveFamilyPlanCategory = false;
    }

    @Override
    public void onStart() {
        // Runs on every start, so the tab is hidden and the subscription is checked again each
        // time the screen comes back.
        super.onStart();

        AppHelper.hideGnbTab(getActivity());
        PurchaseHelper.validateIABSubscription();
    }

    @Override
    public void onRestoreParam(@NonNull Bundle bundle) {
        super.onRestoreParam(bundle);

        // A missing key gives false, which means the default first-ticket selection.
        moveFamilyPlanCategory = bundle.getBoolean("moveFamilyPlanCategory", false);
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        // Returns the field below; field initializers run before the constructor body, so it is
        // already set when this is called.
        return clickEventController;
    }

    @Override
    public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> clickEventController) {
        super.onBindBasicClickEventController(clickEventController);

        // Marks this controller as a container of selectable items for the click controller, which
        // affects the flag passed to onOtherwiseClick.
        clickEventController.prepareSelectableItemContainerAccessible(this);
    }

    @Override
    @Nullable
    public RequestController<ShopResponse> onCreateRequestController(@NonNull DataHolder<ShopResponse> dataHolder) {
        // Each request fetches the whole collection; the append flag is ignored and the same API
        // is always used.
        return new ApiRequestController<ShopResponse>(dataHolder) {
            @Override
            @NonNull
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean append) {
                        return ApiRaw.GET_SHOP_TICKET_COLLECTION;
                    }
                };
            }

            @Override
            @Nullable
            public RequestCallback<ShopResponse> instantiateRequestCallback(@NonNull DataHolder<ShopResponse> dataHolder) {
                return new DefaultRequestCallback() {
                    @Override
                    public void onResponse(boolean fromRequestMore, @Nullable ShopResponse result) {
                        // Forwards to handleResponse so the base handling runs before the
                        // selection is chosen.
                        handleResponse(fromRequestMore, (ShopResponse) result);
                    }

                    public void handleResponse(boolean fromRequestMore, @Nullable ShopResponse response) {
                        // Base handling runs first, so by the time the selection is set the data
                        // holder already has the new response.
                        super.onResponse(fromRequestMore, response);

                        // A missing response or result leaves both the selection and the button
                        // label as they were.
                        if (response == null || response.result == null) {
                            return;
                        }

                        Shop shop = response.result;
                        ObservableList<SelectableItem> selectableItemContainer = ShopModelViewController.this.getSelectableItemContainer();
                        // An empty container means no choice has been made yet, so a default is
                        // picked; otherwise the earlier choice is carried over to the new response
                        // objects.
                        if (selectableItemContainer.size() == 0) {
                            selectDefaultItem(shop, selectableItemContainer);
                        } else {
                            selectMatchingItem(shop, selectableItemContainer);
                        }

                        // The label follows the latest response, so it can change after a reload,
                        // for example after a purchase.
                        purchaseButton.setText(ResourceHelper.getString(shop.newFreeTrialPurchasable ? R.string.button_nft_now : R.string.button_nft_ticket));
                    }
                };
            }

            // Only the first item in the container is looked at. If it has an id, the loop looks
            // for a ticket with the same id in the new response and puts that new instance in its
            // place. If no match is found, the old object stays selected.
            final void selectMatchingItem(Shop shop, ObservableList<SelectableItem> selectableItemContainer) {
                // The caller only reaches this with a non-empty container, so get(0) has an
                // element.
                SelectableItem item = selectableItemContainer.getList().get(0);
                if (item instanceof Product) {
                    Product product = (Product) item;
                    if (TextUtils.isEmpty(product.id)) {
                        return;
                    }

                    String productId = product.id;
                    List<ShopGroup<Product>> groupList = shop.groupList;
                    if (groupList == null || groupList.isEmpty()) {
                        return;
                    }

                    for (ShopGroup<Product> prodGroup : groupList) {
                        if (prodGroup.ticketList == null || prodGroup.ticketList.isEmpty()) {
                            continue;
                        }

                        for (Product prod : prodGroup.ticketList) {
                            if (TextUtils.isEmpty(prod.id) || !prod.id.equals(productId)) {
                                continue;
                            }

                            // Clearing before the add keeps the container to one item, the
                            // matching instance from the latest response.
                            ModelHelper.clearSelectableItemContainer(selectableItemContainer);
                            prod.setSelect(true);
                            selectableItemContainer.add(prod);
                            // Stops at the first ticket with that id, even if a later group holds
                            // the same id.
                            return;
                        }
                    }
                } else if (item instanceof SponsorProduct) {
                    SponsorProduct product = (SponsorProduct) item;
                    if (TextUtils.isEmpty(product.id)) {
                        return;
                    }

                    String productId = product.id;
                    ShopGroup<SponsorProduct> sponsorGroup = shop.groupedSponsorTicket;
                    if (sponsorGroup == null || sponsorGroup.ticketList == null || sponsorGroup.ticketList.isEmpty()) {
                        return;
                    }

                    // Sponsor tickets live in one group, so only a single loop is needed here.
                    for (SponsorProduct prod : sponsorGroup.ticketList) {
                        if (TextUtils.isEmpty(prod.id) || !prod.id.equals(productId)) {
                            continue;
                        }

                        ModelHelper.clearSelectableItemContainer(selectableItemContainer);
                        prod.setSelect(true);
                        selectableItemContainer.add(prod);
                        return;
                    }
                }
            }

            // Only the first group is looked at. With moveFamilyPlanCategory set and no FAMILY
            // ticket in it, nothing gets selected. A first group without tickets selects nothing,
            // as in addGroups.
            final void selectDefaultItem(Shop shop, ObservableList<SelectableItem> selectableItemContainer) {
                List<ShopGroup<Product>> groupList = shop.groupList;
                if (groupList == null || groupList.isEmpty()) {
                    return;
                }

                ShopGroup<Product> prodGroup = groupList.get(0);
                if (prodGroup.ticketList == null || prodGroup.ticketList.isEmpty()) {
                    return;
                }
                Product product = null;
                if (moveFamilyPlanCategory) {
                    for (int idx = 0; idx < prodGroup.ticketList.size(); ++idx) {
                        Product prod = prodGroup.ticketList.get(idx);
                        // Tickets are compared by the type that typeOf resolves from the raw
                        // ticketType field, not by their position in the list.
                        Product.TicketType ticketType = Product.TicketType.typeOf(prod.ticketType);
                        if (ticketType == Product.TicketType.FAMILY) {
                            product = prod;
                            break;
                        }
                    }
                } else {
                    // Without the flag, the first ticket of the first group is the default; for
                    // example, tickets A, B, C select A.
                    product = prodGroup.ticketList.get(0);
                }

                if (product == null) {
                    return;
                }

                // Both the model's flag and the container are set, so the row and the purchase
                // button read the same choice.
                product.setSelect(true);
                selectableItemContainer.add(product);
            }
        };
    }

    @Override
    @NonNull
    public View onCreateContentView(LayoutInflater inflater, @Nullable View view, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // The layout holds the list and the purchase button that onViewCreated looks up.
        return inflater.inflate(R.layout.v3_shop_include_layerview_list_layout, parent, false);
    }

    @Override
    public void onViewCreated(Context context, View view, Bundle savedInstanceState) {
        super.onViewCreated(context, view, savedInstanceState);

        purchaseButton = (TextViewEx) view.findViewById(R.id.layerview_shop_purchase_btn);
        // The purchase button shares the list's click controller and is told apart by its view id
        // in onOtherwiseClick.
        purchaseButton.setOnClickListener(clickEventController);
    }

    @Override
    public void prepareContents(boolean isRotation) {
        super.prepareContents(isRotation);

        Shop shop = ModelHelper.getResult(mDataHolder);
        // The button stays hidden until a shop result is present, so it cannot be tapped before
        // any ticket could be selected.
        purchaseButton.setVisibility(shop == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Rebuilds the row list from mDataHolder on each call, so it always reflects the latest
     * response.
     */
    private final AbstractAdapterItem.AdapterDataHolder<? extends BaseModel> displayDataHolder = new SimpleAdapterDataHolder<BaseModel>() {
        @Override
        @Nullable
        public List<BaseModel> getDisplayList() {
            Shop shop = ModelHelper.getResult(mDataHolder);
            if (shop == null) {
                // Returning null instead of an empty list when there is no result.
                return null;
            }

            // Row order is title, then each product group with its tickets, then the sponsor group
            // with its tickets, then one trailing row.
            ArrayList<BaseModel> displayItems = new ArrayList<>();
            addTitle(displayItems, shop);
            addGroups(displayItems, shop);
            addPlaceholder(displayItems);
            return displayItems;
        }

        // 타이틀 설정
        private void addTitle(List<BaseModel> displayList, Shop result){
            ShopTitle title = new ShopTitle(result.title, result.subTitle, result.description);
            // Each row kind gets its own viewType value: 1 title, 2 product group header, 3
            // sponsor header, 4 ticket, 5 trailing row.
            title.viewType = 1;
            displayList.add(title);
        }

        // Shop Group을 사용하여 데이터 설정
        private void addGroups(List<BaseModel> displayList, Shop result) {
            List<ShopGroup<Product>> groupList = result.groupList;
            if (groupList != null && !groupList.isEmpty()) {

                int groupSize = groupList.size();

                for (int i = 0; i < groupSize; ++i) {
                    ShopGroup<Product> group = groupList.get(i);
                    // Groups without tickets are dropped along with their header, so no empty
                    // section is shown.
                    if (group.ticketList == null || group.ticketList.isEmpty()) {
                        continue;
                    }
                    // The group object is a row itself and acts as the header of the tickets added
                    // after it.
                    group.viewType = 2;
                    displayList.add(group);

                    for (Product product : group.ticketList) {
                        product.viewType = 4;

                        Product.TicketType ticketType = Product.TicketType.typeOf(product.ticketType);
                        // The student flag is worked out here, while the list is built;
                        // purchaseProduct reads it later, so it is only set for tickets that have
                        // been shown.
                        product.mIsStudentProduct = ticketType == Product.TicketType.STUDENT;
                    }

                    displayList.addAll(group.ticketList);
                }
            }

            // Sponsor tickets come after all product groups and share the ticket viewType 4 with
            // them.
            ShopGroup<SponsorProduct> sponsorGroup = result.groupedSponsorTicket;
            if (sponsorGroup != null) {
                List<SponsorProduct> ticketList = sponsorGroup.ticketList;
                if (ticketList != null && !ticketList.isEmpty()) {
                    // The header is added only when the group has tickets, as with the product
                    // groups.
                    sponsorGroup.viewType = 3;
                    displayList.add(sponsorGroup);

                    for (SponsorProduct product : ticketList) {
                        product.viewType = 4;
                    }
                    displayList.addAll(ticketList);
                }
            }
        }

        // Trailing row at the end of the list
        private void addPlaceholder(List<BaseModel> displayList) {
            // An anonymous subclass is used only to get a row object that carries a viewType.
            BaseModel placeholder = new BaseModel(){};
            placeholder.viewType = 5;
            displayList.add(placeholder);
        }
    };

    private final BasicClickEventController<? extends BaseModel> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<BaseModel>() {
        @Override
        public AbstractAdapterItem<BaseModel> getAdapterItem() {
            // Gives the base controller the adapter item created in
            // instantiateRecyclerViewAdapter.
            return adapterItem;
        }

        @Override
        public void onOtherwiseClick(View v, int id, int position, BaseModel baseModel, boolean selectableItemContainerAccessible) {
            super.onOtherwiseClick(v, id, position, baseModel, selectableItemContainerAccessible);

            // When the flag is set, the base call is the only handling for this click.
            if (selectableItemContainerAccessible) {
                return;
            }

            // A missing screen name gives a null page for each analytics event below.
            AnalysisManager.ScreenName screenName = ShopModelViewController.this.getScreenName();
            String analysisCurrentPage = screenName == null ? null : screenName.name;
            ObservableList<SelectableItem> selectableItemContainer = ShopModelViewController.this.getSelectableItemContainer();
            List<SelectableItem> selectedItems = selectableItemContainer.getList();

            // Ticket rows are matched by model type and not by view id, so a tap anywhere in a
            // ticket row selects it.
            if (baseModel instanceof Product || baseModel instanceof SponsorProduct) {
                AnalysisManager.event(new AnalysisManager.Event(analysisCurrentPage, "v3_SelectTicket"));
                // Clearing first removes the earlier ticket from the container before the new one
                // is handed to requestSelectItem.
                ModelHelper.clearSelectableItemContainer(selectableItemContainer);
                requestSelectItem(position, baseModel);
            } else if (id == R.id.faq) {
                AnalysisManager.event(new AnalysisManager.Event(analysisCurrentPage, "v3_FAQ"));

                Shop result = ModelHelper.getResult(ShopModelViewController.this.mDataHolder);
                // The dialog opens only when the response has a FAQ message that is not blank;
                // otherwise the tap just logs the event.
                if (result != null && !MessageUtils.isBlank(result.faqMessage)) {
                    FaqDialogFragment dialog = new FaqDialogFragment.Builder()
                            .setBodyText(result.faqMessage)
                            .create();
                    FragmentActivity activity = ShopModelViewController.this.getActivity();
                    if (activity != null) {
                        dialog.show(activity);
                    }
                }
            } else if (id == R.id.layerview_shop_purchase_btn) {
                // With nothing selected the tap does nothing, not even an analytics event.
                if (selectedItems == null || selectedItems.isEmpty()) {
                    return;
                }

                // Only the first selected item counts; its type decides between buying a product
                // and checking a sponsor ticket.
                SelectableItem selectedItem = selectedItems.get(0);
                if (selectedItem instanceof Product) {
                    Product product = (Product) selectedItem;
                    AnalysisManager.event(new AnalysisManager.Event(analysisCurrentPage, "v3_BuyTicket", product.title));
                    purchaseProduct(product);
                } else if (selectedItem instanceof SponsorProduct) {
                    AnalysisManager.event(new AnalysisManager.Event(analysisCurrentPage, "v3_VerifyForTicket"));
                    verifySponsorTicket((SponsorProduct) selectedItem);
                }
            } else if (id == R.id.terms_of_use_link) {
                AnalysisManager.event(new AnalysisManager.Event(analysisCurrentPage, "v3_TermsOfUse"));
                LineNoticeManager.getInstance().startTerms();
            } else if (id == R.id.privacy_policy_link) {
                AnalysisManager.event(new AnalysisManager.Event(analysisCurrentPage, "v3_PrivacyPolicy"));
                LineNoticeManager.getInstance().startPolicy();
            }
        }


        // Student tickets need a confirmed student account first; otherwise the confirm alert
        // shows, and its listener opens student verification. The network check comes after the
        // student check.
        private void purchaseProduct(Product product) {
            if (product.mIsStudentProduct) {
                if (!UserManager.getInstance().isStudentConfirmed()) {
                    AlertDialogHelper.showStudentConfirmAlert(ShopModelViewController.this.getActivity(), studentConfirmListener);
                    return;
                }
            }

            if (NetworkUtils.isOnline()) {
                requestPurchase3(product);
            } else {
                ToastHelper.show(R.string.alert_message_unavailable_network);
            }
        }

        private void requestPurchase3(Product product) {
            if (product == null) {
                return;
            }

            // Only a Success result causes a reload; a null result or any other result type leaves
            // the screen as it is.
            PurchaseManager.PurchaseListener purchaseListener = new PurchaseManager.PurchaseListener() {
                @Override
                public void onResult(PurchaseManager.PurchaseResult purchaseResult) {
                    if (purchaseResult == null) {
                        return;
                    }

                    if (purchaseResult.result == PurchaseManager.PurchaseResult.ResultType.Success) {
                        // The reload goes through the request callback again, where
                        // selectMatchingItem moves the selection onto the new ticket instance with
                        // the same id.
                        ShopModelViewController.this.requestApi(true);
                    }
                }
            };
            PurchaseManager.getInstance().requestPurchase(ShopModelViewController.this.getActivity(), product, purchaseListener, true);
        }

        private void verifySponsorTicket(final SponsorProduct product) {
            // Offline is caught before any request or progress dialog.
            if (!NetworkUtils.isOnline()) {
                ToastHelper.show(R.string.alert_message_unavailable_network);
                return;
            }

            if (TextUtils.isEmpty(product.id)) {
                return;
            }

            // The ticket id is sent as the request path to a separate host, and
            // setAllErrorSkip(true) is set on the request.
            ApiParam dataParam = new ApiParam.Builder(ApiRaw.GET_SPONSOR_TICKET_AVAILABLE)
                    .setHost(Environments.S_V_H)
                    .setAllErrorSkip(true)
                    .setPath(product.id)
                    .setFragment(ShopModelViewController.this.mFragment)
                    .create();
            SimpleOnResultListener onResultListener = new SimpleOnResultListener() {
                private ProgressDialogEx progressDialog;

                @Override
                public void onTry(DataParam dataParam) {
                    super.onTry(dataParam);

                    // The dialog is created in onTry, so hideProgressDialog depends on onTry
                    // having run first.
                    progressDialog = new ProgressDialogEx(ShopModelViewController.this.mContext, R.style.MusicDialogTheme);
                    progressDialog.show();
                }

                @Override
                public void onResult(DataParam dataParam, Object result) {
                    handleResult(dataParam, (BooleanResponse) result);
                }

                @Override
                public void onFinally(DataParam dataParam) {
                    super.onFinally(dataParam);

                    hideProgressDialog();
                }

                private void hideProgressDialog() {
                    // The isShowing check lets this be called from both handleResult and onFinally
                    // without hiding twice.
                    if (progressDialog.isShowing()) {
                        progressDialog.hide();
                    }
                }

                public void handleResult(DataParam dataParam, BooleanResponse result) {
                    super.onResult(dataParam, result);

                    hideProgressDialog();

                    // Only a null flag stops here; any non-null value goes on to open the
                    // certification screen for this ticket's id and title.
                    Boolean isAvailable = result.result;
                    if (isAvailable == null) {
                        return;
                    }

                    SponsorTicketCertificationFragment.SponsorCertification sponsor = new SponsorTicketCertificationFragment.SponsorCertification(product.id, product.title);
                    SponsorTicketCertificationFragment.startFragment(ShopModelViewController.this.getActivity(), sponsor);
                }

                @Override
                public void onFail(DataParam dataParam, @NonNull Exception exception) {
                    super.onFail(dataParam, exception);

                    ErrorType type = ExceptionHelper.getErrorType(exception);
                    // Network errors get a short toast; all other errors show the exception's
                    // message in a confirm dialog that is closed by its button.
                    if (type == ErrorType.NETWORK_ERROR) {
                        ToastHelper.show(exception);
                    } else {
                        String message = ExceptionHelper.getMessage(exception);
                        AlertDialogHelper.showConfirmDialog(ShopModelViewController.this.getActivity(), null, message, false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            };

            DataProvider.query(new ApiAccess(), dataParam, onResultListener, null, null);
        }
    };

    /**
     * Closes the student alert and opens student verification in SHOP launch mode.
     */
    private final DialogInterface.OnClickListener studentConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            StudentVerificationFragment.startFragment(ShopModelViewController.this.getActivity(), StudentVerificationFragment.LaunchMode.SHOP);
        }
    };

    @Override
    @Nullable
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {

        // The adapter item reads rows from displayDataHolder and sends clicks to
        // clickEventController, which reaches it back through this field.
        adapterItem = new ShopAdapterItem(mFragment, displayDataHolder, clickEventController);

        RecyclerViewAdapter.AdapterItem[] items = {adapterItem};

        // The list has a single adapter item, which draws all five row kinds.
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(context, items, null);
        return adapter;
    }

    @Override
    @Nullable
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    protected Object inflateObject(@NonNull InflateType inflateType, @NonNull View parent, @Nullable ShopResponse result) {
        // Nothing is inflated until a response exists, so the toolbar is added only after a load.
        if (result == null) {
            return null;
        }
        switch (inflateType) {
        case TOOLBAR:
            // Built once and reused on later inflates.
            if (toolbarLayout == null) {
                toolbarLayout = new GeneralToolbarLayout(mContext);
                toolbarLayout.setType(Toolbar.Type.IMAGE_TITLE_NONE);
                toolbarLayout.setBackgroundColor(ResourceHelper.getColor(R.color.v3_color73));
                toolbarLayout.setLineColor(Color.TRANSPARENT);
                ToolbarHelper.setLeftBackButtonToolbar(toolbarLayout, clickEventController);
            }
            return toolbarLayout;
        default:
            return null;
        }
    }

    @Override
    public CharSequence getTitle(@NonNull TitleType titleType) {
        // The title is the same for every title type.
        return ResourceHelper.getString(R.string.navi_shop);
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        // No back key listener; back key support is turned off below.
        return null;
    }

    @Override
    public boolean isSupportBackKey() {
        return false;
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        // No list metadata is given for this screen.
        return null;
    }

    /**
     * Left empty, so this screen draws no empty-state view of its own.
     */
    @Override
    public void showEmptyView() {

    }
}
