/*
 * Drives the topic list and topic detail screens under Robolectric against the stub server. The
 * list must load the server's two topics, and the first topic's row must show its description. A
 * click on that row must open the detail screen for the same topic id. The test checks the detail
 * data's album order, then searches the laid-out detail list for one album row and reads its
 * artist line and sub-description. waitForData polls each screen's controller, and text both reads
 * a text and asserts that it is on screen.
 */
package com.linecorp.linemusic.android.contents.topic;

import static com.linecorp.linemusic.android.contents.ScreenTestSupport.bind;
import static com.linecorp.linemusic.android.contents.ScreenTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.topic.Topic;
import com.linecorp.linemusic.android.model.topic.TopicEndAlbum;
import com.linecorp.linemusic.android.model.topic.TopicEndResponse;
import com.linecorp.linemusic.android.model.topic.TopicResponse;
import com.linecorp.linemusic.android.playback.service.AbstractPlaybackService;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Topics: the list shows the server's topics with their descriptions; tapping one opens its page
 * with its description and its albums, each row reading its artists once and its line in the topic.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

    /**
     * Only the server is stopped after each test; the login made in the test is not ejected here.
     */
    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * Accepts any support Fragment and casts it to AbstractFragment once found, so a screen class
     * outside that hierarchy ends in a ClassCastException. Otherwise it runs the same poll of the
     * data holder: 100 rounds, 50 ms apart.
     */
    private static Object waitForData(MainFragmentActivity activity, Class<? extends Fragment> screen) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            final Fragment fragment = find(activity.getSupportFragmentManager(), screen);
            if (fragment != null) {
                final AbstractModelViewController<?> controller = ((com.linecorp.linemusic.android.app.AbstractFragment) fragment).getModelViewController();
                if (controller.mDataHolder.get() != null) {
                    return controller.mDataHolder.get();
                }
            }
        }
        throw new AssertionError("no data for " + screen.getSimpleName());
    }

    /**
     * isShown checks the view and every ancestor, so this fails unless the whole chain is visible
     * and attached. A missing id gives a null view, which throws a NullPointerException before the
     * assert is reached.
     */
    private static String text(View parent, int id) {
        final TextView view = (TextView) parent.findViewById(id);
        assertTrue(view.isShown());
        return view.getText().toString();
    }

    @Test
    public void tappingATopicOpensItsPageWithItsDescriptionAndAlbums() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        bind(CacheService.class);
        bind(AbstractPlaybackService.DEFAULT_CLASS);
        final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();

        TopicListFragment.startFragment(activity, null);
        final TopicResponse topics = (TopicResponse) waitForData(activity, TopicListFragment.class);
        final List<String> titles = new ArrayList<>();
        for (Topic topic : topics.result.getItemList()) {
            titles.add(topic.title);
        }
        assertEquals(2, titles.size());

        final TopicListFragment list = find(activity.getSupportFragmentManager(), TopicListFragment.class);
        final RecyclerView rows = list.getModelViewController().mRecyclerView;
        // A measure spec of 0 is UNSPECIFIED with size 0. The fixed 1080 by 1920 layout that
        // follows sets the bounds, so only rows that fit in that height get views.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder first = null;
        // Searches the adapter positions for the holder whose row model equals the first topic.
        // findViewHolderForAdapterPosition gives null for positions with no laid-out view. The
        // search does not depend on the topic's row sitting at position 0.
        for (int position = 0; first == null && position < rows.getAdapter().getItemCount(); position++) {
            final RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
            if (holder != null && topics.result.getItemList().get(0).equals(holder.itemView.getTag(com.linecorp.linemusic.android.R.id.tag_model))) {
                first = holder;
            }
        }
        assertNotNull(first);
        assertEquals("The newest albums in the catalog.", text(first.itemView, R.id.description_text));
        // The click starts the detail screen, and waitForData then waits for that screen's
        // response.
        first.itemView.performClick();

        final TopicEndResponse page = (TopicEndResponse) waitForData(activity, TopicDetailFragment.class);
        // The detail screen must be for the topic that was tapped, matched by id.
        assertEquals(topics.result.getItemList().get(0).id, page.result.id);
        final List<String> albums = new ArrayList<>();
        for (TopicEndAlbum entry : page.result.albumList.getItemList()) {
            albums.add(entry.album.id);
        }
        // The albums keep the topic's own order, which is not the order of their ids.
        assertEquals(Arrays.asList("al11", "al12", "al10"), albums);

        // One more idle lets work posted after the data arrived run before the header's
        // description is read.
        shadowOf(Looper.getMainLooper()).idle();
        final TopicDetailFragment detail = find(activity.getSupportFragmentManager(), TopicDetailFragment.class);
        assertEquals("The newest albums in the catalog.", text(detail.getView(), R.id.decorator_description));
        final RecyclerView pageRows = detail.getModelViewController().mRecyclerView;
        pageRows.measure(0, 0);
        // The 6000-pixel height gives the detail list room to lay out its album rows. Rows beyond
        // that height would have no child view and could not be found.
        pageRows.layout(0, 0, 1080, 6000);
        View album = null;
        // The row is matched by its model's id rather than by its position. If several rows carry
        // al11, the last one is kept.
        for (int i = 0; i < pageRows.getChildCount(); i++) {
            final Object model = pageRows.getChildAt(i).getTag(R.id.tag_model);
            if (model instanceof Album && "al11".equals(((Album) model).id)) {
                album = pageRows.getChildAt(i);
            }
        }
        // the album row reads its artists once, then its line in the topic
        assertNotNull(album);
        assertEquals("DJ Minato, Aoi Sora", text(album, R.id.description_text));
        assertEquals("Dance beats with a singer's touch.", text(album, R.id.sub_description_text));
    }
}
