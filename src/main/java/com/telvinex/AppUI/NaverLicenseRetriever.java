/*
 * Fetches a key's bytes on its own thread and exposes the outcome through a status code that
 * callers poll. run moves status to busy, obtains the bytes through GetHTTPData and ends at
 * success or failure depending on whether bytes came back. GetHTTPData prefers the listener set
 * through the static setter, which all instances share, and otherwise performs a plain HTTP or
 * HTTPS GET. GetKey hands out the bytes only once status is success.
 */
package com.telvinex.AppUI;

import android.util.Log;

import com.nhn.android.naverplayer.GetKeyExtListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class NaverLicenseRetriever extends Thread {
    private static final long CLOSED = 0;
    private static final long INIT = 1;
    private static final long SUCCESS = 2;
    private static final long FAILED = 3;
    private static final long BUSY = 4;

    /**
     * Starts at INIT, so a poll made before the thread runs sees neither success nor failure.
     */
    private long status = INIT;
    byte[] keydata = null;
    String keyurl = "";

    public NaverLicenseRetriever(String url) {
        keyurl = url;
    }

    /**
     * Static, so one listener serves every retriever whose run reaches GetHTTPData after it is
     * set.
     */
    public static void setGetKeyExtListener(GetKeyExtListener listener) {
        mGetKeyExtListener = listener;
    }

    @Override
    public void run() {
        status = BUSY;
        keydata = GetHTTPData(keyurl);
        // Only null counts as failure: an empty array is success, and this overrides any status
        // set inside GetHttpDataInternal.
        if (keydata == null) {
            status = FAILED;
        } else {
            status = SUCCESS;
        }
    }

    public long GetStatus() {
        return status;
    }

    public byte[] GetKey() {
        if (status != SUCCESS) {
            return null;
        } else {
            return keydata;
        }
    }

    public void Stop() {
    }

    private byte[] GetHTTPData(String url) {
        // A listener replaces the built-in fetch entirely, and its return value, null included,
        // decides the outcome.
        if(mGetKeyExtListener != null) {
            return mGetKeyExtListener.getKeyString(url);
        } else {
            return GetHttpDataInternal(url);
        }
    }

    private byte[] GetHttpDataInternal(String url) {
        byte[] out_buf = null;
        HttpURLConnection urlConnection = null;
        Log.d("NaverLicenseRetriever", "GetHttpDataInternal()");

        URL urlObj;

        try {
            urlObj = new URL(url);

            try {

                // Both branches store the connection as an HttpURLConnection, so the code below
                // treats HTTP and HTTPS alike.
                if (urlObj.getProtocol().toLowerCase().equals("https")) {
                    HttpsURLConnection https = (HttpsURLConnection) urlObj
                            .openConnection();
                    urlConnection = https;
                } else {
                    urlConnection = (HttpURLConnection) urlObj.openConnection();
                }

                urlConnection.setRequestMethod("GET");
                urlConnection.connect();

                // For error responses getInputStream throws IOException, which the outer catch
                // turns into a null result.
                InputStream inStream = urlConnection.getInputStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] data = new byte[1024];
                int count = -1;

                try{
                    // Copies the body in chunks of at most 1024 bytes until read returns -1; a
                    // 2500-byte body takes at least three reads, such as 1024, 1024 and 452.
                    while((count = inStream.read(data, 0, 1024)) != -1)
                        buffer.write(data, 0, count);

                    status = SUCCESS;
                    out_buf = buffer.toByteArray();
                } catch(IOException e) {
                    status = FAILED;
                }finally{
                    inStream.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
                status = FAILED;
                out_buf = null;
            } finally {
                if (urlConnection != null) {
                    try {
                        // A response code of 400 or more marks failure, though run afterwards sets
                        // status again from whether out_buf is null.
                        int response = urlConnection.getResponseCode();
                        if(response >= 400)
                            status = FAILED;

                        if(response >= 500)
                            status = FAILED;
                    } catch(IOException e) {

                    }

                    // Sits in the finally block, so the connection is released whether reading
                    // succeeded or threw.
                    urlConnection.disconnect();
                }
            }
        } catch (MalformedURLException e) {
            // A malformed URL yields null without opening any connection.
            e.printStackTrace();
            status = FAILED;
        }

        return out_buf;
    }

    private static GetKeyExtListener mGetKeyExtListener;
}
