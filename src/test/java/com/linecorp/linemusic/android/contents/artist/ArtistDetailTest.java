package com.linecorp.linemusic.android.contents.artist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.contents.common.adapteritem.AlbumAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.TrackAdapterItem;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * An artist's page: a "Songs" header over the artist's recent songs, and the artist's albums.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtistDetailTest {

    @After
    public void stopServer() {
        StubServer.stop();
    }

    private static List<? extends BaseModel> rowsOf(AbstractModelViewController<?> controller, Class<?> type) {
        if (controller.mRecyclerViewAdapter == null) {
            return null;
        }
        for (RecyclerViewAdapter.AdapterItem<?> item : controller.mRecyclerViewAdapter.getAdapterItems()) {
            if (type.isInstance(item)) {
                return ((com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem<?>) item).mAdapterDataHolder.getList();
            }
        }
        return null;
    }

    @Test
    public void artistPageShowsTheArtistsSongsUnderAHeaderAndItsAlbums() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final ArtistDetailFragment fragment = new ArtistDetailFragment();
        final Bundle args = new Bundle();
        args.putString("id", "ar01");
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final AbstractModelViewController<?> controller = fragment.getModelViewController();

        List<? extends BaseModel> songs = null;
        for (int i = 0; i < 100 && songs == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            songs = rowsOf(controller, TrackAdapterItem.class);
        }
        assertNotNull(songs);

        assertEquals(13, songs.get(0).viewType);
        assertTrue(songs.size() > 1);
        for (BaseModel row : songs.subList(1, songs.size())) {
            boolean byArtist = false;
            for (Artist artist : ((Track) row).artistList) {
                byArtist |= "ar01".equals(artist.id);
            }
            assertTrue(((Track) row).title, byArtist);
        }
        final List<? extends BaseModel> albums = rowsOf(controller, AlbumAdapterItem.class);
        assertNotNull(albums);
        assertFalse(albums.isEmpty());
    }
}
