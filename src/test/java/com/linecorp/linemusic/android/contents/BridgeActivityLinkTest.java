/*
 * Drives the launcher activity with view links under Robolectric and follows where it sends them.
 * With a stored account the link goes straight to the main screen. With no account it waits behind
 * the sign-in screen. A link whose cc parameter names another country gets an error dialog. Each
 * test starts the local stub server, and the @After method undoes the account, the intro flag and
 * the server so singleton state does not reach the next test. The helpers pump the main looper in
 * 500 ms steps and poll up to 40 rounds.
 */
package com.linecorp.linemusic.android.contents;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.SimpleOnCallback;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.UserHelper;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.model.user.UserProfile;
import com.linecorp.linemusic.android.playback.service.PartnerPlaybackService;
import com.linecorp.linemusic.android.playback.service.PlaybackService;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Links (linemusic://open?target=..., the manifest's VIEW filter) start the launcher activity,
 * which hands them on to the main screen once the user is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeActivityLinkTest {

    /** The account and settings live in the app's singletons, which outlive a test. */
    @After
    public void signOut() {
        UserManager.getInstance().ejectUser();
        // Two of the tests set this flag to true, so it is put back to false for whatever test
        // runs next.
        SettingsManager.setNewFeatureIntro(false);
        StubServer.stop();
    }

    /**
     * A link (the manifest's VIEW filter) opened by a user signed in before: the launcher hands
     * it on to the main screen, which opens the link's target.
     */
    @Test
    public void signedInLinkOpensItsTargetOnTheMainScreen() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        // what an earlier sign-in left: the account, its profile, the favourite artists asked once
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        // A one-element array lets the anonymous callback set a flag that the loop below can read.
        // The loop gives it up to 40 idle rounds, about 20 s of looper time. If no profile
        // arrives, the test goes on without one.
        final boolean[] profile = new boolean[1];
        UserHelper.requestProfile(null, false, new SimpleOnCallback<UserProfile>() {
            @Override
            public void onSuccess(UserProfile result) {
                profile[0] = true;
            }
        });
        for (int i = 0; i < 40 && !profile[0]; i++) {
            idle();
        }
        SettingsManager.setNewFeatureIntro(true);

        // setup() runs create, start and resume. The launcher's hand-off then happens as the
        // looper is pumped, which waitForMainScreen does.
        Robolectric.buildActivity(BridgeActivity.class, link("linemusic://open?target=search&cc=JP")).setup();
        final Intent main = waitForMainScreen();
        assertNotNull("the main screen is started", main);

        final Application app = RuntimeEnvironment.getApplication();
        // The main screen binds these three services. Registering a created service's binder under
        // each component name lets its bindService calls connect during setup().
        for (Class<? extends Service> type : new Class[]{CacheService.class, PlaybackService.class, PartnerPlaybackService.class}) {
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
                    Robolectric.setupService(type).onBind(new Intent(app, type)));
        }
        // The main screen is built from the very intent the launcher produced, so the link's data
        // comes with it. The tab changes on the looper, so the loop allows it up to 10 rounds to
        // reach SEARCH.
        final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class, main).setup().get();
        for (int i = 0; i < 10 && activity.getGnbTab() != MainTabFragment.GnbTab.SEARCH; i++) {
            idle();
        }
        assertEquals(MainTabFragment.GnbTab.SEARCH, activity.getGnbTab());
    }

    /** A link opened while signed out waits on the sign-in screen, then goes on to the main screen. */
    @Test
    public void signedOutLinkWaitsForSignIn() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        // Set as in the signed-in test, so the missing account is the only difference.
        SettingsManager.setNewFeatureIntro(true);
        final ActivityController<BridgeActivity> bridge =
                Robolectric.buildActivity(BridgeActivity.class, link("linemusic://open?target=search&cc=JP")).setup();

        final View login = waitForView(bridge.get(), R.id.line_login);
        assertNotNull("the sign-in screen is shown", login);
        // a link offers the LINE sign-in alone
        assertEquals(View.GONE, bridge.get().findViewById(R.id.email_login).getVisibility());
        // Nothing has been started yet, because the launcher holds the link while the sign-in
        // screen is up.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // the app drops a tap that comes too soon after another (EventUtils.isAbuseRequest)
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        login.performClick();
        final ShadowActivity shadow = shadowOf(bridge.get());
        // The sign-in activity is built from the intent the tap started and runs to its result
        // during setup(). That result is then fed back to the launcher as onActivityResult would
        // deliver it.
        final ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        final ActivityController<? extends Activity> auth = Robolectric.buildActivity(
                Class.forName(signIn.intent.getComponent().getClassName()).asSubclass(Activity.class), signIn.intent).setup();
        shadow.receiveResult(signIn.intent, shadowOf(auth.get()).getResultCode(), shadowOf(auth.get()).getResultIntent());

        final Intent main = waitForMainScreen();
        assertNotNull("the main screen is started after the sign-in", main);
        // The held link reaches the main screen unchanged after the sign-in round trip.
        assertEquals("linemusic://open?target=search&cc=JP", String.valueOf(main.getData()));
    }

    /** A link for another country's service is refused: the launcher says so and closes. */
    @Test
    public void linkOfAnotherCountryIsRefused() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        final ActivityController<BridgeActivity> bridge =
                Robolectric.buildActivity(BridgeActivity.class, link("linemusic://open?target=search&cc=TW")).setup();

        Fragment alert = null;
        // Polls for the dialog by its tag, up to 40 looper rounds.
        for (int i = 0; i < 40 && alert == null; i++) {
            idle();
            alert = bridge.get().getSupportFragmentManager().findFragmentByTag(AlertMessageDialogFragment.TAG);
        }
        assertNotNull("the account error is shown", alert);
        assertEquals("Your account could not be linked. Please sign in again.",
                ((TextView) alert.getView().findViewById(R.id.message_content)).getText().toString());
        // The sign-in button was never inflated, so the refusal comes before any sign-in screen.
        assertNull(bridge.get().findViewById(R.id.line_login));

        // Confirming the dialog is what finishes the launcher.
        alert.getView().findViewById(R.id.positive_button).performClick();
        assertTrue(bridge.get().isFinishing());
    }

    /**
     * Resolves the link against the app's own manifest, so the test starts whichever activity the
     * VIEW filter names. setPackage keeps resolution inside the app. If no filter matches,
     * resolveActivity's null makes this line throw and the test fails.
     */
    private static Intent link(String uri) {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app.getPackageName());
        intent.setComponent(new ComponentName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name));
        return intent;
    }

    /** The main screen's intent, once the launcher has started it (the application's list holds the sign-in screen too). */
    private static Intent waitForMainScreen() {
        // Each round pumps the looper and then drains every started intent. Intents for other
        // activities are consumed and dropped, so a later call won't see them. Returns null after
        // 40 rounds.
        for (int i = 0; i < 40; i++) {
            idle();
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (MainFragmentActivity.class.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
        }
        return null;
    }

    private static View waitForView(Activity activity, int id) {
        for (int i = 0; i < 40; i++) {
            final View view = activity.findViewById(id);
            // isShown also checks every ancestor's visibility. The view is checked before each
            // idle, so one already on screen costs no wait.
            if (view != null && view.isShown()) {
                return view;
            }
            idle();
        }
        return null;
    }

    private static void idle() {
        // idleFor moves the paused looper's clock 500 ms ahead and runs whatever falls due. The
        // real 30 ms sleep gives other threads time to post their results before the next round.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it.
            Thread.currentThread().interrupt();
        }
    }
}
