/*
 * Keeps one in-memory Settings object for the process, fills it from SharedPreferences the first
 * time the singleton is requested, and writes it back through DataProvider with a
 * PreferenceAccess. Callers change a field on that shared object through a static setter, and the
 * setter then calls save(), which rebuilds the whole key/value list from all fields in its list
 * rather than only the changed one. loadSettings, save and clear must use the same preference key
 * strings, because a value written under one key and read under another falls back to its load
 * default on the next start. Static helpers also combine stored flags with NetworkUtils checks and
 * turn stored bitrate codes into TrackFile.BitRateType values.
 */
package com.linecorp.linemusic.android.framework;

import android.content.Context;
import android.content.SharedPreferences;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.preference.PreferenceAccess;
import com.linecorp.linemusic.android.io.preference.PreferenceParam;
import com.linecorp.linemusic.android.model.track.TrackFile;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.NetworkUtils;

/**
 * All state lives in the single instance returned by getInstance(). Every static helper below
 * reaches the data through that instance, so no helper works on its own copy of the settings.
 */
public class SettingsManager {
    /**
     * Log tag passed to JavaUtils.print when the save listener gets a false result.
     */
    public static final String TAG = "SettingsManager";

    /**
     * Holder idiom: the JVM initializes InstanceHolder, and so builds the singleton, only when
     * instance is first read in getInstance(). Class initialization runs once even when several
     * threads make that first call at the same time.
     */
    static class InstanceHolder {
        private static SettingsManager instance = new SettingsManager();
    }

    /**
     * True when loadSettings found no stored "v3.supportDataSaveMode" key. It decides whether the
     * mobile-streaming flag and the two bitrate codes are read from storage or given first-run
     * values. After construction only toString reads it.
     */
    private boolean mIsFirstRunOnV3;
    /**
     * The one Settings object handed out by get(). It is final, so clear() calls clear() on it
     * instead of replacing it, and a change made by any caller is seen by all the others.
     */
    private final Settings settings;

    /**
     * Runs once, from InstanceHolder's initializer. The first getInstance() call therefore
     * performs the SharedPreferences read, so MusicApplication.getContext() has to return a usable
     * context by then.
     */
    private SettingsManager() {
        // Must come before loadSettings, which may switch the flag to true. Moved after the call,
        // this assignment would wipe out the first-run detection.
        mIsFirstRunOnV3 = false;

        settings = loadSettings();
    }

