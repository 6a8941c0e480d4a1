/*
 * Shared values for the app: intent action names and extra keys, file and cache directory name
 * fragments, HTTP header names and timeouts, IPC opcodes, request codes, notification IDs, buffer
 * sizes and timing delays. Most fields are final compile-time constants, but the intent action
 * strings are plain static fields, and some fields are computed by calling other code when the
 * class first loads. ACTION_IPC calls MusicApplication.getContext(), the M3U8 name fields call
 * MessageUtils.get, and UI_SAFE_ANIMATION_DELAY_TIME calls AppUtils, so those must be usable
 * before anything first touches this class. Several values are derived from others (NO_VALUE,
 * MSEC, UI_DEFAULT_DELAY_TIME), so changing a base value also shifts its dependents.
 */
package com.linecorp.linemusic.android.app;

import java.util.concurrent.TimeUnit;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.util.AppUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

public class Constants {

    /**
     * Carriage return plus line feed, the line ending HTTP uses for headers; LINE_SEPARATOR below
     * is the bare newline.
     */
    public static final String CRLF = "\r\n";
    public static final String CHARSET = "UTF-8";

    /**
     * Sentinel -1 for an absent numeric ID; FROM_DEFAULT has the same value, so the two cannot be
     * told apart by value alone.
     */
    public static final int NO_ID = -1;
    public static final String EMPTY_STRING = "";
    public static final String LINE_SEPARATOR = "\n";
    public static final String FILE_PROPERTIES = "linemusic-android.properties";

    /**
     * These action strings are static but not final, so they are not compile-time constants: they
     * are read at run time, any code can reassign them, and they cannot be used as switch case
     * labels.
     */
    public static String ACTION_PLAYBACK_PLAY = "com.linecorp.linemusic.android.intent.action.playback.PLAY";
    public static String ACTION_PLAYBACK_PAUSE = "com.linecorp.linemusic.android.intent.action.playback.PAUSE";
    public static String ACTION_PLAYBACK_PREVIOUS = "com.linecorp.linemusic.android.intent.action.playback.PREVIOUS";
    public static String ACTION_PLAYBACK_NEXT = "com.linecorp.linemusic.android.intent.action.playback.NEXT";
    public static String ACTION_PLAYBACK_REPEAT = "com.linecorp.linemusic.android.intent.action.playback.REPEAT";
    public static String ACTION_PLAYBACK_SHUFFLE = "com.linecorp.linemusic.android.intent.action.playback.SHUFFLE";
    public static String ACTION_PLAYBACK_PERFORM = "com.linecorp.linemusic.android.intent.action.playback.PERFORM";
    public static String ACTION_PLAYBACK_CLOSE = "com.linecorp.linemusic.android.intent.action.playback.CLOSE";
    public static String ACTION_END_OF_PLAYBACK_SERVICE = "com.linecorp.linemusic.android.intent.action.playback.END_OF_SERVICE";
    public static String ACTION_END_OF_USERCACHE_SERVICE = "com.linecorp.linemusic.android.intent.action.usercache.END_OF_SERVICE";
    public static String ACTION_CLEAR_TRACKCONTAINER = "com.linecorp.linemusic.android.intent.action.ACTION_CLEAR_TRACKCONTAINER";
    public static String ACTION_CLEAR_CACHES = "com.linecorp.linemusic.android.intent.action.ACTION_CLEAR_CACHES";
    public static String ACTION_FULL_PLAYER = "com.linecorp.linemusic.android.intent.action.FULL_PLAYER";
    public static String ACTION_UPDATE_PLAYLIST = "com.linecorp.linemusic.android.intent.action.UPDATE_PLAYLIST";
    public static String ACTION_SETTING_TIMER_OFF = "com.linecorp.linemusic.android.intent.action.setting.timer.OFF";
    public static String ACTION_SYNC = "com.linecorp.linemusic.android.intent.action.SYNC";
    public static String ACTION_SYNC_COMPLETED = "com.linecorp.linemusic.android.intent.action.SYNC_COMPLETED";
    /**
     * Built from the running package name during class initialization, so the action differs
     * between installs under different package names; if getContext() returns null at that moment,
     * getPackageName throws and Constants fails to initialize.
     */
    public static String ACTION_IPC = MusicApplication.getContext().getPackageName() + ".intent.action.IPC";
    public static String ACTION_VALIDATION = "com.linecorp.linemusic.android.framework.fcm.validation";
    public static String ACTION_CLEANUP_PUSH = "com.linecorp.linemusic.android.framework.fcm.cleanup_push";
    public static String PARAM_REGISTRATION_ID = "paramRegistrationId";

