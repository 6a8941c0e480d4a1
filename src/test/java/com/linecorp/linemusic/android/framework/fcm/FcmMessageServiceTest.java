/*
 * Each test drives part of the push path in Robolectric and then checks what was posted, broadcast
 * or started. A validation broadcast sent explicitly to FcmEventBroadcastReceiver makes it start
 * FcmEventIntentService, which these tests build by hand from the recorded intent to get a
 * registration id. A messaging-event intent carrying a JSON "content" extra is then handed to
 * FcmMessageService. The first test also follows the notification's tap through BridgeActivity and
 * sign-in to MainFragmentActivity. The idle helper lets both looper tasks and other threads make
 * progress, and tearDown stops the server and signs out after every test.
 */
package com.linecorp.linemusic.android.framework.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.contents.BridgeActivity;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.album.AlbumDetailFragment;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.playback.service.AbstractPlaybackService;
import com.linecorp.linemusic.android.start.PhoneDevice;
import com.linecorp.linemusic.stub.server.StubServer;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A push message for the signed-in user's registration becomes a notification whose tap opens the
 * app at the message's link; one that arrives while nobody is signed in is not shown: the service
 * asks for the push registration it came through to be cleaned up instead.
 */
@RunWith(RobolectricTestRunner.class)
public class FcmMessageServiceTest {

