/*
 * Owns one SDL proxy and its helper managers for the lifetime of the hosting component.
 * onServiceCreated builds a ProxyListener and a media-type SdlProxyALM at most once, publishes the
 * proxy through SdlProxyAccess and creates the image, submenu, menu and full-player managers.
 * onStartCommand can force a connect on an existing proxy, and onServiceDestroyed disposes it.
 * When the listener reports full HMI, preset images are prepared; once they are ready, the app
 * icon is set, the menu is built and the full player starts. Menu commands open submenus, button
 * presses and audio focus go to the full player, and alerts are sent as DataProvider queries.
 */
package com.linecorp.linemusic.android.sdl;

import android.content.Context;
import android.support.annotation.NonNull;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;
import com.linecorp.linemusic.android.sdl.io.SdlAlertParam;
import com.linecorp.linemusic.android.sdl.io.SdlProxyAccess;
import com.linecorp.linemusic.android.sdl.io.SdlSetAppIconParam;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.velrario.exception.SdlException;
import com.velrario.proxy.SdlProxyALM;
import com.velrario.proxy.interfaces.IProxyListenerALM;
import com.velrario.proxy.rpc.enums.AppHMIType;
import com.velrario.proxy.rpc.enums.ButtonName;

import java.util.Collections;
import java.util.Vector;

public class SdlApplicationImpl implements SdlApplication, SdlImageManager.PresetImagePrepareListener, SubmenuManager.SubmenuHolder
{
    private final static String logTag = SdlApplicationImpl.class.getSimpleName();

    /**
     * Null until construction succeeds in onServiceCreated and null again after
     * onServiceDestroyed. It serves both as the guard against a second setup and as the value
     * onStartCommand reports.
     */
    private SdlProxyALM proxy = null;
    private Context context;
    private SdlMenuManager menuManager;
    private IProxyListenerALM proxyListener;
    private SubmenuManager submenuManager;
    private SdlImageManager imageManager;
    /**
     * Set to null in onServiceDestroyed, while the callbacks below use it without a null check, so
     * they must not arrive after destruction.
     */
    private FullPlayerManager fullPlayerManager;

    public SdlApplicationImpl()
    {
    }

