/*
 * Checks the recently played screen. It signs in user lp1, seeds that user's history on the
 * StubServer and hosts ListenedPlaylistFragment. It waits for the controller's data, then reads
 * the recycler adapter's Track rows in display order. Each track must appear once, the most recent
 * play first.
 */
package com.linecorp.linemusic.android.contents.mymusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Recently played: the screen asks the server for the user's listened tracks and lists each once,
 * the latest first.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenedPlaylistFragmentTest {

    @After
    public void stopServerAndSignOut() {
        StubServer.stop();
        UserManager.getInstance().ejectUser();
    }

    @Test
    public void listsTheTracksPlayedLatestFirst() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.lp1." + System.currentTimeMillis(), "lp1");
        // History tr001, tr002, tr001, tr003. With the later plays counting as newer, the expected
        // list is tr003, then tr001 (its second play), then tr002.
        StubServer.users().of("lp1").history.addAll(Arrays.asList("tr001", "tr002", "tr001", "tr003"));
        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final ListenedPlaylistFragment fragment = new ListenedPlaylistFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final ListenedPlaylistModelViewController controller = fragment.getModelViewController();
        for (int i = 0; i < 200 && controller.mDataHolder.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An extra idle after the data arrives lets the adapter's update run before its items are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        final List<String> shown = new ArrayList<>();
        for (int i = 0; i < controller.mRecyclerViewAdapter.getItemCount(); i++) {
            final Object item = controller.mRecyclerViewAdapter.getItem(i);
            // Only Track items are collected, so any non-song rows in the adapter are left out of
            // the comparison.
            if (item instanceof Track) {
                shown.add(((Track) item).id);
            }
        }
        assertEquals(Arrays.asList("tr003", "tr001", "tr002"), shown);
    }
}
