package com.linecorp.linemusic.android.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.concurrent.WorkThreadExecutor;

import java.io.File;

/**
 * Decodes images scaled down by a power of two so that neither side is more than twice the
 * requested size, off the main thread when asked to.
 */
public class ImageUtils {

    /**
     * Both async decoders call OnFinish with a Bitmap, or with null on failure.
     */
    public interface Callback {
        void OnFinish(Object bitmap);
    }

    /**
     * The largest power-of-two sample size that keeps the longer side at least maxSize.
     */
    static int computeSampleSize(int width, int height, int maxSize) {
        int sampleSize = 1;
        // Without this guard, a maxSize of 0 would keep the loop condition true while sampleSize
        // doubled without end.
        if (maxSize <= 0) {
            return sampleSize;
        }
        final int longer = Math.max(width, height);
        // Example: with a longer side of 4000 and maxSize 1000, 4000/2 and 4000/4 are at least
        // 1000 but 4000/8 is not. That gives 4, decoding the longer side at 1000.
        while (longer / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Null when the file is missing or is no image.
     */
    public static Bitmap decodeFile(File file, int maxSize) {
        if (file == null || !file.exists()) {
            return null;
        }
        final String path = file.getAbsolutePath();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file BitmapFactory can't read leaves no positive size.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, maxSize);
        // The second pass decodes the pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes on a work thread; the callback gets the bitmap (or null) on the main thread when
     * callbackOnMainThread is set, else on the work thread.
     */
    public static void asyncDecodeFile(final File file, final int maxSize, final boolean callbackOnMainThread, final Callback callback) {
        WorkThreadExecutor.dispatchRunnableOnExecutor(new Runnable() {
            @Override
            public void run() {
                deliver(decodeFile(file, maxSize), callbackOnMainThread, callback);
            }
        }, null);
    }

    /**
     * Decodes a drawable resource on a work thread and hands the bitmap to the callback on the
     * main thread.
     */
    public static void asyncDecodeRes(final Resources resources, final int resId, final Callback callback) {
        WorkThreadExecutor.dispatchRunnableOnExecutor(new Runnable() {
            @Override
            public void run() {
                // decodeResource gives null for a resource it can't decode, and that null is
                // passed on.
                deliver(BitmapFactory.decodeResource(resources, resId), true, callback);
            }
        }, null);
    }

    private static void deliver(final Bitmap bitmap, boolean onMainThread, final Callback callback) {
        // With no callback, the decode still runs and its result is dropped.
        if (callback == null) {
            return;
        }
        if (!onMainThread) {
            callback.OnFinish(bitmap);
            return;
        }
        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
            @Override
            public void run() {
                callback.OnFinish(bitmap);
            }
        }, null);
    }
}
