/*
 * Contract used by ProxyListener and the hosting component: lifecycle hooks, head-unit button and
 * menu events, audio focus release, the Context in use, and alerts given by resource id or by
 * strings.
 */
package com.linecorp.linemusic.android.sdl;

import android.content.Context;
import android.support.annotation.NonNull;

import com.velrario.proxy.rpc.enums.ButtonName;

public interface SdlApplication
{
    void onServiceCreated(@NonNull Context context);
    boolean onStartCommand(final boolean connectSdl);
    void onStartApplication(boolean isFirstRun);
    void onSdlDisconnected();
    void onServiceDestroyed();

    void onButtonPress(ButtonName buttonName, Integer customButtonName);
    void onMenuCommand(SdlMenuManager.MenuCommand menuCommand);

    void abandonAudioFocus();

    @NonNull
    Context getContext();

    void showAlert(final int textResId);
    void showAlert(final String... text);
}