    public static final String PARAM_SHARE_PARAMETER = "shareParameter";
    public static final String PARAM_PLAYLISTEDITOR_PARAMETER = "playlistEditorParameter";
    public static final String PARAM_ACTIVITY_TASK_CLEAR = "activityTaskClear";
    public static final String PARAM_IS_RING_BACK_TONE = "isRingBackTone";
    public static final String PARAM_IS_PAID_USER = "isPaidUser";
    public static final String PARAM_START_LINE = "startLine";
    public static final String PARAM_MOVE_GNB_TAB = "moveGnbTab";
    public static final String PARAM_RANKING_TRACK_LIST = "rankingTrackList";
    public static final String PARAM_CACHE_TYPE = "cacheType";
    public static final String PARAM_DOMINANT_COLOR = "dominantColor";
    public static final String PARAM_ID = "id";
    public static final String PARAM_MODEL_PARAMETER = "modelParameter";
    public static final String PARAM_LIST_PARAMETER = "listParameter";
    public static final String PARAM_LAUNCHMODE = "launchMode";
    public static final String PARAM_TARGET_TYPE = "targetType";
    public static final String PARAM_SIMPLE_TRACK_POSITION = "simpletrackposition";
    public static final String PARAM_SPONSOR_CERTIFICATION = "sponsorTicketCertification";
    public static final String PARAM_PLAYBACK_BROADCAST_TARGET_CLASS = "plyabackBrocastTargetClass";
    /**
     * Every directory fragment from here through the user cache entries starts with '/', so it can
     * be appended straight to a base path string: a base of /data/x plus PREFIX_DIR gives
     * /data/x/.v1.
     */
    public static final String PREFIX_DIR = "/.v1";
    public static final String FILES_DIR_PURCHASE = "/purchase";
    public static final String FILES_IN_DIR_ACCOUNT = "/.ac";
    public static final String FILES_IN_DIR_PLAYLIST = "/.pl";
    public static final String FILES_IN_DIR_SEARCH = "/.se";
    public static final String FILES_IN_DIR_LOG_PLAY = "/.pg";
    public static final String FILES_IN_DIR_LOG_LYRICS = "/.lg";

    public static final String FILES_IN_DIR_USER_CACHE_RESULT = "/.r";
    public static final String FILES_EX_DIR_USER_CACHE = "/.uc";
    public static final String FILES_EX_DIR_USER_TEMP_CACHE = "/.uct";
    public static final String FILES_EX_DIR_PURCHASE_USER_TEMP_CACHE = "/.puct";
    public static final String FILES_EX_DIR_USER_CACHE_ALBUM = "/.alt";
    public static final String FILES_EX_DIR_USER_CACHE_ARTIST = "/.art";

    public static final String HTTP_HEADER_CACHE_CONTROL_NO_CACHE = "no-cache";
    public static final String HTTP_HEADER_CACHE_CONTROL_NO_STORE = "no-store";
    public static final String HTTP_HEADER_KEY_CHANNEL = "x-lct";
    public static final String HTTP_HEADER_AK = "x-lm-akey";
    public static final String HTTP_HEADER_K = "x-lm-key";
    public static final String HTTP_HEADER_KEY_DEVICE = "x-lm-did";
    public static final String HTTP_HEADER_KEY_REGISTRATION = "x-lm-dtk";
    public static final String HTTP_HEADER_COOKIE = "Cookie";
    public static final String HTTP_HEADER_AKEY_ERR_CODE = "AKEY-ERR-CODE";

    public static final String HTTP_SCHEME = "http://";
    public static final String HTTPS_SCHEME = "https://";
    public static final String CUSTOM_KEY_SCHEME = "linemusickey://";
    public static final String PURCHASE_WEB_STROE_URL = "https://shop.example";

    public static final String LINE_RINGTONE_SUPPORT_VERSION = "7.4.0";

    /**
     * All four timeouts are in milliseconds: 30000 is 30 seconds, for both ordinary and media
     * connections.
     */
    public static final int HTTP_CONNECT_TIMEOUT = 30000;
    public static final int HTTP_READ_TIMEOUT = 30000;
    public static final int HTTP_MEDIA_CONNECT_TIMEOUT = 30000;
    public static final int HTTP_MEDIA_READ_TIMEOUT = 30000;

    public static final String U_A_APP_NAME = "LineMusic";
    public static final String U_A_APP_NAME_LINE = "Line-LineMusic";
    public static final String U_A_APP_NAME_CLOVASDK = "ClovaSDK-LineMusic";

