/*
 * Produces a ringtone file on a background disk executor and reports the outcome on the main
 * thread. Types 5 and 6 copy an existing cached file into the cacheRingtone directory. Every other
 * type reads the local playlist in dir, loads a key file named by the playlist, and streams each
 * listed segment through PixelUtils.ais2 into a single output file, trying localRingtone first and
 * cacheRingtone as a fallback. Before success is reported, the listener's atSucceed runs on the
 * worker thread and can veto it, turning the result into onFailed.
 */
package com.linecorp.linemusic.android.framework.ringtone;

import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.framework.account.DeviceIdManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.CacheHelper;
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

public class RingToneDecryptor {
    public static final String TAG = "TsDecryptor";

    /**
     * atSucceed gets the finished path on the worker thread, and returning false turns the result
     * into onFailed. onSucceed and onFailed are posted to the main thread.
     */
    public interface DecryptionListener {
        @WorkerThread
        boolean atSucceed(String filePath);
        @UiThread
        void onSucceed(String filePath);
        @UiThread
        void onFailed();
    }

    public RingToneDecryptor() {
    }

    /**
     * Returns without any callback when dir or localRingtone is empty. destFile is the file name
     * used inside whichever output folder is written.
     */
    public void decrypt(final int type, final String dir, final String tsFileName, final String
            localRingtone, final String cacheRingtone, final String destFile, final
    DecryptionListener listener) {
        if(TextUtils.isEmpty(dir) || TextUtils.isEmpty(localRingtone)) {
            return;
        }

        ExecutorPool.RINGTONE_DISK.execute(new Runnable() {
            @Override
            public void run() {
                String path = null;

                // Type 6 copies dir/tsFileName, while type 5 copies the path
                // CacheHelper.getPathPurchaseCache gives for tsFileName. Both require a file name
                // and a cacheRingtone folder.
                if (type == 5 || type == 6) {
                    if (TextUtils.isEmpty(tsFileName) || TextUtils.isEmpty(cacheRingtone)) {
                        notifyFailed(listener);
                        return;
                    }

                    String sourcePath = dir + File.separator + tsFileName;

                    if (type == 5) {
                        sourcePath = CacheHelper.getPathPurchaseCache(tsFileName);
                    }

                    String filePath = cacheRingtone + File.separator + destFile;
                    long cacheSize = StoreUtils.copyTo(sourcePath, filePath);

                    // A returned size of zero or less counts as a failed copy.
                    if (cacheSize > 0) {
                        path = filePath;
                    } else {
                        notifyFailed(listener);
                        return;
                    }

                } else {
                    String playlistPath = dir + File.separator + Constants
                            .M3U8_LOCAL_FILE;
                    M3u8 m3u8 = readM3u8(playlistPath);

                    if (m3u8 == null) {
                        notifyFailed(listener);
                        JavaUtils.log(TAG, "m3u8 == null.");
                        return;
                    }

                    // The key file's name comes from the playlist's idUri and is resolved inside
                    // dir.
                    String keyPath = dir + File.separator + m3u8.idUri;
                    byte[] byteKey = readKey(keyPath);

                    if (byteKey == null || byteKey.length <= 0) {
                        notifyFailed(listener);
                        JavaUtils.log(TAG, "byteKey == null.");
                        return;
                    }

                    // If writing into localRingtone yields no path, the same segments are written
                    // again into cacheRingtone.
                    path = decryptTsFiles(dir, localRingtone, destFile, m3u8,
                            byteKey);

                    if(TextUtils.isEmpty(path)) {
                        path = decryptTsFiles(dir, cacheRingtone, destFile, m3u8,
                                byteKey);
                    }
                }

                // With a null listener the work still runs and the file is still written, but
                // nothing is reported.
                if(listener != null) {
                    if(TextUtils.isEmpty(path)) {
                        notifyFailed(listener);
                    } else {
                        if(listener.atSucceed(path)) {
                            notifySucceed(listener, path);
                        } else {
                            notifyFailed(listener);
                        }
                    }

                }
            }
        });
    }

