/*
 * Static entry point of the notice library. init must run first: it keeps the context used to open
 * the board screen and reads the server address from the manifest. Each fetch runs a
 * NoticeAsyncTask. getApiResult builds the URL and a JSON parser, and postExecute updates the
 * shared preferences under "new_document_count_<category>" and "notification_last_id".
 * Notification fetches also pass banners to the static listener before the caller's callback.
 */
package jp.quatenex.common.android.notice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import jp.quatenex.common.android.notice.api.ApiHelper;
import jp.quatenex.common.android.notice.api.LineNoticeGetter;
import jp.quatenex.common.android.notice.appinfo.dto.AppInfoData;
import jp.quatenex.common.android.notice.board.NoticeBoardActivity;
import jp.quatenex.common.android.notice.board.model.BoardNewCount;
import jp.quatenex.common.android.notice.bo.NoticeAsyncTask;
import jp.quatenex.common.android.notice.handler.NoticeJsonHandler;
import jp.quatenex.common.android.notice.handler.NoticeJsonParser;
import jp.quatenex.common.android.notice.model.NoticeApiResultPack;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.model.NoticeOption;
import jp.quatenex.common.android.notice.notification.model.NotificationData;
import jp.quatenex.common.android.notice.notification.model.NotificationType;
import jp.quatenex.common.android.notice.util.NoticePreference;

/**
 * Entry point of the notice library: boards (notice, help, terms), the board's unread count, the
 * app's release info and the server's notifications.
 */
public final class LineNotice {
    /** Application meta-data naming the notice server's base address. */
    public static final String META_DATA_HOST = "jp.quatenex.common.android.notice.HOST";

    /**
     * Formatted with the app id, then the category. App "abc" with category "notice" gives
     * "/v1/abc/android/notice/newcount".
     */
    public static final String BOARD_NEW_COUNT_URL = "/v1/%s/android/%s/newcount";
    public static final String APP_INFO_URL = "/v1/%s/android/appinfo";
    public static final String NOTIFICATION_URL = "/v1/%s/android/notification";

    /**
     * These three fields are shared static state. The context and host stay null until init runs.
     */
    private static Context context;
    private static String host;
    private static LineNoticeListener noticeListener;

    private LineNotice() {
    }

    /**
     * Keeps the application context and reads the server address from the manifest.
     */
    public static void init(Context context) {
        // Prefers the application context, so no activity is held after it ends. It falls back to
        // the given context when the application context is null.
        LineNotice.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            // GET_META_DATA is needed for info.metaData to be filled. Without it the host would
            // always read as null.
            ApplicationInfo info = LineNotice.context.getPackageManager()
                    .getApplicationInfo(LineNotice.context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A manifest with no meta-data, or without this key, leaves host null.
            host = metaData != null ? metaData.getString(META_DATA_HOST) : null;
        } catch (PackageManager.NameNotFoundException e) {
            // Thrown only if the app's own package name cannot be found; host is then null.
            host = null;
        }
    }

    public static Context getContext() {
        return context;
    }

    public static String getHost() {
        return host;
    }

    /**
     * Only one listener is kept, so a later call replaces the earlier one. Passing null turns off
     * banner forwarding.
     */
    public static void setNoticeListener(LineNoticeListener listener) {
        noticeListener = listener;
    }

    public static LineNoticeListener getNoticeListener() {
        return noticeListener;
    }

    public static void showBoard(String category) {
        startBoard(category, null);
    }

    public static void showBoardContent(String category, String documentId) {
        startBoard(category, documentId);
    }

