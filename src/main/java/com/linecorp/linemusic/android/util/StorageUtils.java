/*
 * Tracks whether external storage is mounted readable and writable, picks cache and files
 * directories on external or internal storage, and measures free and used space. The mount flags
 * are computed once when the class loads and again on each StorageMountReceiver broadcast, which
 * also notifies listeners. The other methods read these cached flags instead of asking Environment
 * each time. The directory getters fall back to building the standard path under the storage root,
 * creating it when the Context returns null.
 */
package com.linecorp.linemusic.android.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.io.DataProvider;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

public class StorageUtils {

    public static final String TAG = "StorageUtils";

    private static volatile ConcurrentLinkedQueue<OnStorageMountListener> mountListeners
            = new ConcurrentLinkedQueue<>();

    /**
     * Cached results of the last updateMountState call; both flags are true only when the state
     * was MEDIA_MOUNTED.
     */
    private static boolean externalReadable;
    private static boolean externalWritable;

    static {
        // Sets the flags before any getter can run. The listener queue is declared above this
        // block, so it already exists when updateMountState iterates over it.
        updateMountState();
    }

    public interface OnStorageMountListener {
        void onChangeExternal(boolean mounted);
    }

    public static void addOnChangeListener(OnStorageMountListener listener) {
        if (listener != null) {
            mountListeners.remove(listener);
            mountListeners.add(listener);
        }
    }

    public static void removeOnChangeListener(OnStorageMountListener listener) {
        if (listener != null) {
            mountListeners.remove(listener);
        }
    }

    public static class StorageMountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateMountState();
        }
    }

    private static void updateMountState() {
        String state = Environment.getExternalStorageState();

        // MEDIA_MOUNTED makes storage readable and writable, MEDIA_MOUNTED_READ_ONLY makes it
        // readable only, and any other state makes it neither.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            externalWritable = true;
            externalReadable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
           externalReadable = true;
            externalWritable = false;
        } else {
            externalWritable = false;
            externalReadable = false;
        }

        // Listeners get true only for a writable mount, so a read-only mount is reported as
        // unmounted. Every call notifies them, even when the state did not change.
        for (OnStorageMountListener l : mountListeners) {
            l.onChangeExternal(externalReadable && externalWritable);
        }
    }

    public static boolean isExternalStorageValid() {
        boolean valid = externalReadable && externalWritable;

        if (!valid) {
            // Logs only when storage is not valid.
            JavaUtils.print(TAG, "isExternalStorageValid {0}", valid);
        }

        return valid;
    }

    @SuppressLint("NewApi")
    public static double getExternalStorageSize() {

        if (!isExternalStorageValid()) {
            return 0;
        }

        StatFs statFs = null;
        try {
            String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
            statFs = new StatFs(dir);
        } catch (Exception e) {
            JavaUtils.eat(e);
        }

        if (statFs == null) {
            return 0;
        }

        // The long getters avoid int overflow: for example, 3,000,000 free blocks of 4096 bytes is
        // 12,288,000,000 bytes, beyond int range. On older versions, or if the long getters throw,
        // the int getters are multiplied as a double, which also avoids overflow.
        if (AppUtils.isJellyBeanMR2OrHigher()) {
            try {
                return (statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong());
            } catch (Throwable t) {
                JavaUtils.eat(t);
                return (double) statFs.getAvailableBlocks() * statFs.getBlockSize();
            }
        }

        return (double) statFs.getAvailableBlocks() * statFs.getBlockSize();
    }

    public static double getUserCacheSize() {
        if (!isExternalStorageValid()) {
            return 0;
        }

        // Measures the path that DataProvider.getExternalFilesDir returns, but only while external
        // storage is valid.
        String directory = DataProvider.getExternalFilesDir();
        return getUsedStorageSize(directory);
    }

    /**
     * Walks the whole tree with file I/O, so it belongs off the main thread. Returns 0 for a null,
     * empty or nonexistent path.
     */
    @WorkerThread
    public static double getUsedStorageSize(String path) {
        if (path == null || TextUtils.isEmpty(path)) {
            return 0;
        }

        File file = new File(path);
        if (!file.exists()) {
            return 0;
        }

        return getDirectorySize(file);
    }
    

    /**
     * Adds file lengths recursively. A plain file passed in gives 0, and a directory whose
     * listFiles returns null adds nothing.
     */
    private static long getDirectorySize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }

        long size = 0;
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null) {
                return size;
            }
            for (File file : files) {
                if (file == null) {
                    continue;
                }
                if (file.isDirectory()) {
                    size += getDirectorySize(file);
                } else {
                    size += file.length();
                }
            }
        }

        return size;
    }

    public static File getAvailableCacheDir() {
        // Picks external storage only when the cached flags say it is writable, and internal
        // storage otherwise.
        return externalReadable && externalWritable ? getExternalCacheDir() : getInternalCacheDir();
    }


    @SuppressLint("NewApi")
    public static File getExternalCacheDir() {
        Context context = MusicApplication.getContext();
        File cacheDir = null;

        try {
            cacheDir = context.getExternalCacheDir();
        } catch (Exception e) {
            JavaUtils.eat(e);
        }

        // The fallback path is <external root>/Android/data/<package>/cache. It is created if
        // missing, and the File is returned whether or not mkdirs succeeded.
        if (cacheDir == null) {

            String cacheDirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator
                    + "Android"
                    + File.separator
                    + "data"
                    + File.separator
                    + context.getPackageName()
                    + File.separator
                    + "cache";

            cacheDir = new File(cacheDirPath);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        }

        return cacheDir;

    }

    public static File getExternalFilesDir() {
        Context context = MusicApplication.getContext();
        File dataDir = null;

        try {
            dataDir = context.getExternalFilesDir(null);
        } catch (Exception e) {
            JavaUtils.eat(e);
        }

        // The same fallback as getExternalCacheDir, but ending in "files".
        if (dataDir == null) {
            String dataPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator
                    + "Android"
                    + File.separator
                    + "data"
                    + File.separator
                    + context.getPackageName()
                    + File.separator
                    + "files";

            dataDir = new File(dataPath);
            if (!dataDir.exists()) {
                dataDir.mkdirs();
            }
        }

        return dataDir;


    }

    public static File getInternalCacheDir() {
        Context context = MusicApplication.getContext();
        File cacheDir = context.getCacheDir();
        // Falls back to getInternalRootDir plus "cache", which is /data/data/<package>/cache.
        if (cacheDir == null) {

            String cacheDirPath = getInternalRootDir() + "cache";

            cacheDir = new File(cacheDirPath);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        }
        return cacheDir;
    }

    public static File getInternalFilesDir() {
        Context context = MusicApplication.getContext();
        File filesDir = context.getFilesDir();
        if (filesDir == null) {

            String filesDirPath = getInternalRootDir() + "files";

            filesDir = new File(filesDirPath);
            if (!filesDir.exists()) {
                filesDir.mkdirs();
            }
        }
        return filesDir;
    }

    public static String getInternalRootDir() {
        // The trailing separator lets callers append a directory name directly, as
        // getInternalCacheDir and getInternalFilesDir do.
        String rootDir = File.separator +
                "data" +
                File.separator +
                "data" +
                File.separator +
                MusicApplication.getContext().getPackageName() +
                File.separator;
        return rootDir;
    }

}