    @Override
    public void onServiceCreated(@NonNull Context context)
    {
        JavaUtils.log(logTag, "onServiceCreated()");

        // Stored even when the proxy already exists, so getContext and showAlert use the most
        // recent Context.
        this.context = context;

        // Prevent the SDL Proxy from initializing again
        if (proxy == null)
        {
            try
            {
                // The listener is built first because the proxy constructor takes it. It receives
                // this object and calls back into it for every head-unit event.
                proxyListener = new ProxyListener(this, context);

                // Positional arguments: the listener, the app name from resources, Boolean true, a
                // single-entry vector holding AppHMIType.MEDIA, the app id string, and null or
                // false for the rest.
                proxy = new SdlProxyALM(
                        context,
                        proxyListener,
                        null,
                        context.getString(R.string.app_name),
                        null,
                        null,
                        null,
                        Boolean.valueOf(true),
                        null,
                        null,
                        null,
                        new Vector<>(Collections.singleton(AppHMIType.MEDIA)),
                        "YOUR_SDL_APP_ID",
                        null,
                        false,
                        false);

                // The alert and app-icon queries in this class reach the proxy through this shared
                // holder rather than the field.
                SdlProxyAccess.getInstance().setProxy(proxy);

                // The singleton must be created before getsInstance returns it.
                SdlImageManager.createInstance(context);
                imageManager = SdlImageManager.getsInstance();

                // This object is the SubmenuHolder, so submenu loading and closing come back to
                // onSubmenuLoading and onSubmenuClosed below.
                submenuManager = new SubmenuManager(this, this);
                menuManager = new SdlMenuManager(context);
                fullPlayerManager = new FullPlayerManager(context);

                PlaybackUserInterfaceManager.getInstance().sync(0);
            }
            catch (SdlException e)
            {
                // The exception is only printed. If it came from the SdlProxyALM constructor,
                // proxy stays null and the next onServiceCreated tries again.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onStartCommand(final boolean connectSdl)
    {
        JavaUtils.log(logTag, "onStartCommand()");

        // If proxy is already created before, then force SdlApplicationImpl to connect to SDL core
        boolean sdlConnected = proxy != null;

        if (sdlConnected && connectSdl)
            proxy.forceOnConnected();

        return sdlConnected;
    }

    @Override
    public void onStartApplication(boolean isFirstRun)
    {
        // The result arrives in onPresetImagePrepared, which continues the start-up.
        imageManager.preparePresetImages(this);
    }

    @Override
    public void onSdlDisconnected()
    {
        JavaUtils.log(logTag, "onSdlDisconnected()");
    }

    @Override
    public void onServiceDestroyed()
    {
        JavaUtils.log(logTag, "onServiceDestroyed()");

        if (proxy != null)
        {
            try
            {
                proxy.dispose();
            }
            catch (SdlException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Cleared in finally so that a failed dispose still lets a later onServiceCreated
                // build a fresh proxy.
                proxy = null;
            }
        }

        // Only the full player is finished and dropped; the menu, submenu and image managers keep
        // their references.
        if (fullPlayerManager != null)
        {
            fullPlayerManager.finish();
            fullPlayerManager = null;
        }
    }

    @Override
    public void onPresetImagePrepared(boolean result)
    {
        JavaUtils.log(logTag, "onPresetImagePrepared() " + result);

        // Runs whatever the prepare result is. It sets the app icon from the APP_ICON preset
        // filename, then builds the menu and starts the full player, in that order.
        DataProvider.query(SdlProxyAccess.getInstance(), new SdlSetAppIconParam(SdlImageManager.PresetImage.APP_ICON.sdlFilename), null);

        menuManager.prepareMenu();
        fullPlayerManager.start();
    }

    @Override
    public void onMenuCommand(SdlMenuManager.MenuCommand menuCommand)
    {
        JavaUtils.log(logTag, "onMenuCommand() " + menuCommand);

        // Each handled command opens the SubmenuManager type of the same name; any other command
        // is only logged.
        switch (menuCommand)
        {
        case MENU_RANKING:
            submenuManager.show(SubmenuManager.Type.RANKING);
            break;

        case MENU_NEW_RELEASES:
            submenuManager.show(SubmenuManager.Type.NEW_RELEASES);
            break;

        case MENU_PLAYLIST_PICKS:
            submenuManager.show(SubmenuManager.Type.PLAYLIST_PICKS);
            break;

        case MENU_TIMELY_THEME:
            submenuManager.show(SubmenuManager.Type.TIMELY_THEME);
            break;

        case MENU_DOWNLOADED:
            submenuManager.show(SubmenuManager.Type.DOWNLOADED);
            break;

        case MENU_MY_PLAYLISTS:
            submenuManager.show(SubmenuManager.Type.MY_PLAYLISTS);
            break;

        case MENU_FAVORITE_SONGS:
            submenuManager.show(SubmenuManager.Type.FAVORITE_SONGS);
            break;

        case MENU_LOCAL_MUSIC:
            submenuManager.show(SubmenuManager.Type.LOCAL_MUSIC);
            break;
        }
    }

    @Override
    public void onButtonPress(ButtonName buttonName, Integer customButtonName)
    {
        JavaUtils.log(logTag, "onButtonPress() " + buttonName + ": " + customButtonName);
        fullPlayerManager.onButtonPress(buttonName, customButtonName);
    }

    @Override
    public void abandonAudioFocus()
    {
        JavaUtils.log(logTag, "abandonAudioFocus()");
        fullPlayerManager.abandonAudioFocus();
    }

    @NonNull
    @Override
    public Context getContext()
    {
        return context;
    }

    @Override
    public void showAlert(final int textResId)
    {
        // The resource id is resolved to text here, then handed to the varargs overload.
        showAlert(context.getString(textResId));
    }

    @Override
    public void showAlert(final String... text)
    {
        JavaUtils.log(logTag, "showAlert() " + text);

        // The strings are wrapped in an SdlAlertParam and sent through the shared proxy holder.
        DataProvider.query(SdlProxyAccess.getInstance(), new SdlAlertParam(text), null);
    }

    @Override
    public void onSubmenuLoading()
    {
        // While a submenu loads, the full player shows its loading state, and it refreshes its
        // player state once the submenu closes.
        fullPlayerManager.showLoading();
    }

    @Override
    public void onSubmenuClosed()
    {
        fullPlayerManager.refreshPlayerState();
    }
}
