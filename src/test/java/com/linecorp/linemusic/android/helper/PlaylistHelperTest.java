package com.linecorp.linemusic.android.helper;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.playlist.PlaylistModified;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistHelperTest {

    @After
    public void stopServerAndSignOut() {
        StubServer.stop();
        UserManager.getInstance().clearLineLogin(null);
    }

    /** Runs the main looper until the request's listener has been told, for at most 10 s. */
    private static Object await(Object[] result) throws InterruptedException {
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result[0];
    }

    private static PlaylistHelper.OnResult<PlaylistModified> into(final Object[] result) {
        return new PlaylistHelper.OnResult<PlaylistModified>() {
            @Override
            public void onSuccess(PlaylistModified value) {
                result[0] = value;
            }

            @Override
            public void onApiFailed(Throwable error) {
                result[0] = error;
            }

            @Override
            public void onFailed(Throwable error) {
                result[0] = error;
            }

            @Override
            public boolean isShowToastWhenFailed() {
                return false;
            }
        };
    }

    private static List<Track> tracks(String... ids) {
        final List<Track> tracks = new ArrayList<>();
        for (String id : ids) {
            final Track track = new Track();
            track.id = id;
            tracks.add(track);
        }
        return tracks;
    }

    /**
     * A new playlist is made with a track, then more are appended: the server keeps them in order
     * and counts a track it doesn't know as not added; appending to a playlist that doesn't exist
     * is the app's "playlist not found" error.
     */
    @Test
    public void aNewPlaylistKeepsItsTracksAndAppendedOnes() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.srvpl.1", "srvpl");
        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();

        final Playlist playlist = new Playlist();
        playlist.setTitle("Drive");
        playlist.setDescription("");
        final Object[] created = new Object[1];
        PlaylistHelper.createPlaylist(fragment, playlist, tracks("tr001"), into(created));
        assertEquals(1, ((PlaylistModified) await(created)).totalCount);
        final String id = StubServer.users().of("srvpl").playlists.keySet().iterator().next();

        final Object[] appended = new Object[1];
        PlaylistHelper.appendTrack(fragment, id, tracks("tr002", "tr999"), false, into(appended));
        final PlaylistModified modified = (PlaylistModified) await(appended);
        assertEquals(2, modified.totalCount);
        assertEquals(1, modified.notAddedCount);
        assertEquals(Arrays.asList("tr001", "tr002"), StubServer.users().of("srvpl").playlists.get(id));

        final Object[] missing = new Object[1];
        PlaylistHelper.appendTrack(fragment, "nope", tracks("tr003"), false, into(missing));
        assertEquals(ErrorType.PLAYLIST_NOT_FOUND, ExceptionHelper.getErrorType((Throwable) await(missing)));
        assertEquals(Collections.singleton(id), StubServer.users().of("srvpl").playlists.keySet());
    }
}
