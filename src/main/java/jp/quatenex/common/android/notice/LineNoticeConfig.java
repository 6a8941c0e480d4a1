/*
 * Holds the notice library's settings in static fields shared by the whole process, so every
 * setter changes them for all callers at once. Other notice classes read them when they need them.
 * LineNoticeGetter reads language and user id for each request, NoticeBoardActivity reads boards,
 * language and country when it opens, and ApiHelper reads the app id when it builds an address. A
 * change therefore applies to the next request or the next board screen opened. Only the board map
 * is guarded by a lock; the other fields are plain statics.
 */
package jp.quatenex.common.android.notice;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import jp.quatenex.common.android.notice.board.NoticeBoardActivity;
import jp.quatenex.common.android.notice.board.model.BoardInfo;
import jp.quatenex.common.android.notice.model.LineNoticeDomain;
import jp.quatenex.common.android.notice.model.LineNoticePhase;

/**
 * Process-wide settings of the notice library, set by the host app before the first call.
 */
public final class LineNoticeConfig {
    private static boolean debug;
    private static String appId;
    private static String userId;
    /**
     * Defaults to the production server until setPhase is called.
     */
    private static LineNoticePhase phase = LineNoticePhase.REAL;
    private static LineNoticeDomain domain = LineNoticeDomain.LINE3RD;
    private static String marketCode;
    /**
     * When null, LineNoticeGetter sends no Accept-Language header and NoticeBoardActivity adds no
     * lang parameter.
     */
    private static String language;
    private static String country;
    /**
     * Defaults to the stock board screen; a subclass set here must still extend Activity.
     */
    private static Class<? extends Activity> boardActivity = NoticeBoardActivity.class;
    /**
     * Keyed by BoardInfo.category. All access synchronizes on this map, because boards may be
     * registered and looked up from different threads.
     */
    private static final Map<String, BoardInfo> boardInfoMap = new HashMap<String, BoardInfo>();

    /**
     * Only static members, so no instances.
     */
    private LineNoticeConfig() {
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        LineNoticeConfig.debug = debug;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        LineNoticeConfig.appId = appId;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        LineNoticeConfig.userId = userId;
    }

    public static LineNoticePhase getPhase() {
        return phase;
    }

    public static void setPhase(LineNoticePhase phase) {
        LineNoticeConfig.phase = phase;
    }

    public static LineNoticeDomain getDomain() {
        return domain;
    }

    public static void setDomain(LineNoticeDomain domain) {
        LineNoticeConfig.domain = domain;
    }

    public static String getMarketCode() {
        return marketCode;
    }

    public static void setMarketCode(String marketCode) {
        LineNoticeConfig.marketCode = marketCode;
    }

    public static String getLanguage() {
        return language;
    }

    public static void setLanguage(String language) {
        LineNoticeConfig.language = language;
    }

    public static String getCountry() {
        return country;
    }

    public static void setCountry(String country) {
        LineNoticeConfig.country = country;
    }

    public static Class<? extends Activity> getBoardActivity() {
        return boardActivity;
    }

    public static void setBoardActivity(Class<? extends Activity> boardActivity) {
        LineNoticeConfig.boardActivity = boardActivity;
    }

    /**
     * Registers the board under its category, replacing any board registered there before.
     */
    public static void setBoardInfo(BoardInfo boardInfo) {
        synchronized (boardInfoMap) {
            // The BoardInfo object itself is stored, so later changes to its fields show on the
            // next screen that looks it up.
            boardInfoMap.put(boardInfo.category, boardInfo);
        }
    }

    /**
     * Returns null for an unregistered category; NoticeBoardActivity then falls back to a
     * BoardInfo carrying only the category.
     */
    public static BoardInfo getBoardInfo(String category) {
        synchronized (boardInfoMap) {
            return boardInfoMap.get(category);
        }
    }
}
