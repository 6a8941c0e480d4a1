package com.linecorp.linemusic.android.contents;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.contents.mytaste.MyTasteArtistAddFragment;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.stub.server.StubServer;
import com.linecorp.linesdk.LocalAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: the launcher activity shows the splash and then the sign-in screen; signing
 * in (through the sign-in stand-in) stores the account and goes on to picking favourite artists;
 * the next start opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeActivityStartTest {

    /** The account lives in the app's singletons, which outlive a test: sign out for the next. */
    @After
    public void signOut() {
        UserManager.getInstance().ejectUser();
    }

    @Test
    public void firstStartSignsInAndTheNextStartOpensTheMainScreen() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        // The launch intent the package manager gives for the app, as a start from the home screen
        // would use.
        final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        final ActivityController<BridgeActivity> bridge = Robolectric.buildActivity(BridgeActivity.class, launch).setup();

        final View login = waitForView(bridge.get(), R.id.line_login);
        assertNotNull("the sign-in screen is shown", login);
        login.performClick();

        final ShadowActivity shadow = shadowOf(bridge.get());
        final ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertNotNull("signing in starts the sign-in screen", signIn);
        final ActivityController<? extends Activity> auth = Robolectric.buildActivity(
                Class.forName(signIn.intent.getComponent().getClassName()).asSubclass(Activity.class), signIn.intent).setup();
        // The sign-in activity has already finished during setup, so its result is set.
        assertTrue(auth.get().isFinishing());
        shadow.receiveResult(signIn.intent, shadowOf(auth.get()).getResultCode(), shadowOf(auth.get()).getResultIntent());

        // a first sign-in goes on to picking favourite artists
        for (int i = 0; i < 40 && !(AppHelper.getLastFragment(bridge.get()) instanceof MyTasteArtistAddFragment); i++) {
            idle();
        }
        assertTrue(AppHelper.getLastFragment(bridge.get()) instanceof MyTasteArtistAddFragment);
        // The stored account id is LocalAccount.USER_ID.
        assertEquals(LocalAccount.USER_ID, UserManager.getInstance().getLineId());
        // Ends the first launcher so the next start is a new one. The account stays in
        // UserManager.
        bridge.pause().stop().destroy();

        // the next start goes straight to the main screen
        final ActivityController<BridgeActivity> again = Robolectric.buildActivity(BridgeActivity.class, launch).setup();
        boolean mainStarted = false;
        for (int i = 0; i < 40 && !mainStarted; i++) {
            idle();
            // the list of started activities is the application's: it holds the sign-in screen too
            for (Intent next; !mainStarted && (next = shadowOf(again.get()).getNextStartedActivity()) != null; ) {
                mainStarted = MainFragmentActivity.class.getName().equals(next.getComponent().getClassName());
            }
        }
        assertTrue("the main screen is started", mainStarted);
        assertTrue(UserManager.getInstance().isLogon());
    }

    /**
     * Returns only a view that is present and shown, after at most 40 rounds of idling.
     */
    private static View waitForView(Activity activity, int id) {
        for (int i = 0; i < 40; i++) {
            final View view = activity.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
            idle();
        }
        return null;
    }

    /**
     * Advances the main looper by 500 ms, then sleeps 30 ms of real time for other threads.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
