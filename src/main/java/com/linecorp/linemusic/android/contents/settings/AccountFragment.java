/*
 * Builds and drives the account settings screen, which shows the user's display name, student
 * verification state, registered email address and a toggle for the share-BGM privacy setting.
 * startFragment pushes the screen with a screen-name argument, and restoreParam turns that
 * argument into the analytics category. onGenerateView inflates the layout and routes every
 * tappable view to the single clickEventController, whose handleOtherwiseClick dispatches by view
 * id to dialogs, server requests or other screens. onStart checks the display name and then calls
 * loadAccount, which reconciles the toggle with the server and fills in the email row. The fields
 * shareBgmOn and emailAddress hold the last confirmed values and are rewritten from the
 * asynchronous callbacks.
 */
package com.linecorp.linemusic.android.contents.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.SimpleOnCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.UserHelper;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.LogoutHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.AccountResponse;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.BooleanResponse;
import com.linecorp.linemusic.android.model.Null;

public class AccountFragment extends AbstractFragment
{
    /**
     * Used as the stack tag when startFragment pushes this fragment.
     */
    public static final String TAG = "AccountFragment";

    /**
     * Its category is set in restoreParam from the "screenName" argument, so every sendEvent call
     * below is reported under that screen.
     */
    private final AnalysisManager.Helper analysisHelper = new AnalysisManager.Helper();

    private TextView displayNameView;
    private ViewGroup studentCertificationBar;
    private ViewGroup emailAccountBar;
    private TextView emailAccountText;
    private TextView emailAccountActionText;
    private ViewGroup shareBgmItem;
    private ImageView shareBgmButton;
    /**
     * Last confirmed share-BGM value. The icon may briefly show a pending value while a request
     * runs, but this field changes only after the server confirms or the account load supplies a
     * value.
     */
    private boolean shareBgmOn = false;
    /**
     * Email from the latest account response, or null after a failed load; handed to the email
     * registration screen.
     */
    private String emailAddress;

    /***********************************************************************************************
     * event listener
     **********************************************************************************************/
    private final BasicClickEventController<Null> clickEventController = new BasicClickEventController.SimpleBasicClickEventController()
    {
        // Forwards to handleOtherwiseClick with the model cast to this screen's model type.
        @Override
        public void onOtherwiseClick(View itemView, int id, int itemPosition, BaseModel model, boolean isAbuse)
        {
            handleOtherwiseClick(itemView, id, itemPosition, (Null) model, isAbuse);
        }

        // Runs the base handling through super first, then dispatches on the clicked view's id.
        protected void handleOtherwiseClick(View itemView, int id, int itemPosition, Null model, boolean isAbuse)
        {
            super.onOtherwiseClick(itemView, id, itemPosition, model, isAbuse);

            // Repeated taps are ignored for every control on this screen.
            if(isAbuse)
            {
                return;
            }

            // Ids not listed here get only the base class handling from the super call above.
            switch(id)
            {
                case R.id.setting_student_certification_delete:
                    analysisHelper.sendEvent("v3_Remove");
                    showUnverifyDialog();
                    break;
                case R.id.setting_student_certification_bar:
                case R.id.setting_student_certification_arrow:
                    analysisHelper.sendEvent("v3_StudentVerification");
                    // Guard for a tap that reaches this case while the user is already verified,
                    // even though the bar is made unclickable and the arrow is hidden in that
                    // state.
                    if(UserManager.getInstance().isStudentConfirmed())
                    {
                        String msg = ResourceHelper.getString(R.string.alert_message_already_confirmed);
                        AlertDialogHelper.showConfirmDialog(AccountFragment.this.getActivity(), null, msg, false, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        });
                        return;
                    }

                    // Not yet verified, so the verification screen is opened instead of a message.
                    StudentVerificationFragment.startFragment(AccountFragment.this.getActivity(), StudentVerificationFragment.LaunchMode.NONE);
                    break;
                case R.id.logout_button:
                    analysisHelper.sendEvent("v3_Logout");
                    showLogoutDialog();
                    break;
                case R.id.setting_share_bgm_btn:
                case R.id.setting_share_bgm_item:
                {
                    // The analytics event names the direction of the change: when shareBgmOn is
                    // true, the tap turns sharing off and sends the Off event.
                    boolean newValue = !shareBgmOn;
                    if (shareBgmOn)
                        analysisHelper.sendEvent("v3_PrivacySettingOff");
                    else
                        analysisHelper.sendEvent("v3_PrivacySettingOn");
                    // Sends the inverted value; shareBgmOn itself changes only when the server
                    // accepts it.
                    setShareBgmPrivacy(newValue);
                    break;
                }
                case R.id.setting_email_account_bar:
                    // Passes the address from the last account load, which is null if that load
                    // failed.
                    EmailRegistrationFragment.startFragment(AccountFragment.this.getActivity(), getEmailAddress());
                    break;
            }
        }