    /**
     * Every static helper in this class goes through this method, so the first helper call of any
     * kind triggers the load from storage.
     */
    public static SettingsManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Builds a new Settings from stored values, passing a per-key default for each read so an
     * absent key gives that default. Keys must match those written in save(). With empty storage,
     * for example, DATA_SAVE_MODE becomes true, SLEEP_TIMER 0, the push flags true, and both
     * bitrate codes BITRATE_MIN, because the first-run branch is taken.
     */
    private synchronized Settings loadSettings() {
        Context context = MusicApplication.getContext();
        SharedPreferences preferences = PreferenceAccess.getSharedPreferences(context);
        Settings settings = new Settings();

        // We check that it is run on V3 for the first time.
        if (!preferences.contains("v3.supportDataSaveMode")) {
            // The data-save key acts as the marker. save() includes it on every call, so once a
            // save has been stored, later loads take the non-first-run branches. clear() removes
            // it, so a load in a later process run is treated as a first run again.
            mIsFirstRunOnV3 = true;
        }

        // Defaults to true when the key is absent, so a first run starts with data-save mode on.
        settings.DATA_SAVE_MODE.set(preferences.getBoolean("v3.supportDataSaveMode", true));
        // On a first run STREAM_ON_MOBILE_NETWORK is not read at all and keeps whatever value a
        // new Settings gives it; any "supportPlaybackMobileNetwork" value already in storage is
        // ignored in that case.
        if (!mIsFirstRunOnV3) {
            settings.STREAM_ON_MOBILE_NETWORK.set(preferences.getBoolean("supportPlaybackMobileNetwork", true));
        }
        // The stored code is used only on a non-first run, falling back to
        // Settings.DEFAULT_STREAM_BITRATE_CODE when the key is missing. A first run starts at the
        // BITRATE_MIN code whatever is stored.
        if (!mIsFirstRunOnV3) {
            settings.STREAM_BITRATE = preferences.getString("v3.streamBitrate", Settings.DEFAULT_STREAM_BITRATE_CODE);
        } else {
            settings.STREAM_BITRATE = TrackFile.BitRateType.BITRATE_MIN.code;
        }
        // Same branching as the stream bitrate: stored value or Settings.DEFAULT_SAVE_BITRATE_CODE
        // normally, the BITRATE_MIN code on a first run.
        if (!mIsFirstRunOnV3) {
            settings.SAVE_BITRATE = preferences.getString("v3.saveBitrate", Settings.DEFAULT_SAVE_BITRATE_CODE);
        } else {
            settings.SAVE_BITRATE = TrackFile.BitRateType.BITRATE_MIN.code;
        }
        // Wi-Fi-only saving defaults to true, so canDownloadOffline requires Wi-Fi until the user
        // turns the option off.
        settings.SAVE_ONLY_VIA_WIFI.set(preferences.getBoolean("v3.supportSaveOnlyViaWiFi", true));
        settings.SAVE_ON_FAVORITE.set(preferences.getBoolean("supportCacheOnFavorite", false));
        // Stored as an int and 0 when absent; setSleepTime writes it, and its parameter is named
        // seconds.
        settings.SLEEP_TIMER.set(preferences.getInt("sleepTimer", 0));
        settings.DATASAVE_MODE_CONFIRMED_BOOLEAN.set(preferences.getBoolean("dataSaveModeConfirmed", false));
        settings.SHARE_BGM_MELODY_ON_LINE.set(preferences.getBoolean("shareBgmMelodyOnLine", false));
        settings.DELETED_DOWNLOADED_MUSIC.set(preferences.getBoolean("v3.deleteDownloadedMusic", false));
        // Char fields are kept as strings and read back with charAt(0). save() writes
        // String.valueOf(char), a one-character string, and the default here is built the same
        // way, so both paths give charAt(0) a character to read. An empty string under this key
        // would make charAt(0) throw StringIndexOutOfBoundsException.
        settings.DOWNLOADED_MUSIC_GROUP_TYPE = preferences.getString("v3.downloadedMusicGroupType", String.valueOf(Settings.DEFAULT_DOWNLOADED_GROUP_TYPE)).charAt(0);
        settings.DOWNLOADED_MUSIC_ORDER_TYPE = preferences.getString("v3.downloadedMusicOrderType", String.valueOf(Settings.DEFAULT_DOWNLOADED_ORDER_TYPE)).charAt(0);
        settings.LOCAL_MUSIC_GROUP_TYPE = preferences.getString("v3.localMusicGroupType", String.valueOf(Settings.DEFAULT_LOCAL_GROUP_TYPE)).charAt(0);
        settings.LOCAL_MUSIC_ORDER_TYPE = preferences.getString("v3.localMusicOrderType", String.valueOf(Settings.DEFAULT_LOCAL_ORDER_TYPE)).charAt(0);
        // The popup counter and the three favorite order types are plain ints that default to 0
        // when their keys are missing.
        settings.FREE_PLAY_TICKET_POPUP_COUNT.set(preferences.getInt("v3.freePlayTicketPopupCount", 0));
        settings.FAVORITE_MUSIC_TRACK_ORDER_TYPE.set(preferences.getInt("v3.favoriteMusicTrackOrderType", 0));
        settings.FAVORITE_MUSIC_PLAYLIST_ORDER_TYPE.set(preferences.getInt("v3.favoriteMusicPlaylistOrderType", 0));
        settings.FAVORITE_MUSIC_ALBUM_ORDER_TYPE.set(preferences.getInt("v3.favoriteMusicAlbumOrderType", 0));
        settings.SEARCH_EXCLUDE_DOWNLOAD_ONLY.set(preferences.getBoolean("v3.searchExcludedDownloadOnly", false));

        // All four push flags default to true, the same values clearPush() writes.
        settings.PUSH_ALL_NOTIFICATION.set(preferences.getBoolean("v3.supportPushAllNotification", true));
        settings.PUSH_TICKET_NOTIFICATION.set(preferences.getBoolean("v3.supportPushTicketNotification", true));
        settings.PUSH_EVENT_NOTIFICATION.set(preferences.getBoolean("v3.supportPushEventNotification", true));
        settings.PUSH_MY_NOTIFICATION.set(preferences.getBoolean("v3.supportPushMyNotification", true));

        // Migration markers default to false, so each migration counts as not done until its
        // setter has saved true.
        settings.MIGRATION_DENORMALIZED_EXECUTED.set(preferences.getBoolean("denormalMigrationExecuted", false));
        settings.MIGRATION_DENORMALIZED_SONGS_SUCCESS.set(preferences.getBoolean("denormalSongsMigrationSuccess", false));
        settings.MIGRATION_DEVICE_ID_MANAGER.set(preferences.getBoolean("migrationDeviceIdManager", false));
        settings.MIGRATION_NORMALIZED_SEARCH_KEYWORD.set(preferences.getBoolean("migrationNormalizedSearchKeyword", false));
        settings.MIGRATION_SECRET_PLAYLIST_TO_NORMAL.set(preferences.getBoolean("migrationSecretPlaylistToNormal", false));

        // Several new-feature flags use keys that do not follow the field name, such as
        // NEW_FEATURE_RTF under "v3.visitTop"; renaming a key here without doing the same in
        // save() and clear() would cut the field off from its stored value.
        settings.NEW_FEATURE_RTF.set(preferences.getBoolean("v3.visitTop", false));
        settings.NEW_FEATURE_PURCHASE.set(preferences.getBoolean("newFeaturePurchase", false));
        settings.NEW_FEATURE_LIKE_DISLIKE.set(preferences.getBoolean("newFeatureLikeDislike", false));
        settings.NEW_FEATURE_BGM_PRIVACY.set(preferences.getBoolean("newFeatureBgmPrivacy", false));
        settings.NEW_FEATURE_MY_TASTE.set(preferences.getBoolean("newFeatureMyTaste", false));
        settings.NEW_FEATURE_INTRO.set(preferences.getBoolean("newFeatureIntro", false));
        settings.NEW_FEATURE_BGM_PURCHASED_MUSIC.set(preferences.getBoolean("alert.bgm.purchased.shown", false));
        settings.NEW_FEATURE_DOWNLOADED_MUSIC.set(preferences.getBoolean("v3.visitDownloadedMusic", false));
        // Unlike the other new-feature flags, this one defaults to true.
        settings.NEW_FEATURE_PURCHASE_MUSIC_TIP.set(preferences.getBoolean("v3.supportSaveOnPurchase", true));
        settings.NEW_FEATURE_SEARCH_FILTER.set(preferences.getBoolean("newFeatureSearchFilter", false));
        settings.NEW_FEATURE_RENEWAL_MYHOME.set(preferences.getBoolean("newFeatureRenewalMyhome", false));
        // Stored as a count rather than a flag; isNewFeatureGroupingMyHome compares it with 3.
        settings.NEW_FEATURE_GROUPING_MYHOME_COUNT.set(preferences.getInt("newFeatureGroupingMyhomeCount", 0));

        // Tutorial flags default to false, meaning not yet shown.
        settings.SHOW_CHART_TUTORIAL.set(preferences.getBoolean("v3.chartShowTutorial", false));
        settings.TUTORIAL_NOW_PLAYING_LIST_DELETE_SHOWN.set(preferences.getBoolean("tutorialNowPlayingListDeleteShown", false));

        settings.TUTORIAL_NOW_PLAYING_LIST_SHOWN.set(preferences.getBoolean("tutorialNowPlayingListShown", false));

        return settings;
    }