    /**
     * Uses the context kept by init, so init has to run before any board is shown.
     */
    private static void startBoard(String category, String documentId) {
        Intent intent = new Intent(context, LineNoticeConfig.getBoardActivity());
        intent.putExtra(NoticeBoardActivity.EXTRA_CATEGORY, category);
        if (documentId != null) {
            intent.putExtra(NoticeBoardActivity.EXTRA_DOCUMENT_ID, documentId);
        }
        // Required because the kept context is usually the application context, not an activity.
        // Android refuses to start an activity from such a context without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Asks how many documents of the board came since it was last read; the count is also kept
     * as the board's "new_document_count_" preference.
     */
    public static void getBoardNewCount(final String category, LineNoticeCallback<BoardNewCount> callback) {
        // The callback goes to the task. getApiResult does the request, and postExecute sees the
        // parsed result.
        new NoticeAsyncTask<BoardNewCount>(callback) {
            @Override
            public NoticeApiResultPack<BoardNewCount> getApiResult() {
                LineNoticeGetter<BoardNewCount> getter = new LineNoticeGetter<BoardNewCount>();
                getter.setJsonHandler(new NoticeJsonHandler<BoardNewCount>(new ObjectParser<BoardNewCount>() {
                    @Override
                    BoardNewCount toModel(JSONObject json) throws JSONException {
                        // getInt throws when "newCount" is missing, so the request fails instead
                        // of reporting zero.
                        return new BoardNewCount(json.getInt("newCount"));
                    }
                }));
                // This class reads the per-category timestamp but never writes it. It is 0 until
                // something stores one.
                long since = NoticePreference.getLong("board_request_timestamp_" + category, 0L);
                // For host H, app "abc", category "notice" and no stored timestamp, the request
                // goes to H + "/v1/abc/android/notice/newcount?since=0".
                return getter.getData(ApiHelper.getHost() + String.format(BOARD_NEW_COUNT_URL, LineNoticeConfig.getAppId(), category) + "?since=" + since);
            }

            @Override
            public void postExecute(NoticeCallbackResult<BoardNewCount> data) {
                if (data.isSuccess()) {
                    // The count is stored per category and only on success, so a failed request
                    // keeps the last saved count.
                    NoticePreference.saveInt("new_document_count_" + category, data.getData().getNewCount());
                }
            }
        }.execute();
    }

    public static void getAppInfo(LineNoticeCallback<AppInfoData> callback) {
        new NoticeAsyncTask<AppInfoData>(callback) {
            @Override
            public NoticeApiResultPack<AppInfoData> getApiResult() {
                LineNoticeGetter<AppInfoData> getter = new LineNoticeGetter<AppInfoData>();
                getter.setJsonHandler(new NoticeJsonHandler<AppInfoData>(new ObjectParser<AppInfoData>() {
                    @Override
                    AppInfoData toModel(JSONObject json) throws JSONException {
                        AppInfoData data = new AppInfoData();
                        // The null fallback makes a missing key give null rather than the empty
                        // string optString returns by default.
                        data.version = json.optString("version", null);
                        data.versionCode = json.optString("versionCode", null);
                        data.marketAppLink = json.optString("marketAppLink", null);
                        return data;
                    }
                }));
                // The market parameter is added only when a market code is configured. Otherwise
                // the URL has no query.
                String market = LineNoticeConfig.getMarketCode() != null ? "?market=" + LineNoticeConfig.getMarketCode() : "";
                return getter.getData(ApiHelper.getHost() + String.format(APP_INFO_URL, LineNoticeConfig.getAppId()) + market);
            }
        }.execute();
    }

    public static void showNotices(boolean onlyNew, LineNoticeCallback<List<NotificationData>> callback) {
        // A null option lets every notification kind through.
        showNotices(onlyNew, null, callback);
    }

    /**
     * Fetches the server's notifications of the kinds the option allows (all when it is null),
     * leaving out, when onlyNew, those already delivered. Banners go to the listener's
     * onShowBanner; the callback gets the whole list.
     */
    public static void showNotices(final boolean onlyNew, final NoticeOption option, final LineNoticeCallback<List<NotificationData>> callback) {
        // Wraps the caller's callback so banners reach the listener first. A null caller callback
        // is allowed.
        new NoticeAsyncTask<List<NotificationData>>(new LineNoticeCallback<List<NotificationData>>() {
            @Override
            public void onResult(boolean isSuccess, NoticeCallbackResult<List<NotificationData>> result) {
                // The listener is read when the result arrives, so one set after the call started
                // is still used.
                if (isSuccess && noticeListener != null) {
                    // The list is already filtered by type, id and option, so only banners that
                    // passed those checks are forwarded.
                    for (NotificationData data : result.getData()) {
                        if (data.type == NotificationType.banner) {
                            noticeListener.onShowBanner(data);
                        }
                    }
                }
                if (callback != null) {
                    callback.onResult(isSuccess, result);
                }
            }
        }) {
            @Override
            public NoticeApiResultPack<List<NotificationData>> getApiResult() {
                LineNoticeGetter<List<NotificationData>> getter = new LineNoticeGetter<List<NotificationData>>();
                getter.setJsonHandler(new NoticeJsonHandler<List<NotificationData>>(new ObjectParser<List<NotificationData>>() {
                    @Override
                    List<NotificationData> toModel(JSONObject json) throws JSONException {
                        // Without onlyNew the mark is 0, so every positive id passes. With a
                        // stored mark of 42, ids 40 and 43 reduce to just 43.
                        long lastId = onlyNew ? NoticePreference.getLong("notification_last_id", 0L) : 0L;
                        List<NotificationData> list = new ArrayList<NotificationData>();
                        JSONArray array = json.getJSONArray("notifications");
                        for (int i = 0; i < array.length(); i++) {
                            NotificationData data = NotificationData.fromJson(array.getJSONObject(i));
                            // Entries without a type are dropped, as are kinds the option does not
                            // show.
                            if (data.type != null && data.id > lastId && (option == null || option.isShowing(data.type))) {
                                list.add(data);
                            }
                        }
                        return list;
                    }
                }));
                return getter.getData(ApiHelper.getHost() + String.format(NOTIFICATION_URL, LineNoticeConfig.getAppId()));
            }

            @Override
            public void postExecute(NoticeCallbackResult<List<NotificationData>> data) {
                if (data.isSuccess()) {
                    // The mark only grows, since it is raised to the largest kept id. With 42
                    // stored and ids 10 and 43 kept, 43 is saved; an empty list leaves 42. Ids
                    // filtered out by the option never move the mark.
                    long lastId = NoticePreference.getLong("notification_last_id", 0L);
                    for (NotificationData notification : data.getData()) {
                        lastId = Math.max(lastId, notification.id);
                    }
                    NoticePreference.saveLong("notification_last_id", lastId);
                }
            }
        }.execute();
    }

    /**
     * Shared parser of the three requests. Both methods read the body as a JSON object, so a
     * top-level array throws JSONException. parseToModel hands the object to the request's own
     * toModel.
     */
    private abstract static class ObjectParser<T> extends NoticeJsonParser<T> {
        @Override
        public JSONObject parseToJson(String content) throws JSONException {
            return new JSONObject(content);
        }

        @Override
        public T parseToModel(String content) throws JSONException {
            return toModel(new JSONObject(content));
        }

        abstract T toModel(JSONObject json) throws JSONException;
    }
}
