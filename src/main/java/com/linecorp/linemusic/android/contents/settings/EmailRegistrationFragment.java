/*
 * Lets the user register, change or withdraw an email address. startFragment passes the current
 * address in the arguments, and restoreParam reads it back. A non-empty address puts the screen in
 * editing mode, which shows an unsubscribe button. An empty one shows an agreement checkbox that
 * must be ticked before the done button can be used. Every tap goes through clickController: done
 * checks the text against VALID_EMAIL_ADDRESS_REGEX and sends SET_EMAIL, unsubscribe asks for
 * confirmation and sends DELETE_EMAIL, and a successful reply closes the screen. The text watcher
 * and the checkbox both call updateButtonState to keep the done and clear buttons in step with the
 * input.
 */
package com.linecorp.linemusic.android.contents.settings;

import android.content.DialogInterface;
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
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.InputMethodManagerHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SBPS 동의 후 이메일 등록
 */
public class EmailRegistrationFragment extends AbstractFragment {
    /**
     * Used as the stack entry's tag when startFragment pushes this fragment.
     */
    public static final String TAG = "EmailRegistrationFragment";

    /**
     * Argument key that startFragment writes and restoreParam reads; the value may be null or
     * empty for a first registration.
     */
    private static final String PARAM_EMAIL = "param.email";
    public final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);


    private EditText emailInput;
    private TextView doneButton;
    /**
     * Bound only in registration mode, so it stays null while isEditing is true; toggleAgreement
     * checks for null, and isSubmittable never reads it in editing mode.
     */
    private TextView agreementCheckbox;
    private ImageView clearButton;

    /**
     * Set once in restoreParam before the view is built; it decides which controls onGenerateView
     * shows and whether the agreement is needed to submit.
     */
    private boolean isEditing;
    private String email;

    /**
     * Does nothing if the activity cannot host stacked fragments; otherwise it pushes this
     * fragment with the address and an analytics screen name as arguments.
     */
    public static void startFragment(FragmentActivity activity, String email) {
        if (!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }
        final Stackable.StackableAccessible accessible = (Stackable.StackableAccessible) activity;
        final Bundle args = new Bundle();
        args.putString(PARAM_EMAIL, email);
        args.putSerializable("screenName", new AnalysisManager.ScreenName("v3_Settings_Email"));

        AppHelper.pushStack(accessible, TAG, EmailRegistrationFragment.class, args, null);
    }

    /**
     * Shared by the toolbar back button and every clickable view, so one switch on the view id
     * routes all taps.
     */
    BasicClickEventController<Null> clickController = new BasicClickEventController.SimpleBasicClickEventController<Null>() {
        @Override
        public void onOtherwiseClick(View view, int viewId, int position, Null item, boolean isAbuse) {
            handleClick(view, viewId, position, item, isAbuse);
        }

        @Override
        public boolean dispatchPopFragment() {
            // Back navigation goes through closeScreen so the keyboard is hidden before the pop,
            // and returning true reports the pop as handled here.
            closeScreen();
            return true;
        }

        protected void handleClick(View view, int viewId, int position, Null item, boolean isAbuse) {
            // The parent handler runs before the abuse check, so it sees every tap, including the
            // repeated ones ignored below.
            super.onOtherwiseClick(view, viewId, position, item, isAbuse);

            // Repeated taps are ignored so an action is triggered once.
            if (isAbuse) {
                return;
            }
            switch (viewId) {
                case R.id.done_btn:
                    // An address that fails the regex only shows an error toast, and nothing is
                    // sent; saveEmail also checks for empty text.
                    if (validate(emailInput.getText().toString())) {
                        saveEmail();
                    } else {
                        ToastHelper.show(R.string.sbps_email_error);
                    }
                    break;
                case R.id.clear_btn:
                    // Emptying the field fires the text watcher, which hides the clear button and
                    // disables done.
                    setEmailText(null);
                    break;
                case R.id.agreement_checkbox:
                    toggleAgreement();
                    break;
                case R.id.unsubscribe_btn:
                    showRejectDialog();
                    break;
            }
        }
    };

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return null;
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return null;
    }

    @Override
    public void restoreParam(@NonNull Bundle args) {
        email = args.getString(PARAM_EMAIL);
        // An email argument that is missing or empty means registration mode; any text means the
        // user is editing an existing address.
        isEditing = !TextUtils.isEmpty(email);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard when the screen stops, so it does not stay open over the next screen.
        InputMethodManagerHelper.hideKeyboard(getActivity(), emailInput);
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v3_email_registration_fragment, parent, false);
        GeneralToolbarLayout toolbarLayout = (GeneralToolbarLayout) view.findViewById(R.id.toolbar);
        toolbarLayout.setTitle(ResourceHelper.getString(R.string.setting_sbps_end_title));
        toolbarLayout.setOverlapped(true);
        toolbarLayout.setLineColor(ResourceHelper.getColor(R.color.v3_color08));

        ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbarLayout, clickController);

        clickController.prepare(this, null);

        emailInput = (EditText) view.findViewById(R.id.email_txt);
        // The initial text is set before the watcher is attached, so no change callback runs
        // before doneButton and clearButton are assigned; updateButtonState is called explicitly
        // at the end instead.
        emailInput.setText(email);
        emailInput.addTextChangedListener(textWatcher);

        clearButton = (ImageView) view.findViewById(R.id.clear_btn);
        clearButton.setOnClickListener(clickController);

        final TextView descriptionText = (TextView) view.findViewById(R.id.description_txt);
        descriptionText.setText(ResourceHelper.getString(R.string.setting_sbps_end_message));

        // Only registration needs the user's agreement, so only that mode binds the checkbox and
        // shows it with a check selector drawable.
        if (!isEditing) {
            agreementCheckbox = (TextView) view.findViewById(R.id.agreement_checkbox);
            agreementCheckbox.setOnClickListener(clickController);
            agreementCheckbox.setVisibility(View.VISIBLE);
            agreementCheckbox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v3_selector_check, 0, 0, 0);
        }

        // Only an existing address can be withdrawn, so the unsubscribe button appears only in
        // editing mode.
        if (isEditing) {
            TextView unsubscribeButton = (TextView) view.findViewById(R.id.unsubscribe_btn);
            unsubscribeButton.setOnClickListener(clickController);
            unsubscribeButton.setVisibility(View.VISIBLE);
        }

        doneButton = (TextView) view.findViewById(R.id.done_btn);
        doneButton.setOnClickListener(clickController);

        if (isEditing) {
            doneButton.setEnabled(true);
        }

        // Recomputes both buttons from the current state and overrides the enabled flag set just
        // above; in editing mode done stays enabled exactly when the field has text.
        updateButtonState();

        return view;
    }

    @Override
    public void dispatchTabUnSelected() {
        super.dispatchTabUnSelected();

        // Leaving the tab hides the keyboard in the same way onStop does.
        InputMethodManagerHelper.hideKeyboard(getActivity(), emailInput);
    }

    private void setEmailText(String text) {
        emailInput.setText(text);
    }

    private void showRejectDialog() {
        // The refusal is logged when the dialog opens, whichever button the user then picks.
        AnalysisManager.event("v3_Settings_Email", "v3_Refuse");
        AlertDialogHelper.showChoiceDialog(getActivity(),
                new AlertDialogHelper.OnDialogButtonClickListener() {
                    @Override
                    public boolean onClickPositive(@NonNull DialogInterface dialog) {
                        // Only the positive button sends the delete request; cancel just closes
                        // the dialog.
                        deleteEmail();
                        return false;
                    }

                    @Override
                    public boolean onClickNegative(@NonNull DialogInterface dialog) {
                        return false;
                    }
                }, R.string.ok, R.string.cancel, ResourceHelper.getString(R.string.popup_sbps_email_reject_title), ResourceHelper.getString(R.string.popup_sbps_email_reject_message));
    }

    /**
     * Sends DELETE_EMAIL with no body. A null response, a null result or a false result all count
     * as failure and show the same toast as a network failure.
     */
    private void deleteEmail() {
        final ApiParam param = new ApiParam.Builder(ApiRaw.DELETE_EMAIL)
                .create();

        final SimpleOnResultListener listener = new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam dataParam, @Nullable Object data) {
                handleResponse(dataParam, (BooleanResponse) data);
            }

            public void handleResponse(DataParam dataParam, @Nullable BooleanResponse response) {
                super.onResult(dataParam, response);
                if (response == null || response.result == null || !response.result) {
                    ToastHelper.show(ResourceHelper.getString(R.string.toast_sbps_email_fail));
                    return;
                }
                // The screen is popped first, and the toast then confirms the withdrawal.
                closeScreen();
                ToastHelper.show(ResourceHelper.getString(R.string.toast_sbps_email_reject_done));
            }

            @Override
            public void onFail(DataParam dataParam, @NonNull Exception e) {
                super.onFail(dataParam, e);
                ToastHelper.show(ResourceHelper.getString(R.string.toast_sbps_email_fail));
            }
        };

        final DataProvider.ProgressParam progressParam = new DataProvider.ProgressParam(this, null, false,
                R.style.MusicDialogTheme
        );
        DataProvider.query(new ApiAccess(), param, listener, progressParam, null);
    }

    private void saveEmail() {
        // The edit or register event is logged before the empty check, so it is recorded even when
        // nothing is sent.
        if (isEditing) {
            AnalysisManager.event("v3_Settings_Email", "v3_Edit");
        } else {
            AnalysisManager.event("v3_Settings_Email", "v3_Register");
        }
        if (TextUtils.isEmpty(emailInput.getText()))
            return;

        final Map<String, String> content = new HashMap<>();
        // The address is sent as-is under the "value" key, without trimming or changing case.
        content.put("value", emailInput.getText().toString());
        final ApiParam param = new ApiParam.Builder(ApiRaw.SET_EMAIL)
                .setContent(content)
                .create();

        final SimpleOnResultListener listener = new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam dataParam, @Nullable Object data) {
                handleResponse(dataParam, (BooleanResponse) data);
            }

            public void handleResponse(DataParam dataParam, @Nullable BooleanResponse response) {
                super.onResult(dataParam, response);
                if (response == null || response.result == null || !response.result) {
                    // An unusable reply goes through onFail with a synthetic exception, so it gets
                    // the same parent handling and failure toast as a request error.
                    onFail(dataParam, new NullPointerException("result is not valid"));
                    return;
                }
                closeScreen();
                ToastHelper.show(ResourceHelper.getString(R.string.toast_sbps_email_register_complete));
            }

            @Override
            public void onFail(DataParam dataParam, @NonNull Exception e) {
                super.onFail(dataParam, e);
                ToastHelper.show(ResourceHelper.getString(R.string.toast_sbps_email_fail));
            }
        };

        final DataProvider.ProgressParam progressParam = new DataProvider.ProgressParam(this, null, false,
                R.style.MusicDialogTheme
        );
        DataProvider.query(new ApiAccess(), param, listener, progressParam, null);
    }

    private void closeScreen() {
        InputMethodManagerHelper.hideKeyboard(getActivity(), emailInput);
        // The cast assumes the host activity is stack-capable, which startFragment checks before
        // pushing this screen.
        AppHelper.popStack((Stackable.StackableAccessible) getActivity(), false);
    }

    private void toggleAgreement() {
        if (agreementCheckbox == null) {
            return;
        }
        // Flips the checkbox's selected state and re-evaluates done, since in registration mode
        // the agreement is one of its two conditions.
        agreementCheckbox.setSelected(!agreementCheckbox.isSelected());
        updateButtonState();
    }


    private void updateButtonState() {
        final boolean hasText = emailInput.getText().length() > 0;

        doneButton.setEnabled(isSubmittable() && hasText);
        clearButton.setVisibility(hasText ? View.VISIBLE : View.INVISIBLE);
    }

    private boolean isSubmittable() {
        // The short-circuit keeps agreementCheckbox from being read in editing mode, where it was
        // never bound.
        return isEditing || agreementCheckbox.isSelected();
    }

    public boolean validate(String emailStr) {
        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(emailStr);
        return matcher.find();
    }

    /**
     * Created when the fragment is constructed, so it already exists when onGenerateView attaches
     * it to the field.
     */
    private EmailTextWatcher textWatcher = new EmailTextWatcher();

    class EmailTextWatcher implements TextWatcher {
        private EmailTextWatcher() {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit, so the button states follow each keystroke; the other two
            // callbacks are intentionally empty.
            updateButtonState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