    /**
     * A null listener is ignored; otherwise onFailed is posted through MainThreadExecutor so it
     * runs on the main thread.
     */
    private void notifyFailed(final DecryptionListener listener) {
        if(listener == null) {
            return;
        }

        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
            @Override
            public void run() {
                listener.onFailed();
            }
        }, null);
    }

    private void notifySucceed(final DecryptionListener listener, final String path) {
        if(listener == null) {
            return;
        }

        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
            @Override
            public void run() {
                listener.onSucceed(path);
            }
        }, null);
    }

    /**
     * Returns null unless all arguments are present, the playlist lists at least one segment, and
     * its id yields an IV. Segments are appended in playlist order into outputFolder/outputFile,
     * and a segment whose input cannot be opened is skipped while the rest are still joined.
     */
    private String decryptTsFiles(String folderPath, String outputFolder, String outputFile,
            M3u8 m3u8, byte[] key) {
        if(TextUtils.isEmpty(folderPath) || TextUtils.isEmpty(outputFolder) || TextUtils.isEmpty
                (outputFile) || m3u8 == null || key == null) {
            return null;
        }

        List<String> tsList = m3u8.tsList;

        if (tsList == null || tsList.isEmpty()) {
            return null;
        }

        byte[] iv = hexToBytes16(m3u8.id);

        if(iv == null) {
            return null;
        }

        String m4aFile = outputFolder + File.separator + outputFile;
        File file = new File(m4aFile);

        DataOutputStream dos = null;
        dos = StoreUtils.outputStream(file);

        for (String tsFile : tsList) {
            DataInputStream input = null;
            InputStream inputStream = null;

            try {
                input = StoreUtils.inputStream(new File(folderPath + File.separator + tsFile));

                if(input == null) {
                    continue;
                }

                inputStream = PixelUtils.ais2(
                        key,
                        iv,
                        input
                );
                StoreUtils.copyThrows(inputStream, dos);
            } catch (Exception e) {
                StoreUtils.close(dos);
                file.delete();

                JavaUtils.log(TAG, "saveConcatTsFileWithDecryption error : " + e);
                return null;
            } finally {
                // The per-segment streams are closed on every pass, while the shared output stays
                // open until the loop ends.
                StoreUtils.close(input);
                StoreUtils.close(inputStream);
            }
         }

        StoreUtils.close(dos);
        return m4aFile;
    }

    /**
     * Returns null on a read or parse error, or when the playlist has no id or no segments, so
     * callers can rely on both being present.
     */
    private M3u8 readM3u8(String playlistPath) {
        if (TextUtils.isEmpty(playlistPath)) {
            return null;
        }

        File playlistFile = new File(playlistPath);
        FileInputStream inputFileStream = null;
        M3u8 m3u8 = null;

        try {
            inputFileStream = new FileInputStream(playlistFile);
            m3u8 = M3u8Convertor.convertOnly(inputFileStream);
        } catch (Exception e) {
            JavaUtils.log(TAG, "convertM3u8 error : " + e);
        } finally {
            StoreUtils.close(inputFileStream);
        }

        if (m3u8 == null || TextUtils.isEmpty(m3u8.id) || m3u8.tsList == null
                || m3u8.tsList.isEmpty()) {
            return null;
        }

        return m3u8;
    }


    /**
     * Wraps the key file with PixelUtils.ais, passing the device id, the UserManager line id and
     * the music id joined as one string, plus the music id. Returns null if the file cannot be
     * opened or wrapped.
     */
    private InputStream openKeyStream(File idFile, String musicId) {
        String deviceId = DeviceIdManager.getInstance().getDeviceId();
        String lineId = UserManager.getInstance().getLineId();

        InputStream inputStream = null;

        try {
            FileInputStream intputStream = new FileInputStream(idFile);
            inputStream = PixelUtils.ais(
                    deviceId + lineId + musicId, musicId, intputStream
            );
        } catch (Exception e) {
            JavaUtils.log(TAG, "loadId error : " + e);
        }

        return inputStream;
    }

    /**
     * The music id comes from the key path via CacheHelper.getMusicId. The full content of the
     * wrapped stream becomes the key, and null is returned if the stream fails or the copy reports
     * false.
     */
    private byte[] readKey(String keyPath) {
        if (TextUtils.isEmpty(keyPath)) {
            return null;
        }

        File idFile = new File(keyPath);
        String musicId = CacheHelper.getMusicId(keyPath);
        InputStream is = openKeyStream(idFile, musicId);

        if (is == null) {
            return null;
        }

        ByteArrayOutputStream baos = null;
        byte[] byteKey = null;

        try {
            baos = new ByteArrayOutputStream();

            if (StoreUtils.copy(is, baos)) {
                byteKey = baos.toByteArray();
            }
        } catch (Exception e) {
            JavaUtils.log(TAG, "getKey error : " + e);
        } finally {
            StoreUtils.close(is);
            StoreUtils.close(baos);
        }

        return byteKey;
    }

    /**
     * Returns null for an empty string; an optional "0x" prefix in either case is dropped before
     * parsing.
     */
    private byte[] hexToBytes16(String iv) {
        if (TextUtils.isEmpty(iv)) {
            return null;
        }

        // remove "0x"
        String hex = iv;
        String lowerIV = iv.toLowerCase(Locale.getDefault());
        String prefix = "0x";

        if (lowerIV.startsWith(prefix)) {
            hex = hex.substring(prefix.length());
        }

        // toByteArray gives the shortest two's-complement form, so leading zero bytes are dropped,
        // and a value whose top bit is set gains an extra leading zero byte.
        byte[] bytesIv = new BigInteger(hex, 16) .toByteArray();

        int length = 16;
        byte[] iv16 = new byte[length];
        // For "0x0a0b" the parse gives two bytes, offset is 0, and they land at indices 14 and 15
        // with zeros before them. Sixteen bytes starting at 0x80 or above come back as 17, and
        // offset 1 skips the sign byte. Longer input keeps only its last 16 bytes.
        int offset = bytesIv.length > length ? bytesIv.length - length : 0;

        System.arraycopy(bytesIv, offset, iv16, iv16.length - bytesIv.length + offset,
                bytesIv.length - offset);

        return iv16;
    }
}
