/*
 * Drives the full MainFragmentActivity: signs in, adds a play to the user's history on the
 * StubServer, opens the recommendation summary by link, and checks its rows. It then taps the
 * section separators and the banner to open the personal, official and timely-theme screens.
 * waitForData finds a screen by class and waits until its controller's data holder is filled. tap
 * lays out the summary's RecyclerView and clicks the row whose tag is the given model. The @After
 * hook stops the server and ejects the user, so no login carries over into the next test.
 */
package com.linecorp.linemusic.android.contents.recommend;

import static com.linecorp.linemusic.android.contents.ScreenTestSupport.bind;
import static com.linecorp.linemusic.android.contents.ScreenTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractPagerModelViewController;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.FragmentMoveHelper;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Response;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.recommend.RecommendPlaylistSummary;
import com.linecorp.linemusic.android.model.recommend.RecommendTimelyThemePlaylistResponse;
import com.linecorp.linemusic.android.playback.service.AbstractPlaybackService;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Recommendations: the summary (opened by its link) shows the user's playlists, the timely theme and the official
 * picks; each section's title opens its full list, the banner the timely themes.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    /**
     * Both steps run even when the test fails.
     */
    @After
    public void stopServer() {
        StubServer.stop();
        UserManager.getInstance().ejectUser();
    }

    /**
     * Returns the controller rather than the data, so each caller can cast mDataHolder.get() to
     * the response it expects. After 100 tries of 50 ms it throws an AssertionError that names the
     * screen.
     */
    private static AbstractModelViewController<?> waitForData(MainFragmentActivity activity, Class<? extends Fragment> screen) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            final Fragment fragment = find(activity.getSupportFragmentManager(), screen);
            if (fragment != null) {
                final AbstractModelViewController<?> controller = ((AbstractFragment) fragment).getModelViewController();
                // The controller can exist before its data does, so both are checked; a screen
                // that is found with an empty holder just waits for the next pass.
                if (controller != null && controller.mDataHolder.get() != null) {
                    return controller;
                }
            }
        }
        throw new AssertionError("no data for " + screen.getSimpleName());
    }

    /**
     * Keeps the list's order, so the assertions against fixed lists also check ordering.
     */
    private static List<String> ids(List<Playlist> playlists) {
        final List<String> ids = new ArrayList<>();
        for (Playlist playlist : playlists) {
            ids.add(playlist.id);
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    private static List<String> playlistIds(AbstractModelViewController<?> controller) {
        // Unchecked cast: assumes the screen's response is a Response wrapping a MoreList of
        // Playlist; a screen that holds another model fails here with ClassCastException.
        return ids(((Response<MoreList<Playlist>>) controller.mDataHolder.get()).result.getItemList());
    }

    /** Taps the row that shows the model, as a user would. */
    private static void tap(AbstractModelViewController<?> controller, Object model) {
        // Measuring and laying out by hand binds view holders without a real window. The 1080 by
        // 20000 box lets many rows bind at once; a row outside it has no holder, and the method
        // then ends in an AssertionError.
        final RecyclerView rows = controller.mRecyclerView;
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 20000);
        for (int position = 0; position < rows.getAdapter().getItemCount(); position++) {
            final RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
            // The comparison is by identity with the object stored under R.id.tag_model, so the
            // caller must pass the very object from the adapter's list, not an equal copy.
            if (holder != null && model == holder.itemView.getTag(R.id.tag_model)) {
                // Moves the shadow clock five seconds forward before each click, so successive
                // taps in one test are five seconds apart on the system clock.
                ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
                holder.itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + model);
    }

    @Test
    public void summarySectionsOpenTheirLists() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        // a song of Kenta & The Lights played: playlists holding most of their songs come first
        StubServer.users().of("u1").history.add("tr035");
        bind(CacheService.class);
        bind(AbstractPlaybackService.DEFAULT_CLASS);
        final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();

        FragmentMoveHelper.move(activity, Uri.parse("linemusic://open?target=recommend_end"), false);
        final AbstractModelViewController<?> summary = waitForData(activity, RecommendSummaryFragment.class);
        // Takes the first adapter item list. The taste card, the separators and the banner are
        // Playlist objects too, told apart by viewType or tag.
        @SuppressWarnings("unchecked")
        final List<Playlist> rows = (List<Playlist>) summary.mRecyclerViewAdapter.getAdapterItems()[0].getItemList();
        // the taste card (with the genres of the played artist), then the sections
        assertEquals(1, rows.get(0).viewType);
        final List<Playlist> separators = new ArrayList<>();
        Playlist banner = null;
        // Sorts rows by tag: a SeparateTagModel tag marks a section title and a Banner tag the
        // banner; if several banners exist, the last one wins.
        for (Playlist row : rows) {
            if (row.tag instanceof SeparateTagModel) {
                separators.add(row);
            } else if (row.tag instanceof RecommendPlaylistSummary.Banner) {
                banner = row;
            }
        }
        assertEquals(3, separators.size());
        // Takes the rows strictly between the first and second separators, the first section's
        // playlists; the +1 skips the separator itself. Separators at 2 and 6, for example, give
        // subList(3, 6), which is three rows.
        assertEquals(Arrays.asList("pl01", "pl04", "pl02"), ids(rows.subList(rows.indexOf(separators.get(0)) + 1, rows.indexOf(separators.get(1)))));

        tap(summary, separators.get(0));
        // The full list opened from the first title must hold the section's rows in the same
        // order.
        assertEquals(Arrays.asList("pl01", "pl04", "pl02"), playlistIds(waitForData(activity, RecommendPersonalFragment.class)));

        // Taps the third separator; the middle one is not tapped.
        tap(summary, separators.get(2));
        assertEquals(Arrays.asList("pl01", "pl02", "pl03", "pl04"), playlistIds(waitForData(activity, RecommendOfficialFragment.class)));

        assertNotNull(banner);
        tap(summary, banner);
        // the pager opens on the tab of the banner's part of the day, which shows its playlists
        RecommendTimelyThemePlaylistResponse timely = null;
        RecommendTimelyPagerFragment pager = null;
        // Uses idleFor instead of idle, so messages posted with a delay also come due.
        for (int i = 0; i < 100 && timely == null; i++) {
            Thread.sleep(50);
            // the pager tells its first page that it is selected a moment after showing it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pager = find(activity.getSupportFragmentManager(), RecommendTimelyPagerFragment.class);
            // Until the pager exists and has a current tab, each null along the chain keeps timely
            // null and the loop going.
            final Fragment tab = pager == null ? null : ((AbstractPagerModelViewController<?>) pager.getModelViewController()).getCurrentTab();
            timely = tab == null ? null : (RecommendTimelyThemePlaylistResponse) ((AbstractFragment) tab).getModelViewController().mDataHolder.get();
        }
        assertNotNull(timely);
        // The tab that opened must be the one whose result id equals the banner's timelyType.
        assertEquals(((RecommendPlaylistSummary.Banner) banner.tag).timelyType, timely.result.id);
        assertEquals(4, timely.result.playlistList.getItemList().size());
        // its one tab strip, the toolbar's that the screen makes scroll, holds the six parts of the day and turns the pages
        final TabLayout tabs = (TabLayout) pager.getView().findViewById(R.id.tab_layout);
        assertEquals(TabLayout.MODE_SCROLLABLE, tabs.getTabMode());
        assertEquals(6, tabs.getTabCount());
        final ViewPager pages = (ViewPager) pager.getView().findViewById(R.id.view_pager);
        // Picks the following tab and wraps around at the end: with six tabs and current item 5,
        // next is (5 + 1) % 6 = 0.
        final int next = (pages.getCurrentItem() + 1) % tabs.getTabCount();
        tabs.getTabAt(next).select();
        // Checked with no idling in between, so selecting the tab must move the ViewPager
        // synchronously.
        assertEquals(next, pages.getCurrentItem());
    }
}
