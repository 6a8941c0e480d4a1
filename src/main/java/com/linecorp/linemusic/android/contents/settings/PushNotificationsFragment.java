/*
 * A settings screen with one master push-notification switch and three category switches (ticket,
 * event, my), all stored as flags in SettingsManager. Each tap changes the stored flags, redraws
 * the switches from those flags, and calls UserHelper with a callback that owns the shared
 * progress dialog. Turning the master on chains registerFcm then registerPush with all categories
 * on. Turning it off chains unregisterPush then unregisterFcm. updateToggles is the single redraw
 * path, and it switches the master off by itself when the master is on but every category is off.
 */
package com.linecorp.linemusic.android.contents.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.SimpleOnCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.CountDownProgressDialog;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.UserHelper;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.helper.ViewTransitionHelper;
import com.linecorp.linemusic.android.io.http.api.ApiResponseException;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

public class PushNotificationsFragment extends AbstractFragment
{
    public static final String TAG = "PushNotificationsFragment";

    private ImageView pushToggle;
    /**
     * Container of the three category switches; updateToggles shows it only while the master flag
     * is on.
     */
    private View subPushLayout;
    private ImageView ticketToggle;
    private ImageView eventToggle;
    private ImageView myToggle;

    private UserManager userManager = UserManager.getInstance();
    /**
     * Built in onCreate and passed to every SimpleOnCallback, so it must exist before any click or
     * registration call runs.
     */
    private CountDownProgressDialog progressDialog;
    /**
     * Set to true only around the updateToggles call in disablePush's onFinally. If unregistering
     * fails, onFail restores the master flag to true while all categories may still be off.
     * Without this flag, that redraw would call disablePush again and repeat indefinitely.
     */
    private boolean skipAutoDisablePush;

    /**
     * Handles the toolbar back button and the four switches; prepare must be called on it
     * (onViewCreated does this) before it is used.
     */
    private final BasicClickEventController<Null> clickController = new BasicClickEventController.SimpleBasicClickEventController()
    {
        @Override
        public void onOtherwiseClick(View view, int id, int position, BaseModel object, boolean isAbuse)
        {
            handleOtherwiseClick(view, id, position, (Null) object, isAbuse);
        }

        protected void handleOtherwiseClick(View view, int id, int position, Null model, boolean isAbuse)
        {
            // The base controller runs first for every click, including the abuse-flagged ones
            // dropped just below.
            super.onOtherwiseClick(view, id, position, model, isAbuse);

            // Repeated taps are passed to the base controller and ignored here.
            if (isAbuse)
            {
                return;
            }

            switch (id)
            {
                case R.id.push_toggle:
                    // A Play services error blocks the master switch in both directions; the
                    // dialog is the only feedback and no flag changes.
                    if (!showPlayServicesErrorIfAny())
                    {
                        // The master flag is read before the tap, so on means this tap turns push
                        // off.
                        if (SettingsManager.isSupportPushAllNotification())
                        {
                            analysisHelper.sendEvent("v3_PushOff");
                            disablePush();
                        }
                        else
                        {
                            analysisHelper.sendEvent("v3_PushOn");
                            enablePush();
                        }
                    }
                    break;
                case R.id.ticket_toggle:
                {
                    // The registration id is read before any flag changes and passed to
                    // registerPush as the previous code.
                    String regCodeBefore = userManager.getRegistrationId();
                    boolean isSupportPushBefore = SettingsManager.isSupportPushTicketNotification();
                    boolean isSupportPushAfter = !isSupportPushBefore;
                    // Stored before updateToggles so the redraw shows the new state. Example:
                    // ticket on, event and my off, tap ticket: all three are now off, so
                    // updateToggles calls disablePush before registerPush below runs.
                    SettingsManager.setSupportPushTicketNotification(isSupportPushAfter);
                    if (isSupportPushAfter)
                    {
                        analysisHelper.sendEvent("v3_TicketAlertsOn");
                    }
                    else
                    {
                        analysisHelper.sendEvent("v3_TicketAlertsOff");
                    }
                    updateToggles();
                    // Only the toggled category uses the local value; the other two are reread
                    // from SettingsManager.
                    UserHelper.registerPush(getActivity(), regCodeBefore, isSupportPushAfter, SettingsManager.isSupportPushEventNotification(), SettingsManager.isSupportPushMyNotification(), new SimpleOnCallback<>(progressDialog));
                    break;
                }
                case R.id.event_toggle:
                {
                    String regCodeBefore = userManager.getRegistrationId();
                    boolean isSupportPushBefore = SettingsManager.isSupportPushEventNotification();
                    boolean isSupportPushAfter = !isSupportPushBefore;
                    SettingsManager.setSupportPushEventNotification(isSupportPushAfter);
                    if (isSupportPushAfter)
                    {
                        analysisHelper.sendEvent("v3_EventsOn");
                    }
                    else
                    {
                        analysisHelper.sendEvent("v3_EventsOFF");
                    }
                    updateToggles();
                    UserHelper.registerPush(getActivity(), regCodeBefore, SettingsManager.isSupportPushTicketNotification(), isSupportPushAfter, SettingsManager.isSupportPushMyNotification(), new SimpleOnCallback<>(progressDialog));
                    break;
                }
                case R.id.my_toggle:
                {
                    String regCodeBefore = userManager.getRegistrationId();
                    boolean isSupportPushBefore = SettingsManager.isSupportPushMyNotification();
                    boolean isSupportPushAfter = !isSupportPushBefore;
                    SettingsManager.setSupportPushMyNotification(isSupportPushAfter);
                    if (isSupportPushAfter)
                    {
                        analysisHelper.sendEvent("v3_UpdatesOn");
                    }
                    else
                    {
                        analysisHelper.sendEvent("v3_UpdatesOff");
                    }
                    updateToggles();
                    UserHelper.registerPush(getActivity(), regCodeBefore, SettingsManager.isSupportPushTicketNotification(), SettingsManager.isSupportPushEventNotification(), isSupportPushAfter, new SimpleOnCallback<>(progressDialog));
                    break;
                }
            }
        }
    };