    /**
     * Seven days in milliseconds: 7 × 86,400,000 = 604,800,000; declared as a boxed Long, so
     * arithmetic on it unboxes.
     */
    public static final Long UPDATE_PERIOD = TimeUnit.DAYS.toMillis(7);        // 1 week

    /**
     * Zero base value that FROM_SHOP and REQUEST_CODE_ are defined from, so changing it changes
     * both.
     */
    public static final int NO_VALUE = 0;

    public static final String LOCAL_IP = "127.0.0.1";

    /**
     * Origin codes, with KEY_FROM as the matching key name; FROM_SHOP resolves to 0 through
     * NO_VALUE, and FROM_DEFAULT is -1.
     */
    public static final int FROM_DEFAULT = -1;
    public static final int FROM_SHOP = NO_VALUE;
    public static final int FROM_SETTING = 1;
    public static final int FROM_GNB = 2;
    public static final String KEY_FROM = "from";

    /**
     * The d suffix makes the whole product a double: 100 × 1024 × 1024 = 104,857,600.
     */
    public static final double MIN_EXTERNAL_MB = 100d * 1024 * 1024;

    public static final int EDITTEXT_INPUT_LIMIT = 40;

    public static final String PARAM_IPC_RECEIVER_OPCODE = "opcode";
    public static final String PARAM_IPC_RECEIVER_STRING = "string";
    public static final String PARAM_IPC_SERIALIZABLE = "serializable";
    public static final String PARAM_IPC_ERRORCODE = "errorcode";

    /**
     * IPC opcodes are not numbered in blocks by group: 9 sits among the main codes, 8 among the
     * service codes, and 7 and 10 are unassigned. Check any new number against every existing one
     * so each opcode stays distinct.
     */
    public final static int IPC_OPCODE_MAIN_UNKNOWN = 0;
    public final static int IPC_OPCODE_MAIN_ERROR_TO_TOAST = 1;
    public final static int IPC_OPCODE_MAIN_TO_LOGOUT = 2;
    public final static int IPC_OPCODE_MAIN_UPDATE_DEVICEID = 3;
    public final static int IPC_OPCODE_MAIN_TRACK_TO_DIMMED = 4;
    public final static int IPC_OPCODE_MAIN_SERVICE_INITIALIZED = 5;
    public final static int IPC_OPCODE_MAIN_RETRY_PROFILE = 6;
    public final static int IPC_OPCODE_MAIN_MOBILE_USING = 9;

    public final static int IPC_OPCODE_SERVICE_ENVIRONMENT_API_HOST = 8;
    public final static int IPC_OPCODE_REQUIRE_TICKET = 11;
    public final static int IPC_OPCODE_PLAYBACK_SERVICE_UNBIND = 12;
    public final static int IPC_OPCODE_USERCACHE_SERVICE_UNBIND = 13;

    public final static int IPC_OPCODE_TRACKCONTAINER_LOAD = 14;
    public final static int IPC_OPCODE_USERCACHE_DELETED = 15;

    /**
     * REQUEST_CODE_ is 0 through NO_VALUE, and the rest are 100 and codes in 8001–8011, with 8004
     * and 8006 unassigned; activity results come back keyed by request code, so new codes must not
     * collide with these.
     */
    public final static int REQUEST_CODE_ = NO_VALUE;
    public final static int REQUEST_CODE_PERMISSION_STORAGE = 100;
    public final static int REQUEST_CODE_BILLING_GOOGLE = 8001;
    public final static int REQUEST_CODE_TIMELINE = 8007;
    public final static int REQUEST_CODE_FACEBOOK_SHARE = 8008;
    public final static int REQUEST_CODE_TWITTER_SHARE = 8009;
    public final static int REQUEST_CODE_INSTAGRAM_SHARE = 8011;
    public final static int REQUEST_CODE_FCM_ERROR = 8002;
    public static final int REQUEST_CODE_FAMILY_PLAN_PESTER = 8010;

    public final static int REQUEST_CODE_FCM_PENDING_INTENT = 8003;
    public final static int REQUEST_CODE_ALARM_SLEEP = 8005;

    /**
     * 0x40000000 is 1,073,741,824 and 0x3fffffff is 1,073,741,823. Both lie above the FCM bounds
     * of 100 to 0x3ffffffe (1,073,741,822), so any ID kept within those bounds can never equal the
     * playback or fake ID.
     */
    public final static int NOTIFICATION_ID_FAKE = 0x40000000;
    public final static int NOTIFICATION_ID_PLAYBACK = 0x3fffffff;
    public final static int NOTIFICATION_ID_MAX_FCM = 0x3ffffffe;
    public final static int NOTIFICATION_ID_MIN_FCM = 100;

