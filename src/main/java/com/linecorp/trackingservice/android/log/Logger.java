/*
 * Buffers error reports in a local database and uploads stored ones to a configured host and path.
 * A single static instance is created by init, which validates its arguments, opens the database,
 * starts a single-thread executor and queues an upload of whatever is already stored; any
 * exception there leaves the instance null. debug and error pass through log to enqueueLog, which
 * writes each report on the executor thread. An upload builds one JSON body from device info,
 * service identifiers and all valid entries, then deflates and posts it, and the stored entries
 * are deleted only when that path finishes without throwing. stop and start shut down and recreate
 * the executor, and logs arriving while it is stopped are dropped.
 */
package com.linecorp.trackingservice.android.log;

import android.content.Context;
import android.text.TextUtils;

import com.linecorp.trackingservice.android.TrackingServiceContext;
import com.linecorp.trackingservice.android.db.DatabaseHelper;
import com.linecorp.trackingservice.android.model.Entry;
import com.linecorp.trackingservice.android.network.TrackingServiceNetworkClient;
import com.linecorp.trackingservice.android.network.TrackingServiceNetworkRequest;
import com.linecorp.trackingservice.android.network.TrackingServiceNetworkResponse;
import com.linecorp.trackingservice.android.util.DeviceUtils;
import com.linecorp.trackingservice.android.util.Log;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ErrorReport;

public class Logger {
    private static final String tag = "TrackingService." + Logger.class.getSimpleName();

    /**
     * Read only by the constructor and passed to the database helper, so changing them later does
     * not affect an existing instance.
     */
    private static int maxLogCount = 200;
    private static int truncateCount = 20;

    /**
     * Set only by init and cleared again if construction or scheduling the first upload throws;
     * every static entry point checks it for null first.
     */
    private static Logger instance;

    private final Context context;
    private final TrackingServiceContext serviceContext;
    private final String urlHost;
    private final String urlPath;
    private final TrackingServiceNetworkClient networkClient;

    private DatabaseHelper databaseHelper;

    /**
     * Null while stopped; startExecutor and stopExecutor create and clear it, and enqueueLog reads
     * it once into a local so a concurrent stop cannot null it between the check and execute.
     */
    private ExecutorService executor;

    private Logger(final Context context, final TrackingServiceContext serviceContext, final String urlHost, final String urlPath, final TrackingServiceNetworkClient networkClient) throws IllegalArgumentException {
        this.context = context;
        this.serviceContext = serviceContext;
        this.urlHost = urlHost;
        this.urlPath = urlPath;
        this.networkClient = networkClient;

        // The database named TsLog is written by enqueued log tasks and read and emptied by the
        // upload task, both submitted to this executor.
        this.databaseHelper = new DatabaseHelper(this.context, "TsLog");
        this.databaseHelper.setMaxCount(maxLogCount);
        this.databaseHelper.setTruncateCount(truncateCount);

        startExecutor();
    }

    public static synchronized void init(final Context context, final TrackingServiceContext serviceContext, final String  urlHost, final String urlPath, final TrackingServiceNetworkClient networkClient) {
        boolean isFailed;
        // A second call returns without touching the existing instance, even if its arguments
        // differ.
        if (instance != null) {
            return;
        }
        if (context == null) {
            throw new NullPointerException("context");
        }
        if (serviceContext == null) {
            throw new NullPointerException("serviceContext");
        }
        if (TextUtils.isEmpty(urlHost)) {
            throw new IllegalArgumentException("urlHost");
        }
        if (TextUtils.isEmpty(urlPath)) {
            throw new IllegalArgumentException("urlPath");
        }
        if (networkClient == null) {
            throw new NullPointerException("networkClient");
        }
        isFailed = false;
        try {
            instance = new Logger(context, serviceContext, urlHost, urlPath, networkClient);
            // Must follow construction because it submits to the executor the constructor started;
            // if that executor could not be created, the resulting exception lands in the catch
            // below. The upload itself runs later on that thread, so its failures never reach this
            // catch.
            instance.sendStoredLogs();
        } catch (Exception e) {
            isFailed = true;
        }
        // Clearing the instance makes later log calls no-ops and lets a later init try again.
        if (isFailed) {
            instance = null;
        }
    }

    public static synchronized void start() {
        if (instance == null) {
            Log.d(tag, "logger is not initialized!");
            return;
        }

        try {
            // Has no effect if the executor already exists, so repeated start calls keep the same
            // thread.
            instance.startExecutor();
        } catch (Exception e) {
            // ignore
        }
        Log.i(tag, "logger started");
    }

    public static synchronized void stop() {
        if (instance == null) {
            Log.d(tag, "logger is not initialized!");
            return;
        }
        try {
            instance.stopExecutor();
        } catch (Exception e) {
            // ignore
        }
        Log.i(tag, "logger stopped");
    }

    /**
     * debug and error both forward unchanged to log, so a stored report does not record which one
     * was called.
     */
    public static void debug(final String errorCode, final String message, final String method) {
        log(errorCode, message, method);
    }

    public static void error(final String errorCode, final String message, final String method) {
        log(errorCode, message, method);
    }