    /**
     * Returns the shared object itself, not a copy. Fields changed on it are visible to every
     * caller at once but reach storage only when save() runs.
     */
    public Settings get() {
        return settings;
    }

    /**
     * Writes all fields in the list below, not only changed ones, using the values present when
     * the builder chain reads them. It is synchronized on the manager, so it does not overlap with
     * clear() or loadSettings. Each value is passed with Boolean, String or Integer class,
     * matching the getter loadSettings uses for that key.
     */
    public synchronized void save() {
        Settings settings = this.settings;
        Context context = MusicApplication.getContext();
        // Key strings in this chain must stay identical to those in loadSettings and clear(); the
        // char fields go through String.valueOf so they come back through charAt(0) unchanged.
        PreferenceParam param = new PreferenceParam.Builder(context, 2)
                .addListValue("v3.supportDataSaveMode", settings.DATA_SAVE_MODE.get(), Boolean.class)
                .addListValue("supportPlaybackMobileNetwork", settings.STREAM_ON_MOBILE_NETWORK.get(), Boolean.class)
                .addListValue("v3.streamBitrate", settings.STREAM_BITRATE, String.class)
                .addListValue("v3.saveBitrate", settings.SAVE_BITRATE, String.class)
                .addListValue("v3.supportSaveOnlyViaWiFi", settings.SAVE_ONLY_VIA_WIFI.get(), Boolean.class)
                .addListValue("supportCacheOnFavorite", settings.SAVE_ON_FAVORITE.get(), Boolean.class)
                .addListValue("sleepTimer", settings.SLEEP_TIMER.get(), Integer.class)
                .addListValue("dataSaveModeConfirmed", settings.DATASAVE_MODE_CONFIRMED_BOOLEAN.get(), Boolean.class)
                .addListValue("shareBgmMelodyOnLine", settings.SHARE_BGM_MELODY_ON_LINE.get(), Boolean.class)
                .addListValue("v3.deleteDownloadedMusic", settings.DELETED_DOWNLOADED_MUSIC.get(), Boolean.class)
                .addListValue("v3.downloadedMusicGroupType", String.valueOf(settings.DOWNLOADED_MUSIC_GROUP_TYPE), String.class)
                .addListValue("v3.downloadedMusicOrderType", String.valueOf(settings.DOWNLOADED_MUSIC_ORDER_TYPE), String.class)
                .addListValue("v3.localMusicGroupType", String.valueOf(settings.LOCAL_MUSIC_GROUP_TYPE), String.class)
                .addListValue("v3.localMusicOrderType", String.valueOf(settings.LOCAL_MUSIC_ORDER_TYPE), String.class)
                .addListValue("v3.freePlayTicketPopupCount", settings.FREE_PLAY_TICKET_POPUP_COUNT.get(), Integer.class)
                .addListValue("v3.favoriteMusicTrackOrderType", settings.FAVORITE_MUSIC_TRACK_ORDER_TYPE.get(), Integer.class)
                .addListValue("v3.favoriteMusicPlaylistOrderType", settings.FAVORITE_MUSIC_PLAYLIST_ORDER_TYPE.get(), Integer.class)
                .addListValue("v3.favoriteMusicAlbumOrderType", settings.FAVORITE_MUSIC_ALBUM_ORDER_TYPE.get(), Integer.class)
                .addListValue("v3.searchExcludedDownloadOnly", settings.SEARCH_EXCLUDE_DOWNLOAD_ONLY.get(), Boolean.class)
                .addListValue("v3.supportPushAllNotification", settings.PUSH_ALL_NOTIFICATION.get(), Boolean.class)
                .addListValue("v3.supportPushTicketNotification", settings.PUSH_TICKET_NOTIFICATION.get(), Boolean.class)
                .addListValue("v3.supportPushEventNotification", settings.PUSH_EVENT_NOTIFICATION.get(), Boolean.class)
                .addListValue("v3.supportPushMyNotification", settings.PUSH_MY_NOTIFICATION.get(), Boolean.class)
                .addListValue("denormalMigrationExecuted", settings.MIGRATION_DENORMALIZED_EXECUTED.get(), Boolean.class)
                .addListValue("denormalSongsMigrationSuccess", settings.MIGRATION_DENORMALIZED_SONGS_SUCCESS.get(), Boolean.class)
                .addListValue("migrationDeviceIdManager", settings.MIGRATION_DEVICE_ID_MANAGER.get(), Boolean.class)
                .addListValue("migrationNormalizedSearchKeyword", settings.MIGRATION_NORMALIZED_SEARCH_KEYWORD.get(), Boolean.class)
                .addListValue("migrationSecretPlaylistToNormal", settings.MIGRATION_SECRET_PLAYLIST_TO_NORMAL.get(), Boolean.class)
                .addListValue("v3.visitTop", settings.NEW_FEATURE_RTF.get(), Boolean.class)
                .addListValue("newFeaturePurchase", settings.NEW_FEATURE_PURCHASE.get(), Boolean.class)
                .addListValue("newFeatureLikeDislike", settings.NEW_FEATURE_LIKE_DISLIKE.get(), Boolean.class)
                .addListValue("newFeatureBgmPrivacy", settings.NEW_FEATURE_BGM_PRIVACY.get(), Boolean.class)
                .addListValue("newFeatureMyTaste", settings.NEW_FEATURE_MY_TASTE.get(), Boolean.class)
                .addListValue("newFeatureIntro", settings.NEW_FEATURE_INTRO.get(), Boolean.class)
                .addListValue("alert.bgm.purchased.shown", settings.NEW_FEATURE_BGM_PURCHASED_MUSIC.get(), Boolean.class)
                .addListValue("v3.visitDownloadedMusic", settings.NEW_FEATURE_DOWNLOADED_MUSIC.get(), Boolean.class)
                .addListValue("v3.supportSaveOnPurchase", settings.NEW_FEATURE_PURCHASE_MUSIC_TIP.get(), Boolean.class)
                .addListValue("newFeatureSearchFilter", settings.NEW_FEATURE_SEARCH_FILTER.get(), Boolean.class)
                .addListValue("newFeatureRenewalMyhome", settings.NEW_FEATURE_RENEWAL_MYHOME.get(), Boolean.class)
                .addListValue("newFeatureGroupingMyhomeCount", settings.NEW_FEATURE_GROUPING_MYHOME_COUNT.get(), Integer.class)

                .addListValue("v3.chartShowTutorial", settings.SHOW_CHART_TUTORIAL.get(), Boolean.class)
                .addListValue("tutorialNowPlayingListDeleteShown", settings.TUTORIAL_NOW_PLAYING_LIST_DELETE_SHOWN.get(), Boolean.class)

                .addListValue("tutorialNowPlayingListShown", settings.TUTORIAL_NOW_PLAYING_LIST_SHOWN.get(), Boolean.class)
                .create();
        // The listener ignores any result that is not a Boolean and only logs a false one. Nothing
        // retries the write or rolls back the in-memory values, so after a failed save the shared
        // Settings still holds the new values.
        DataProvider.query(new PreferenceAccess(), param, new SimpleOnResultListener() {
            @Override
            public void onResult(final DataParam param, final Object data) {
                if (!(data instanceof Boolean)) {
                    return;
                }
                if (!(Boolean) data) {
                    JavaUtils.print(TAG, "preferences saving failure!");
                }
            }
        });
    }

