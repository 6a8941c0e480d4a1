/*
 * Builds one combined file from the segments of a locally stored M3u8 playlist, on the DISK
 * executor. It loads the playlist from dir, reads a key file named by the playlist's idUri through
 * a stream keyed on device id, LINE id and music id, then passes every listed segment through a
 * stream built from that key and 16 bytes derived from the playlist id, appending the output into
 * one file. The target is tried in dir1 first, then dir2. The listener's atSucceed runs on the
 * worker thread and decides whether onSucceed or onFailed is then posted to the main thread.
 */
package com.linecorp.linemusic.android.framework.ringtone;

import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.io.http.hls.M3u8Convertor;
import com.linecorp.linemusic.android.model.M3u8;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.PixelUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.List;
import java.util.Locale;

public class TsDecryptor {
    public static final String TAG = "TsDecryptor";

    /**
     * atSucceed is called on the disk thread before any main-thread callback; returning false
     * turns a written file into a failure.
     */
    public interface DecryptionListener {

        @UiThread
        void onSucceed(String filepath);

        @UiThread
        void onFailed();

        @WorkerThread
        boolean atSucceed(String filepath);

    }

    /**
     * Returns at once, without any callback, when dir or dir1 is empty; all other work and every
     * callback happen asynchronously.
     */
    public void decrypt(final String dir, final String dir1, final String dir2,
                        final String filename, final DecryptionListener listener) {

        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(dir1))
            return;
        ExecutorPool.DISK.execute(new Runnable() {
            @Override
            public void run() {
                M3u8 m3u8 = loadM3u8(dir + File.separator + Constants.M3U8_LOCAL_FILE);
                if (m3u8 == null) {
                    notifyFailed(listener);
                    JavaUtils.log(TAG, "m3u8 == null.");
                    return;
                }
                byte[] byteKey = readKey(dir + File.separator + m3u8.idUri);

                // An empty key counts as a failure, the same as a key that could not be read.
                if (byteKey == null || byteKey.length <= 0) {
                    notifyFailed(listener);
                    JavaUtils.log(TAG, "byteKey == null.");
                    return;
                }

                String saveToPath;
                // dir2 is tried only when writing into dir1 yields no path; if dir2 is empty too,
                // decryptAndConcat returns null and the result is a failure.
                saveToPath = decryptAndConcat(dir, dir1, filename, m3u8, byteKey);
                if (TextUtils.isEmpty(saveToPath)) {
                    saveToPath = decryptAndConcat(dir, dir2, filename, m3u8, byteKey);
                }

                // With a null listener the file is still written, but no one is told.
                if (listener != null) {
                    if (TextUtils.isEmpty(saveToPath)) {
                        notifyFailed(listener);
                    } else if (listener.atSucceed(saveToPath)) {
                        notifySucceed(listener, saveToPath);
                    } else {
                        notifyFailed(listener);
                    }
                }
            }
        });
    }

    private void notifyFailed(final DecryptionListener listener) {
        if (listener != null) {
            MainThreadExecutor.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailed();
                }
            });
        }
    }

    private void notifySucceed(final DecryptionListener listener, final String filename) {
        if (listener != null) {
            MainThreadExecutor.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onSucceed(filename);
                }
            });
        }
    }

    /**
     * Returns the path of the combined file, or null on bad arguments, an empty segment list, or
     * any exception during copying.
     */
    private String decryptAndConcat(String fromDir, String toDir, String concatFilename, M3u8 m3u8, byte[] byteKey) {
        if (TextUtils.isEmpty(fromDir) || TextUtils.isEmpty(toDir)
                || TextUtils.isEmpty(concatFilename)
                || m3u8 == null || byteKey == null) {
            return null;
        }

        List<String> tsFileNames = m3u8.tsList;
        if (tsFileNames == null || tsFileNames.isEmpty()) {
            return null;
        }

        byte[] ivBytes = toKeyBytes(m3u8.id);
        if (ivBytes == null) {
            return null;
        }

        String saveToPath = toDir + File.separator + concatFilename;
        File saveToFile = new File(saveToPath);
        // Segments are appended in playlist order to this single output stream, so tsList order
        // decides the byte order of the result.
        DataOutputStream dos = StoreUtils.outputStream(saveToFile);

        for (String fileName : tsFileNames) {
            InputStream ais = null;
            DataInputStream dais = null;
            try {
                dais = StoreUtils.inputStream(new File(fromDir + File.separator + fileName));
                // A segment whose input stream cannot be opened is skipped silently, so the result
                // may lack it.
                if (dais != null) {
                    ais = PixelUtils.ais2(byteKey, ivBytes, dais);
                    StoreUtils.copyThrows(ais, dos);
                }
            } catch (Exception e) {
                // On error the partial output is closed and deleted, so a null return never leaves
                // a truncated file behind.
                StoreUtils.close(dos);
                saveToFile.delete();
                JavaUtils.log(TAG, "saveConcatTsFileWithDecryption error : " + e);
                return null;
            } finally {
                StoreUtils.close(dais);
                StoreUtils.close(ais);
            }
        }

        StoreUtils.close(dos);
        return saveToPath;
    }

    /**
     * Returns null if the path is empty, the file cannot be parsed, or the parsed playlist lacks
     * an id or segments.
     */
    private M3u8 loadM3u8(String path) {
        M3u8 m3u8 = null;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                m3u8 = M3u8Convertor.convertOnly(fis);
            } catch (Exception e) {
                JavaUtils.log(TAG, "convertM3u8 error : " + e);
            } finally {
                StoreUtils.close(fis);
            }
            // Both id and tsList are needed later, by toKeyBytes and decryptAndConcat, so a
            // playlist missing either is discarded here.
            if (m3u8 != null &&
                    (TextUtils.isEmpty(m3u8.id) || m3u8.tsList == null || m3u8.tsList.isEmpty())) {
                m3u8 = null;
            }
        }
        return m3u8;
    }

    /**
     * Returns null if the file cannot be opened or the stream cannot be built; the first argument
     * to PixelUtils.ais joins device id, LINE id and music id.
     */
    private InputStream openDecryptStream(File file, String musicId) {

        InputStream ais = null;

        UserManager userManager = UserManager.getInstance();
        final String deviceId = userManager.getDeviceId();
        final String mid = userManager.getLineId();

        try {
            FileInputStream fis = new FileInputStream(file);
            ais = PixelUtils.ais(deviceId + mid + musicId, musicId, fis);
        } catch (Exception e) {
            JavaUtils.log(TAG, "loadId error : " + e);
        }

        return ais;
    }

    private byte[] readKey(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);
        // The music id passed on to openDecryptStream is taken from the key file's path.
        String musicId = CacheHelper.getMusicId(path);
        InputStream inputStream = openDecryptStream(file, musicId);
        if (inputStream == null) {
            return null;
        }

        ByteArrayOutputStream bao = null;
        byte[] key = null;
        try {
            bao = new ByteArrayOutputStream();
            // The key stays null when StoreUtils.copy reports false, which the caller treats as
            // failure.
            if (StoreUtils.copy(inputStream, bao)) {
                key = bao.toByteArray();
            }
        } catch (Exception e) {
            JavaUtils.log(TAG, "getKey error : " + e);
        } finally {
            StoreUtils.close(inputStream);
            StoreUtils.close(bao);
        }

        return key;
    }

    /**
     * Parses a hex string, with an optional 0x prefix in any case, into exactly 16 bytes,
     * left-padded with zeros or trimmed to the last 16.
     */
    private byte[] toKeyBytes(String keyHexStr) {
        if (TextUtils.isEmpty(keyHexStr)) {
            return null;
        }
        keyHexStr = keyHexStr.toLowerCase(Locale.getDefault()).startsWith("0x")
                ? keyHexStr.substring(2) : keyHexStr;
        // BigInteger.toByteArray may add a leading zero sign byte or return fewer than 16 bytes;
        // the copy below handles both.
        byte[] ivBytes = new BigInteger(keyHexStr, 16).toByteArray();
        final int len = 16;
        byte[] keyByteArray = new byte[len];
        // Example: "0x0102" gives [01,02], s=0, copied to offset 14, giving 14 zeros then 01 02. A
        // 32-digit value with its top bit set gives 17 bytes, s=1, and the last 16 bytes are
        // copied to offset 0.
        final int s = ivBytes.length > len ? (ivBytes.length - len) : 0;
        System.arraycopy(ivBytes, s, keyByteArray, len - ivBytes.length + s, ivBytes.length - s);
        return keyByteArray;
    }

}