    public final static int FLAG_RESERVED = 0;

    /**
     * -2, kept distinct from the -1 used by NO_ID and FROM_DEFAULT.
     */
    public static final int INVALID_VALUE = -2;

    public final static String INSTANCE_INDEX = "instanceIndex";
    public final static String INSTANCE_DIALOG_PARAMETER = "dialogparameter";
    public final static String INSTANCE_CURRENT_BASE_TAG = "currentBaseTag";
    @Deprecated
    public final static String INSTANCE_BACKSTACK_NAME = "backStackName";
    public final static String INSTANCE_STATUSBAR_VISIBLE = "statusbarVisible";
    public final static String INSTANCE_PLAYER_BACKGROUND_IMAGE = "playerbackgroundimage";

    public final static int NO_RESOURCE = 0;

    public final static String MIGRATED_PLAYLIST_ID = "MIGRATION";

    public final static int BUTTON_CLOSE = 0;

    /**
     * The delay is 3000 ms (3 s); the float factor is 0.7, i.e. 70%.
     */
    public final static int SYSTEM_CACHE_MAKE_DELAY = 3000;
    public final static float SYSTEM_CACHE_MAKE_POS_FACTOR = 0.7f;
    public final static int SYSTEM_CACHE_DISK_STORE_COUNT = 500;

    public final static int PLAYINFO_MEMORY_STORE_COUNT = 500;
    /**
     * 180,000 ms is 3 minutes.
     */
    public final static long PLAYINFO_ELAPSED_MARGIN_TIME = 180000L;

    public final static int MIN_LISTEND_COUNT = 3;
    public final static int MIN_SHARED_COUNT = 3;

    // for billing
    public static final String BILLING_GATEWAY_CONFIRM_URL_FORMAT = "{0}/purchase/{1}/confirm";
    public static final String BILLING_GATEWAY_SUBSCRIBE_CONFIRM_URL_FORMAT = "{0}/subscription/{1}/confirm";

    // 음악 캐쉬 Dir
    public static final int HTTP_CACHE_INTERNAL_SIZE = 3 * 1024 * 1024;
    /**
     * The internal HTTP cache size above is 3 × 1024 × 1024 = 3,145,728; the directory fragments
     * here start with '/' like the FILES_ ones.
     */
    public static final String CACHE_DIR_HTTP = "/.ht";
    public static final String CACHE_DIR_IMAGE = "/.ig";
    public static final String CACHE_EX_DIR_SYSTEM_FULL_CACHE = "/.hl";
    public static final String CACHE_EX_DIR_SYSTEM_DEMO_CACHE = "/.hld";
    /**
     * 100 × 1024 × 1024 = 104,857,600, the same figure as MIN_EXTERNAL_MB but as an int.
     */
    public static final int CACHE_SIZE_IMAGE = 100 * 1024 * 1024;
    public static final String CACHE_HOST_URL_FORMAT = "http://{0}:{1,number,#}{2}";

    /**
     * Both M3U8 name fields are filled by MessageUtils.get when the class loads, so MessageUtils
     * must already work at that point; their values are whatever that lookup returns.
     */
    public static final String M3U8_ID_FILE = MessageUtils.get(22);
    public static final String M3U8_FILE_EXT = ".m3u8";
    public static final String M3U8_LOCAL_FILE = MessageUtils.get(23);
    public static final String M3U8_TS_FILE_EXT = ".ts";
    public static final String M4A_FILE_EXT = ".m4a";

    public static final int ERROR_PLAY_RETRY_MAX_COUNT = 1;

    /**
     * Milliseconds per second; UI_ABUSE_DELAY_TIME is derived from it.
     */
    public static final int MSEC = 1000;

    // Buffer
    public static final int DEFAULT_BUFFER_SIZE = 32768; // 8192 * 4

    // Audio Manager
    public static final int AUDIO_DUCK_VOLUME_PERCENT = 10;

    public static final int UI_DEFAULT_DELAY_TIME = 300;
    /**
     * Evaluated left to right in int arithmetic: 1000 × 3 = 3000, then / 10 = 300, equal to
     * UI_DEFAULT_DELAY_TIME. Grouping 3 / 10 first would truncate to 0.
     */
    public static final int UI_ABUSE_DELAY_TIME = MSEC * 3 / 10;

    // Double BackKey Func Enable Timeout Time
    public static final int DOUBLE_BACKKEY_TIMEOUT = 3000;

    /**
     * Media buffer bounds: 15,000 ms (15 s) minimum and 600,000 ms (10 minutes) maximum.
     */
    public static final int MEDIA_MIN_BUFF_MS = 15000;
    public static final int MEDIA_MAX_BUFF_MS = 600000;
    public static final int MEDIA_RETRY_COUNT = 1;

