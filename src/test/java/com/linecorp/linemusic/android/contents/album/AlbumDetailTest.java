package com.linecorp.linemusic.android.contents.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.contents.common.adapteritem.TrackAdapterItem;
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
 * An album's page lists its tracks in album order.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailTest {

    @After
    public void stopServer() {
        StubServer.stop();
    }

    private static TrackAdapterItem<?> trackRows(AbstractModelViewController<?> controller) {
        if (controller.mRecyclerViewAdapter == null) {
            return null;
        }
        for (RecyclerViewAdapter.AdapterItem<?> item : controller.mRecyclerViewAdapter.getAdapterItems()) {
            if (item instanceof TrackAdapterItem && ((TrackAdapterItem<?>) item).mAdapterDataHolder.getList() != null) {
                return (TrackAdapterItem<?>) item;
            }
        }
        return null;
    }

    @Test
    public void albumPageListsItsTracksInOrder() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final AlbumDetailFragment fragment = new AlbumDetailFragment();
        final Bundle args = new Bundle();
        args.putString(AlbumDetailFragment.PARAM_ALBUM_ID, "al01");
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final AbstractModelViewController<?> controller = fragment.getModelViewController();

        TrackAdapterItem<?> rows = null;
        for (int i = 0; i < 100 && rows == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            rows = trackRows(controller);
        }
        assertNotNull(rows);

        final List<String> ids = new ArrayList<>();
        for (Object track : rows.mAdapterDataHolder.getList()) {
            ids.add(((Track) track).id);
        }
        assertEquals(Arrays.asList("tr001", "tr002", "tr003", "tr004"), ids);
    }
}