    /**
     * Removes the listed keys from storage and then calls clear() on the in-memory Settings. No
     * listener is passed, so a failed removal is not reported. Because settings is final it is not
     * reloaded; a load in a new process finds the keys gone and uses the load defaults, including
     * the first-run branch since "v3.supportDataSaveMode" is removed.
     */
    public synchronized void clear() {
        Context context = MusicApplication.getContext();
        PreferenceParam param = new PreferenceParam.Builder(context, 5)
                .addListKey("v3.supportDataSaveMode", null)
                .addListKey("supportPlaybackMobileNetwork", null)
                .addListKey("v3.streamBitrate", null)
                .addListKey("v3.saveBitrate", null)
                .addListKey("v3.supportSaveOnlyViaWiFi", null)
                .addListKey("supportCacheOnFavorite", null)
                .addListKey("sleepTimer", null)
                .addListKey("shareBgmMelodyOnLine", null)
                .addListKey("dataSaveModeConfirmed", null)
                .addListKey("v3.deleteDownloadedMusic", null)
                .addListKey("v3.downloadedMusicGroupType", null)
                .addListKey("v3.downloadedMusicOrderType", null)
                .addListKey("v3.localMusicGroupType", null)
                .addListKey("v3.localMusicOrderType", null)
                .addListKey("v3.freePlayTicketPopupCount", null)
                .addListKey("v3.favoriteMusicTrackOrderType", null)
                .addListKey("v3.favoriteMusicPlaylistOrderType", null)
                .addListKey("v3.favoriteMusicAlbumOrderType", null)
                .addListKey("v3.searchExcludedDownloadOnly", null)

                .addListKey("v3.supportPushAllNotification", null)
                .addListKey("v3.supportPushTicketNotification", null)
                .addListKey("v3.supportPushEventNotification", null)
                .addListKey("v3.supportPushMyNotification", null)

                .addListKey("denormalMigrationExecuted", null)
                .addListKey("denormalSongsMigrationSuccess", null)
                .addListKey("migrationDeviceIdManager", null)
                .addListKey("migrationNormalizedSearchKeyword", null)

                .addListKey("v3.visitTop", null)
                .addListKey("newFeaturePurchase", null)
                .addListKey("newFeatureLikeDislike", null)
                .addListKey("newFeatureBgmPrivacy", null)
                .addListKey("newFeatureMyTaste", null)
                .addListKey("newFeatureIntro", null)
                .addListKey("alert.bgm.purchased.shown", null)
                .addListKey("v3.visitDownloadedMusic", null)
                .addListKey("v3.supportSaveOnPurchase", null)
                .addListKey("newFeatureSearchFilter", null)
                .addListKey("newFeatureRenewalMyhome", null)
                .addListKey("newFeatureGroupingMyhomeCount", null)

                .addListKey("v3.chartShowTutorial", null)
                .addListKey("tutorialNowPlayingListDeleteShown", null)

                .addListKey("tutorialNowPlayingListShown", null)
                .create();
        DataProvider.query(new PreferenceAccess(), param, null);

        // Runs after the removal request has been handed to DataProvider; callers keep holding the
        // same Settings object afterwards.
        settings.clear();
    }

