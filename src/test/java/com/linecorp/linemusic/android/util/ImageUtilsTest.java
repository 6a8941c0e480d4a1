package com.linecorp.linemusic.android.util;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Album art and notification icons are decoded halved as long as the longer side stays at
     * least the size asked for; a missing file gives no bitmap.
     */
    @Test
    public void aLargeImageIsDecodedHalvedDownToTheAskedSize() throws IOException {
        final File file = folder.newFile("art.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 1000×600: the longer side is 1000.
            Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Asked 200: 1000 is halved to 500, then to 250. A further half, 125, would fall below
        // 200.
        assertEquals(250, ImageUtils.decodeFile(file, 200).getWidth());
        // Asked 600: one half would give 500, below 600, so the image is decoded at full size.
        assertEquals(1000, ImageUtils.decodeFile(file, 600).getWidth());
        // A missing file gives null rather than an exception.
        assertNull(ImageUtils.decodeFile(new File(folder.getRoot(), "none.png"), 200));
    }
}
