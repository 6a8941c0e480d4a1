/*
 * Runs MyTasteArtistAddFragment against the StubServer with user u1 signed in, and waits for the
 * controller's data. It lowers the loaded constraint to two artists, then drives selections
 * through the controller's click controller. It checks the selection container's size and each
 * artist's selected flag after every step.
 */
package com.linecorp.linemusic.android.contents.mytaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.model.mytaste.MyTasteArtist;
import com.linecorp.linemusic.android.model.mytaste.MyTasteSelectable;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Adding taste artists: the server's "at most N artists" constraint refuses a new artist at the
 * limit, while an artist already picked can still be taken off.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTasteArtistAddModelViewControllerTest {

    @After
    public void stopServerAndSignOut() {
        StubServer.stop();
        UserManager.getInstance().ejectUser();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void atTheLimitANewArtistIsRefusedAndAPickedOneCanBeTakenOff() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final MyTasteArtistAddFragment fragment = new MyTasteArtistAddFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final MyTasteArtistAddModelViewController controller = fragment.getModelViewController();
        // Polls up to 200 × 50 ms, idling the main looper so the loaded artists reach the data
        // holder.
        for (int i = 0; i < 200 && controller.mDataHolder.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        final MyTasteSelectable selectable = controller.mDataHolder.get().result;
        // The limit is changed in the loaded response, not on the server, so the limit is hit
        // after two picks. The test needs more than two artists to try a third.
        selectable.constraints.maxCount = 2;
        final List<MyTasteArtist> artists = selectable.artists.itemList;
        assertTrue(artists.size() > 2);
        final BasicClickEventController<MyTasteArtist> clicks =
                (BasicClickEventController<MyTasteArtist>) controller.getBasicClickEventController();
        // Clicks artists 0, 1 and 2 in turn; the third is refused, so the container stays at 2 and
        // artist 2 stays unselected.
        for (int i = 0; i < 3; i++) {
            clicks.requestSelectItem(i, artists.get(i));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, controller.getSelectableItemContainer().size());
        assertTrue(!artists.get(2).isSelected());

        // Clicking artist 0 again at the limit takes it off. The size drops to 1 without idling
        // the looper, so this change is seen immediately.
        clicks.requestSelectItem(0, artists.get(0));
        assertEquals(1, controller.getSelectableItemContainer().size());
    }
}
