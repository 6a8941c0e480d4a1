/*
 * Drives the app from its main activity to the About screen and taps the service info line. It
 * then builds the tool activity from the intent that tap recorded and toggles one feature switch
 * twice. Every action is followed by idling the main looper, so work it posted has run before the
 * asserts.
 */
package com.linecorp.linemusic.android.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.settings.AboutLineMusicFragment;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.playback.service.AbstractPlaybackService;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/**
 * The debug tools: About's service info line opens them; they show their tools, and a feature
 * switch among them flips its setting.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolFragmentActivityTest {

    /**
     * Runs after every test, passed or failed, so the server started inside the test never
     * outlives it.
     */
    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void theServiceInfoLineOfAboutOpensTheToolsAndAFeatureSwitchFlipsItsSetting() throws Exception {
        // Started first, so the server is up before any activity is created.
        StubServer.start(StubServer.DEFAULT_PORT);
        // the services the screens bind, as Android hands their binders over
        final Application app = RuntimeEnvironment.getApplication();
        // Robolectric does no real service binding, so each service's own binder is registered
        // under its component name for the screens' bindService calls to receive.
        for (Class<? extends Service> type : Arrays.asList(CacheService.class, AbstractPlaybackService.DEFAULT_CLASS)) {
            // create() runs onCreate, so onBind is asked of a service that has been set up.
            final Service service = Robolectric.buildService(type).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(new Intent()));
        }
        // setup() drives create, start, resume and visible, and the idle after it runs what those
        // callbacks posted.
        final MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        AboutLineMusicFragment.startFragment(main);
        ShadowLooper.idleMainLooper();
        tap(main.findViewById(R.id.about_service_info_text));

        // Under Robolectric the tap only records the intent, so the test pulls it and starts the
        // activity itself with that same intent.
        final Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ToolFragmentActivity.class.getName(), started.getComponent().getClassName());
        final ToolFragmentActivity tools = Robolectric.buildActivity(ToolFragmentActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        // isShown needs the view and each ancestor to be visible and attached, so this checks that
        // the tool list is actually displayed, not merely inflated.
        assertTrue(tools.findViewById(R.id.get_storage_info_btn).isShown());

        // a feature switch among the tools flips its setting, and back
        final boolean before = SettingsManager.isNewFeatureMyTaste();
        tap(tools.findViewById(R.id.featureMyTaste));
        assertEquals(!before, SettingsManager.isNewFeatureMyTaste());
        // With before false, the toast reads "set: true".
        assertEquals("set: " + !before, ShadowToast.getTextOfLatestToast());
        tap(tools.findViewById(R.id.featureMyTaste));
        assertEquals(before, SettingsManager.isNewFeatureMyTaste());
    }

    /** A user's tap: time passes first, as the app's tap guard expects. */
    private static void tap(View view) {
        // Advancing the clock before each click keeps back-to-back taps out of the guard's delay;
        // this relies on that delay being under five seconds.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        view.performClick();
        // Runs what the click posted, such as an activity start or a toast, before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }
}