    private static void log(final String errorCode, final String message, final String method) {
        // Reports with an empty code or message are dropped here, before reaching the executor;
        // method is not checked.
        if (TextUtils.isEmpty(errorCode)) {
            Log.d(tag, "errorCode is invalid!");
            return;
        }
        if (TextUtils.isEmpty(message)) {
            Log.d(tag, "message is invalid!");
            return;
        }
        if (instance == null) {
            Log.d(tag, "Logger is not initialized!");
            return;
        }
        instance.enqueueLog(errorCode, message, method);
    }

    private void startExecutor() {
        if (executor != null) {
            Log.d(tag, "logger is already started!");
            return;
        }
        try {
            executor = Executors.newSingleThreadExecutor();
        } catch (Exception e) {
            // ignore
        }
    }

    private void stopExecutor() {
        if (executor == null) {
            Log.i(tag, "logger is already closed");
            return;
        }
        try {
            executor.shutdownNow(); //関連タスクの終了を待たずに終了する
            // shutdownNow interrupts a running task and discards queued ones, and the
            // one-millisecond wait means a running task may still be finishing when this returns.
            executor.awaitTermination(1, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // ignore
        } finally {
            // Cleared even if shutdown throws, so a later start always builds a fresh executor
            // instead of keeping a shut-down one.
            executor = null;
        }
    }

    private void enqueueLog(final String errorCode, final String message, final String method) {
        final ExecutorService localExecutor = executor;
        if (localExecutor == null || localExecutor.isShutdown()) {
            Log.d(tag, "executor is shutdown.");
            return;
        }

        // Built on the caller's thread from the three strings; its conversion to bytes happens
        // later on the executor.
        final ErrorReport errorReport = new ErrorReport(errorCode, message, method);
        try {
        localExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Applies the max and truncate counts set in the constructor before the new
                    // row is added.
                    databaseHelper.truncate();

                    byte[] entryData = errorReport.toBytes();
                    if (entryData == null) {
                        return;
                    }
                    // Entry.create returns null for empty or oversized data, so such reports are
                    // skipped without storing anything.
                    Entry entry = Entry.create(entryData);
                    if (entry == null) {
                        return;
                    }
                    databaseHelper.insertEntry(entry);
                    Log.d(tag, "addLog : " + entry.jsonString() + " (" + databaseHelper.count() + ")");
                } catch (Exception e) {
                    // ignore
                }
            }
        });
        } catch (RejectedExecutionException e) {
            // Thrown when stop shuts the executor down after the isShutdown check above.
            Log.d(tag, "executor is shutdown.");
        }
    }

    private void sendStoredLogs() {
        // 非同期実行
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    databaseHelper.truncate();
                    List<Entry> entries = databaseHelper.getEntries();
                    if (entries == null || entries.isEmpty()) {
                        return;
                    }
                    Log.d(tag, "sendLogFromFile : count " + entries.size());

                    // deleteAllEntries runs only if sendEntries returns normally, which includes
                    // the empty-array case; a missing network or a failed post throws and keeps
                    // the entries for the next init.
                    sendEntries(entries);
                    databaseHelper.deleteAllEntries();
                } catch (Exception e) {
                    // ignore
                }
            }
        });
    }

    private void sendEntries(final List<Entry> entries) {
        final JSONArray entryArray = Entry.toJSONArray(entries);
        // Happens when every entry is dirty or invalid; the caller then deletes them all.
        if (entryArray.length() == 0) {
            return;
        }

        // Thrown rather than returned so the caller skips deleting the stored entries.
        if (!DeviceUtils.isNetworkAvailable(context)) {
            throw new RuntimeException("network is not available");
        }

        try {
            String content = buildRequestContent(entryArray);
            Log.d(tag, "send error request: "+content);
            sendRequest(content);
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException, such as sendRequest's empty-content check, is treated
            // as nothing to send, so the caller still deletes the entries.
            return;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private String buildRequestContent(final JSONArray entryArray) {
        try {
            Map<String, Object> content = new LinkedHashMap<String, Object>();
            // Device fields are copied first, so any later key with the same name overrides them;
            // timestamp is the send time, not the time each entry was stored.
            content.putAll(this.serviceContext.deviceInfo.getDeviceInfo());
            content.put("tdid", this.serviceContext.deviceId);
            content.put("tcid", this.serviceContext.clientId);
            content.put("tsid", this.serviceContext.serviceId);
            content.put("timestamp", System.currentTimeMillis());
            content.put("logs", entryArray);
            return new JSONObject(content).toString();
        } catch (Exception e) {
            throw new RuntimeException("failed to make content of event request", e);
        }
    }

    private void sendRequest(final String content) throws Exception {
        if (TextUtils.isEmpty(content)) {
            throw new IllegalArgumentException("content");
        }

        TrackingServiceNetworkRequest req = new TrackingServiceNetworkRequest(this.urlHost, this.urlPath, null, content);
        req.deflate(); // 圧縮

        TrackingServiceNetworkResponse resp = this.networkClient.post(req);
        // A null response and a non-success status both throw, which leaves the stored entries in
        // place.
        if (resp == null) {
            throw new RuntimeException("networkResponse is null.");
        }
        if (!resp.isSuccess()) {
            Log.d(tag, "sendRequest is failed : " + resp.getStatusString());
            throw new RuntimeException(resp.getStatusString());
        }
        Log.d(tag, "sendRequest is success!");
    }
}
