/*
 * Shows the About screen of the settings: the app version with a "new" badge, plus entries that
 * open the terms, privacy policy, licenses, commercial-law and fund-settlement notices, and a
 * service-info tool. The screen is pushed onto the activity's stack by startFragment, and the
 * bundle it builds is read back in restoreParam to tag analytics. Each onStart refreshes the badge
 * and asks LineNoticeManager for app info; the callback fills in the version fields and the update
 * URI that the version-bar tap later compares and opens. All taps pass through one click
 * controller, which uses a shared clickLocked flag to drop repeat taps until onResume clears it.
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
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.framework.notice.LineNoticeManager;
import com.linecorp.linemusic.android.helper.ActivityStartHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.NewBadgeManager;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.helper.ViewTransitionHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.tool.ToolFragmentActivity;
import com.linecorp.linemusic.android.util.AppUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

/**
 * The three check constants are final fields with constant initializers, so Java treats them as
 * constant variables and they can serve as case labels in checkForUpdate.
 */
public class AboutLineMusicFragment extends AbstractFragment {
    @NonNull public static final String TAG = "AboutLineMusicFragment";

    private TextView versionText;
    private ImageView newMarkView;

    /**
     * Set by the first tap on any entry except the version bar, and cleared in onResume or by
     * openServiceInfo, so one entry opens per visit.
     */
    private boolean clickLocked = false;

    /**
     * currentVersion, latestVersion and updateUri stay null until appInfoCallback runs, and are
     * read by the version-bar tap.
     */
    private String currentVersion;
    private String latestVersion;
    private String updateUri;

    private final int checkUnknown = -1;
    private final int checkSame = 0;
    private final int checkNewer = 1;

    /**
     * Does nothing when the activity cannot host stacked fragments. Otherwise the screen name is
     * carried in the bundle, so restoreParam can set the analytics category once the fragment
     * exists.
     */
    public static void startFragment(@NonNull FragmentActivity activity) {
        if (!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putSerializable("screenName",
                new AnalysisManager.ScreenName("v3_Settings_AboutLineMUSIC"));

        final Stackable.StackableAccessible stack = (Stackable.StackableAccessible)activity;
        AppHelper.pushStack(stack, TAG, AboutLineMusicFragment.class, bundle, null);
    }

    @Nullable
    @Override
    public View onGenerateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                  @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, since the caller adds the returned view itself.
        View view = inflater.inflate(R.layout.v3_about_linemusic_fragment, container, false);

        GeneralToolbarLayout toolbarLayout = (GeneralToolbarLayout) view.findViewById(R.id.toolbar);
        toolbarLayout.setLineColor(ResourceHelper.getColor(R.color.v3_com07));
        toolbarLayout.setOverlapped(true);

        ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbarLayout, clickController);
        ToolbarHelper.setText(toolbarLayout, Toolbar.Target.TITLE,
                ResourceHelper.getString(R.string.navi_about_line_music));

        // The version bar takes the click, and its two children are kept in fields: the badge for
        // refreshNewBadge and the text for appInfoCallback.
        ViewGroup versionContent = (ViewGroup) view.findViewById(R.id.about_version_bar);
        versionContent.setOnClickListener(clickController);

        // setting new icon
        newMarkView = (ImageView)versionContent.findViewById(R.id.about_version_new_mark);
        versionText = (TextView)versionContent.findViewById(R.id.about_version);

        TextView serviceInfo = (TextView) view.findViewById(R.id.about_service_info_text);
        serviceInfo.setOnClickListener(clickController);

        // The terms, policy and license rows register both the row and its arrow, because either
        // view may get the tap; the switch below maps both ids to the same action.
        ViewGroup termsContent = (ViewGroup) view.findViewById(R.id.about_terms);
        termsContent.setOnClickListener(clickController);
        termsContent.findViewById(R.id.about_terms_arrow).setOnClickListener(clickController);