    /**
     * The Robolectric application for the current test; its shadow records the started services,
     * broadcasts and notifications that the assertions read.
     */
    private final Application application = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Runs after each test, failed or not, so a later test never finds the stub server still
        // listening or a user from this one still signed in.
        StubServer.stop();
        UserManager.getInstance().ejectUser();
    }

    @Test
    public void aMessageBecomesANotificationWhoseTapOpensItsContent() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        // The current time makes the login id differ on each run, while "u1" is the key the stub
        // server's user settings are looked up by below.
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        // on a phone with Play services the main screen's start registers the app for push, on the server too
        PhoneDevice.installPlayServices(application);
        // Robolectric only records the service the receiver starts, so the next line takes that
        // intent and runs the service itself.
        application.sendBroadcast(new Intent(Constants.ACTION_VALIDATION).setComponent(new ComponentName(application, FcmEventBroadcastReceiver.class)));
        final ServiceController<FcmEventIntentService> registration =
                Robolectric.buildService(FcmEventIntentService.class, shadowOf(application).getNextStartedService()).create().startCommand(0, 1);
        // The token is null until registration finishes, so the loop keeps going on null.
        String token = null;
        // Polls up to 40 rounds, each about 500 ms of looper time and 30 ms of real sleep, until
        // the locally held registration id equals the push.deviceToken the server stored for u1.
        for (int i = 0; i < 40 && (token == null || !token.equals(StubServer.users().of("u1").settings.get("push.deviceToken"))); i++) {
            idle();
            token = UserManager.getInstance().getRegistrationId();
        }
        assertTrue(token != null && token.equals(StubServer.users().of("u1").settings.get("push.deviceToken")));
        // The token is already known to both sides here, so the registration service is torn down
        // before the message is delivered.
        registration.destroy();

        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        // deviceId is the token just registered, so the message belongs to the signed-in user's
        // registration; the link's target=album and item=al01 are what the last two assertions
        // check.
        message.putExtra("content", "{\"deviceId\":\"" + token + "\",\"link\":\"linemusic://open?cc=JP&target=album&item=al01\",\"content\":\"A new album\"}");
        // No idling follows, so the notification must already be posted when this start command
        // returns.
        Robolectric.buildService(FcmMessageService.class, message).create().startCommand(0, 1);

        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("A new album", shadowOf(posted.get(0)).getContentText());

        // the tap opens the app's launcher with the link, which hands it to the main screen
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(BridgeActivity.class.getName(), tap.getComponent().getClassName());
        // Robolectric creates no services for bindService, so each screen's cache and playback
        // binders are built here and registered under the service's component name.
        for (Class<? extends Service> type : Arrays.asList(CacheService.class, AbstractPlaybackService.DEFAULT_CLASS)) {
            final Service service = Robolectric.buildService(type).create().get();
            shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, type), service.onBind(new Intent()));
        }
        // a user who has been through the intro (favourite artists) before
        SettingsManager.setNewFeatureIntro(true);
        final BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, tap).setup().get();
        // the app's profile is not on this device yet: the launcher signs in first (the sign-in stand-in)
        for (int i = 0; i < 40 && bridge.findViewById(R.id.line_login) == null; i++) {
            idle();
        }
        bridge.findViewById(R.id.line_login).performClick();
        final ShadowActivity.IntentForResult signIn = shadowOf(bridge).getNextStartedActivityForResult();
        // The sign-in activity's class comes from the started intent; it is built and its result
        // code and data are handed back to the bridge as an activity result.
        final Activity auth = Robolectric.buildActivity(
                Class.forName(signIn.intent.getComponent().getClassName()).asSubclass(Activity.class), signIn.intent).setup().get();
        shadowOf(bridge).receiveResult(signIn.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        Intent main = null;
        // The bridge may start other activities before the main screen.
        for (int i = 0; i < 40 && main == null; i++) {
            idle();
            // Drains the queue of started activities and keeps only the one for
            // MainFragmentActivity: if it started another screen first and then the main screen,
            // the first is discarded and the second kept.
            for (Intent next; main == null && (next = shadowOf(bridge).getNextStartedActivity()) != null; ) {
                main = MainFragmentActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
        }
        assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
        final MainFragmentActivity screen = Robolectric.buildActivity(MainFragmentActivity.class, main).setup().get();
        // Waits for the link to be routed, so that the top fragment becomes the album detail.
        for (int i = 0; i < 40 && !(AppHelper.getLastFragment(screen) instanceof AlbumDetailFragment); i++) {
            idle();
        }
        assertTrue(AppHelper.getLastFragment(screen) instanceof AlbumDetailFragment);
        assertEquals("al01", AppHelper.getLastFragment(screen).getArguments().getString(AlbumDetailFragment.PARAM_ALBUM_ID));
    }

    /**
     * Advances the main looper's clock by 500 ms, running the tasks due by then, and sleeps 30 ms
     * so work on other threads can post its results back.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            // The interrupt flag is set again instead of being dropped, so the caller's thread
            // still sees it.
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void aPushBroadcastIsFinishedOnlyOnceItHasStartedTheService() {
        // The final receiver fills this list once the ordered broadcast has passed through
        // FcmEventBroadcastReceiver; it stays empty until then.
        final List<String> startedWhenFinished = new ArrayList<>();
        application.sendOrderedBroadcast(new Intent(Constants.ACTION_VALIDATION).setComponent(new ComponentName(application, FcmEventBroadcastReceiver.class)), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // peek leaves the recorded intent in place, and a null, meaning no service
                        // was started yet, is recorded as null.
                        final Intent started = shadowOf(application).peekNextStartedService();
                        startedWhenFinished.add(started == null ? null : started.getComponent().getClassName());
                    }
                }, null, Activity.RESULT_OK, null, null);
        for (int i = 0; i < 40 && startedWhenFinished.isEmpty(); i++) {
            idle();
        }
        // the receiver's broadcast ends only once it has handed the intent on to the service
        assertEquals(FcmEventIntentService.class.getName(), startedWhenFinished.get(0));
    }

    @Test
    public void aMessageWithoutASignedInUserCleansUpItsRegistrationInsteadOfNotifying() {
        // Makes sure nobody is signed in, whatever an earlier test left.
        UserManager.getInstance().clearLineLogin(null);
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        // The registration id "r1" is not registered anywhere; it only has to come back in the
        // cleanup broadcast.
        message.putExtra("content", "{\"deviceId\":\"r1\",\"link\":\"linemusic://open?target=home\",\"content\":\"New songs\"}");
        Robolectric.buildService(FcmMessageService.class, message).create().startCommand(0, 1);

        List<Intent> broadcasts = shadowOf(application).getBroadcastIntents();
        // The cleanup request is taken to be the last broadcast the service sent.
        Intent cleanup = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Constants.ACTION_CLEANUP_PUSH, cleanup.getAction());
        assertEquals("r1", cleanup.getStringExtra(Constants.PARAM_REGISTRATION_ID));
        assertEquals(FcmEventBroadcastReceiver.class.getName(), cleanup.getComponent().getClassName());

        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void aMessageWithoutALinkStillBecomesANotification() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        PhoneDevice.installPlayServices(application);
        application.sendBroadcast(new Intent(Constants.ACTION_VALIDATION).setComponent(new ComponentName(application, FcmEventBroadcastReceiver.class)));
        final ServiceController<FcmEventIntentService> registration =
                Robolectric.buildService(FcmEventIntentService.class, shadowOf(application).getNextStartedService()).create().startCommand(0, 1);
        // Unlike the first test, this one only waits for some registration id, not for it to match
        // the server's copy.
        for (int i = 0; i < 40 && UserManager.getInstance().getRegistrationId() == null; i++) {
            idle();
        }
        registration.destroy();

        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        // The payload has no "link" field, only the device id and the text.
        message.putExtra("content", "{\"deviceId\":\"" + UserManager.getInstance().getRegistrationId() + "\",\"content\":\"New songs\"}");
        Robolectric.buildService(FcmMessageService.class, message).create().startCommand(0, 1);

        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("New songs", shadowOf(posted.get(0)).getContentText());
    }
}
