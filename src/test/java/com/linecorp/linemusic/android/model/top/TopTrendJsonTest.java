/*
 * Parses a fixed home-trend JSON with GsonHelper and the adapter factory the API parameters wrap,
 * then looks sections up through TopTrend.Type. layoutList holds section codes. getTrendItem
 * returns the item of that code, typed for it, so RECOMMEND and BE_A_DJ come back as a MoreList of
 * Playlist. A code the enum lacks gives NONE, and that item's content stays null.
 */
package com.linecorp.linemusic.android.model.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;
import com.linecorp.linemusic.android.helper.GsonHelper;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.playlist.Playlist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * The home trend as the API access parses it: each section's content becomes the class its layout
 * code names.
 */
@RunWith(RobolectricTestRunner.class)
public class TopTrendJsonTest {

    /**
     * Three sections. recommend has one playlist and hasMore true. be_a_dj has one playlist.
     * mystery has a code no Type matches.
     */
    private static final String JSON = "{\"result\":{\"title\":\"Home\","
            + "\"layoutList\":[\"recommend\",\"be_a_dj\",\"mystery\"],"
            + "\"itemList\":["
            + "{\"type\":\"recommend\",\"title\":\"For you\",\"content\":{\"hasMore\":true,\"displayCount\":1,"
            + "\"itemList\":[{\"id\":\"pl1\",\"title\":\"Mix one\",\"owner\":{\"id\":\"u1\",\"name\":\"Aki\"}}]}},"
            + "{\"type\":\"be_a_dj\",\"title\":\"DJ\",\"content\":{\"itemList\":[{\"id\":\"pl2\"}]}},"
            + "{\"type\":\"mystery\",\"title\":\"?\",\"content\":{\"itemList\":[{\"id\":\"x\"}]}}"
            + "]}}";

    /**
     * ItemListTypeAdapterFactory is wrapped in ApiParam.GsonTypeAdapterFactory and passed as the
     * only extra factory. The anonymous TypeToken subclass carries TopTrendResponse as the target
     * type.
     */
    private static TopTrendResponse parse() {
        return GsonHelper.valueOf(new ByteArrayInputStream(JSON.getBytes(StandardCharsets.UTF_8)),
                new TypeToken<TopTrendResponse>() {},
                Collections.singletonList(new ApiParam.GsonTypeAdapterFactory(new TopTrend.ItemListTypeAdapterFactory())));
    }

    @Test
    public void sectionsParseIntoTheClassTheirCodeNames() {
        final TopTrendResponse response = parse();

        assertEquals(3, response.result.layoutList.size());
        // codeOf turns the first layout string, "recommend", into the RECOMMEND constant.
        final TopTrend.Type type = TopTrend.Type.codeOf(response.result.layoutList.get(0));
        assertSame(TopTrend.Type.RECOMMEND, type);

        final TopTrendItem<MoreList<Playlist>> forYou = type.getTrendItem(response);
        assertEquals("For you", forYou.title);
        assertTrue(forYou.content.hasMore());
        final Playlist playlist = forYou.content.getItemList().get(0);
        assertEquals("Mix one", playlist.title);
        assertEquals("by Aki", playlist.owner.getNameWithBy());

        // BE_A_DJ is looked up directly on the response, without going through layoutList.
        final TopTrendItem<MoreList<Playlist>> dj = TopTrend.Type.BE_A_DJ.getTrendItem(response);
        assertEquals("pl2", dj.content.getItemList().get(0).id);
    }

    @Test
    public void unknownCodesGiveNoneAndNoContent() {
        final TopTrendResponse response = parse();

        assertSame(TopTrend.Type.NONE, TopTrend.Type.codeOf("mystery"));
        assertSame(TopTrend.Type.NONE, TopTrend.Type.codeOf(null));
        // Index 2 is the mystery section. It is still in itemList, but its content is not parsed.
        assertNull(response.result.itemList.get(2).content);
        // SPOTLIGHT has no section in this JSON, so the result is null. A null response also gives
        // null rather than an exception.
        assertNull(TopTrend.Type.SPOTLIGHT.getTrendItem(response));
        assertNull(TopTrend.Type.SPOTLIGHT.getTrendItem(null));
    }
}
