/*
 * Checks the My Music notification screen in two tests. Each test signs in a fresh user, hosts
 * NotificationFragment and uses await to poll the controller's data holder until the list reaches
 * an expected size. The first test measures the header: the user's picture and name must have a
 * size and sit below the back button, in that vertical order. The second seeds one notification on
 * the StubServer, then clicks delete and confirms in the alert dialog. It checks that the server
 * list and the screen are both emptied and the button is disabled. Teardown stops the server and
 * signs the user out.
 */
package com.linecorp.linemusic.android.contents.mymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.model.notification.NotificationResponse;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * My Music notifications: the header shows the user's picture and name under the toolbar; the screen
 * lists the user's notifications, and its delete button, once confirmed, clears them on the server
 * and shows the emptied list.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @After
    public void stopServerAndSignOut() {
        StubServer.stop();
        UserManager.getInstance().ejectUser();
    }

    /**
     * Polls up to 200 × 20 ms, about four seconds, and returns only when the list size equals
     * count. Waiting for 0 after a delete therefore skips the old one-item response still held. On
     * timeout it throws an AssertionError naming the count.
     */
    private static NotificationResponse await(NotificationModelViewController controller, int count) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            final NotificationResponse response = (NotificationResponse) controller.mDataHolder.get();
            if (response != null && response.result.notificationList.size() == count) {
                return response;
            }
        }
        throw new AssertionError("no list of " + count);
    }

    /**
     * Returns the view's x and y in its window; the tests compare index 1, the top edge.
     */
    private static int[] at(View view) {
        final int[] at = new int[2];
        view.getLocationInWindow(at);
        return at;
    }

    @Test
    public void headerShowsThePictureAndNameUnderTheToolbar() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.nt2." + System.currentTimeMillis(), "nt2");
        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final NotificationFragment fragment = new NotificationFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // User nt2 has no seeded notifications, so the screen is ready once an empty list arrives.
        await((NotificationModelViewController) fragment.getModelViewController(), 0);
        shadowOf(Looper.getMainLooper()).idle();

        final View back = fragment.getView().findViewById(R.id.toolbar_left_image_btn);
        final View picture = fragment.getView().findViewById(R.id.toolbar_thumbnail_image);
        // The title is looked up in the picture's parent, so the text checked is the one beside
        // the header picture.
        final TextView name = ((View) picture.getParent()).findViewById(R.id.toolbar_title);
        assertEquals("Local User", name.getText().toString());
        assertTrue(picture.getWidth() > 0 && picture.getHeight() > 0 && name.getWidth() > 0);
        // Vertical order: the back button's bottom edge must be at or above the picture's top, and
        // the picture's bottom at or above the name's top.
        assertTrue(at(back)[1] + back.getHeight() <= at(picture)[1]);
        assertTrue(at(picture)[1] + picture.getHeight() <= at(name)[1]);
    }

    @Test
    public void deleteAllClearsTheListAfterConfirming() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.nt1." + System.currentTimeMillis(), "nt1");
        final JsonObject item = new JsonObject();
        item.addProperty("message", "A new album is out");
        item.addProperty("appLink", "linemusic://open?target=album&item=al01");
        StubServer.users().of("nt1").notifications.add(item);
        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final NotificationFragment fragment = new NotificationFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final NotificationModelViewController controller = (NotificationModelViewController) fragment.getModelViewController();

        // The one seeded item must come back with its message intact before delete is tried.
        assertEquals("A new album is out", await(controller, 1).result.notificationList.getItemList().get(0).message);
        final View delete = activity.findViewById(R.id.infobar_right_btn);
        assertTrue(delete.isEnabled());

        // Sets the system clock five seconds past uptime before the delete click.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 5000);
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation dialog is found by its fragment tag; clicking its positive button
        // starts the delete.
        final DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AlertMessageDialogFragment");
        confirm.getView().findViewById(R.id.positive_button).performClick();

        // After confirming, the screen must show an empty list, the server's store must be empty,
        // and the delete button must be disabled.
        await(controller, 0);
        assertTrue(StubServer.users().of("nt1").notifications.isEmpty());
        assertFalse(delete.isEnabled());
    }
}
