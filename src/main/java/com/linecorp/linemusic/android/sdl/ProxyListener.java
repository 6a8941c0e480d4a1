/*
 * Receives SDL proxy notifications and turns them into calls on the SdlApplication given at
 * construction, and into broadcasts or activity starts on the given Context. A static activated
 * flag is shared by all instances. It is set when the lock screen is required in full HMI, and
 * cleared when the lock screen is turned off or the proxy closes. Menu commands and button presses
 * are forwarded only while UserManager reports a logged-in user; otherwise a login alert is sent
 * through showAlert. HMI_FULL starts the application and HMI_BACKGROUND releases audio focus.
 */
package com.linecorp.linemusic.android.sdl;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.velrario.proxy.rpc.OnButtonPress;
import com.velrario.proxy.rpc.OnCommand;
import com.velrario.proxy.rpc.OnHMIStatus;
import com.velrario.proxy.rpc.OnLockScreenStatus;
import com.velrario.proxy.rpc.OnSystemRequest;
import com.velrario.proxy.rpc.enums.HMILevel;
import com.velrario.proxy.rpc.enums.LockScreenStatus;
import com.velrario.proxy.rpc.enums.RequestType;
import com.velrario.proxy.rpc.enums.SdlDisconnectedReason;

public class ProxyListener extends SimpleProxyListener
{
    private final static String logTag = ProxyListener.class.getSimpleName();

    /**
     * Action of the broadcast sent from onProxyClosed, after the application has been told about
     * the disconnect.
     */
    public static final String ACTION_SDL_PROXY_CLOSED = "sdl.action.PROXY_CLOSED";

    /**
     * Read through isActivated and written through setActivated, which log each access; it is
     * static, so every listener instance sees the same value.
     */
    public static boolean sIsActivated;
    public static boolean isActivated()
    {
        JavaUtils.log(logTag, "isActivated()-{0}", sIsActivated);
        return sIsActivated;
    }

    public static void setActivated(final boolean activated)
    {
        sIsActivated = activated;
        JavaUtils.log(logTag, "setActivated()-{0}", activated);
    }

    private SdlApplication sdlApplication;
    private Context context;

    /**
     * Neither argument is checked for null, and the callbacks below use both without checks.
     */
    public ProxyListener(SdlApplication sdlApplication, Context context)
    {
        this.sdlApplication = sdlApplication;
        this.context = context;
    }

    @Override
    public void onOnHMIStatus(final OnHMIStatus notification)
    {
        HMILevel hmiLevel = notification.getHmiLevel();
        JavaUtils.log(logTag, "onOnHMIStatus: " + hmiLevel.toString());
        
        // Only two levels cause work. HMI_FULL starts the application with the first-run flag, and
        // HMI_BACKGROUND abandons audio focus. HMI_NONE, HMI_LIMITED and any other level are only
        // logged.
        switch (hmiLevel) 
        {
        case HMI_FULL:
            sdlApplication.onStartApplication(notification.getFirstRun());
            break;

        case HMI_NONE:
            break;

        case HMI_BACKGROUND:
            sdlApplication.abandonAudioFocus();
            break;

        case HMI_LIMITED:
            break;
        default:
            break;
        }
    }

    @Override
    public void onProxyClosed(String info, Exception e, SdlDisconnectedReason reason) 
    {
        // The flag is cleared before the application and broadcast receivers hear of the close, so
        // anything they query through isActivated already reads false.
        setActivated(false);

        JavaUtils.log(logTag, "onProxyClosed: " + info);

        sdlApplication.onSdlDisconnected();
        context.sendBroadcast(new Intent(ACTION_SDL_PROXY_CLOSED));
    }

    @Override
    public void onOnCommand(final OnCommand notification)
    {
        // The raw command id is mapped to a MenuCommand through fromId before the login check, so
        // the log shows the mapped value either way.
        SdlMenuManager.MenuCommand menuCommand = SdlMenuManager.MenuCommand.fromId(notification.getCmdID());
        JavaUtils.log(logTag, "onOnCommand() " + notification.getCmdID() + ": " + menuCommand);

        // Login gate: without a logged-in user the command is dropped and the user only sees the
        // login alert.
        if (UserManager.getInstance().isLogon())
            sdlApplication.onMenuCommand(menuCommand);
        else
            sdlApplication.showAlert(R.string.sdl_alert_message_login);
    }

    @Override
    public void onOnButtonPress(OnButtonPress notification)
    {
        JavaUtils.log(logTag, "onOnButtonPress() " + notification.getButtonName() + ": " +
                notification.getFunctionName() + " - " +
                notification.getButtonPressMode());

        // Same login gate as menu commands; the standard button name and the custom button id are
        // both passed on unchanged.
        if (UserManager.getInstance().isLogon())
            sdlApplication.onButtonPress(notification.getButtonName(), notification.getCustomButtonName());
        else
            sdlApplication.showAlert(R.string.sdl_alert_message_login);
    }

    @Override
    public void onOnSystemRequest(OnSystemRequest notification)
    {
        RequestType requestType = notification.getRequestType();
        JavaUtils.log(logTag, "onOnSystemRequest() " + requestType);

        switch (requestType)
        {
        default:
            break;
        }
    }

    @Override
    public void onOnLockScreenNotification(final OnLockScreenStatus notification)
    {
        // Both conditions must hold to open the lock screen. REQUIRED at any other HMI level does
        // nothing, and so does any status other than REQUIRED or OFF.
        if (notification.getHMILevel() == HMILevel.HMI_FULL && notification.getShowLockScreen() == LockScreenStatus.REQUIRED)
        {
            setActivated(true);
            JavaUtils.log(logTag, "Show lock screen received");
            Intent intent = new Intent(context, LockScreenActivity.class);
            // Android requires this flag when an activity is started from a Context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        else if (notification.getShowLockScreen() == LockScreenStatus.OFF)
        {
            setActivated(false);
            JavaUtils.log(logTag, "Close lock screen received");
            // Closing uses a broadcast with this literal action, separate from
            // ACTION_SDL_PROXY_CLOSED.
            context.sendBroadcast(new Intent("CLOSE_LOCK_SCREEN"));
        }
    }
}