    /**
     * 20,000 ms is 20 seconds.
     */
    public static final long INFINITE_BUFFERING_TIME = 20000L;

    /**
     * Fixed once, when the class loads: 2 × 300 = 600 ms on KitKat or higher, otherwise 3 × 300 =
     * 900 ms; it follows any change to UI_DEFAULT_DELAY_TIME.
     */
    @Deprecated
    public static final int UI_SAFE_ANIMATION_DELAY_TIME = (AppUtils.isKitkatOrHigher() ? 2 : 3) * UI_DEFAULT_DELAY_TIME;

    public static final int PLAYINGLIST_ITEM_COUNT = 1000;

    // Loading Circle
    public static final float WAIT_ROTATE_STEP = 360f / 45f;

    public static final String PREFERENCE_LOGOUT_LINE_ID = "logoutMid";
    public static final String PREFERENCE_TOOL_TIP_PULL_TO_REFRESH = "toolTipPullToRefresh";
    public static final String PREFERENCE_TOOL_TIP_EDIT_MODE_TOAST = "toolTipEditModeToast";
    public static final String PREFERENCE_TOOL_TIP_PLAYER_FAVORITE_BUTTON_ANIMATION = "toolTipPlayerFavoriteButtonAnimation";
    public static final String PREFERENCE_TOOL_TIP_PLAYER_OFFLINE_BUTTON_ANIMATION = "toolTipPlayerOfflineButtonAnimation";
    public static final String PREFERENCE_TOOL_TIP_MINI_PLAYER_ANIMATION = "toolTipMiniPlayerAnimation";
    public final static String PREFERENCE_TOOL_TIP_GNB_GESTURE = "toolTipGNBGesture";
    public final static String PREFERENCE_TOOL_TIP_LINE_SHARE_PURCHASE_ONLY = "toolTipLineSharePurchaseOnly";

    /**
     * REPEAT_ONE is 2 and REPEAT_ALL is 1, so the numbers do not follow declaration order; compare
     * against the constants rather than relying on numeric order.
     */
    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_ONE = 2;
    public static final int REPEAT_ALL = 1;

    public static final int SHUFFLE_NONE = 0;
    public static final int SHUFFLE_ALL = 1;

    public static final int SYNC_MODE_NORMAL = 0;
    public static final int SYNC_MODE_HOLD_CURRENT_TRACK = 1;

    public static final int OPERATE_DELETED_PLAYINGLIST_MUSICID = 1;
    public static final int OPERATE_DELETED_PLAYINGLIST_ALL = 2;
    public static final int OPERATE_FLUSH_PLAYLOG = 3;
    public static final int OPERATE_CLEAR_PLAYINFO_MEM_CACHE = 4;

    /**
     * 4,500 ms is 4.5 seconds.
     */
    public static final int ANR_INPUT_TIMEOUT = 4500;

    /**
     * 5,000 ms is 5 seconds.
     */
    public static final int PLAYBACK_PREVIOUS_ALLOW_MIN_TIME = 5000;

    public static final String PACKAGE_LINE = "jp.quatenex.line.android";
    public static final String PACKAGE_TWITTER = "com.twitter.android";
    public static final String PACKAGE_INSTAGRAM = "com.instagram.android";

    public static final String PURCHASE_GOOGLE_TYPE = "GOOGLE";
    public static final String PURCHASE_SBPS_TYPE = "SBPS";
    public static final String PURCHASE_GOOGLE_SHOP_TAG = "googleshoptag";
    public static final String PURCHASE_RESERVE_KEY_ORDER_ID = "reservekeyorderid";

    /**
     * Keyword timings in milliseconds: request 200, recommend 300, decrement step 300, with bounds
     * of 500 and 2 × 1000 = 2000.
     */
    public static final int KEYWORD_DELAY_SEARCH_REQUEST = 200;
    public static final int KEYWORD_DELAY_RECOMMEND = 300;
    public static final int KEYWORD_DELAY_DECREMENT_TIME = 300;
    public static final int KEYWORD_DELAY_MIN_TIMEOUT = 500;
    public static final int KEYWORD_DELAY_MAX_TIMEOUT = 2 * 1000;

    /**
     * 500 ms and 900 ms respectively.
     */
    public static final long UI_MENUDIALOG_FAVORITE_DISMISS_DELAY = 500;
    public static final long UI_NOTIFICATION_POPUP_DISMISS_DELAY = 900;

    public static final String PARAM_TRACK = "track";

}
