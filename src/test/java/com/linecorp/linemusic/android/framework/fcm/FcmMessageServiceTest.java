package com.linecorp.linemusic.android.framework.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A push message that arrives while nobody is signed in is not shown: the service asks for the
 * push registration it came through to be cleaned up instead.
 */
@RunWith(RobolectricTestRunner.class)
public class FcmMessageServiceTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void aMessageWithoutASignedInUserCleansUpItsRegistrationInsteadOfNotifying() {
        UserManager.getInstance().clearLineLogin(null);
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        message.putExtra("content", "{\"deviceId\":\"r1\",\"link\":\"linemusic://open?target=home\",\"content\":\"New songs\"}");
        Robolectric.buildService(FcmMessageService.class, message).create().startCommand(0, 1);

        List<Intent> broadcasts = shadowOf(application).getBroadcastIntents();
        Intent cleanup = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Constants.ACTION_CLEANUP_PUSH, cleanup.getAction());
        assertEquals("r1", cleanup.getStringExtra(Constants.PARAM_REGISTRATION_ID));
        assertEquals(FcmEventBroadcastReceiver.class.getName(), cleanup.getComponent().getClassName());

        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
