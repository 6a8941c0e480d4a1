/*
 * Shows the post-payment screen where the user can register an email address for an order. The
 * order id comes in through the arguments, and the view wires the clear, close, agreement and done
 * controls to one click controller, while a text watcher re-evaluates the done button and clear
 * icon on every edit. Done checks the address against a regex and, if it passes, sends it with the
 * order id to an API. A true response shows a toast and closes the screen; any other outcome shows
 * a failure toast. Closing hides the keyboard and either finishes the whole activity or pops this
 * fragment.
 */
package com.linecorp.linemusic.android.contents.shop;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.premium.PremiumPageFragmentActivity;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.InputMethodManagerHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.BooleanResponse;
import com.linecorp.linemusic.android.model.Null;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class SBPSResultFragment extends AbstractFragment {
    public static final String TAG = "SBPSResultFragment";
    private ImageView clearButton;
    private ImageView closeButton;
    private EditText emailField;
    /**
     * Created with the fragment but attached to the field only in onGenerateView; its calls to
     * updateButtonState need the button, field and clear icon assigned there.
     */
    private final TextWatcher emailWatcher = new EmailTextWatcher();
    private TextView agreementCheckbox;
    private TextView doneButton;
    /**
     * Null when the arguments lack "param.orderId", in which case null is sent as the orderId in
     * the API request.
     */
    private String orderId;
    private BackKeyListener.BackKeyDispatch backKeyDispatch = new BackKeyListener.BackKeyDispatch() {
        private BackKeyListener backKeyListener = new BackKeyListener() {
            @Override
            public boolean OnBackKeyEvent() {
                // Back runs finishScreen, the same path as the close button.
                SBPSResultFragment.this.finishScreen();
                return true;
            }
        };

        @Override
        @Nullable
        public BackKeyListener getBackKeyListener() {
            return this.backKeyListener;
        }

        @Override
        public boolean isSupportBackKey() {
            return true;
        }
    };
    public final Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", 2);
    BasicClickEventController<Null> clickController = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        public void onOtherwiseClick(View view, int action, int position, BaseModel baseModel, boolean isMenu) {
            handleOtherwiseClick(view, action, position, (Null) baseModel, isMenu);
        }

        protected void handleOtherwiseClick(View view, int action, int position, Null model, boolean isMenu) {
            super.onOtherwiseClick(view, action, position, model, isMenu);
            if (isMenu) {
                return;
            }
            // The done case checks the format again because updateButtonState only requires
            // non-empty text and agreement before enabling the button.
            switch (action) {
                case R.id.agreement_checkbox:
                    SBPSResultFragment.this.toggleAgreement();
                    return;
                case R.id.clear_btn:
                    SBPSResultFragment.this.setEmailText(null);
                    return;
                case R.id.close_btn:
                    SBPSResultFragment.this.finishScreen();
                    return;
                case R.id.done_btn:
                    if (SBPSResultFragment.this.validate(SBPSResultFragment.this.emailField.getText().toString())) {
                        SBPSResultFragment.this.registerEmail();
                        return;
                    } else {
                        // An invalid address only produces a toast; no request is sent.
                        ToastHelper.show(R.string.sbps_email_error);
                        return;
                    }
                default:
                    return;
            }
        }
    };

    class EmailTextWatcher implements TextWatcher {
        EmailTextWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateButtonState();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * Does nothing when the activity cannot hold stacked fragments; the order id travels under the
     * key restoreParam reads.
     */
    public static void startFragment(FragmentActivity activity, String orderId) {
        if (activity instanceof Stackable.StackableAccessible) {
            Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible) activity;
            Bundle bundle = new Bundle();
            bundle.putString("param.orderId", orderId);
            AppHelper.pushStack(stackableAccessible, "SBPSResultFragment", SBPSResultFragment.class, bundle, null);
        }
    }

    @Override
    public void restoreParam(@NonNull Bundle bundle) {
        this.orderId = bundle.getString("param.orderId");
    }

    @Override
    @Nullable
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v3_sbps_result_fragment, container, false);
        this.clearButton = (ImageView) view.findViewById(R.id.clear_btn);
        this.clearButton.setOnClickListener(this.clickController);
        this.closeButton = (ImageView) view.findViewById(R.id.close_btn);
        this.closeButton.setOnClickListener(this.clickController);
        this.emailField = (EditText) view.findViewById(R.id.email_txt);
        this.emailField.addTextChangedListener(this.emailWatcher);
        this.agreementCheckbox = (TextView) view.findViewById(R.id.agreement_checkbox);
        this.agreementCheckbox.setOnClickListener(this.clickController);
        // The drawable sits on the left of the agreement text; agreement itself is kept as the
        // view's selected state, not in a checkbox widget.
        this.agreementCheckbox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v3_selector_check, 0, 0, 0);
        this.doneButton = (TextView) view.findViewById(R.id.done_btn);
        this.doneButton.setOnClickListener(this.clickController);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalysisManager.screenName("v3_SBPS_PaymentComplete");
        AppHelper.hideGnbTab(getActivity());
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return this.backKeyDispatch;
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return null;
    }

    /**
     * Done is enabled only when agreement is selected and the field has at least one character.
     * The clear icon uses 0 (View.VISIBLE) with text and 4 (View.INVISIBLE) without, so it keeps
     * its space in the layout when hidden.
     */
    private void updateButtonState() {
        boolean enabled = true;
        boolean hasText = this.emailField.getText().length() > 0;
        TextView textView = this.doneButton;
        if (!(isAgreed() && hasText)) {
            enabled = false;
        }
        textView.setEnabled(enabled);
        int visibility = hasText ? 0 : 4;
        this.clearButton.setVisibility(visibility);
    }

    private boolean isAgreed() {
        return this.agreementCheckbox.isSelected();
    }

    /**
     * find() on a pattern anchored with ^ and $ still needs the whole string to match, so leading
     * or trailing spaces make it fail.
     */
    public boolean validate(String emailAddress) {
        return this.VALID_EMAIL_ADDRESS_REGEX.matcher(emailAddress).find();
    }

    private void toggleAgreement() {
        // The null check covers calls made before onGenerateView has assigned the view.
        if (this.agreementCheckbox != null) {
            this.agreementCheckbox.setSelected(!this.agreementCheckbox.isSelected());
            updateButtonState();
        }
    }

    private void setEmailText(String text) {
        // Passing null empties the field; the watcher then hides the clear icon and disables done.
        this.emailField.setText(text);
    }

    private void registerEmail() {
        // The event is logged even when the field is empty and nothing is sent.
        AnalysisManager.event("v3_SBPS_PaymentComplete", "v3_Register");
        if (!TextUtils.isEmpty(this.emailField.getText())) {
            Map parameters = new HashMap();
            String emailAddress = this.emailField.getText().toString();
            parameters.put("emailAddress", emailAddress);
            parameters.put("orderId", this.orderId);
            ApiParam param = new ApiParam.Builder(ApiRaw.SET_EMAIL_TRIGGER).setContent(parameters).create();
            SimpleOnResultListener<BooleanResponse> reqResultListener = new SimpleOnResultListener<BooleanResponse>() {
                @Override
                public void onResult(DataParam param, @Nullable BooleanResponse response) {
                    super.onResult(param, response);
                    // A null response, a null result and a false result are all routed to onFail,
                    // so the user sees the same failure toast as for a request error.
                    if (response == null || response.result == null || !response.result.booleanValue()) {
                        onFail(null, new NullPointerException("Result is null."));
                        return;
                    }
                    ToastHelper.show(ResourceHelper.getString(R.string.toast_sbps_email_register_complete));
                    SBPSResultFragment.this.finishScreen();
                }

                @Override
                public void onFail(DataParam param, @NonNull Exception exception) {
                    super.onFail(param, exception);
                    ToastHelper.show(ResourceHelper.getString(R.string.toast_sbps_email_fail));
                }
            };
            DataProvider.query(new ApiAccess(), param, reqResultListener, new DataProvider.ProgressParam(this, null, false, R.style.MusicDialogTheme), null);
        }
    }

    private void finishScreen() {
        FragmentActivity activity = getActivity();
        // The keyboard is hidden before the fragment leaves so it does not stay open over the next
        // screen.
        InputMethodManagerHelper.hideKeyboard(activity, this.emailField);
        // Under PremiumPageFragmentActivity the whole activity ends. Otherwise this fragment is
        // popped, which needs the activity to be StackableAccessible for the cast to succeed.
        if (activity instanceof PremiumPageFragmentActivity) {
            activity.finish();
            return;
        }
        AppHelper.popStack((Stackable.StackableAccessible) getActivity(), false);
    }
}