        // Asks for confirmation before removing verification; only the positive button sends the
        // delete request.
        private void showUnverifyDialog()
        {
            final FragmentActivity activity = AccountFragment.this.getActivity();
            AlertMessageDialogFragment dialogFragment = new AlertMessageDialogFragment.Builder(activity).setType(AlertMessageDialogFragment.TYPE_TITLE_2_BUTTON)
                    .setTitle(R.string.alert_title_unverify_student)
                    .setMessage(R.string.alert_message_unverify_student)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            requestDeleteStudent();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    })
                    .create();

            // The builder's result is checked for null before it is shown.
            if (dialogFragment != null)
            {
                dialogFragment.show(activity);
            }
        }

        // Sends PUT_STUDENT_DELETE with a progress parameter bound to this fragment, and clears
        // verification locally only when the server answers true.
        private void requestDeleteStudent()
        {
            final ApiParam param = new ApiParam.Builder(ApiRaw.PUT_STUDENT_DELETE)
                    .create();

            final SimpleOnResultListener<Object> onResultListener = new SimpleOnResultListener<Object>()
            {
                @Override
                public void onResult(DataParam param, Object result)
                {
                    super.onResult(param, result);

                    // Any other result type leaves local state unchanged, and so does a null or
                    // false result below.
                    if(!(result instanceof BooleanResponse))
                    {
                        return;
                    }

                    Boolean isSuccess = ((BooleanResponse) result).result;
                    if(isSuccess != null && isSuccess.booleanValue() == true)
                    {
                        // The flag is updated before the refresh because
                        // updateStudentCertificationView reads it back from UserManager.
                        UserManager.getInstance().updateStudentConfirmed(false);
                        updateStudentCertificationView();
                    }
                }

                @Override
                public void onFail(DataParam param, @NonNull Exception e)
                {
                    super.onFail(param, e);
                    // Request failures are reported to the user as a toast built from the
                    // exception.
                    ToastHelper.show(e);
                }
            };

            DataProvider.query(new ApiAccess(), param, onResultListener, new DataProvider.ProgressParam(AccountFragment.this, null, false, R.style.MusicDialogTheme), null);
        }

        // Returns without showing anything when the fragment has no activity; otherwise confirms
        // before logging out.
        private void showLogoutDialog()
        {
            final FragmentActivity activity = AccountFragment.this.getActivity();
            if(activity == null)
            {
                return;
            }

            AlertMessageDialogFragment dialogFragment = new AlertMessageDialogFragment.Builder(activity).setType(AlertMessageDialogFragment.TYPE_2_BUTTON)
                    .setMessage(R.string.alert_message_check_for_logout)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();

                            // The activity is read again at click time because the fragment may
                            // have been detached while the dialog was open.
                            final FragmentActivity activity = AccountFragment.this.getActivity();
                            if(activity == null)
                            {
                                return;
                            }

                            LogoutHelper.logout(activity);
                        }
                    })
                    .create();

            if (dialogFragment != null)
            {
                dialogFragment.show(activity);
            }
        }
    };

    /***********************************************************************************************
     * member methods - lifecycle
     **********************************************************************************************/
    public static void startFragment(final FragmentActivity activity)
    {
        // Only hosts that implement StackableAccessible can show this screen; for any other
        // activity the call does nothing.
        if (!(activity instanceof Stackable.StackableAccessible))
        {
            return;
        }

        Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible) activity;

        Bundle args = new Bundle();
        // The "screenName" key must match the one restoreParam reads, or the analytics category is
        // lost.
        args.putSerializable("screenName", new AnalysisManager.ScreenName("v3_Settings_Account"));

        AppHelper.pushStack(stackableAccessible, TAG, AccountFragment.class, args, null);
    }

    @Override
    public void restoreParam(@NonNull Bundle savedInstanceState)
    {
        // Reads back the ScreenName stored under "screenName" by startFragment and makes it the
        // category for analytics events.
        AnalysisManager.ScreenName screenName = (AnalysisManager.ScreenName) savedInstanceState.getSerializable("screenName");
        analysisHelper.setCategory(screenName);
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with attachToRoot false; the caller attaches the returned view.
        View rootView = layoutInflater.inflate(R.layout.v3_account_fragment, container, false);

        final GeneralToolbarLayout toolbarLayout = (GeneralToolbarLayout) rootView.findViewById(R.id.toolbar);
        toolbarLayout.setLineColor(ResourceHelper.getColor(R.color.v3_com07));
        toolbarLayout.setOverlapped(true);

        // The toolbar back button reports its clicks to the same controller as the rest of the
        // screen.
        ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbarLayout, this.clickEventController);
        ToolbarHelper.setText(toolbarLayout, Toolbar.Target.TITLE, ResourceHelper.getString(R.string.navi_account));

        displayNameView = (TextView) rootView.findViewById(R.id.display_name);
        rootView.findViewById(R.id.logout_button).setOnClickListener(clickEventController);

        studentCertificationBar = (ViewGroup) rootView.findViewById(R.id.setting_student_certification_bar);
        studentCertificationBar.setOnClickListener(clickEventController);
        // The arrow has its own listener, but it shares a switch case with the bar, so both taps
        // open verification.
        studentCertificationBar.findViewById(R.id.setting_student_certification_arrow).setOnClickListener(clickEventController);

        emailAccountBar = (ViewGroup) rootView.findViewById(R.id.setting_email_account_bar);
        emailAccountBar.setOnClickListener(clickEventController);
        emailAccountText = (TextView) rootView.findViewById(R.id.setting_email_account_txt);
        emailAccountActionText = (TextView) rootView.findViewById(R.id.setting_email_account_action_txt);

        shareBgmItem = (ViewGroup)rootView.findViewById(R.id.setting_share_bgm_item);
        shareBgmItem.setOnClickListener(clickEventController);
        shareBgmButton = (ImageView)rootView.findViewById(R.id.setting_share_bgm_btn);
        shareBgmButton.setOnClickListener(clickEventController);

        // First render of the verification row from the verification flag cached in UserManager,
        // before the account request returns.
        updateStudentCertificationView();

        return rootView;
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        // Returns null, so this screen installs no back-key handling of its own.
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Binds the controller to this fragment once the view exists.
        clickEventController.prepare(this, null);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // A missing display name is treated as fatal: an error dialog appears and the account load
        // is skipped.
        final String userName = UserManager.getInstance().getDisplayName();
        if(userName == null)
        {
            onFatalError();
            return;
        }

        if(displayNameView != null)
        {
            displayNameView.setText(userName);
        }

        // Runs on every start, so the toggle and email row are refreshed each time the screen
        // starts.
        loadAccount();
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return null;
    }

    /***********************************************************************************************
     * member methods - etc
     **********************************************************************************************/
    private void onFatalError()
    {
        // Shows a one-button error dialog whose OK pops this screen off the stack.
        final FragmentActivity activity = getActivity();
        AlertMessageDialogFragment dialogFragment = new AlertMessageDialogFragment.Builder(activity).setType(AlertMessageDialogFragment.TYPE_1_BUTTON)
            .setMessage(R.string.unknown_error_message)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();

                    final FragmentActivity activity = getActivity();
                    // The host is read again at click time; a host that is not StackableAccessible
                    // leaves the screen in place.
                    if(! (activity instanceof Stackable.StackableAccessible))
                    {
                        return;
                    }

                    Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible) activity;
                    AppHelper.popStack(stackableAccessible, false);
                }
            })
            .create();

        if (dialogFragment != null)
        {
            dialogFragment.show(activity);
        }
    }

    /**
     * Confirmed users see the delete button, with the arrow and the not-verified note hidden and
     * the bar not clickable; unconfirmed users see the reverse. Called when the view is built,
     * after a successful delete and when every account load finishes.
     */
    private void updateStudentCertificationView()
    {
        boolean isStudentConfirmed = UserManager.getInstance().isStudentConfirmed();

        // This must run after the bar's setOnClickListener in onGenerateView, because setting a
        // click listener makes an Android view clickable again.
        studentCertificationBar.setClickable(!isStudentConfirmed);

        View deleteBtnView = studentCertificationBar.findViewById(R.id.setting_student_certification_delete);
        View arrowBtnView = studentCertificationBar.findViewById(R.id.setting_student_certification_arrow);
        View descView = studentCertificationBar.findViewById(R.id.setting_student_certification_not_verified);

        deleteBtnView.setVisibility(isStudentConfirmed ? View.VISIBLE : View.GONE);
        arrowBtnView.setVisibility(isStudentConfirmed ? View.GONE : View.VISIBLE);
        descView.setVisibility(!isStudentConfirmed ? View.VISIBLE : View.GONE);

        // Setting the listener on every refresh is harmless; the button is tappable only while it
        // is visible, that is, only when verified.
        deleteBtnView.setOnClickListener(clickEventController);
    }

    /**
     * Draws the given value, which during a request can differ from shareBgmOn.
     */
    private void updateShareBgmIcon(boolean on) {
        shareBgmButton.setImageResource(on ? R.drawable.img_toggle_on : R.drawable.img_toggle_off);
    }

    private boolean isShareBgmSupported() {
        return SettingsManager.getInstance().isSupportShareBgmMelody();
    }

    /**
     * Writes the value to the SettingsManager cache and persists it with save.
     */
    private void saveShareBgmSetting(boolean isOn) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        settingsManager.setSupportShareBgmMelody(isOn);
        settingsManager.save();
    }

    /**
     * Shows the cached toggle value at once, then replaces it with the server's value when
     * GET_ACCOUNT answers.
     */
    private void loadAccount() {
        shareBgmOn = isShareBgmSupported();
        updateShareBgmIcon(shareBgmOn);
        // Keeps the toggle disabled until onFinally so that a privacy change cannot race the load,
        // whose result would otherwise overwrite it.
        shareBgmButton.setEnabled(false);     // disable for loading

        final ApiParam param = new ApiParam.Builder(ApiRaw.GET_ACCOUNT).create();

        final SimpleOnResultListener<AccountResponse> onResultListener = new SimpleOnResultListener<AccountResponse>()
        {
            @Override
            public void onResult(DataParam param, @Nullable AccountResponse response) {
                super.onResult(param, response);
                // A missing response or result body is handled as a failure, which shows the
                // network toast and the empty email text.
                if (response == null || response.result == null) {
                    onFail(param, new NullPointerException("Null result"));
                } else {
                    // Saves only on a mismatch. For example, a cached false with a server true
                    // sets the field to true, persists it and switches the icon on.
                    if (shareBgmOn != response.result.friendActivityAllow) {
                        shareBgmOn = response.result.friendActivityAllow;
                        saveShareBgmSetting(shareBgmOn);
                        updateShareBgmIcon(shareBgmOn);
                    }
                    updateEmailText(response.result.emailAddress);
                }
            }

            @Override
            public void onFail(DataParam param, @NonNull Exception e) {
                super.onFail(param, e);
                // On failure the cached toggle value stays as it is, and the email row falls back
                // to its empty state.
                ToastHelper.show(R.string.alert_message_unavailable_network);
                updateEmailText(null);
            }

            @Override
            public void onFinally(DataParam param) {
                super.onFinally(param);
                // Re-enables the toggle and redraws the verification row at the end of each load.
                shareBgmButton.setEnabled(true);
                updateStudentCertificationView();
            }
        };

        DataProvider.query(new ApiAccess(), param, onResultListener, null, null);
    }

    /**
     * Shows the new value on the icon at once and disables the toggle while UserHelper.setPrivacy
     * is running.
     */
    private void setShareBgmPrivacy(final boolean enableShareBgm) {
        updateShareBgmIcon(enableShareBgm);
        shareBgmButton.setEnabled(false);     // disable for loading

        UserHelper.setPrivacy(enableShareBgm, new SimpleOnCallback<BooleanResponse>(null) {
            @Override
            public void onSuccess(BooleanResponse data) {
                super.onSuccess(data);
                // Only a successful call changes the confirmed value, which is then persisted and
                // redrawn.
                shareBgmOn = enableShareBgm;
                saveShareBgmSetting(shareBgmOn);
                updateShareBgmIcon(shareBgmOn);
            }

            @Override
            public void onFail(@NonNull Throwable e) {
                super.onFail(e);
                // Puts the icon back to the last confirmed value, because the optimistic icon set
                // at the start was not accepted.
                updateShareBgmIcon(shareBgmOn);
                ToastHelper.show(R.string.alert_message_unavailable_network);
            }

            @Override
            public void onFinally() {
                super.onFinally();
                // Re-enables the toggle after the privacy request ends, whether it succeeded or
                // failed.
                shareBgmButton.setEnabled(true);
            }
        });
    }

    private String getEmailAddress()
    {
        return emailAddress;
    }

    /**
     * Stores the address for the registration screen. A null or empty address shows the empty
     * label with a register action; any other address is shown with an edit action.
     */
    private void updateEmailText(String emailAddress)
    {
        this.emailAddress = emailAddress;

        if(TextUtils.isEmpty(emailAddress))
        {
            emailAccountText.setText(ResourceHelper.getString(R.string.setting_sbps_email_empty));
            emailAccountActionText.setText(ResourceHelper.getString(R.string.setting_sbps_email_register));
        }
        else
        {
            emailAccountText.setText(emailAddress);
            emailAccountActionText.setText(ResourceHelper.getString(R.string.setting_sbps_email_edit));
        }
    }
}
