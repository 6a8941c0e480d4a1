/*
 * Builds TopTrendResponse objects by hand and checks the two consumers of them without a server.
 * One test hands a response to the home controller and reads createLayoutAdapterItemGroup, whose
 * keys follow the response's layoutList and skip empty or unknown codes. The other wraps a
 * response in a DataHolder and reads it through TopTrendHorizontalAdapterDataHolder, whose count
 * is capped by the section's displayCount. When the requested section is absent, the count is 0
 * and there is no separator.
 */
package com.linecorp.linemusic.android.contents.toptrend.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.contents.toptrend.TopTrendHorizontalAdapterDataHolder;
import com.linecorp.linemusic.android.contents.toptrend.adapteritem.NewAlbumAdapterItem;
import com.linecorp.linemusic.android.contents.toptrend.adapteritem.NewSongAdapterItem;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.top.TopTrend;
import com.linecorp.linemusic.android.model.top.TopTrendItem;
import com.linecorp.linemusic.android.model.top.TopTrendResponse;
import com.linecorp.linemusic.android.model.track.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeSectionsTest {

    /**
     * Wraps the items in a MoreList with the given displayCount and stores the type's code, not
     * the enum, as the item's type.
     */
    private static <E> TopTrendItem<MoreList<E>> section(TopTrend.Type type, String title, int displayCount, List<E> items) {
        final MoreList<E> content = new MoreList<>();
        content.displayCount = displayCount;
        content.setItemList(items);
        final TopTrendItem<MoreList<E>> item = new TopTrendItem<>();
        item.type = type.code;
        item.title = title;
        item.content = content;
        return item;
    }

    /**
     * layoutList gives the order of the sections by code; itemList holds the sections themselves,
     * in any order.
     */
    private static TopTrendResponse response(List<String> layoutList, TopTrendItem<?>... items) {
        final TopTrend trend = new TopTrend();
        trend.layoutList = new ArrayList<>(layoutList);
        // The list is declared with the raw TopTrendItem type, so sections with different element
        // types fit in one list.
        trend.itemList = new ArrayList<TopTrendItem>(Arrays.asList(items));
        final TopTrendResponse response = new TopTrendResponse();
        response.result = trend;
        return response;
    }

    @Test
    public void homeBuildsSectionsInServerOrderAndSkipsEmptyAndUnknownCodes() {
        final HomeFragment fragment = new HomeFragment();
        final HomeModelViewController controller = (HomeModelViewController) fragment.getModelViewController();
        // Attaches the controller to the application context before its data holder is filled and
        // read.
        controller.onAttach(RuntimeEnvironment.getApplication(), fragment);
        // The layout puts NEW_ALBUM first although itemList lists NEW_SONG first, and it places an
        // empty code and an unknown code between them.
        controller.mDataHolder.set(response(
                Arrays.asList(TopTrend.Type.NEW_ALBUM.code, "", "no_such_module", TopTrend.Type.NEW_SONG.code),
                section(TopTrend.Type.NEW_SONG, "New songs", 6, Arrays.asList(new Track(), new Track())),
                section(TopTrend.Type.NEW_ALBUM, "New albums", 6, Arrays.asList(new Album()))));

        final LinkedHashMap<String, RecyclerViewAdapter.AdapterItem<? extends BaseModel>> sections = controller.createLayoutAdapterItemGroup();

        // Only the two known codes survive, in layoutList order rather than itemList order.
        assertEquals(Arrays.asList(TopTrend.Type.NEW_ALBUM.code, TopTrend.Type.NEW_SONG.code), new ArrayList<>(sections.keySet()));
        assertTrue(sections.get(TopTrend.Type.NEW_ALBUM.code) instanceof NewAlbumAdapterItem);
        assertTrue(sections.get(TopTrend.Type.NEW_SONG.code) instanceof NewSongAdapterItem);
    }

    @Test
    public void sectionShowsAtMostDisplayCountItemsAndNothingWhenMissing() {
        final DataHolder<TopTrendResponse> holder = new DataHolder<>();
        holder.set(response(Arrays.asList(TopTrend.Type.NEW_SONG.code),
                section(TopTrend.Type.NEW_SONG, "New songs", 2, Arrays.asList(new Track(), new Track(), new Track()))));

        // The holder picks its section out of the shared DataHolder by type.
        final TopTrendHorizontalAdapterDataHolder<Track> songs = new TopTrendHorizontalAdapterDataHolder<>(holder, TopTrend.Type.NEW_SONG);
        // displayCount 2 caps the count, while getList still returns all 3 tracks.
        assertEquals(2, songs.getCount());
        assertEquals(3, songs.getList().size());
        // The separator's label is the section's title.
        assertEquals("New songs", songs.getSeparateItem().label);

        // The response has no NEW_ALBUM section, so this holder finds nothing.
        final TopTrendHorizontalAdapterDataHolder<Album> albums = new TopTrendHorizontalAdapterDataHolder<>(holder, TopTrend.Type.NEW_ALBUM);
        assertEquals(0, albums.getCount());
        assertNull(albums.getSeparateItem());
    }
}