        ViewGroup policyContent = (ViewGroup) view.findViewById(R.id.about_policy);
        policyContent.setOnClickListener(clickController);
        policyContent.findViewById(R.id.about_policy_arrow).setOnClickListener(clickController);

        ViewGroup licenseContent = (ViewGroup) view.findViewById(R.id.about_license);
        licenseContent.setOnClickListener(clickController);
        licenseContent.findViewById(R.id.about_license_arrow).setOnClickListener(clickController);

        View commercialText = view.findViewById(R.id.about_commercial_transaction_law);
        commercialText.setOnClickListener(clickController);

        View moneyText = view.findViewById(R.id.about_settlement_of_funds);
        moneyText.setOnClickListener(clickController);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onGenerateView, once the views that were given clickController as their
        // listener exist.
        clickController.prepare(this, null);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Done on every start, not only at creation, so the badge state is current when the user
        // comes back to this screen.
        refreshNewBadge();

        // The reply arrives through appInfoCallback. Until it does, updateUri is empty and
        // version-bar taps show no dialog.
        LineNoticeManager.getInstance().checkAppInfo(appInfoCallback);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reopens the entries after the user returns from a notice screen opened by an earlier
        // tap.
        clickLocked = false;
    }

    private void refreshNewBadge() {
        // newMarkView is only set in onGenerateView, so this guard skips the update if the view
        // was never built.
        if (newMarkView != null) {
            boolean newBadge = NewBadgeManager.getInstance().isNewBadge(2);
            ViewTransitionHelper.setVisibility(newMarkView, newBadge ? View.VISIBLE : View.GONE, null);
        }
    }

    /**
     * Expects the "screenName" entry that startFragment puts in the bundle.
     */
    @Override
    public void restoreParam(@NonNull Bundle bundle) {
        AnalysisManager.ScreenName screenName =
                (AnalysisManager.ScreenName) bundle.getSerializable("screenName");
        analysisHelper.setCategory(screenName);
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return null;
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return null;
    }

    /**
     * Built as a field initializer, so it exists before onGenerateView hands it to the views. It
     * reaches analysisHelper through the outer instance only when a click happens, after all
     * fields are set.
     */
    private final BasicClickEventController<Null> clickController =
            new BasicClickEventController.SimpleBasicClickEventController() {
                @Override
                public void onOtherwiseClick(View v, int viewId, int position,
                                                BaseModel item, boolean isAbuse) {
                    handleOtherwiseClick(v, viewId, position, (Null) item, isAbuse);
                }

                protected void handleOtherwiseClick(View v, int viewId, int position,
                                                    Null item, boolean isAbuse) {
                    // The base handling always runs first, even for repeated taps and for taps that
                    // the lock then drops.
                    super.onOtherwiseClick(v, viewId, position, item, isAbuse);

                    // Taps the controller flags as abuse stop here and do not take the lock.
                    if (isAbuse) {
                        return;
                    }

                    // every item but the version bar is locked until the fragment resumes
                    if (viewId != R.id.about_version_bar) {
                        // Example: tapping Terms sets the lock and opens the terms. A quick tap on
                        // Policy before onResume then returns here and is dropped.
                        if (clickLocked) {
                            return;
                        } else {
                            clickLocked = true;
                        }
                    }

                    switch (viewId) {
                        // The version bar never takes the lock, so it can be tapped again and
                        // again; each tap sends the event even if checkForUpdate then returns
                        // early.
                        case R.id.about_version_bar:
                            analysisHelper.sendEvent("v3_UpdateVersion");
                            checkForUpdate();
                            break;

                        case R.id.about_service_info_text:
                            openServiceInfo();
                            break;

                        case R.id.about_terms:
                        case R.id.about_terms_arrow:
                            analysisHelper.sendEvent("v3_TermsOfUse");
                            LineNoticeManager.getInstance().startTerms();
                            break;

                        case R.id.about_policy:
                        case R.id.about_policy_arrow:
                            analysisHelper.sendEvent("v3_PrivacyPolicy");
                            LineNoticeManager.getInstance().startPolicy();
                            break;

                        case R.id.about_license:
                        case R.id.about_license_arrow:
                            analysisHelper.sendEvent("v3_LicenseInformation");
                            LineNoticeManager.getInstance().startLicense();
                            break;

                        case R.id.about_commercial_transaction_law:
                            analysisHelper.sendEvent("v3_CommercialLaw");
                            LineNoticeManager.getInstance().startCommerce();

                            break;

                        case R.id.about_settlement_of_funds:
                            analysisHelper.sendEvent("v3_Money");
                            LineNoticeManager.getInstance().startMoney();
                            break;

                        default:
                            break;
                    }
                }

                private void checkForUpdate() {
                    // Before appInfoCallback has stored a URI, the tap shows nothing.
                    if (TextUtils.isEmpty(updateUri)) {
                        return;
                    }

                    // Only -1 and 0 lead to the "already latest" dialog, and 1 to the update
                    // dialog. Any other return value falls through the switch and shows no dialog.
                    int result = MessageUtils.checkUpdate(currentVersion, latestVersion);

                    switch (result) {
                        case checkUnknown :
                        case checkSame:
                            showLatestVersionDialog();
                            break;
                        case checkNewer:
                            showUpdateAvailableDialog();
                            break;
                    }
                }

                private void showLatestVersionDialog() {
                    // getActivity is read at tap time, while the fragment is attached and its
                    // views are clickable.
                    FragmentActivity activity = AboutLineMusicFragment.this.getActivity();

                    AlertMessageDialogFragment fragment = new AlertMessageDialogFragment.Builder(activity)
                            .setType(9)
                            .setMessage(R.string.alert_message_setting_version_current)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .create();
                    // create may return null; the null check skips showing in that case.
                    if (fragment != null) {
                        fragment.show(activity);
                    }
                }

                private void showUpdateAvailableDialog() {
                    // Final so the positive-button listener can capture it and use it later to
                    // launch the URI.
                    final FragmentActivity activity = AboutLineMusicFragment.this.getActivity();

                    AlertMessageDialogFragment fragment = new AlertMessageDialogFragment.Builder(activity)
                            .setType(6)
                            .setMessage(R.string.alert_message_setting_version_updatable)
                            .setNegativeButton(R.string.alert_cancel_setting_version_update_later,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setPositiveButton(R.string.alert_ok_setting_version_update_now,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // updateUri is read when the button is pressed, so it
                                            // uses the latest value stored by appInfoCallback.
                                            ActivityStartHelper.launchViewUri(activity, updateUri);
                                        }
                                    })
                            .create();
                    if (fragment != null) {
                        fragment.show(activity);
                    }
                }

                private void openServiceInfo() {
                    // Clears the lock at once, so this entry does not block others until onResume.
                    clickLocked = false;
                    ToolFragmentActivity.App.run(AboutLineMusicFragment.this.getActivity());
                }
            };

    /**
     * Called with the app-info array that LineNoticeManager returns for checkAppInfo in onStart.
     */
    private final LineNoticeManager.OnResult<String[]> appInfoCallback =
            new LineNoticeManager.OnResult<String[]>() {
                @Override
                public void onWorks(String[] result) {
                    applyAppInfo(result);
                }

                public void applyAppInfo(String[] result) {
                    // Reads index 0 as the latest version and index 2 as the update URI; index 1
                    // is not used. The array must hold at least three elements.
                    latestVersion = result[0];
                    // The installed version comes from the app itself, not from the reply, and is
                    // only shown once the reply arrives.
                    currentVersion = AppUtils.getVersionName();
                    versionText.setText(currentVersion);

                    updateUri = result[2];
                }
            };

    /**
     * Declared last but assigned when the fragment is constructed, before any lifecycle callback
     * or click can use it.
     */
    private AnalysisManager.Helper analysisHelper = new AnalysisManager.Helper();
}
