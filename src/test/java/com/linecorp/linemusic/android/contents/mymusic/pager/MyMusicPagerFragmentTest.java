package com.linecorp.linemusic.android.contents.mymusic.pager;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.helper.IntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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
        Intent intent = IntentHelper.buildExplicit(CacheService.getComponentName());
        CacheService service = Robolectric.buildService(CacheService.class, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), service.onBind(intent));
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
        assertEquals(MyMusicPagerFragment.TabType.values().length, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.navi_downloadedmusic), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.tab_artists),
                tabs.getTabAt(MyMusicPagerFragment.TabType.FAVORITE_ARTIST.ordinal()).getText().toString());

        fragment.performSelectTab(MyMusicPagerFragment.TabType.FAVORITE_ALBUM);
        ShadowLooper.idleMainLooper();
        assertEquals(MyMusicPagerFragment.TabType.FAVORITE_ALBUM.ordinal(), pager.getCurrentItem());
    }
}
