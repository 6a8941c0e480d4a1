/*
 * Builds the main screen under Robolectric with its three bound services registered first. It then
 * checks the screen's opening state, switching to the search tab, and the back button. setUp
 * creates each service and registers its binder under its component name, so the activity's
 * bindService calls connect during setup(). It then idles the main looper so posted fragment work
 * is done before a test looks. shownTabContent reads the first child fragment of the container
 * tagged for a tab.
 */
package com.linecorp.linemusic.android.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.contents.artist.ArtistDetailFragment;
import com.linecorp.linemusic.android.contents.search.SearchGenreFragment;
import com.linecorp.linemusic.android.contents.toptrend.home.HomeFragment;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.playback.service.PartnerPlaybackService;
import com.linecorp.linemusic.android.playback.service.PlaybackService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The main screen: the tab contents over the mini player and the GNB tabs. The services the
 * screen binds are created and handed back as Android would. The app's own MusicApplication runs
 * these tests.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest {

    private MainFragmentActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> serviceClass : new Class[]{CacheService.class, PlaybackService.class, PartnerPlaybackService.class}) {
            Service service = Robolectric.setupService(serviceClass);
            // onBind is called once here, and that binder is what every bindService for this
            // component receives.
            Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass),
                    service.onBind(new Intent(app, serviceClass)));
        }
        activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private Fragment shownTabContent(String stackableTag) {
        Fragment stackable = activity.getSupportFragmentManager().findFragmentByTag(stackableTag);
        // Throws if the tagged container is missing or has no child yet. The tests call it only
        // after idling the looper.
        return stackable.getChildFragmentManager().getFragments().get(0);
    }

    @Test
    public void opensOnHomeWithTheGnbTabsAndTheMiniPlayer() {
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.tabs);

        // One child for each GNB tab, with the first one selected on open.
        assertEquals(4, tabs.getChildCount());
        assertTrue(tabs.getChildAt(0).isSelected());
        assertEquals(MainTabFragment.GnbTab.HOME, activity.getGnbTab());
        assertTrue(shownTabContent(MainTabFragment.GnbTab.HOME.tag) instanceof HomeFragment);
        assertTrue(activity.findViewById(R.id.mini_player).isShown());
    }

    @Test
    public void tappingTheSearchTabShowsSearch() {
        ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(MainTabFragment.GnbTab.SEARCH.index).performClick();
        // The tab switch and the fragment commit are posted, so they only take effect once the
        // looper runs.
        ShadowLooper.idleMainLooper();

        assertEquals(MainTabFragment.GnbTab.SEARCH, activity.getGnbTab());
        assertTrue(shownTabContent(MainTabFragment.GnbTab.SEARCH.tag) instanceof SearchGenreFragment);
    }

    /** Back as a user presses it: the app drops a press that comes too soon after another. */
    private void pressBack() {
        // A day forward puts this press far past any earlier press, whatever the repeat-press
        // delay is.
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void backPopsAPushedScreenThenLeavesOnASecondPress() {
        // The root count is measured rather than assumed, since the stack may already hold entries
        // when the screen opens.
        int rootCount = AppHelper.getStackCount(activity);
        ArtistDetailFragment.startFragment(activity, "ar01", null);
        ShadowLooper.idleMainLooper();
        assertEquals(rootCount + 1, AppHelper.getStackCount(activity));
        assertTrue(AppHelper.getLastFragment(activity) instanceof ArtistDetailFragment);

        pressBack();
        // One press pops only the pushed artist page, leaving Home on top.
        assertEquals(rootCount, AppHelper.getStackCount(activity));
        assertTrue(AppHelper.getLastFragment(activity) instanceof HomeFragment);

        // at the root, a first press only warns; a second one within the delay leaves
        pressBack();
        assertEquals("Press back again to quit.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Only one second forward, and no idle, so this second press falls inside the quit delay
        // that the first press opened.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
