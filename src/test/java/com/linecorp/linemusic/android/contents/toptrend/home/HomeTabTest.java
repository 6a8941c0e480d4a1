package com.linecorp.linemusic.android.contents.toptrend.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.model.top.TopTrend;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The home tab asks the server for the top trend and shows its sections in the server's order.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @Test
    public void homeShowsTheServersSectionsInItsOrder() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        // signed in as the sign-in stand-in leaves the app: a local token of user u1
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final HomeFragment fragment = new HomeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final HomeModelViewController controller = (HomeModelViewController) fragment.getModelViewController();

        for (int i = 0; i < 100 && controller.getLayoutAdapterItemGroup().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Arrays.asList(TopTrend.Type.NEW_SONG.code, TopTrend.Type.NEW_ALBUM.code, TopTrend.Type.RECOMMEND.code),
                new ArrayList<>(controller.mDataHolder.get().result.layoutList));
        assertEquals(3, controller.getLayoutAdapterItemGroup().size());
        assertEquals(3 + 1, controller.mRecyclerViewAdapter.getAdapterItems().length);
    }
}
