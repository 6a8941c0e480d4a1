/*
 * Robolectric tests of the My Music pager. The tests host it either in a bare FragmentActivity or
 * in MainFragmentActivity through a deep link. Each test then polls the main looper with short
 * sleeps until the page it wants has data. pageOf finds that page by the exact class of its
 * controller among the pager's child fragments. Tests that need the server start the stub server,
 * sign in and seed the user's state there; the @After method stops the server and signs out. Taps
 * are spaced by advancing the system clock, because the app drops a tap that comes too soon after
 * another.
 */
package com.linecorp.linemusic.android.contents.mymusic.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.fastscroll.FastScrollRecyclerView;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.ScreenTestSupport;
import com.linecorp.linemusic.android.contents.playlist.PlaylistEndFragment;
import com.linecorp.linemusic.android.contents.playlist.PlaylistWorkshopFragment;
import com.linecorp.linemusic.android.contents.settings.SettingsFragment;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.FragmentMoveHelper;
import com.linecorp.linemusic.android.helper.IntentHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.service.AbstractPlaybackService;
import com.linecorp.linemusic.stub.server.StubServer;
import com.linecorp.linemusic.stub.server.Users;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The My Music tab of the main screen: its pages in TabType order, and the tab a link selects.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMusicPagerFragmentTest {

    /**
     * Android creates the cache service the My Music tabs bind to; Robolectric needs it handed in.
     */
    private static void provideCacheService() {
        // The intent is built from CacheService's component name, and the created service's binder
        // is registered for exactly that intent, so a bind with it gets this service.
        Intent intent = IntentHelper.buildExplicit(CacheService.getComponentName());
        CacheService service = Robolectric.buildService(CacheService.class, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), service.onBind(intent));
    }

    @After
    public void stopServerAndSignOut() {
        // Without this, the server and the signed-in user would carry into the next test.
        StubServer.stop();
        UserManager.getInstance().ejectUser();
    }

    /** The controller of the page the pager shows for the tab, once it has been made. */
    private static AbstractModelViewController<?> pageOf(MyMusicPagerFragment pager, Class<?> controllerClass) {
        // Only pages the pager has already created appear here, so this returns null until the
        // wanted page exists.
        for (Fragment page : pager.getChildFragmentManager().getFragments()) {
            if (page instanceof AbstractFragment) {
                final AbstractModelViewController<?> controller = ((AbstractFragment) page).getModelViewController();
                // The classes are compared with ==, so a subclass of the wanted controller does
                // not match.
                if (controller != null && controller.getClass() == controllerClass) {
                    return controller;
                }
            }
        }
        return null;
    }

    /**
     * Each favourites tab asks the server for the signed-in user's list and shows its items: the
     * playlists, the favourite tracks and albums, and the artists followed.
     */
    @Test
    public void eachFavouriteTabShowsTheUsersItemsFromTheServer() throws Exception {
        provideCacheService();
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.mm1." + System.currentTimeMillis(), "mm1");
        // The user's server-side state is seeded before the screen loads, so the first request of
        // each tab already sees it.
        final Users.State user = StubServer.users().of("mm1");
        user.favoriteTracks.addAll(Arrays.asList("tr001", "tr005"));
        user.favoriteAlbums.add("al05");
        // This gives two favourite tracks, one album and three followed artists, matching the
        // counts below.
        user.followedArtists.addAll(Arrays.asList("ar02", "ar04", "ar06"));
        // One playlist: its info object and its track list are stored under the same id.
        final JsonObject info = new JsonObject();
        info.addProperty("id", "up-mm1-1");
        info.addProperty("title", "Drive");
        info.addProperty("description", "");
        info.addProperty("isPublic", false);
        user.playlists.put("up-mm1-1", new ArrayList<>(Arrays.asList("tr002")));
        user.playlistInfo.put("up-mm1-1", info);

        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final MyMusicPagerFragment fragment = new MyMusicPagerFragment();
        // commitNow attaches the fragment synchronously, so its view exists before any tab is
        // selected.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        final MyMusicPagerFragment.TabType[] tabs = {MyMusicPagerFragment.TabType.FAVORITE_PLAYLIST,
                MyMusicPagerFragment.TabType.FAVORITE_TRACK, MyMusicPagerFragment.TabType.FAVORITE_ALBUM,
                MyMusicPagerFragment.TabType.FAVORITE_ARTIST};
        final Class<?>[] controllers = {MyMusicPlaylistTabModelViewController.class, MyMusicTrackTabModelViewController.class,
                MyMusicAlbumTabModelViewController.class, MyMusicArtistTabModelViewController.class};
        final Class<?>[] models = {Playlist.class, Track.class, Album.class, Artist.class};
        // The entries line up by index with tabs, controllers and models.
        final int[] counts = {1, 2, 1, 3};
        for (int t = 0; t < tabs.length; t++) {
            fragment.performSelectTab(tabs[t]);
            AbstractModelViewController<?> page = null;
            // The wait runs until the page's data holder has a response; the page may not be made
            // yet, which the null check covers.
            for (int i = 0; i < 200 && (page == null || page.mDataHolder.get() == null); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                page = pageOf(fragment, controllers[t]);
            }
            // One more idle lets the adapter take up the data before it is counted.
            shadowOf(Looper.getMainLooper()).idle();
            // The tab name in the message tells which tab failed.
            assertTrue(tabs[t].name(), page != null && page.mDataHolder.get() != null);
            int shown = 0;
            for (int i = 0; i < page.mRecyclerViewAdapter.getItemCount(); i++) {
                final BaseModel item = page.mRecyclerViewAdapter.getItem(i);
                // Only items of the tab's model type that are not separators are counted.
                if (models[t].isInstance(item) && !item.isSeparator) {
                    shown++;
                }
            }
            // the playlists tab adds its "create playlist" button row (a separator)
            assertEquals(tabs[t].name(), counts[t], shown);
        }
    }

    /** The downloaded music tab, the first page, lists the tracks the cache service holds. */
    @Test
    public void theDownloadedTabListsTheTracksInTheCache() throws Exception {
        provideCacheService();
        // cacheTracks polls until the insert finishes, so the songs are in before the pager is
        // made.
        ScreenTestSupport.cacheTracks("Blue", "Green");

        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final MyMusicPagerFragment fragment = new MyMusicPagerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        List<String> shown = new ArrayList<>();
        // shown is rebuilt each round, so earlier rounds add no duplicates; the loop stops once
        // two titles show or after 200 rounds.
        for (int i = 0; i < 200 && shown.size() < 2; i++) {
            // the pager selects its first page 300 ms after the pages are made
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            final AbstractModelViewController<?> page = pageOf(fragment, MyMusicDownloadedMusicTabModelViewController.class);
            shown = new ArrayList<>();
            // The page or its adapter may still be null, in which case the round finds nothing.
            for (int p = 0; page != null && page.mRecyclerViewAdapter != null && p < page.mRecyclerViewAdapter.getItemCount(); p++) {
                final BaseModel item = page.mRecyclerViewAdapter.getItem(p);
                if (item instanceof Track && !item.isSeparator) {
                    shown.add(((Track) item).title);
                }
            }
        }
        // The titles show in the order Blue, Green.
        assertEquals(Arrays.asList("Blue", "Green"), shown);
    }

    @Test
    public void pagesFollowTheTabTypesAndALinkSelectsItsTab() {
        provideCacheService();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MyMusicPagerFragment fragment = new MyMusicPagerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();

        ViewPager pager = (ViewPager) fragment.getView().findViewById(R.id.view_pager);
        TabLayout tabs = (TabLayout) fragment.getView().findViewById(R.id.tab_layout);
        // The pager has one page for each TabType.
        assertEquals(MyMusicPagerFragment.TabType.values().length, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.navi_downloadedmusic), tabs.getTabAt(0).getText().toString());
        // Tab positions follow TabType ordinals, so the artists tab sits at FAVORITE_ARTIST's
        // ordinal.
        assertEquals(activity.getString(R.string.tab_artists),
                tabs.getTabAt(MyMusicPagerFragment.TabType.FAVORITE_ARTIST.ordinal()).getText().toString());

        fragment.performSelectTab(MyMusicPagerFragment.TabType.FAVORITE_ALBUM);
        ShadowLooper.idleMainLooper();
        // Selecting a tab moves the pager to that tab's ordinal.
        assertEquals(MyMusicPagerFragment.TabType.FAVORITE_ALBUM.ordinal(), pager.getCurrentItem());
    }

    /**
     * A screen opened over My Music (its settings button) replaces the tab's pages, whose indexed
     * lists carry a fast scroll thumb; back shows the pages again, the thumb beside its list.
     */
    @Test
    public void settingsOpensOverMyMusicAndBackShowsItsListAgain() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.mm4." + System.currentTimeMillis(), "mm4");
        ScreenTestSupport.bind(CacheService.class);
        ScreenTestSupport.bind(AbstractPlaybackService.DEFAULT_CLASS);
        final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        // The link opens My Music on its playlists tab.
        FragmentMoveHelper.move(activity, Uri.parse("linemusic://open?target=mymusic_playlist"));
        AbstractModelViewController<?> page = null;
        // The wait runs until the playlists page's data holder has a response.
        for (int i = 0; i < 200 && (page == null || page.mDataHolder.get() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            final MyMusicPagerFragment pager = ScreenTestSupport.find(activity.getSupportFragmentManager(), MyMusicPagerFragment.class);
            page = pager == null ? null : pageOf(pager, MyMusicPlaylistTabModelViewController.class);
        }
        // The cast relies on the playlists page's list being a FastScrollRecyclerView.
        final FastScrollRecyclerView list = (FastScrollRecyclerView) page.mRecyclerView;

        // Moving the clock 5 s keeps the tap from counting as too soon after an earlier one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        activity.findViewById(R.id.title_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHelper.getLastFragment(activity) instanceof SettingsFragment);
        // Settings sits on top, and the list is off the window while settings shows.
        assertFalse(list.isAttachedToWindow());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // After back, the list is on the window again.
        assertTrue(list.isAttachedToWindow());
        // The fast scroll thumb shares the list's parent, so it sits beside the list.
        assertSame(list.getParent(), list.getFastScroller().getParent());
    }

    /**
     * Create playlist from the empty playlists tab: the title field shows below the page's toolbar,
     * and a typed title enables Done; Done opens the new playlist's page with My Music left undrawn
     * in the container, and back shows My Music again.
     */
    @Test
    public void createPlaylistShowsItsTitleFieldAndDoneOpensOnlyTheNewPlaylist() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.mm5." + System.currentTimeMillis(), "mm5");
        ScreenTestSupport.bind(CacheService.class);
        ScreenTestSupport.bind(AbstractPlaybackService.DEFAULT_CLASS);
        final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        FragmentMoveHelper.move(activity, Uri.parse("linemusic://open?target=mymusic_playlist"));
        AbstractModelViewController<?> page = null;
        View create = null;
        // The loop waits for the empty view's button, which exists only once the playlists page
        // has drawn its empty state.
        for (int i = 0; i < 200 && create == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            final MyMusicPagerFragment pager = ScreenTestSupport.find(activity.getSupportFragmentManager(), MyMusicPagerFragment.class);
            page = pager == null ? null : pageOf(pager, MyMusicPlaylistTabModelViewController.class);
            create = page == null ? null : page.getContentView().findViewById(R.id.empty_button);
        }
        // the app drops a tap too soon after another (EventUtils.isAbuseRequest); the settings test taps 5 s in
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        create.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        final View workshop = ScreenTestSupport.find(activity.getSupportFragmentManager(), PlaylistWorkshopFragment.class).getView();
        final EditText title = (EditText) workshop.findViewById(R.id.title_edit);
        final View done = workshop.findViewById(R.id.toolbar_right_text_btn);
        final int[] titleAt = new int[2];
        final int[] toolbarAt = new int[2];
        title.getLocationInWindow(titleAt);
        ((View) done.getParent()).getLocationInWindow(toolbarAt);
        // The title field's top must be at or below the bottom of Done's parent, which is taken
        // here as the toolbar.
        assertTrue(title.isShown() && titleAt[1] >= toolbarAt[1] + ((View) done.getParent()).getHeight());
        assertFalse(done.isEnabled());
        title.setText("Road trip");
        // Typing a title enables Done at once, without idling the looper.
        assertTrue(done.isEnabled());

        // a second between taps: the app keeps its last tap time across this class's tests, whose taps start 5 s in
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        done.performClick();
        Fragment end = null;
        // The wait runs until the last fragment is the playlist page and it has a view.
        for (int i = 0; i < 200 && (end == null || end.getView() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            end = AppHelper.getLastFragment(activity) instanceof PlaylistEndFragment ? AppHelper.getLastFragment(activity) : null;
        }
        final ViewGroup container = (ViewGroup) end.getView().getParent();
        // mDisappearingChildren is ViewGroup's private list of views still drawn while they
        // animate out. It is read by reflection, and its text goes into the failure message.
        final List<View> disappearing = ReflectionHelpers.getField(container, "mDisappearingChildren");
        // Null or empty means no view, My Music included, is still drawn in the container.
        assertTrue(String.valueOf(disappearing), disappearing == null || disappearing.isEmpty());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // After back, the playlists page's content view shows again.
        assertTrue(page.getContentView().isShown());
    }
}
