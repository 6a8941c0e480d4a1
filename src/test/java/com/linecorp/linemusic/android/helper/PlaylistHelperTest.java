/*
 * Runs PlaylistHelper's create, rename, track edit, subscribe, delete and append calls against
 * StubServer. Each test checks both the callback's answer and the user's state as the server keeps
 * it. signedIn starts the server, logs a user in and hosts a Fragment in a FragmentActivity for
 * the helper. created makes a playlist and takes its id from the server, while into and await turn
 * each asynchronous answer into a value the test can assert. After each test the server stops and
 * the login is cleared, so every test signs in for itself.
 */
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
import com.linecorp.linemusic.stub.server.Users;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test signs in under its own user id, so the server state one test asserts on is never
 * another test's user.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistHelperTest {

    @After
    public void stopServerAndSignOut() {
        // Stopping the server and then clearing the login with a null argument leaves the next
        // test with neither a running server nor a signed-in user.
        StubServer.stop();
        UserManager.getInstance().clearLineLogin(null);
    }

    /** Runs the main looper until the request's listener has been told, for at most 10 s. */
    private static Object await(Object[] result) throws InterruptedException {
        // Up to 500 rounds of idling the main looper and sleeping 20 ms, about 10 s in all; a null
        // return means no answer came in time.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result[0];
    }

    /**
     * Success values and both kinds of error land in the same slot, and isShowToastWhenFailed
     * answers false for every request made through this listener.
     */
    private static <T> PlaylistHelper.OnResult<T> into(final Object[] result) {
        return new PlaylistHelper.OnResult<T>() {
            @Override
            public void onSuccess(T value) {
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

    /**
     * Each track carries only an id; an id the server doesn't know, such as "tr999", is still
     * sent.
     */
    private static List<Track> tracks(String... ids) {
        final List<Track> tracks = new ArrayList<>();
        for (String id : ids) {
            final Track track = new Track();
            track.id = id;
            tracks.add(track);
        }
        return tracks;
    }

    /** Signs in as the given user and makes a fragment for the helper's requests. */
    private static Fragment signedIn(String userId) throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        // The token puts the current time after the user id, so every sign-in gets a different
        // token, e.g. "local.plren.<millis>".
        UserManager.getInstance().updateLineLogin("local." + userId + "." + System.currentTimeMillis(), userId);
        // setupActivity takes the activity to resumed, and commitNow attaches the fragment at
        // once, so it is added before the helper is called.
        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
        return fragment;
    }

    /** A playlist of the user, made through the helper with the given tracks; its id. */
    private static String created(Fragment fragment, String userId, String title, String... trackIds) throws Exception {
        final Playlist playlist = new Playlist();
        playlist.setTitle(title);
        // The description is set to the empty string rather than left unset.
        playlist.setDescription("");
        final Object[] created = new Object[1];
        PlaylistHelper.createPlaylist(fragment, playlist, tracks(trackIds), PlaylistHelperTest.<PlaylistModified>into(created));
        // Fails at once when the answer is an error or no answer came, instead of reading a wrong
        // id later.
        assertTrue(await(created) instanceof PlaylistModified);
        // The newest playlist is taken as the last key of the server's map, which relies on that
        // map keeping insertion order; three created calls in a row therefore give the ids in the
        // order they were made.
        final List<String> ids = new ArrayList<>(StubServer.users().of(userId).playlists.keySet());
        return ids.get(ids.size() - 1);
    }

    /**
     * Names an existing playlist by id and title for calls that act on it; no tracks are set.
     */
    private static Playlist playlist(String id, String title) {
        final Playlist playlist = new Playlist();
        playlist.id = id;
        playlist.setTitle(title);
        playlist.setDescription("");
        return playlist;
    }

    /** Renaming: the settings of the playlist end take the new title, and the list shows it. */
    @Test
    public void aRenamedPlaylistKeepsTheNewTitle() throws Exception {
        final Fragment fragment = signedIn("plren");
        final String id = created(fragment, "plren", "Drive", "tr001");

        final Object[] renamed = new Object[1];
        // A totalCount of 1 is the one track the playlist was made with; renaming leaves it
        // unchanged.
        PlaylistHelper.modifyPlaylistSettings(fragment, playlist(id, "Night drive"), PlaylistHelperTest.<PlaylistModified>into(renamed));
        assertEquals(1, ((PlaylistModified) await(renamed)).totalCount);
        // The title is read from the server's stored JSON for the playlist, not from the callback.
        assertEquals("Night drive", StubServer.users().of("plren").playlistInfo.get(id).get("title").getAsString());
    }

    /** Editing the tracks: the edited list, in its new order and without the removed track, is the playlist. */
    @Test
    public void editedTracksAreReorderedAndRemoved() throws Exception {
        final Fragment fragment = signedIn("pledit");
        final String id = created(fragment, "pledit", "Drive", "tr001", "tr002", "tr003");

        final Object[] edited = new Object[1];
        // The edit content lists tr003 before tr001 and leaves out tr002, and the server must keep
        // exactly that order.
        PlaylistHelper.modifyPlaylist(fragment, id,
                PlaylistHelper.generatePlaylistEditContent(id, "Drive", "", false, tracks("tr003", "tr001")),
                PlaylistHelperTest.<PlaylistModified>into(edited));
        // Three tracks less the one removed give 2.
        assertEquals(2, ((PlaylistModified) await(edited)).totalCount);
        assertEquals(Arrays.asList("tr003", "tr001"), StubServer.users().of("pledit").playlists.get(id));
    }

    /** Subscribing to a catalog playlist puts it in the user's list and marks it; unsubscribing takes it off. */
    @Test
    public void aSubscribedPlaylistCanBeUnsubscribed() throws Exception {
        final Fragment fragment = signedIn("plsub");
        final Object[] subscribed = new Object[1];
        // "pl01" is never created by this user; the server has it as a catalog playlist.
        PlaylistHelper.setSubscribe(fragment, playlist("pl01", "pl01"), true, PlaylistHelperTest.<Boolean>into(subscribed));
        assertEquals(Boolean.TRUE, await(subscribed));
        // Afterwards the user's subscribed set holds exactly this one id.
        assertEquals(Collections.singleton("pl01"), StubServer.users().of("plsub").subscribedPlaylists);

        final Object[] unsubscribed = new Object[1];
        PlaylistHelper.setSubscribe(fragment, playlist("pl01", "pl01"), false, PlaylistHelperTest.<Boolean>into(unsubscribed));
        assertEquals(Boolean.TRUE, await(unsubscribed));
        assertTrue(StubServer.users().of("plsub").subscribedPlaylists.isEmpty());
    }

    /**
     * The edit mode of the playlists tab: deleting removes the user's own playlist and unsubscribes
     * a subscribed one; saving the list keeps those sent, in their order, and drops the others.
     */
    @Test
    public void deletingAndSavingTheListOfPlaylists() throws Exception {
        final Fragment fragment = signedIn("pldel");
        final String first = created(fragment, "pldel", "One", "tr001");
        final String second = created(fragment, "pldel", "Two", "tr002");
        final String third = created(fragment, "pldel", "Three", "tr003");
        // The asserts below read this same object after each call, relying on StubServer changing
        // it in place.
        final Users.State user = StubServer.users().of("pldel");
        // The subscription is put straight into the server state, without a subscribe request.
        user.subscribedPlaylists.add("pl01");

        final Object[] deleted = new Object[1];
        // With true, the call deletes: the user's own first playlist is removed and the subscribed
        // pl01 is unsubscribed, which leaves second and third.
        PlaylistHelper.modifyPlaylist(fragment, Arrays.asList(playlist(first, "One"), playlist("pl01", "pl01")), true,
                PlaylistHelperTest.<Boolean>into(deleted));
        assertEquals(Boolean.TRUE, await(deleted));
        assertEquals(new HashSet<>(Arrays.asList(second, third)), user.playlists.keySet());
        assertTrue(user.subscribedPlaylists.isEmpty());

        final Object[] saved = new Object[1];
        // With false, the call saves the list: only second is sent, so third is dropped.
        PlaylistHelper.modifyPlaylist(fragment, Collections.singletonList(playlist(second, "Two")), false,
                PlaylistHelperTest.<Boolean>into(saved));
        assertEquals(Boolean.TRUE, await(saved));
        assertEquals(Collections.singleton(second), user.playlists.keySet());
    }

    /**
     * A new playlist is made with a track, then more are appended: the server keeps them in order
     * and counts a track it doesn't know as not added; appending to a playlist that doesn't exist
     * is the app's "playlist not found" error.
     */
    @Test
    public void aNewPlaylistKeepsItsTracksAndAppendedOnes() throws Exception {
        // Signs in and hosts the fragment inline with a fixed token, taking the same steps as
        // signedIn.
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.srvpl.1", "srvpl");
        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();

        final Playlist playlist = new Playlist();
        playlist.setTitle("Drive");
        playlist.setDescription("");
        final Object[] created = new Object[1];
        PlaylistHelper.createPlaylist(fragment, playlist, tracks("tr001"), PlaylistHelperTest.<PlaylistModified>into(created));
        assertEquals(1, ((PlaylistModified) await(created)).totalCount);
        // The user has only one playlist, so the first key is its id.
        final String id = StubServer.users().of("srvpl").playlists.keySet().iterator().next();

        final Object[] appended = new Object[1];
        // tr999 is unknown to the server, so of the two tracks sent only one is added: totalCount
        // becomes 2 (tr001 and tr002) and notAddedCount 1.
        PlaylistHelper.appendTrack(fragment, id, tracks("tr002", "tr999"), false, PlaylistHelperTest.<PlaylistModified>into(appended));
        final PlaylistModified modified = (PlaylistModified) await(appended);
        assertEquals(2, modified.totalCount);
        assertEquals(1, modified.notAddedCount);
        assertEquals(Arrays.asList("tr001", "tr002"), StubServer.users().of("srvpl").playlists.get(id));

        final Object[] missing = new Object[1];
        // "nope" names no playlist, and the failure arrives in the same slot as a Throwable.
        PlaylistHelper.appendTrack(fragment, "nope", tracks("tr003"), false, PlaylistHelperTest.<PlaylistModified>into(missing));
        // The error maps to PLAYLIST_NOT_FOUND, and the next line checks that the failed append
        // made no new playlist.
        assertEquals(ErrorType.PLAYLIST_NOT_FOUND, ExceptionHelper.getErrorType((Throwable) await(missing)));
        assertEquals(Collections.singleton(id), StubServer.users().of("srvpl").playlists.keySet());
    }
}
