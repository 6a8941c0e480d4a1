package com.linecorp.linemusic.android.helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImageUrlBuilderTest {

    /**
     * A spotlight image, whose type has no size table, keeps its URL without a size postfix.
     */
    @Test
    public void aSpotlightImageGetsNoSizePostfix() {
        assertEquals("", ImageUrlBuilder.getPostfix(ImageUrlBuilder.Type.SPOTLIGHT, 640));
    }

    /**
     * A special playlist image, whose type has no size table either, keeps its URL the same way.
     */
    @Test
    public void aSpecialPlaylistImageGetsNoSizePostfix() {
        assertEquals("", ImageUrlBuilder.getPostfix(ImageUrlBuilder.Type.SPECIAL_PLAYLIST, 300));
    }
}