    /**
     * True only when isMobileConnected() is true and streaming on mobile is off. For example, a
     * mobile connection with STREAM_ON_MOBILE_NETWORK false gives true; if isMobileConnected() is
     * false, or the flag is true, the result is false.
     */
    public static boolean isBlockingMobileDataIfNeeded() {
        return NetworkUtils.isMobileConnected() && !getInstance().get().STREAM_ON_MOBILE_NETWORK.get();
    }

    public static boolean isSupportSaveOnFavorite() {
        return getInstance().get().SAVE_ON_FAVORITE.get();
    }

    /**
     * The outcome depends on SAVE_ONLY_VIA_WIFI. With the flag true and isWifiConnected() false,
     * the result is false even when isNetworkAvailable() would be true; with the flag false, any
     * available network is enough.
     */
    public static boolean canDownloadOffline() {
        // Wi-Fi only is selected, current is Wi-Fi connected or not.
        if (getInstance().get().SAVE_ONLY_VIA_WIFI.get()) {
            return NetworkUtils.isWifiConnected();
        }

        // Wi-Fi only is not selected, current is network connected or not.
        return NetworkUtils.isNetworkAvailable();
    }

    public static boolean isSupportSaveOnlyViaWifi() {
        return getInstance().get().SAVE_ONLY_VIA_WIFI.get();
    }

