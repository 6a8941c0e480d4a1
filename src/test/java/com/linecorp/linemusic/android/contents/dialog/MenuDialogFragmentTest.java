/*
 * Drives the song and playlist "more" menus of MenuDialogFragment. bindServices registers service
 * binders. showSongMenu builds a favourite-type track menu under the tag "menu". tap moves the
 * clock past the app's tap guard before each click. await polls the main looper, sleeping in real
 * time, for answers that arrive asynchronously from StubServer or the cache. Tests that talk to
 * the server start StubServer and log a user in. The @After method signs out and stops the server
 * after every test. lastTap is static, so it carries over between tests.
 */
package com.linecorp.linemusic.android.contents.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.album.AlbumDetailFragment;
import com.linecorp.linemusic.android.contents.artist.ArtistDetailFragment;
import com.linecorp.linemusic.android.contents.playlist.AddToPlaylistFragment;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.ListMetadataImpl;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.service.PartnerPlaybackService;
import com.linecorp.linemusic.android.playback.service.PlaybackService;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;

/**
 * The "more" menu of a song. The services the screens bind are created and handed back as
 * Android would. The app's own MusicApplication runs these tests.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuDialogFragmentTest {

    /** The app's clock at the last tap: each test's clock starts anew, the app's tap guard does not. */
    private static long lastTap;

    /**
     * Runs after every test, including those that never start StubServer or log in, so no user
     * carries over into the next test.
     */
    @After
    public void signOut() {
        UserManager.getInstance().ejectUser();
        StubServer.stop();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the root
     * does not contain it.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A tap as a user makes it: later than the last one by more than the app's tap guard allows. */
    private static void tap(View view) {
        // Advances the clock by max(0, lastTap - now) plus one day, which always lands at lastTap
        // + 1 day or later. Example: a new test's clock at 100 ms with lastTap at 86,400,300 ms
        // advances by 86,400,200 ms plus a day, reaching 172,800,300 ms. If now is already past
        // lastTap, max gives 0 and only the day is added.
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, lastTap - SystemClock.elapsedRealtime())).plusDays(1));
        // Recorded after the advance, so the next tap measures its gap from this one.
        lastTap = SystemClock.elapsedRealtime();
        view.performClick();
        // Runs the work the click posts, such as screen changes and dismissals, before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The cache service is handed back for the app's own bind intent: a binder set by component
     * alone is what Robolectric hands to every other bind, the cache's included.
     */
    private static void bindServices(Class<? extends Service>... types) {
        // Each type passed is created, and its binder is registered by component name. With no
        // arguments this loop does nothing, and only the cache registration below happens.
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> type : types) {
            Service service = Robolectric.setupService(type);
            Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
                    service.onBind(new Intent(app, type)));
        }
        // The cache binder is registered for this exact intent, a component-only intent, and comes
        // from its own CacheService instance, separate from any created in the loop.
        Intent cache = new Intent().setComponent(CacheService.getComponentName());
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cache, CacheService.getComponentName(),
                Robolectric.setupService(CacheService.class).onBind(cache));
    }

    /**
     * The ids are fixed: "tr001" is the id the favourite test looks for on the server, and the
     * album id matches the "al01" list metadata showSongMenu passes.
     */
    private static Track song() {
        Track track = new Track();
        track.id = "tr001";
        track.title = "Wind Night";
        track.album = new Album();
        track.album.id = "al01";
        track.album.title = "Morning Album";
        return track;
    }

    /**
     * Every call builds a new MenuDialogFragment and a new Artist, so a test can show the menu
     * again after a row tap. The idle before returning makes getView() non-null.
     */
    private static MenuDialogFragment showSongMenu(FragmentActivity activity, Track track) {
        Artist artist = new Artist();
        artist.id = "ar01";
        artist.name = "Aoi Sora";
        MenuDialogFragment dialog = new MenuDialogFragment.Builder(new ListMetadataImpl("album", "al01"))
                .setType(MenuDialogFragment.MenuType.TYPE_TRACK_FAVORITE)
                .setTrack(track)
                .setAlbum(track.album)
                .setArtistList(Collections.singletonList(artist))
                .create();
        dialog.show(activity.getSupportFragmentManager(), "menu");
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /**
     * Runs the main looper, letting the stand-in server answer, until the condition holds (at most
     * 10 s); the app's clock runs no faster than the server's.
     */
    private static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Each round advances the main looper's clock by 50 ms and then sleeps 50 ms of real time,
        // giving the server and cache threads time to answer. The final call decides the result,
        // so a condition that turns true after the 200th round still counts.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return condition.call();
    }

    @Test
    public void songMenuShowsTheSongAndItsRows() {
        // No extra services are needed for a plain FragmentActivity. Only the cache binder is
        // registered.
        bindServices();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        View root = showSongMenu(activity, song()).getView();

        assertEquals("Add to playlist", text(root, R.id.playlist_button));
        assertEquals("Play next", text(root, R.id.play_next_button));
        assertEquals("Add to favorites", text(root, R.id.favorite_button));
        // assertNull means the privacy row is absent from this menu's layout, not merely hidden.
        assertNull(root.findViewById(R.id.privacy_button));
    }

    @Test
    public void favoriteIsStoredOnTheServerAndTheUserIsTold() throws Exception {
        // A fresh server is started on the default port for each test that needs one. signOut
        // stops it.
        StubServer.start(StubServer.DEFAULT_PORT);
        // The first argument is made unique per run with the wall-clock time. The second,
        // "menufav", is the key the assertion below passes to StubServer.users().of.
        UserManager.getInstance().updateLineLogin("local.menufav." + System.currentTimeMillis(), "menufav");
        bindServices();
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final View favorite = showSongMenu(activity, song()).getView().findViewById(R.id.favorite_button);
        // the row is enabled once the server told whether the song is a favourite already
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return favorite.isEnabled();
            }
        }));

        // Tapping before the row is enabled would not be a fair test, so this waits on the await
        // above.
        tap(favorite);

        // The server stores the favourite asynchronously, so this polls its user record instead of
        // checking once.
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StubServer.users().of("menufav").favoriteTracks.contains("tr001");
            }
        }));
        // A one-element array lets the anonymous Callable hand back the fragment it finds, since
        // captured locals must be effectively final.
        final NotificationDialogFragment[] told = new NotificationDialogFragment[1];
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every round rescans all fragments and keeps the last NotificationDialogFragment
                // found.
                for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof NotificationDialogFragment) {
                        told[0] = (NotificationDialogFragment) fragment;
                    }
                }
                return told[0] != null;
            }
        }));
        assertEquals("Added to favorites", text(told[0].getView(), R.id.main_txt));
    }

    /**
     * The rectangle covers only the part of the view left visible after clipping by its parents
     * and the window. A height smaller than the view's own height means it is cut off.
     */
    private static Rect shown(View view) {
        final Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect;
    }

    /** The first-time Like bubble shows whole, its Close too, and leaves the song's title and artist in sight. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void likeBubbleShowsWholeClearOfTheTitle() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.menulike." + System.currentTimeMillis(), "menulike");
        bindServices();
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final View root = showSongMenu(activity, song()).getView();
        // isShown() is true only when Close and every ancestor are visible. The null check avoids
        // an exception while the bubble has not been inflated yet.
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return root.findViewById(R.id.close) != null && root.findViewById(R.id.close).isShown();
            }
        }));
        // One more idle lets layout posted after Close first appears finish before sizes are read.
        ShadowLooper.idleMainLooper();

        final View bubble = root.findViewById(R.id.tutorial_layout);
        final View close = root.findViewById(R.id.close);
        // Equal heights mean neither the bubble nor Close is clipped.
        assertEquals(bubble.getHeight(), shown(bubble).height());
        assertEquals(close.getHeight(), shown(close).height());
        // The bubble must overlap neither the title row nor the description row.
        assertTrue(!Rect.intersects(shown(bubble), shown(root.findViewById(R.id.menu_title_info)))
                && !Rect.intersects(shown(bubble), shown(root.findViewById(R.id.menu_description_info))));
    }

    /** The playlist, album and artist rows each open their screen on the main screen's stack; share opens its dialog. */
    @Test
    public void rowsOpenTheirScreens() {
        // MainFragmentActivity binds the two playback services. bindServices also registers the
        // cache for its own intent.
        bindServices(PlaybackService.class, PartnerPlaybackService.class);
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        // Runs work the activity posted during setup before the first menu is shown.
        ShadowLooper.idleMainLooper();

        // A new menu is shown for each row. tap keeps back-to-back clicks from falling inside the
        // app's tap guard.
        tap(showSongMenu(activity, song()).getView().findViewById(R.id.playlist_button));
        // getLastFragment returns the screen on top of the main screen's stack after the tap.
        assertTrue(AppHelper.getLastFragment(activity) instanceof AddToPlaylistFragment);

        // The title row leads to the song's album, and the description row to its artist.
        tap(showSongMenu(activity, song()).getView().findViewById(R.id.menu_title_info));
        assertTrue(AppHelper.getLastFragment(activity) instanceof AlbumDetailFragment);

        tap(showSongMenu(activity, song()).getView().findViewById(R.id.menu_description_info));
        assertTrue(AppHelper.getLastFragment(activity) instanceof ArtistDetailFragment);

        tap(showSongMenu(activity, song()).getView().findViewById(R.id.share_button));
        // The share dialog is looked up by the tag "ShareDialogFragment".
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment") instanceof ShareDialogFragment);
    }

    /** Saving a song for offline use needs a ticket: without one the menu offers premium and saves nothing. */
    @Test
    public void downloadWithoutATicketOffersPremium() throws Exception {
        bindServices();
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Track track = song();
        // displayType is set before the menu is built, since the menu reads the track it is given.
        track.displayType = "b";
        final View download = showSongMenu(activity, track).getView().findViewById(R.id.offline_button);
        // the row is enabled once the cache told whether the song is saved already
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return download.isEnabled();
            }
        }));

        tap(download);

        // Tapping download closes the menu before the premium dialog appears.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("menu"));
        boolean premium = false;
        // The |= accumulates over every fragment, so the premium dialog is found wherever it sits
        // in the list.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            premium |= fragment instanceof PremiumDialogFragment;
        }
        assertTrue("the premium dialog is shown", premium);
        final MoreList<?>[] saved = new MoreList<?>[1];
        // Asks the cache for this track. The answer comes through the listener asynchronously,
        // hence the await below.
        CacheHelper.getTrack(0, track.id, null, new SimpleOnResultListener<MoreList<Track>>() {
            @Override
            public void onResult(DataParam param, MoreList<Track> result) {
                saved[0] = result;
            }
        });
        assertTrue(await(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved[0] != null;
            }
        }));
        // An empty result means the tap stored nothing in the cache.
        assertEquals(0, saved[0].size());
    }

    /** The menu of a playlist listed in a row (a plain playlist, not its end page) opens on the playlist. */
    @Test
    public void playlistMenuOfAListedPlaylistShows() {
        bindServices();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Playlist playlist = new Playlist();
        playlist.id = "pl01";
        playlist.setTitle("Morning Mix");

        // Playlist metadata and TYPE_PLAYLIST with only a playlist set: no track, album or
        // artists.
        MenuDialogFragment dialog = new MenuDialogFragment.Builder(new ListMetadataImpl("playlist", "pl01"))
                .setType(MenuDialogFragment.MenuType.TYPE_PLAYLIST)
                .setPlaylist(playlist)
                .create();
        dialog.show(activity.getSupportFragmentManager(), "menu");
        ShadowLooper.idleMainLooper();

        // The only check is that the dialog is showing after the idle.
        assertTrue(dialog.getDialog().isShowing());
    }
}
