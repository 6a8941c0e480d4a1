/*
 * Provides a device uuid cached in a static field: get checks the cache under a lock and, on first
 * use, reads an encrypted JSON file from a fixed folder on external storage, decrypts it with
 * AES256 and pulls out the uuid string. A missing or unreadable file leaves the cache null, so
 * later calls try the file again.
 */
package com.linecorp.trackingservice.android.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A singleton manager to access uuid of a device.
 */
public class UUIDManager {
    private static final String TAG = UUIDManager.class.getName();
    /**
     * Guards the cache in get; getOrLoadUuid also synchronises on the class, so a first load holds
     * both locks in that order.
     */
    private final static Object lock = new Object();

    private static String uuid = null;


    private UUIDManager() {
    }

    /**
     * context is not used; the uuid comes only from the file.
     */
    private synchronized static String getOrLoadUuid(Context context) {
        if (uuid != null) return uuid;

        /* attempt to read uuid from environment storage
         */
        uuid = readKeychainUuid();
        Log.d(TAG, "loadFromSharedKeyChain uuid:" + uuid);
        return uuid;
    }

    public static String get(Context context) {
        String result;

        synchronized(lock) {
            if(uuid == null) result = getOrLoadUuid(context);
            else result = uuid;
        }
        return result;
    }

    /**
     * KeyChain
     */
    private static String readKeychainUuid() {
        File file = new File(getSharedDirectory(), "com.linecorp.trident.keychain");
        // No file yet means null, not an error.
        if (!file.exists()) return null;

        // Reads the whole file into memory at once; the cast to int limits this to files under 2
        // GB.
        byte[] bFile = new byte[(int) file.length()];
        RandomAccessFile rafile = null;

        try {
            rafile = new RandomAccessFile(file, "r");
            rafile.readFully(bFile);

            byte[] encByte = bFile;
            // A null result from decrypt skips the parse and falls through to the final return
            // null.
            byte[] decByte = AES256.getInstance().decrypt(encByte);
            if(decByte != null) {
                // Decodes with the platform default charset; a missing uuid key throws
                // JSONException, caught below, while a top-level value that is not an object
                // throws ClassCastException to the caller.
                return ((JSONObject) new JSONTokener(new String(decByte)).nextValue()).getString("com.linecorp.trident.uuid");
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse json data. " + e);
        } catch (IOException e) {
            Log.e(TAG, "Failed to read file. " + e);
        } finally {
            // Runs on every path, including after the early return above, so the file handle is
            // always released.
            if (rafile != null) try {
                rafile.close();
            } catch (IOException ignored) {
            }
        }

        return null;
    }


    private static String getSharedDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZW4U99SQQ3.com.linecorp.trident.shared";
    }

}