    /**
     * Pattern used by the setters below: change the field on the shared Settings, then call
     * save(), which rewrites all keys in its list and not just this one.
     */
    public static void setSupportSaveOnlyViaWifi(final boolean supportSaveOnlyViaWifi) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.SAVE_ONLY_VIA_WIFI.set(supportSaveOnlyViaWifi);
        settingsManager.save();
    }

    public static boolean isSupportShareBgmMelody() {
        return getInstance().get().SHARE_BGM_MELODY_ON_LINE.get();
    }

    public static void setSupportShareBgmMelody(final boolean supportShareBgmMelody) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.SHARE_BGM_MELODY_ON_LINE.set(supportShareBgmMelody);
        settingsManager.save();
    }

    public static boolean isDataSaveModeConfirmed() {
        return getInstance().get().DATASAVE_MODE_CONFIRMED_BOOLEAN.get();
    }

    /**
     * The flag is written straight into the shared Settings, so isDataSaveModeConfirmed sees the
     * new value at once, before the save result comes back.
     */
    public static void setDataSaveModeConfirmed(final boolean dataSaveModeConfirmed) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.DATASAVE_MODE_CONFIRMED_BOOLEAN.set(dataSaveModeConfirmed);
        settingsManager.save();
    }

    public static boolean isNewFeatureDownloadMusic() {
        return getInstance().get().NEW_FEATURE_DOWNLOADED_MUSIC.get();
    }

    public static void setNewFeatureDownloadedMusic(final boolean isNewFeature) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.NEW_FEATURE_DOWNLOADED_MUSIC.set(isNewFeature);
        settingsManager.save();
    }

    /**
     * Reads the flag that loadSettings defaults to true, unlike the other new-feature flags.
     */
    public static boolean isNewFeaturePurchaseMusicTip() {
        return getInstance().get().NEW_FEATURE_PURCHASE_MUSIC_TIP.get();
    }

    public static void setNewFeaturePurchaseMusicTip(final boolean isNewFeature) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.NEW_FEATURE_PURCHASE_MUSIC_TIP.set(isNewFeature);
        settingsManager.save();
    }

    public static boolean isNewFeatureSearchFilter() {
        return getInstance().get().NEW_FEATURE_SEARCH_FILTER.get();
    }

    public static void setNewFeatureSearchFilter(final boolean isNewFeature) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.NEW_FEATURE_SEARCH_FILTER.set(isNewFeature);
        settingsManager.save();
    }

    public static boolean sawNewFeatureRenewalMyHome() {
        return getInstance().get().NEW_FEATURE_RENEWAL_MYHOME.get();
    }

    public static void setNewFeatureRenewalMyHome(final boolean isNewFeature) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.NEW_FEATURE_RENEWAL_MYHOME.set(isNewFeature);
        settingsManager.save();
    }

    /**
     * Threshold check on the counter. Starting from 0, three calls to
     * incrementNewFeatureGroupingMyHome take it 0, 1, 2, 3, and only then does this return true;
     * setNewFeatureGroupingMyHomeComplete jumps straight to 3.
     */
    public static boolean isNewFeatureGroupingMyHome() {
        return getInstance().get().NEW_FEATURE_GROUPING_MYHOME_COUNT.get() >= 3;
    }

    /**
     * Increments and saves on every call. Calls past 3 keep counting up, which still satisfies the
     * >= 3 test.
     */
    public static void incrementNewFeatureGroupingMyHome() {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.NEW_FEATURE_GROUPING_MYHOME_COUNT.incrementAndGet();
        settingsManager.save();
    }

    /**
     * Sets the count to exactly 3, the smallest value for which isNewFeatureGroupingMyHome returns
     * true, and saves.
     */
    public static void setNewFeatureGroupingMyHomeComplete() {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.NEW_FEATURE_GROUPING_MYHOME_COUNT.set(3);
        settingsManager.save();
    }

    public static boolean hasDeletedDownloadMusic() {
        return getInstance().get().DELETED_DOWNLOADED_MUSIC.get();
    }

    public static void setHasDeletedDownloadedMusic(final boolean hasDeleted) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.DELETED_DOWNLOADED_MUSIC.set(hasDeleted);
        settingsManager.save();
    }

    public static int getFreePlayTicketPopupCount() {
        return getInstance().get().FREE_PLAY_TICKET_POPUP_COUNT.get();
    }

    /**
     * Stores the caller's value as given; no range check is done here.
     */
    public static void setFreePlayTicketPopupCount(final int freePlayPopupCount) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.FREE_PLAY_TICKET_POPUP_COUNT.set(freePlayPopupCount);
        settingsManager.save();
    }

    /**
     * Converts the stored code with parseBitRateType on every call; the enum value is not cached.
     */
    public static TrackFile.BitRateType getStreamBitRate() {
        final String bitRate = getInstance().get().STREAM_BITRATE;
        return parseBitRateType(bitRate);
    }

    /**
     * Going through the enum returns the enum's own code, so a stored code that matches only when
     * case is ignored comes back in the enum's exact spelling.
     */
    public static String getStreamBitRateCode() {
        return getStreamBitRate().code;
    }

    public static TrackFile.BitRateType getSaveBitRate() {
        final String bitRate = getInstance().get().SAVE_BITRATE;
        return parseBitRateType(bitRate);
    }

    public static String getSaveBitRateCode() {
        return getSaveBitRate().code;
    }

    /**
     * Compares the code, ignoring case, with BITRATE_MAX, BITRATE_MID and BITRATE_MIN in that
     * order and returns the first match. An unknown code is passed to JavaUtils.throwException; if
     * that call returns, the method falls back to BITRATE_MIN. A null bitRate throws
     * NullPointerException at the first comparison, because equalsIgnoreCase is called on it.
     */
    private static TrackFile.BitRateType parseBitRateType(final String bitRate) {
        if (bitRate.equalsIgnoreCase(TrackFile.BitRateType.BITRATE_MAX.code)) {
            return TrackFile.BitRateType.BITRATE_MAX;
        }
        if (bitRate.equalsIgnoreCase(TrackFile.BitRateType.BITRATE_MID.code)) {
            return TrackFile.BitRateType.BITRATE_MID;
        }
        if (bitRate.equalsIgnoreCase(TrackFile.BitRateType.BITRATE_MIN.code)) {
            return TrackFile.BitRateType.BITRATE_MIN;
        }

        JavaUtils.throwException("Unsupported type:", bitRate);
        return TrackFile.BitRateType.BITRATE_MIN;
    }

    /**
     * Push getters and setters call getInstance() directly each time; every call returns the same
     * singleton, so this matches the two-step set-then-save pattern used elsewhere.
     */
    public static boolean isSupportPushAllNotification() {
        return getInstance().get().PUSH_ALL_NOTIFICATION.get();
    }

    public static void setSupportPushAllNotification(final boolean isSupport) {
        getInstance().get().PUSH_ALL_NOTIFICATION.set(isSupport);
        getInstance().save();
    }

    public static boolean isSupportPushTicketNotification() {
        return getInstance().get().PUSH_TICKET_NOTIFICATION.get();
    }

    public static void setSupportPushTicketNotification(final boolean isSupport) {
        getInstance().get().PUSH_TICKET_NOTIFICATION.set(isSupport);
        getInstance().save();
    }

    public static boolean isSupportPushEventNotification() {
        return getInstance().get().PUSH_EVENT_NOTIFICATION.get();
    }

    public static void setSupportPushEventNotification(final boolean isSupport) {
        getInstance().get().PUSH_EVENT_NOTIFICATION.set(isSupport);
        getInstance().save();
    }

    public static boolean isSupportPushMyNotification() {
        return getInstance().get().PUSH_MY_NOTIFICATION.get();
    }

    public static void setSupportPushMyNotification(final boolean isSupport) {
        getInstance().get().PUSH_MY_NOTIFICATION.set(isSupport);
        getInstance().save();
    }

    /**
     * Turns all four push flags back to true, their load defaults. Each setter calls save(), so
     * this writes the full settings four times in a row.
     */
    public static void clearPush() {
        setSupportPushAllNotification(true);
        setSupportPushTicketNotification(true);
        setSupportPushEventNotification(true);
        setSupportPushMyNotification(true);
    }

    /**
     * Marks whether the denormalized migration has run; kept apart from the songs-success flag set
     * below.
     */
    public static void setMigrationDenormalized(final boolean finished) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.MIGRATION_DENORMALIZED_EXECUTED.set(finished);
        settingsManager.save();
    }

    /**
     * Migration getters share one shape: false when get() yields null, otherwise the stored
     * marker, which loads as false until its setter has saved true.
     */
    public static boolean isMigratedDenormalized() {
        final Settings settings = SettingsManager.getInstance().get();
        if (settings == null) {
            return false;
        }
        return settings.MIGRATION_DENORMALIZED_EXECUTED.get();
    }


    /**
     * Success of the songs step is stored separately from MIGRATION_DENORMALIZED_EXECUTED, so the
     * two can differ, for example executed true while success is still false.
     */
    public static void setMigrationSuccessSongsDenormalized(final boolean success) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.MIGRATION_DENORMALIZED_SONGS_SUCCESS.set(success);
        settingsManager.save();
    }

    public static boolean isMigratedSuccessSongsDenormalized() {
        final Settings settings = SettingsManager.getInstance().get();
        if (settings == null) {
            return false;
        }
        return settings.MIGRATION_DENORMALIZED_SONGS_SUCCESS.get();
    }

    public static void setMigrationNormalizedSearchKeyword(final boolean finished) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.MIGRATION_NORMALIZED_SEARCH_KEYWORD.set(finished);
        settingsManager.save();
    }

    public static boolean isMigratedNormalizedSearchKeyword() {
        final Settings settings = SettingsManager.getInstance().get();
        if (settings == null) {
            return false;
        }
        return settings.MIGRATION_NORMALIZED_SEARCH_KEYWORD.get();
    }

    public static void setMigrationSecretPlaylistToNormal(final boolean finished) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.MIGRATION_SECRET_PLAYLIST_TO_NORMAL.set(finished);
        settingsManager.save();
    }

    public static boolean isMigratedSecretPlaylistToNormal() {
        final Settings settings = SettingsManager.getInstance().get();
        if (settings == null) {
            return false;
        }
        return settings.MIGRATION_SECRET_PLAYLIST_TO_NORMAL.get();
    }

    public static void setMigrationDeviceIdManager(final boolean finished) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.MIGRATION_DEVICE_ID_MANAGER.set(finished);
        settingsManager.save();
    }

    public static boolean isMigratedDeviceIdManager() {
        final Settings settings = SettingsManager.getInstance().get();
        if (settings == null) {
            return false;
        }
        return settings.MIGRATION_DEVICE_ID_MANAGER.get();
    }

    /**
     * Backed by the "v3.visitTop" key rather than a key named after the field.
     */
    public static boolean isNewFeatureRTF() {
        return getInstance().get().NEW_FEATURE_RTF.get();
    }

    public static void setNewFeatureRTF(final boolean isNew) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.NEW_FEATURE_RTF.set(isNew);
        settingsManager.save();
    }

    public static void setNewFeaturePurchase(boolean isNew) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.NEW_FEATURE_PURCHASE.set(isNew);
        settingsManager.save();
    }

    public static boolean isNewFeaturePurchase() {
        final Settings settings = SettingsManager.getInstance().get();
        if (settings == null) {
            return false;
        }
        return settings.NEW_FEATURE_PURCHASE.get();
    }

    /**
     * Records that the now-playing delete tutorial was shown; it is a separate key from the plain
     * now-playing tutorial flag below.
     */
    public static void setNowPlayingListDeleteTutorialShown(final boolean shown) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.TUTORIAL_NOW_PLAYING_LIST_DELETE_SHOWN.set(shown);
        settingsManager.save();
    }

    public static boolean isNowPlayingListDeleteTutorialShown() {
        final Settings settings = SettingsManager.getInstance().get();
        if (settings == null) {
            return false;
        }
        return settings.TUTORIAL_NOW_PLAYING_LIST_DELETE_SHOWN.get();
    }


    public static void setNowPlayingListTutorialShown(final boolean shown) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.TUTORIAL_NOW_PLAYING_LIST_SHOWN.set(shown);
        settingsManager.save();
    }

    public static boolean isNowPlayingListTutorialShown() {
        final Settings settings = SettingsManager.getInstance().get();
        if (settings == null) {
            return false;
        }
        return settings.TUTORIAL_NOW_PLAYING_LIST_SHOWN.get();
    }

    public static void setNewFeatureLikeDislike(final boolean show) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.NEW_FEATURE_LIKE_DISLIKE.set(show);
        settingsManager.save();
    }

    public static boolean isNewFeatureLikeDislike() {
        final Settings settings = SettingsManager.getInstance().get();
        if (settings == null) {
            return false;
        }
        return settings.NEW_FEATURE_LIKE_DISLIKE.get();
    }

    public static void setNewFeatureBgmPrivacy(final boolean show) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.NEW_FEATURE_BGM_PRIVACY.set(show);
        settingsManager.save();
    }

    public static boolean isNewFeatureBgmPrivacy() {
        final Settings settings = SettingsManager.getInstance().get();
        if (settings == null) {
            return false;
        }
        return settings.NEW_FEATURE_BGM_PRIVACY.get();
    }

    public static void setNewFeatureMyTaste(final boolean show) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.NEW_FEATURE_MY_TASTE.set(show);
        settingsManager.save();
    }

    public static boolean isNewFeatureMyTaste() {
        final Settings settings = SettingsManager.getInstance().get();
        if (settings == null) {
            return false;
        }
        return settings.NEW_FEATURE_MY_TASTE.get();
    }

    public static void setNewFeatureIntro(final boolean show) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.NEW_FEATURE_INTRO.set(show);
        settingsManager.save();
    }

    public static boolean isNewFeatureIntro() {
        final Settings settings = SettingsManager.getInstance().get();
        if (settings == null) {
            return false;
        }
        return settings.NEW_FEATURE_INTRO.get();
    }

    /**
     * Returns the raw char as loaded or last set; no check against allowed values is made here.
     */
    public static char getDownloadedMusicGroupType() {
        return getInstance().get().DOWNLOADED_MUSIC_GROUP_TYPE;
    }

    /**
     * Any char is accepted. save() stores it as a one-character string, which loadSettings reads
     * back unchanged with charAt(0).
     */
    public static void setDownloadedMusicGroupType(final char downloadedMusicGroupType) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.DOWNLOADED_MUSIC_GROUP_TYPE = downloadedMusicGroupType;
        settingsManager.save();
    }

    public static char getDownloadedMusicOrderType() {
        return getInstance().get().DOWNLOADED_MUSIC_ORDER_TYPE;
    }

    public static void setDownloadedMusicOrderType(final char downloadedMusicOrderType) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.DOWNLOADED_MUSIC_ORDER_TYPE = downloadedMusicOrderType;
        settingsManager.save();
    }

    public static char getLocalMusicGroupType() {
        return getInstance().get().LOCAL_MUSIC_GROUP_TYPE;
    }

    public static void setLocalMusicGroupType(final char localMusicGroupType) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.LOCAL_MUSIC_GROUP_TYPE = localMusicGroupType;
        settingsManager.save();
    }

    public static char getLocalMusicOrderType() {
        return getInstance().get().LOCAL_MUSIC_ORDER_TYPE;
    }

    public static void setLocalMusicOrderType(final char localMusicOrderType) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.LOCAL_MUSIC_ORDER_TYPE = localMusicOrderType;
        settingsManager.save();
    }

    /**
     * Order types are plain ints, 0 when never set; this class attaches no meaning to the values
     * and only stores and returns them.
     */
    public static int getFavoriteMusicTrackOrderType() {
        return getInstance().get().FAVORITE_MUSIC_TRACK_ORDER_TYPE.get();
    }

    public static void setFavoriteMusicTrackOrderType(final int favoriteMusicOrderType) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.FAVORITE_MUSIC_TRACK_ORDER_TYPE.set(favoriteMusicOrderType);
        settingsManager.save();
    }

    public static int getFavoriteMusicAlbumOrderType() {
        return getInstance().get().FAVORITE_MUSIC_ALBUM_ORDER_TYPE.get();
    }

    public static void setFavoriteMusicAlbumOrderType(final int favoriteMusicOrderType) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.FAVORITE_MUSIC_ALBUM_ORDER_TYPE.set(favoriteMusicOrderType);
        settingsManager.save();
    }

    public static int getFavoriteMusicPlaylistOrderType() {
        return getInstance().get().FAVORITE_MUSIC_PLAYLIST_ORDER_TYPE.get();
    }

    public static void setFavoriteMusicPlaylistOrderType(final int favoriteMusicOrderType) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.FAVORITE_MUSIC_PLAYLIST_ORDER_TYPE.set(favoriteMusicOrderType);
        settingsManager.save();
    }

    /**
     * Flag is changed on the shared Settings and saved; isSearchExcludeDownloadOnly reads the same
     * field with no null check.
     */
    public static void setSearchExcludeDownloadOnly(boolean value) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.SEARCH_EXCLUDE_DOWNLOAD_ONLY.set(value);
        settingsManager.save();
    }

    public static boolean isSearchExcludeDownloadOnly() {
        return getInstance().get().SEARCH_EXCLUDE_DOWNLOAD_ONLY.get();
    }

    /**
     * Stored under "alert.bgm.purchased.shown", a key that does not follow the field name.
     */
    public static void setNewFeatureBgmPurchasedMusic(final boolean isNew) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.NEW_FEATURE_BGM_PURCHASED_MUSIC.set(isNew);
        settingsManager.save();
    }

    public static boolean isNewFeatureBgmPurchasedMusic() {
        final Settings settings = SettingsManager.getInstance().get();
        if (settings == null) {
            return false;
        }

        return settings.NEW_FEATURE_BGM_PURCHASED_MUSIC.get();
    }

    public static boolean isShowChartTutorial() {
        final Settings settings = SettingsManager.getInstance().get();
        if (settings == null) {
            return false;
        }
        return settings.SHOW_CHART_TUTORIAL.get();
    }

    /**
     * Takes no argument and can only set true. Within this class the stored value returns to false
     * only through clear(), after which the next load applies the false default.
     */
    public static void setShowChartTutorial() {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.SHOW_CHART_TUTORIAL.set(true);
        settingsManager.save();
    }

    public static void setNewFeatureInstagram(final boolean isNew) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.NEW_FEATURE_INSTAGRAM.set(isNew);
        settingsManager.save();
    }

    public static boolean isNewFeatureInstagram() {
        final Settings settings = SettingsManager.getInstance().get();
        if (settings == null) {
            return false;
        }
        return settings.NEW_FEATURE_INSTAGRAM.get();
    }

    /**
     * The argument is stored unchanged in SLEEP_TIMER; this class applies no range check and does
     * not run any timer itself.
     */
    public static void setSleepTime(final int seconds) {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        final Settings settings = settingsManager.get();

        settings.SLEEP_TIMER.set(seconds);
        settingsManager.save();
    }

    public static int getSleepTime() {
        return getInstance().get().SLEEP_TIMER.get();
    }

    /**
     * Prints the Settings object together with the first-run flag, which shows which load branch
     * the constructor took.
     */
    @Override
    public String toString() {
        return "SettingsManager{" +
                "mSettings=" + settings +
                ", mIsFirstRunOnV3=" + mIsFirstRunOnV3 +
                '}';
    }
}
