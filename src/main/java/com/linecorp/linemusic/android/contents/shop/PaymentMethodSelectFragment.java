/*
 * Shows a product's title, description and price, fetches that product's payment methods from
 * PurchaseManager and lists them as radio-style rows. Checkout hands the chosen PaymentMethod to
 * the caller's listener. Data moves from startFragment through the bundle to restoreParam, then to
 * onGenerateView for the header and onViewCreated for the load. renderPaymentMethods finally fills
 * itemContainer. One click controller handles the close button, row taps and checkout by view id,
 * using selectedView as the shared selection and each row's tag_model tag as its PaymentMethod.
 */
package com.linecorp.linemusic.android.contents.shop;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.framework.purchase.PurchaseManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ticket.PaymentMethod;
import com.linecorp.linemusic.android.model.ticket.ProductInfo;
import com.linecorp.linemusic.android.model.track.PaymentMethodResponse;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PaymentMethodSelectFragment extends AbstractFragment {

    /**
     * Bundle key under which startFragment stores the Parameter and restoreParam reads it back.
     */
    public static final String PARAM_PARAM = "param.param";

    private Parameter parameter;
    /**
     * The currently checked row; it is null until the first row tap, and checkout does nothing
     * while it is null.
     */
    private View selectedView;
    /**
     * Cleared after the first load, so onViewCreated requests payment methods only on this
     * instance's first view creation.
     */
    private boolean needsLoad = true;
    private ViewGroup itemContainer;
    private TextView checkoutButton;
    private final AnalysisManager.Helper analysisHelper = new AnalysisManager.Helper();

    /**
     * Filled from the server response in handlePaymentMethods and replaced as a whole on each
     * non-empty response.
     */
    private List<PaymentMethod> paymentMethods = new ArrayList<>();

    /**
     * Shared by the toolbar close button, the checkout button and every payment row, which is why
     * handleItemClick branches on the view id.
     */
    private final BasicClickEventController<PaymentMethod> clickController = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        public void onOtherwiseClick(View view, int id, int position, BaseModel model, boolean isHold) {
            handleItemClick(view, id, position, (PaymentMethod) model, isHold);
        }

        protected void handleItemClick(View view, int id, int position, PaymentMethod paymentMethod, boolean isHold) {
            super.onOtherwiseClick(view, id, position, paymentMethod, isHold);

            // Clicks with isHold set, or with no view, stop after the base handler.
            if(isHold || view == null) {
                return;
            }

            switch(id) {

                case R.id.toolbar_right_image_btn: {
                    analysisHelper.sendEvent("v3_Close");
                    FragmentActivity activity = PaymentMethodSelectFragment.this.getActivity();

                    // By default only this screen is popped off the stack. A caller that sets
                    // shouldPopStack to false instead gets the whole activity finished with
                    // RESULT_OK.
                    if(parameter.shouldPopStack) {
                        AppHelper.popStack((Stackable.StackableAccessible)activity, false);
                    }
                    else {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }

                }
                break;

                case R.id.payment_item: {

                    // Tapping the row that is already checked changes nothing.
                    if(selectedView == view) {
                        return;
                    }

                    // The previous row is unchecked before the new one is checked, so at most one
                    // row shows the on image.
                    if(selectedView != null) {
                        setRadioButtonImage(selectedView, R.drawable.img_radio_off);
                    }

                    selectedView = view;

                    setRadioButtonImage(selectedView, R.drawable.img_radio_on);
                    // selectedView is non-null here, so this enables checkout as soon as any row
                    // is chosen.
                    checkoutButton.setEnabled(selectedView != null);
                }
                break;

                case R.id.checkout_btn: {

                    // The checked row's tag holds the PaymentMethod set in renderPaymentMethods;
                    // when nothing is checked, null is sent with the event.
                    PaymentMethod method = (selectedView == null) ? null : (PaymentMethod) selectedView.getTag(R.id.tag_model);

                    // Subscriptions are logged as a ticket purchase and everything else, including
                    // a missing product, as a coin charge. startFragment uses the same test to
                    // pick the screen name.
                    if((parameter.mProductInfo != null) && parameter.mProductInfo.isSubscription()) {
                        analysisHelper.sendEvent("v3_BuyTicket", method);
                    }
                    else {
                        analysisHelper.sendEvent("v3_Charge", method);
                    }

                    selectPaymentMethod();
                }
                break;
            }
        }
    };

    public static void startFragment(FragmentActivity activity, Parameter parameter) {

        // An activity that cannot host the fragment stack gets no screen, and no error is raised.
        if(!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }

        Stackable.StackableAccessible accessible = (Stackable.StackableAccessible)activity;

        Bundle bundle = new Bundle();

        bundle.putSerializable(PARAM_PARAM, parameter);
        // For example, a product whose isSubscription() is true gets "v3_CheckOut_Ticket", while a
        // coin product or a null product gets "v3_CheckOut_Coin".
        bundle.putSerializable("screenName",
                               ((parameter.mProductInfo != null) && parameter.mProductInfo.isSubscription() ?
                                new AnalysisManager.ScreenName("v3_CheckOut_Ticket") :
                                new AnalysisManager.ScreenName("v3_CheckOut_Coin")));

        AppHelper.pushStack(accessible, "PaymentMethodSelectFragment", PaymentMethodSelectFragment.class, bundle, null);
    }

    @Override
    public void restoreParam(@NonNull Bundle bundle) {
        parameter = (Parameter) bundle.getSerializable(PARAM_PARAM);

        // The screen name stored by startFragment becomes the analytics category for every event
        // that analysisHelper sends.
        AnalysisManager.ScreenName screenName =  (AnalysisManager.ScreenName) bundle.getSerializable("screenName");
        analysisHelper.setCategory(screenName);
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View rootView = layoutInflater.inflate(R.layout.v3_payment_method_select_fragment, viewGroup, false);
        GeneralToolbarLayout toolbar = (GeneralToolbarLayout) rootView.findViewById(R.id.toolbar);
        toolbar.setType(Toolbar.Type.NONE_TITLE_IMAGE);
        toolbar.setLineColor(ResourceHelper.getColor(R.color.v3_com07));
        toolbar.setOverlapped(true);

        toolbar.setTitle(ResourceHelper.getString(R.string.navi_purchase));

        ToolbarHelper.setImageResource(toolbar, Toolbar.Target.RIGHT_BUTTON, R.drawable.tool_ic_close, clickController);
        checkoutButton = (TextView) rootView.findViewById(R.id.checkout_btn);
        checkoutButton.setOnClickListener(clickController);

        TextView productTitle = (TextView) rootView.findViewById(R.id.product_title_txt);
        TextView productDescription = (TextView) rootView.findViewById(R.id.product_description_txt);
        TextView productPrice = (TextView) rootView.findViewById(R.id.product_price_txt);
        // With no Parameter or no product, the header views keep their layout defaults.
        ProductInfo info = (parameter != null ? parameter.mProductInfo : null);

        if(info != null) {
            productTitle.setText(info.getTitle());
            String additionalDesc = info.getAdditionalDescription();
            boolean singleLine = true;
            boolean isSubscription = info.isSubscription();

            // The description line is shown only for a subscription with non-empty additional
            // text. In every other case the title is centred vertically and the description is
            // hidden.
            if(additionalDesc != null && !additionalDesc.isEmpty() && isSubscription) {
                productDescription.setText(additionalDesc);
                singleLine = false;
            }

            if(!isSubscription) {
                // Products that are not subscriptions get a coin icon to the left of the title.
                productTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_purchase_coin_04, 0, 0, 0);
            }

            if(singleLine) {
                productTitle.setGravity(Gravity.CENTER_VERTICAL);
                productDescription.setVisibility(View.GONE);
            }

            productPrice.setText(info.getPriceWithSymbol());
        }

        // Kept for renderPaymentMethods, which fills it after the asynchronous load returns.
        itemContainer = (ViewGroup)rootView.findViewById(R.id.item_container);
        return rootView;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        if(needsLoad) {
            needsLoad = false;
            loadPaymentMethods();
        }

        // This runs on every view creation, whereas the load runs only on the first.
        AppHelper.hideGnbTab(getActivity());
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return null;
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return null;
    }

    private void loadPaymentMethods() {

        // Without a product there is nothing to fetch, so no rows appear.
        if(parameter == null || parameter.mProductInfo == null) {
            return;
        }

        PurchaseManager.getPaymentMethods(parameter.mProductInfo, new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam param, @Nullable Object value) {
                handlePaymentMethods(param, (PaymentMethodResponse) value);
            }

            public void handlePaymentMethods(DataParam param, @Nullable PaymentMethodResponse response) {
                // The base handling runs first. A null response, or a null or empty result, leaves
                // the previous list and rows untouched.
                super.onResult(param, response);

                if(response == null || response.result == null || response.result.isEmpty()) {
                    return;
                }

                paymentMethods.clear();
                paymentMethods.addAll((Collection) response.result);
                renderPaymentMethods();
            }
        });
    }

    private void renderPaymentMethods() {

        // Old rows are cleared first so that a repeated response does not duplicate them. If the
        // activity is already gone, the container stays empty.
        itemContainer.removeAllViews();

        FragmentActivity activity = getActivity();

        if(activity == null) {
            return;
        }

        LayoutInflater inflater = activity.getLayoutInflater();

        for(PaymentMethod method : paymentMethods) {

            // Null entries are skipped, so there can be fewer rows than list entries.
            if(method == null) {
                continue;
            }

            View child = inflater.inflate(R.layout.v3_payment_method_item_layout, itemContainer, false);
            TextView labelText = (TextView) child.findViewById(R.id.payment_name);
            labelText.setText(method.title);
            ImageView iconImage = (ImageView) child.findViewById(R.id.payment_icon);
            // The icon URL is requested at the icon's layout width.
            int sampleSize = ViewUtils.getLayoutParamsWidth(iconImage);
            ImageHelper.loadImage(this, iconImage, method.image.getObsUrl(sampleSize));
            // This tag links the row back to its PaymentMethod for the click handler and for
            // selectPaymentMethod.
            child.setTag(R.id.tag_model, method);
            // Row clicks go to the shared controller, whose payment_item case performs the
            // selection.
            child.setOnClickListener(clickController);
            itemContainer.addView(child);
        }

        itemContainer.requestLayout();
    }

    private void selectPaymentMethod() {

        // Checkout with no checked row is ignored.
        if(selectedView == null) {
            return;
        }

        // The method is read from the row before the stack is popped, and the listener receives it
        // after this screen has left the stack.
        PaymentMethod method = (PaymentMethod)selectedView.getTag(R.id.tag_model);
        AppHelper.popStack((Stackable.StackableAccessible)getActivity(), false);

        if(parameter != null && parameter.mOnSelectPaymentListener != null) {
            parameter.mOnSelectPaymentListener.onSelect(method);
        }
    }

    /**
     * Swaps the radio image inside one row. A null row is ignored, which covers the first
     * selection, when no earlier row was checked.
     */
    private void setRadioButtonImage(View paymentItemView, int resId) {

        if(paymentItemView == null) {
            return;
        }

        ((ImageView)paymentItemView.findViewById(R.id.payment_radio_btn)).setImageResource(resId);
    }

    /**
     * Passed through the bundle. The product decides the labels and which payment methods are
     * fetched, and shouldPopStack decides how the close button leaves.
     */
    public static class Parameter implements Serializable {
        private static final long serialVersionUID = -6611500802881845760L;

        public ProductInfo mProductInfo;
        public boolean shouldPopStack = true;

        /**
         * Marked transient, so Java serialization skips these fields: if the Parameter is ever
         * written out and read back, they come back null. selectPaymentMethod checks
         * mOnSelectPaymentListener for null before calling it.
         */
        public transient OnSelectPaymentListener mOnSelectPaymentListener;
        public transient PurchaseManager.PurchaseListener mPurchaseListener;
    }

    /**
     * Callback that receives the PaymentMethod that was checked when the user tapped checkout.
     */
    public interface OnSelectPaymentListener {
        void onSelect(PaymentMethod method);
    }
}
