/*
 * Packs cache states into int bit flags and tests them with bitwise AND. The flags in the low byte
 * describe one cached item, while the flags from 0x0100 to 0x8000 describe the downloader and its
 * service, so one int can carry both groups and each test ignores every bit but its own. Every
 * is-method compares (state & FLAG) == FLAG, so several can be true for one value. getStateValues
 * splits an item state back into single flags, and hasState asks whether any of the low sixteen
 * bits is set.
 */
package com.linecorp.linemusic.android.cache;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class CacheState {

    /**
     * Normal State
     */
    public static final int FLAG_NORMAL_STATE = 0x0001;
    /**
     * Prepared State <br>
     * (Registered as prepared to cache music. Not downloaded yet)*
     */
    public static final int FLAG_PREPARED_STATE = 0x0002;
    /**
     * Downloading State <br>
     * (Downloading)*
     */
    public static final int FLAG_DOWNLOADING_STATE = 0x0004;
    /**
     * Deleted State
     */
    public static final int FLAG_DELETED_STATE = 0x0010;
    /**
     * Blocked State
     */
    public static final int FLAG_BLOCKED_STATE = 0x0020;
    /**
     * (Canceled Expiration)
     */
    public static final int FLAG_CANCELED_STATE = 0x0040;
    // Downloader State -----------------------------------------------------
    /**
     * (Downloader is running, But there is nothing to downloading)
     */
    public static final int FLAG_DOWNLOADER_EMPTY         = 0x0100;
    /**
     * (Downloader is running)
     */
    public static final int FLAG_DOWNLOADER_ONGOING     = 0x0200;
    /**
     * (Downloader stopped, Exception is occurred)
     */
    public static final int FLAG_DOWNLOADER_EXCEPTION     = 0x0400;
    /**
     * (Downloader stopped, Canceled)
     */
    public static final int FLAG_DOWNLOADER_CANCEL             = 0x0800;
    /**
     * (Downloader stopped, Completed download item)
     */
    public static final int FLAG_DOWNLOADER_COMPLETED             = 0x1000;
    /**
     * Request Download
     */
    public static final int FLAG_DOWNLOADER_REQUEST             = 0x2000;
    // Service State -----------------------------------------------------
    /**
     * (Service stopped)
     */
    public static final int FLAG_DOWNLOADER_STOP             = 0x4000;
    /**
     * (Service restarted)
     */
    public static final int FLAG_DOWNLOADER_RESTART         = 0x8000;
    /**
     * No State <br>
     */
    public static final int FLAG_NONE                     = 0x0000;

    /**
     * An item state: one or more of the item flags ORed together.
     */
    @IntDef(flag = true, value = {FLAG_NONE, FLAG_NORMAL_STATE, FLAG_PREPARED_STATE, FLAG_DOWNLOADING_STATE,
            FLAG_DELETED_STATE, FLAG_BLOCKED_STATE, FLAG_CANCELED_STATE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
    }

    /**
     * Returns true only when the exception bit is set and the ongoing bit is clear. For example,
     * 0x0400 gives true, 0x0600 (exception plus ongoing) gives false, and 0x0000 gives false.
     */
    @Deprecated
    public static boolean isStoppedDownloadableItemsWithException(int downloaderState) {
        return isDownloaderException(downloaderState) && !isDownloaderOnGoing(downloaderState);
    }

    /**
     * Checks the normal, prepared, downloading, deleted and blocked bits in that order and returns
     * the set ones as single flag values, so 0x0013 becomes {0x0001, 0x0002, 0x0010}. A value with
     * none of these bits, such as 0 or a pure downloader flag like 0x0200, returns null rather
     * than an empty array, so callers must test for null.
     */
    public static int[] getStateValues(int cacheState) {
        List<Integer> result = new ArrayList<>();

        if ((cacheState & FLAG_NORMAL_STATE) == FLAG_NORMAL_STATE) {
            result.add(FLAG_NORMAL_STATE);
        }

        if ((cacheState & FLAG_PREPARED_STATE) == FLAG_PREPARED_STATE) {
            result.add(FLAG_PREPARED_STATE);
        }

        if ((cacheState & FLAG_DOWNLOADING_STATE) == FLAG_DOWNLOADING_STATE) {
            result.add(FLAG_DOWNLOADING_STATE);
        }

        if ((cacheState & FLAG_DELETED_STATE) == FLAG_DELETED_STATE) {
            result.add(FLAG_DELETED_STATE);
        }

        if ((cacheState & FLAG_BLOCKED_STATE) == FLAG_BLOCKED_STATE) {
            result.add(FLAG_BLOCKED_STATE);
        }

        if (result.isEmpty()) {
            return null;
        }

        // The list of boxed Integers is copied into a primitive array by hand, since List has no
        // direct conversion to int[].
        int[] values = new int[result.size()];

        for (int i = 0, size = result.size(); i < size; i++) {
            values[i] = result.get(i);
        }

        return values;
    }

    /**
     * Masks to the low sixteen bits, which cover the item flags and the downloader and service
     * flags alike. So 0x0200 counts as having a state, while 0x10000 and FLAG_NONE do not.
     */
    public static boolean hasState(int cacheState) {
        return (cacheState & 0xFFFF) != FLAG_NONE;
    }

    /**
     * Each of these tests reads one bit and ignores the rest, so a combined value like 0x0005
     * makes both isNormalState and isDownloadingState return true.
     */
    public static boolean isBlockedState(int cacheState) {
        return (cacheState & FLAG_BLOCKED_STATE) == FLAG_BLOCKED_STATE;
    }
    
    public static boolean isCanceledState(int cacheState) {
        return (cacheState & FLAG_CANCELED_STATE) == FLAG_CANCELED_STATE;
    }

    public static boolean isDeletedState(int cacheState) {
        return (cacheState & FLAG_DELETED_STATE) == FLAG_DELETED_STATE;
    }

    public static boolean isDownloadingState(int cacheState) {
        return (cacheState & FLAG_DOWNLOADING_STATE) == FLAG_DOWNLOADING_STATE;
    }
    
    public static boolean isNormalState(int cacheState) {
        return (cacheState & FLAG_NORMAL_STATE) == FLAG_NORMAL_STATE;
    }

    public static boolean isPreparedState(int cacheState) {
        return (cacheState & FLAG_PREPARED_STATE) == FLAG_PREPARED_STATE;
    }
    
    /**
     * The downloader tests work the same way on the 0x0100 to 0x8000 range. Nothing here makes
     * those flags exclusive, so one value can report both isDownloaderException and
     * isDownloaderOnGoing, for example.
     */
    public static boolean isDownloaderCancel(int downloadingState) {
        return (downloadingState & FLAG_DOWNLOADER_CANCEL) == FLAG_DOWNLOADER_CANCEL;
    }
    
    public static boolean isDownloaderCompleted(int downloadingState) {
        return (downloadingState & FLAG_DOWNLOADER_COMPLETED) == FLAG_DOWNLOADER_COMPLETED;
    }
    
    public static boolean isDownloaderEmpty(int downloadingState) {
        return (downloadingState & FLAG_DOWNLOADER_EMPTY) == FLAG_DOWNLOADER_EMPTY;
    }
    
    public static boolean isDownloaderException(int downloadingState) {
        return (downloadingState & FLAG_DOWNLOADER_EXCEPTION) == FLAG_DOWNLOADER_EXCEPTION;
    }
    
    public static boolean isDownloaderOnGoing(int downloadingState) {
        return (downloadingState & FLAG_DOWNLOADER_ONGOING) == FLAG_DOWNLOADER_ONGOING;
    }
    
    public static boolean isDownloaderRequest(int downloadingState) {
        return (downloadingState & FLAG_DOWNLOADER_REQUEST) == FLAG_DOWNLOADER_REQUEST;
    }
    
    public static boolean isDownloaderStop(int downloadingState) {
        return (downloadingState & FLAG_DOWNLOADER_STOP) == FLAG_DOWNLOADER_STOP;
    }
    
    public static boolean isDownloaderRestart(int downloadingState) {
        return (downloadingState & FLAG_DOWNLOADER_RESTART) == FLAG_DOWNLOADER_RESTART;
    }
}
