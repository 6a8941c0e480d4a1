/*
 * Maps an image kind and a requested pixel size to a url postfix of the form /m{width}x{height},
 * choosing from a fixed size table for each kind. Square images snap to the smallest listed side
 * at least as large as the request. The other kinds pick a width/height pair the same way, and
 * kinds whose table is empty yield an empty postfix.
 */
package com.linecorp.linemusic.android.helper;

import android.support.annotation.NonNull;

import com.linecorp.linemusic.android.util.MessageUtils;

public class ImageUrlBuilder {

    /**
     * Equals the largest entry in squareSizes.
     */
    public static final int MAX_SIZE = 1440;

    /**
     * In MessageFormat syntax the # number pattern prints plain digits without grouping, so 1080
     * gives /m1080x1080 rather than /m1,080x1,080.
     */
    private static final String SCALE_IMAGE_URL_POSTFIX_FORMAT = "/m{0,number,#}x{1,number,#}";

    /**
     * These tables must stay in ascending order, because the searches return the first entry that
     * fits.
     */
    private static final int[] squareSizes = { 70, 100, 150, 200, 300, 480, 640, 1080, 1440 };

    private static final int[][] missionStampSizes = {};

    private static final int[][] shopBannerSizes = {};

    /**
     * Each entry is {width, height}; findEntry compares only the width.
     */
    private static final int[][] eventPopupSizes = {
            { 690, 830 }, { 1380, 1660 },
    };

    private static final int[][] spotlightSizes = {};

    private static final int[][] specialPlaylistSizes = {};

    private static final int[][] genreSizes = {};

    public enum Type {
        SQUARE,
        MISSION_STAMP,
        SHOP_BANNER,
        EVENT_POPUP,
        SPOTLIGHT,
        SPECIAL_PLAYLIST,
        GENRE,
        ;
    }

    public static String getPostfix(@NonNull Type type, int requestSize) {
        switch (type) {
            case SQUARE: {
                final int size = findSize(ImageUrlBuilder.squareSizes, requestSize);
                return MessageUtils.format(SCALE_IMAGE_URL_POSTFIX_FORMAT, size, size);
            }
            case MISSION_STAMP: {
                final int[] sizes = findEntry(ImageUrlBuilder.missionStampSizes, requestSize);
                return sizes != null ? MessageUtils.format(SCALE_IMAGE_URL_POSTFIX_FORMAT, sizes[0], sizes[1]) : "";
            }
            case SHOP_BANNER: {
                final int[] sizes = findEntry(ImageUrlBuilder.shopBannerSizes, requestSize);
                return sizes != null ? MessageUtils.format(SCALE_IMAGE_URL_POSTFIX_FORMAT, sizes[0], sizes[1]) : "";
            }
            case EVENT_POPUP: {
                // eventPopupSizes is non-empty, so findEntry cannot return null here and no
                // empty-string fallback is needed. For example, a request of 700 exceeds 690 and
                // gets /m1380x1660.
                final int[] sizes = findEntry(ImageUrlBuilder.eventPopupSizes, requestSize);
                return MessageUtils.format(SCALE_IMAGE_URL_POSTFIX_FORMAT, sizes[0], sizes[1]);
            }
            case SPOTLIGHT: {
                final int[] sizes = findEntry(ImageUrlBuilder.spotlightSizes, requestSize);
                return sizes != null ? MessageUtils.format(SCALE_IMAGE_URL_POSTFIX_FORMAT, sizes[0], sizes[1]) : "";
            }
            case SPECIAL_PLAYLIST: {
                // Both the width and the height are matched against the single requested size.
                final int[] sizes = findEntryWithHeight(ImageUrlBuilder.specialPlaylistSizes,
                        requestSize, requestSize);
                return sizes != null ? MessageUtils.format(SCALE_IMAGE_URL_POSTFIX_FORMAT, sizes[0], sizes[1]) : "";
            }
            case GENRE: {
                final int[] sizes = findEntry(ImageUrlBuilder.genreSizes, requestSize);
                return sizes != null ? MessageUtils.format(SCALE_IMAGE_URL_POSTFIX_FORMAT, sizes[0], sizes[1]) : "";
            }
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Returns the smallest size not below the request, or the largest when the request exceeds
     * them all. For example, 250 gives 300, 2000 gives 1440, and zero or a negative value gives
     * 70. The array must be non-empty.
     */
    private static int findSize(int[] sizes, int requestSize) {
        final int size = sizes.length;
        for (int i = 0; i < size; i++) {
            if (requestSize <= sizes[i]) {
                return sizes[i];
            }
        }
        return sizes[size - 1];
    }

    /**
     * Applies the same rule to entry widths only, but an empty table gives null instead of
     * failing.
     */
    private static int[] findEntry(int[][] entries, int requestSize) {
        final int size = entries.length;
        for (int i = 0; i < size; i++) {
            final int[] entry = entries[i];
            if (requestSize <= entry[0]) {
                return entry;
            }
        }
        return size > 0 ? entries[size - 1] : null;
    }

    /**
     * An entry fits only if both dimensions fit; otherwise the last, largest entry is the
     * fallback.
     */
    private static int[] findEntryWithHeight(int[][] entries, int requestWidth, int requestHeight) {
        final int size = entries.length;
        for (int i = 0; i < size; i++) {
            final int[] entry = entries[i];
            if (requestWidth <= entry[0] && requestHeight <= entry[1]) {
                return entry;
            }
        }
        return size > 0 ? entries[size - 1] : null;
    }
}
