/*
 * Covers playlist editing in two ways. The first four tests build a PlaylistEditDecoratorLayout in
 * a bare activity, record each validity report from its listener, and check how typed titles and
 * descriptions are cleaned, judged and counted. The others start the stub server, sign in a fresh
 * user, open the main screen and go to a playlist by its link. They then poll the main looper and
 * the server's user state until the page or the saved data shows the expected result: a favourite
 * count, a list without a missing song, or a dragged order saved. The helpers wait for fragments,
 * tap after moving the clock, and send single-finger touches.
 */
package com.linecorp.linemusic.android.contents.playlist;

import static com.linecorp.linemusic.android.contents.ScreenTestSupport.bind;
import static com.linecorp.linemusic.android.contents.ScreenTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.FragmentMoveHelper;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.service.AbstractPlaybackService;
import com.linecorp.linemusic.stub.server.StubServer;
import com.linecorp.linemusic.stub.server.Users;

import org.junit.After;
import org.junit.Before;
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
 * Playlist editing: the title/description form of the playlist workshop, and its songs reordered
 * by their handles.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistEditDecoratorLayoutTest {

    /**
     * A new layout per test, built in setUp with its listener already attached.
     */
    private PlaylistEditDecoratorLayout decorator;
    /**
     * Every onChanged appends its flag, so the last element is the latest report.
     */
    private final List<Boolean> validity = new ArrayList<>();

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        decorator = new PlaylistEditDecoratorLayout(activity);
        // Registered before any text is set, so every later change is recorded.
        decorator.registerListener(new PlaylistEditDecorator.ModificationListener() {
            @Override
            public void onChanged(boolean valid) {
                validity.add(valid);
            }
        });
    }

    @Test
    public void typedTitleMakesTheFormValid() {
        decorator.setTitle("Road trip");

        assertEquals("Road trip", decorator.getTitle().toString());
        assertTrue(validity.get(validity.size() - 1));
    }

    @Test
    public void blankTitleIsClearedAndInvalid() {
        decorator.setTitle("Road trip");
        // A whitespace-only title set after a valid one is emptied and reported invalid.
        decorator.setTitle("   ");

        assertEquals("", decorator.getTitle().toString());
        assertFalse(validity.get(validity.size() - 1));
    }

    @Test
    public void lineBreaksAreRemovedFromTitleAndDescription() {
        decorator.setTitle("Road\ntrip");
        EditText description = (EditText) decorator.findViewById(R.id.description_edit);
        // The description is typed into its EditText directly; both the carriage return and the
        // newline are dropped, with no space put in their place.
        description.setText("for the\r\nweekend");

        assertEquals("Roadtrip", decorator.getTitle().toString());
        assertEquals("for theweekend", decorator.getDescription().toString());
    }

    @Test
    public void typedTitleShowsItsLengthInTheCount() {
        decorator.setTitle("Road trip");

        // "Road trip" is 9 characters, and the count shows that number before the rest of its
        // format.
        assertEquals("9 / Max length", ((TextView) decorator.findViewById(R.id.title_count_text)).getText().toString());
    }

    @After
    public void stopServerAndSignOut() {
        // Runs after every test here, including the ones that never start the server.
        StubServer.stop();
        UserManager.getInstance().ejectUser();
    }

    /** Runs the main looper, waiting for the server, until the fragment shows (at most 10 s). */
    private static <F extends Fragment> F await(FragmentActivity activity, Class<F> type) throws InterruptedException {
        F fragment = null;
        // Up to 200 rounds of a 50 ms sleep and a looper run, about 10 s; if time runs out it
        // returns null or a fragment with no view, and the caller fails on its first use.
        for (int i = 0; i < 200 && (fragment == null || fragment.getView() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            fragment = find(activity.getSupportFragmentManager(), type);
        }
        return fragment;
    }

    private static void tap(View view) {
        // Each tap first moves the clock 5 s, so it is not dropped as too soon after the previous
        // one, then runs the posted work.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View list, int action, float y) {
        final long now = SystemClock.uptimeMillis();
        // A single-pointer event 10 px in from the list's right edge, at the given height, with
        // down time and event time both set to now.
        final MotionEvent event = MotionEvent.obtain(now, now, action, list.getWidth() - 10, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        // Running the looper for 50 ms after each event lets the list handle it before the next
        // one arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Opens the catalog playlist pl02 by its link; its header's heart once the page has its data. */
    private static TextView openedHeart(MainFragmentActivity activity) throws InterruptedException {
        FragmentMoveHelper.move(activity, Uri.parse("linemusic://open?target=playlist&item=pl02"), false);
        final PlaylistEndFragment page = await(activity, PlaylistEndFragment.class);
        // Waits until the page's data holder has its model, then one more idle lets the header
        // bind it.
        for (int i = 0; i < 200 && page.getModelViewController().mDataHolder.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        final TextView heart = (TextView) page.getView().findViewById(R.id.decorator_button);
        // The heart must be on screen, not only present in the tree.
        assertTrue(heart.isShown());
        return heart;
    }

    private static void awaitSubscribed(String userId, boolean subscribed) throws InterruptedException {
        // Polls the stub server's record for this user until pl02's subscription matches, then
        // asserts it so a timeout fails here.
        for (int i = 0; i < 200 && StubServer.users().of(userId).subscribedPlaylists.contains("pl02") != subscribed; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(subscribed, StubServer.users().of(userId).subscribedPlaylists.contains("pl02"));
    }

    /** A catalog playlist's heart, tapped: reopened, the page counts the favourite; tapped again, one less. */
    @Test
    public void aFavouritedPlaylistReadsItsCountOnReopening() throws Exception {
        bind(CacheService.class);
        bind(AbstractPlaybackService.DEFAULT_CLASS);
        StubServer.start(StubServer.DEFAULT_PORT);
        // The first login argument ends in the current time, so it differs on each run.
        UserManager.getInstance().updateLineLogin("local.pe2." + System.currentTimeMillis(), "pe2");
        final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();

        // the app drops a tap too soon after the last one (the other tests' taps count too)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        tap(openedHeart(activity));
        awaitSubscribed("pe2", true);
        // Back closes the page and the playlist is opened anew, so the count is read from fresh
        // data.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        final TextView heart = openedHeart(activity);
        assertEquals("1", heart.getText().toString());

        // Tapped again on the same header, the count drops without reopening.
        tap(heart);
        awaitSubscribed("pe2", false);
        assertEquals("0", heart.getText().toString());
    }

    /** A playlist whose first entry comes without its song (taken off the service) lists the other songs. */
    @Test
    public void anEntryWithoutItsSongLeavesTheOtherSongsListed() throws Exception {
        bind(CacheService.class);
        bind(AbstractPlaybackService.DEFAULT_CLASS);
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.pe3." + System.currentTimeMillis(), "pe3");
        final JsonObject track = new JsonObject();
        track.addProperty("id", "tr002");
        track.addProperty("title", "Rain City");
        track.addProperty("playTime", 255);
        track.addProperty("displayType", "b");
        // The first entry carries only its id and no track object, while the second embeds the
        // full track.
        final JsonObject gone = new JsonObject();
        gone.addProperty("id", "tr001");
        final JsonObject kept = new JsonObject();
        kept.addProperty("id", "tr002");
        kept.add("track", track);
        final JsonArray trackList = new JsonArray();
        trackList.add(gone);
        trackList.add(kept);
        final JsonObject playlist = new JsonObject();
        playlist.addProperty("id", "wm-pe3");
        playlist.addProperty("type", "F");
        playlist.addProperty("title", "Weekly Mix");
        playlist.addProperty("description", "");
        playlist.addProperty("trackCount", 2);
        playlist.add("trackList", trackList);
        playlist.addProperty("subscribable", false);
        playlist.addProperty("subscribed", false);
        // The playlist is served as one made for this user, under its own id.
        StubServer.users().of("pe3").madeForUser.put("wm-pe3", playlist);
        final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();

        FragmentMoveHelper.move(activity, Uri.parse("linemusic://open?target=playlist&item=wm-pe3"), false);
        final PlaylistEndFragment page = await(activity, PlaylistEndFragment.class);
        for (int i = 0; i < 200 && page.getModelViewController().mDataHolder.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();

        final RecyclerView list = page.getModelViewController().mRecyclerView;
        final List<String> shown = new ArrayList<>();
        // Only rows whose model tag is a Track are counted; rows with any other model are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            final Object model = list.getChildAt(i).getTag(R.id.tag_model);
            if (model instanceof Track) {
                shown.add(((Track) model).id);
            }
        }
        assertEquals(Arrays.asList("tr002"), shown);
    }

    /**
     * The playlist page's Edit opens the workshop; the second song's handle, held and dragged above
     * the first song, moves it there, and Done saves that order on the server.
     */
    @Test
    public void draggingASongsHandleReordersThePlaylistOnTheServer() throws Exception {
        bind(CacheService.class);
        bind(AbstractPlaybackService.DEFAULT_CLASS);
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.pe1." + System.currentTimeMillis(), "pe1");
        // The user's playlist up-pe1-1 and its info are set on the server before the app starts,
        // holding tr001, tr002, tr003 in that order.
        final Users.State user = StubServer.users().of("pe1");
        final JsonObject info = new JsonObject();
        info.addProperty("id", "up-pe1-1");
        info.addProperty("title", "Drive");
        info.addProperty("description", "");
        info.addProperty("isPublic", false);
        user.playlists.put("up-pe1-1", new ArrayList<>(Arrays.asList("tr001", "tr002", "tr003")));
        user.playlistInfo.put("up-pe1-1", info);
        final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();

        FragmentMoveHelper.move(activity, Uri.parse("linemusic://open?target=playlist&item=up-pe1-1"), false);
        final PlaylistEndFragment page = await(activity, PlaylistEndFragment.class);
        // The toolbar's right image button opens a menu dialog whose edit button opens the
        // workshop.
        tap(page.getView().findViewById(R.id.toolbar_right_image_btn));
        final MenuDialogFragment menu = find(activity.getSupportFragmentManager(), MenuDialogFragment.class);
        tap(menu.getDialog().findViewById(R.id.edit_button));
        final PlaylistWorkshopFragment workshop = await(activity, PlaylistWorkshopFragment.class);

        final RecyclerView list = workshop.getModelViewController().mRecyclerView;
        View first = null;
        View second = null;
        // Finds the rows showing tr001 and tr002 by the Track each has as its model tag.
        for (int i = 0; i < list.getChildCount(); i++) {
            final View row = list.getChildAt(i);
            final Object model = row.getTag(R.id.tag_model);
            if (model instanceof Track && "tr001".equals(((Track) model).id)) {
                first = row;
            } else if (model instanceof Track && "tr002".equals(((Track) model).id)) {
                second = row;
            }
        }
        assertTrue(first != null && second != null);
        // each row shows its check button and, as its menu, the handle
        assertTrue(second.findViewById(R.id.check_btn).isShown());
        final View handle = second.findViewById(R.id.item_menu_btn);
        assertTrue(handle.isShown() && handle.getWidth() > 0);
        // the second song held by its handle and dragged up past the middle of the first, then let go
        final float y = second.getTop() + second.getHeight() / 2f;
        final float by = first.getHeight() * 1.2f;
        touch(list, MotionEvent.ACTION_DOWN, y);
        // Ten moves of a tenth of by each, so the drag goes up in steps rather than one jump.
        for (int step = 1; step <= 10; step++) {
            touch(list, MotionEvent.ACTION_MOVE, y - step * by / 10);
        }
        touch(list, MotionEvent.ACTION_UP, y - by);

        // Done is the toolbar's right text button.
        tap(workshop.getView().findViewById(R.id.toolbar_right_text_btn));
        // Polls the server's list until tr001 is no longer first, at most about 10 s.
        for (int i = 0; i < 200 && user.playlists.get("up-pe1-1").get(0).equals("tr001"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("tr002", "tr001", "tr003"), user.playlists.get("up-pe1-1"));
    }
}
