/*
 * Feeds hand-built head-unit notifications straight into a ProxyListener and records its
 * reactions. Calls on the anonymous SdlApplication go into a list as short tags. Started
 * activities and broadcasts are read back from Robolectric's shadow application. ProxyListener's
 * activated flag is static, so it is reset after every test, while the listener, the app object
 * and the list are field initialisers made anew for each test.
 */
package com.linecorp.linemusic.android.sdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.velrario.proxy.rpc.OnCommand;
import com.velrario.proxy.rpc.OnHMIStatus;
import com.velrario.proxy.rpc.OnLockScreenStatus;
import com.velrario.proxy.rpc.enums.ButtonName;
import com.velrario.proxy.rpc.enums.HMILevel;
import com.velrario.proxy.rpc.enums.LockScreenStatus;
import com.velrario.proxy.rpc.enums.SdlDisconnectedReason;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app does when the head unit reports its state: start on full HMI, give up audio in the
 * background, show and close the lock screen, gate menu commands on sign-in, and tear down when
 * the link closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyListenerTest {

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Tests compare the whole list in order, so an extra or a missing callback fails them.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Only the callbacks whose effects the tests check append a tag. onStartCommand returns true,
     * and getContext hands back the Robolectric application that the alert text is looked up in.
     */
    private final SdlApplication sdlApplication = new SdlApplication() {
        @Override public void onServiceCreated(@NonNull Context context) { }
        @Override public boolean onStartCommand(boolean connectSdl) { return true; }
        @Override public void onStartApplication(boolean isFirstRun) { calls.add("start " + isFirstRun); }
        @Override public void onSdlDisconnected() { calls.add("disconnected"); }
        @Override public void onServiceDestroyed() { }
        @Override public void onButtonPress(ButtonName buttonName, Integer customButtonName) { }
        @Override public void onMenuCommand(SdlMenuManager.MenuCommand menuCommand) { calls.add("menu " + menuCommand); }
        @Override public void abandonAudioFocus() { calls.add("abandon"); }
        @NonNull @Override public Context getContext() { return application; }
        @Override public void showAlert(int textResId) { calls.add("alert " + application.getString(textResId)); }
        @Override public void showAlert(String... text) { }
    };

    /**
     * Built over the anonymous app, so each call the listener makes back into the app lands in
     * calls.
     */
    private final ProxyListener listener = new ProxyListener(sdlApplication, application);

    @After
    public void tearDown() {
        // Without this reset, a test that leaves the static flag true would change the next test's
        // starting state.
        ProxyListener.setActivated(false);
    }

    private static OnHMIStatus hmi(HMILevel level) {
        OnHMIStatus status = new OnHMIStatus();
        status.setHmiLevel(level);
        // firstRun is set true, which is why a start is recorded as "start true".
        status.setFirstRun(true);
        return status;
    }

    private static OnLockScreenStatus lock(HMILevel level, LockScreenStatus lockStatus) {
        OnLockScreenStatus status = new OnLockScreenStatus();
        status.setHMILevel(level);
        status.setShowLockScreen(lockStatus);
        return status;
    }

    @Test
    public void fullHmiStartsTheAppAndBackgroundGivesUpAudio() {
        // NONE, then FULL, then BACKGROUND. Only FULL starts the app and only BACKGROUND abandons
        // audio, so NONE must add nothing to the list.
        listener.onOnHMIStatus(hmi(HMILevel.HMI_NONE));
        listener.onOnHMIStatus(hmi(HMILevel.HMI_FULL));
        listener.onOnHMIStatus(hmi(HMILevel.HMI_BACKGROUND));
        assertEquals(List.of("start true", "abandon"), calls);
    }

    @Test
    public void aRequiredLockScreenOpensOnlyAtFullHmiAndOffClosesIt() {
        // REQUIRED at BACKGROUND level must neither start the lock screen nor set the flag.
        listener.onOnLockScreenNotification(lock(HMILevel.HMI_BACKGROUND, LockScreenStatus.REQUIRED));
        assertEquals(null, shadowOf(application).getNextStartedActivity());
        assertFalse(ProxyListener.isActivated());

        listener.onOnLockScreenNotification(lock(HMILevel.HMI_FULL, LockScreenStatus.REQUIRED));
        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(ProxyListener.isActivated());

        // OFF clears the flag and sends the close broadcast that LockScreenActivity reacts to.
        // Only the most recent broadcast is checked.
        listener.onOnLockScreenNotification(lock(HMILevel.HMI_FULL, LockScreenStatus.OFF));
        assertFalse(ProxyListener.isActivated());
        List<Intent> broadcasts = shadowOf(application).getBroadcastIntents();
        assertEquals(LockScreenActivity.CLOSE_LOCK_SCREEN_ACTION, broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void aMenuCommandWithoutASignedInUserShowsTheSignInAlert() {
        // Signs out first so the menu command meets the sign-in gate.
        UserManager.getInstance().clearLineLogin(null);
        OnCommand command = new OnCommand();
        // The head unit reports a command by its MenuCommand ordinal, so the id is built the same
        // way.
        command.setCmdID(SdlMenuManager.MenuCommand.MENU_RANKING.ordinal());
        listener.onOnCommand(command);
        assertEquals(List.of("alert " + application.getString(R.string.sdl_alert_message_login)), calls);
    }

    @Test
    public void aClosedProxyDeactivatesAndTellsTheService() {
        // Set first so the test can see the close clear it.
        ProxyListener.setActivated(true);
        listener.onProxyClosed("gone", null, SdlDisconnectedReason.TRANSPORT_ERROR);

        assertFalse(ProxyListener.isActivated());
        assertEquals(List.of("disconnected"), calls);
        List<Intent> broadcasts = shadowOf(application).getBroadcastIntents();
        // The expected action is written out as a literal string here rather than taken from a
        // constant.
        assertEquals("sdl.action.PROXY_CLOSED", broadcasts.get(broadcasts.size() - 1).getAction());
    }
}