    /**
     * Declared after clickController, but the controller reads it only when a click happens, by
     * which time this initializer has run.
     */
    private AnalysisManager.Helper analysisHelper = new AnalysisManager.Helper();

    /**
     * Does nothing when the activity cannot host stacked fragments. The screen name placed in the
     * bundle is read back by restoreParam.
     */
    public static void startFragment(FragmentActivity activity)
    {
        if (!(activity instanceof Stackable.StackableAccessible))
        {
            return;
        }

        Stackable.StackableAccessible stackable = (Stackable.StackableAccessible) activity;
        Bundle param = new Bundle();

        param.putSerializable("screenName", new AnalysisManager.ScreenName("v3_Settings_PushNotifications"));
        AppHelper.pushStack(stackable, TAG, PushNotificationsFragment.class, param, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // Needs the host activity, so it is created here rather than as a field initializer.
        progressDialog = new CountDownProgressDialog(activity, true, false, null);
    }

    @Nullable
    @Override
    public View onGenerateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.v3_push_notification_fragment, container, false);
        GeneralToolbarLayout toolbar = view.findViewById(R.id.toolbar);
        toolbar.setLineColor(ResourceHelper.getColor(R.color.v3_com07));
        toolbar.setOverlapped(true);
        ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbar, clickController);
        ToolbarHelper.setText(toolbar, Toolbar.Target.TITLE, ResourceHelper.getString(R.string.setting_push));

        pushToggle = view.findViewById(R.id.push_toggle);
        pushToggle.setOnClickListener(clickController);
        subPushLayout = view.findViewById(R.id.sub_push_layout);

        ticketToggle = view.findViewById(R.id.ticket_toggle);
        ticketToggle.setOnClickListener(clickController);
        eventToggle = view.findViewById(R.id.event_toggle);
        eventToggle.setOnClickListener(clickController);
        myToggle = view.findViewById(R.id.my_toggle);
        myToggle.setOnClickListener(clickController);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Links the click controller to this fragment once the view exists.
        clickController.prepare(this, null);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Redraws from stored flags each time the screen starts, so this can also trigger the
        // automatic master-off in updateToggles.
        updateToggles();
    }

    /**
     * The master switch image always follows the master flag. Category switches are drawn only
     * when the master flag is on and at least one category is on, or during the skip window.
     */
    private void updateToggles()
    {
        boolean isSupportPushAll      = SettingsManager.isSupportPushAllNotification();
        boolean isSupportPushTicket   = SettingsManager.isSupportPushTicketNotification();
        boolean isSupportPushEvent    = SettingsManager.isSupportPushEventNotification();
        boolean isSupportPushMyMusic  = SettingsManager.isSupportPushMyNotification();
        pushToggle.setImageResource(isSupportPushAll ? R.drawable.img_toggle_on : R.drawable.img_toggle_off);

        if (isSupportPushAll)
        {
            // Master on with no category left is treated as push off, unless disablePush's own
            // onFinally is redrawing.
            if (!isSupportPushTicket && !isSupportPushEvent && !isSupportPushMyMusic && !skipAutoDisablePush)
            {
                if (!showPlayServicesErrorIfAny())
                {
                    disablePush();
                }
                // Returns without drawing the category switches, even when the Play services error
                // blocks disablePush.
                return;
            }

            ViewTransitionHelper.setVisibility(subPushLayout, View.VISIBLE, null);
            ticketToggle.setImageResource(isSupportPushTicket ? R.drawable.img_toggle_on : R.drawable.img_toggle_off);
            eventToggle.setImageResource(isSupportPushEvent ? R.drawable.img_toggle_on : R.drawable.img_toggle_off);
            myToggle.setImageResource(isSupportPushMyMusic ? R.drawable.img_toggle_on : R.drawable.img_toggle_off);
        }
        else
        {
            // UI Hide
            ViewTransitionHelper.setVisibility(subPushLayout, View.GONE, null);
        }
    }

    /**
     * Returns true after showing an alert when UserHelper reports a Play services error, or false
     * when the message is null or empty. Callers treat true as "do nothing".
     */
    private boolean showPlayServicesErrorIfAny()
    {
        FragmentActivity activity = getActivity();
        String errorMsg = UserHelper.getGooglePlayServicesErrorMessage(activity);
        if (!TextUtils.isEmpty(errorMsg))
        {
            String baseErrorMsg = ResourceHelper.getString(R.string.alert_message_setting_push_fail);
            // The log gets the base message joined with the detail, while the dialog shows only
            // the base message.
            JavaUtils.print(TAG, MessageUtils.concat(baseErrorMsg, errorMsg));
            AlertDialogHelper.showDialog(activity, baseErrorMsg, null);
            return true;
        }
        return false;
    }

    // Passive(Off)
    private void disablePush()
    {
        // Callback flow: onTry clears the master flag, onSuccess continues to unregisterFcm,
        // onFail restores the flag, and onFinally redraws.
        UserHelper.unregisterPush(getActivity(), new SimpleOnCallback<Boolean>(progressDialog)
        {
            @Override
            public void onTry()
            {
                super.onTry();
                SettingsManager.setSupportPushAllNotification(false);
            }

            @Override
            public void onSuccess(Boolean isSuccess)
            {
                super.onSuccess(isSuccess);
                // FCM is unregistered only after unregisterPush succeeds; a failure here does not
                // roll back the master flag.
                UserHelper.unregisterFcm(getActivity(), new SimpleOnCallback<>(progressDialog));
            }

            @Override
            public void onFail(@NonNull Throwable e)
            {
                super.onFail(e);
                // Only exceptions other than ApiResponseException produce this toast.
                if (!(e instanceof ApiResponseException))
                {
                    ToastHelper.show(R.string.alert_message_setting_push_fail);
                }
                // Rolls the master flag back so the stored state matches a push registration that
                // was not removed.
                SettingsManager.setSupportPushAllNotification(true);
            }

            @Override
            public void onFinally()
            {
                super.onFinally();
                // Set and cleared around one synchronous redraw, so the automatic disable is
                // suppressed for that call only.
                skipAutoDisablePush = true;
                updateToggles();
                skipAutoDisablePush = false;
            }
        });
    }

    // Active(On)
    private void enablePush()
    {
        // Callback flow: onTry sets the master flag, onSuccess turns every category on and calls
        // registerPush, onFail clears the master flag, and onFinally redraws.
        UserHelper.registerFcm(getActivity(), new SimpleOnCallback<String>(progressDialog)
        {
            @Override
            public void onTry()
            {
                super.onTry();
                SettingsManager.setSupportPushAllNotification(true);
            }

            @Override
            public void onSuccess(String firebaseInstanceId)
            {
                super.onSuccess(firebaseInstanceId);

                // Read after FCM succeeds and before the category flags change, then passed as the
                // previous code.
                String regCodeBefore = userManager.getRegistrationId();
                // All three categories are turned on with the master; otherwise updateToggles
                // would see master on with all categories off and disable push again.
                SettingsManager.setSupportPushTicketNotification(true);
                SettingsManager.setSupportPushEventNotification(true);
                SettingsManager.setSupportPushMyNotification(true);
                UserHelper.registerPush(getActivity(), regCodeBefore, true, true, true, new SimpleOnCallback<>(progressDialog));
            }

            @Override
            public void onFail(@NonNull Throwable e)
            {
                super.onFail(e);
                if (!(e instanceof ApiResponseException))
                {
                    ToastHelper.show(R.string.alert_message_setting_push_fail);
                }
                // Rolls back the flag set in onTry.
                SettingsManager.setSupportPushAllNotification(false);
            }

            @Override
            public void onFinally()
            {
                super.onFinally();
                updateToggles();
            }
        });
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback()
    {
        // This screen supplies no lifecycle callback.
        return null;
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener()
    {
        // No custom back-key handling; the toolbar back button goes through clickController.
        return null;
    }

    @Override
    public void restoreParam(@NonNull Bundle param)
    {
        // Reads the "screenName" entry that startFragment puts in the bundle, and uses it as the
        // analytics category for the events this screen sends.
        AnalysisManager.ScreenName screenName = (AnalysisManager.ScreenName) param.getSerializable("screenName");
        analysisHelper.setCategory(screenName);
    }
}
