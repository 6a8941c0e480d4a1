/*
 * Catalogue of error codes, each a code string paired with a string resource id, where 0 means no
 * predefined message. typeOf turns a code string from a response or internal failure into a
 * constant, falling back to UNKNOWN. The static lists group constants by the reaction they need:
 * logout, device id update, retry, dimming, popping the screen stack or refreshing a playlist. The
 * is… predicates test membership and return false for null. getMessage resolves and caches the
 * message text on the constant itself.
 */
package com.linecorp.linemusic.android.model.type;

import android.text.TextUtils;
import android.util.SparseArray;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.R;

import java.util.Arrays;
import java.util.List;

public enum ErrorType {
    /**
     * Negative codes are produced inside the app rather than returned by the server. Only the
     * first three and the empty-credential entries carry a message resource.
     */
    DISK_NO_SPACE_ERROR("-3", R.string.alert_message_external_small),
    NETWORK_ERROR("-1", R.string.error_network),
    UNKNOWN("-2", R.string.toast_error_temporary),

    // Internal Error
    INTERNAL_ILLEGAL_ARGUMENT("-3100", 0),
    INTERNAL_RESULT_ERROR("-3101", 0),
    INTERNAL_IMAGE_LOADING_ERROR("-3102", 0),
    INTERNAL_INVALID_EXTERNAL_STORAGE("-3103", 0),
    INTERNAL_DISALLOW_PLAYBACK_ON_MOBILE_DATA("-3104", 0),
    INTERNAL_DOWNLOAD_ERROR("-3105", 0),
    HTTP_EMPTY_ACCESS_TOKEN_ERROR("-3106", R.string.toast_error_temporary),
    HTTP_EMPTY_DEVICE_ID_ERROR("-3107", R.string.toast_error_temporary),
    HTTP_EMPTY_CREDENTIAL_ERROR("-3108", R.string.toast_error_temporary),

    // General code
    GENERAL_WRONG_PARAMETER("302", 0),
    GENERAL_BAD_REQUEST("400", 0),
    GENERAL_NOT_ACCEPTED_CONTENT_TYPE("406", 0),
    GENERAL_NOT_FOUND("404", 0),
    GENERAL_INTERNAL_ERROR("500", 0),

    // User code
    USER_AUTHENTICATION_REQUIRED("10401", 0),
    USER_NOT_FOUND("10404", 0),
    USER_DEVICE_ID_CONFLICT("10409", 0),
    USER_OVER_DEVICE_ID_LENGTH("10410", 0),
    USER_DEVICE_ID_NOT_FOUNT("10411", 0),
    USER_DEVICE_TOKEN_NOT_FOUNT("10412", 0),
    USER_DEVICE_ID_CONFLICT_BROWSER("10413", 0),
    USER_NOT_NORMAL("10406", 0),
    USER_COUNTRY_NOT_ACCESSIBLE("10501", 0),
    USER_IP_NOT_ACCESSIBLE("10502", 0),
    USER_LINE_API_ACCESS_TOKEN_REFRESH("10901", 0),
    USER_LINE_API_USER_MID_NOT_FOUND("10907", 0),
    USER_LINE_API_USER_ACCESS_TOKEN_EXPIRED("10909", 0),
    USER_LINEAPI_USER_ACCESSTOKEN_INVALIDATED("11425", 0),

    // Ticket code
    MY_TICKET_NOT_FOUND("340404", 0),
    MY_TICKET_EXCEED_BUYABLE_TICKET("340502", 0),
    MY_TICKET_NOT_STUDENT("330416", 0),

    // Sponsor
    SPONSOR_TICKET_NOT_AVAILABLE("46401", 0),
    SPONSOR_TICKET_INVALID_COUPON("46402", 0),
    SPONSOR_TICKET_EXCEED_TRIAL_COUNT("46403", 0),

    // Coin
    COIN_NOT_FOUND("400404", 0),
    COIN_EXCEED("400001", 0),
    COIN_INSUFFICIENT_FUNDS("400002", 0),

    // Contents data
    ALBUM_NOT_FOUND("20404", 0), // 삭제됨
    ARTIST_NOT_FOUND("50404", 0), // 삭제됨
    PLAYLIST_NOT_FOUND("60404", 0), // 삭제됨
    PLAYLIST_MAX_COUNT_EXCEED("60503", 0),
    PLAYLIST_PRIVATE("60412", 0), // 비공개
    PLAYLIST_TRACK_NOT_FOUND("70003", 0),
    PLAYLIST_TRACK_MAX_COUNT_EXCEED("70001", 0),
    TRACK_NOT_FOUND("80404", 0), // 삭제됨
    TRACK_NOT_PLAYABLE("80451", 0), // 재생불가
    TRACK_FILE_NOT_FOUND("130404", 0), // 삭제됨
    GENRE_NOT_FOUND("90404", 0), // 삭제됨
    TOPIC_NOT_FOUND("200001", 0), // 삭제됨
    PLAYINFO_NOT_FOUND("120404", 0), // 삭제됨

    // 즐겨찾기
    FAVORITE_TRACK_EXIST("140405", 0),
    FAVORITE_TRACK_MAX_COUNT_EXCEED("140401", 0),

    FAVORITE_ALBUM_EXIST("180405", 0),
    FAVORITE_ALBUM_MAX_COUNT_EXCEED("180401", 0),

    FAVORITE_ARTIST_EXIST("190405", 0),
    FAVORITE_ARTIST_MAX_COUNT_EXCEED("190401", 0),

    // AKEY 만료
    AKEY_EXPIRED("130401", 0),

    // 본인인증
    MSISDN_REGISTER_STATE_NO_STATE("48404", 0),
    MSISDN_REGISTER_STATE_EXCEED_TRY_COUNT("48413", 0),
    MSISDN_REGISTER_STATE_INVALID_MSISDN("48409", 0),
    MSISDN_REGISTER_STATE_INVALID_KEY("48401", 0),
    MSISDN_REGISTER_STATE_EXPIRED_KEY("48408", 0),
    MSISDN_REGISTER_STATE_INVALID_MSISDN_REGION("48406", 0),
    MSISDN_REGISTER_STATE_ALREADY_REGISTERED("48410", 0),
    MSISDN_REGISTER_STATE_EXCEED_MESSAGING_COUNT("48429", 0),

    // Event ticket
    EVENT_TICKET_NOT_FOUND("46500", 0),
    EVENT_TICKET_NOT_AVAILABLE("46501", 0),
    EVENT_TICKET_NOT_VERIFIED_PHONE_NUMBER("46502", 0),
    EVENT_TICKET_QUOTA_REACHED("46503", 0),
    EVENT_TICKET_NOT_DTN_USER("46504", 0),

    // 착신곡 서비스
    RING_TONE_NOT_AUTHORIZED("52403", 0),
    RING_BACK_TONE_NOT_AUTHORIZED("53403", 0),
    RING_TONE_INVALID_TRACK_ID("51409", 0),
    RING_TONE_DENY_TRACK("54403", 0),
    RING_TONE_CHANGE_TRACK_EXPIRED("55403", 0),
    RING_TONE_CURRENT_TRACK_EXPIRED("56403", 0),

    // 비밀 재생목록
    SECRET_PLAYLIST_ILLEGAL_ACCESS("57400", 0), // 비정상 Access
    SECRET_PLAYLIST_ALREADY_AUTHORIZED("57401", 0), // 이미 인증 되었음
    SECRET_PLAYLIST_NOT_AUTHORIZED("57403", 0), // 인증 실패
    SECRET_PLAYLIST_NOT_FOUND("57404", 0), // 없는 재생목록
    SECRET_PLAYLIST_NOT_PUBLIC("57406", 0) // 비공개 재생목록
    // END OF ENUM
    ;

    /**
     * Public lists can be read directly, but the is… helpers below add the null check and are the
     * usual entry points.
     */
    public static final List<ErrorType> sNeedUpdateDeviceIdErrorTypes = Arrays.asList(
            ErrorType.USER_DEVICE_ID_CONFLICT_BROWSER
    );

    public static final List<ErrorType> sRetryErrorTypes = Arrays.asList(
            ErrorType.USER_IP_NOT_ACCESSIBLE
    );

    public static final List<ErrorType> sDimmedErrorTypes = Arrays.asList(
            ErrorType.TRACK_NOT_FOUND
            , ErrorType.TRACK_NOT_PLAYABLE
            , ErrorType.PLAYINFO_NOT_FOUND
            , ErrorType.TRACK_FILE_NOT_FOUND
    );

    public static final List<ErrorType> sPopStackErrorTypes = Arrays.asList(
            ErrorType.ALBUM_NOT_FOUND
            , ErrorType.ARTIST_NOT_FOUND
            , ErrorType.PLAYLIST_NOT_FOUND
            , ErrorType.GENRE_NOT_FOUND
            , ErrorType.TOPIC_NOT_FOUND
            , ErrorType.PLAYLIST_PRIVATE
            , ErrorType.SECRET_PLAYLIST_NOT_FOUND
            , ErrorType.SECRET_PLAYLIST_NOT_PUBLIC
    );

    /**
     * Private, so callers can only query it through isNeedLogout.
     */
    private static final List<ErrorType> sNeedLogoutErrorTypes = Arrays.asList(
            HTTP_EMPTY_ACCESS_TOKEN_ERROR
            , HTTP_EMPTY_DEVICE_ID_ERROR
            , HTTP_EMPTY_CREDENTIAL_ERROR
            , USER_DEVICE_ID_CONFLICT
            , USER_DEVICE_ID_NOT_FOUNT
            , USER_OVER_DEVICE_ID_LENGTH
            , USER_DEVICE_TOKEN_NOT_FOUNT
            , USER_COUNTRY_NOT_ACCESSIBLE
            , USER_LINE_API_ACCESS_TOKEN_REFRESH
            , USER_LINE_API_USER_MID_NOT_FOUND
            , USER_LINE_API_USER_ACCESS_TOKEN_EXPIRED
            , USER_LINEAPI_USER_ACCESSTOKEN_INVALIDATED
    );

    /**
     * Each predicate is a linear contains over a short list, for example
     * isNeedLogout(USER_DEVICE_ID_CONFLICT) is true and isNeedLogout(null) is false.
     */
    public static boolean isNeedLogout(ErrorType errorType) {
        return errorType == null ? false : sNeedLogoutErrorTypes.contains(errorType);
    }

    public static boolean isNeedUpdateDeviceId(ErrorType errorType) {
        return errorType == null ? false : sNeedUpdateDeviceIdErrorTypes.contains(errorType);
    }

    public static boolean isNeedRetry(ErrorType errorType) {
        return errorType == null ? false : sRetryErrorTypes.contains(errorType);
    }

    public static boolean isNeedToDimmed(ErrorType errorType) {
        return errorType == null ? false : sDimmedErrorTypes.contains(errorType);
    }

    /**
     * Covers content that no longer exists or is private, including the two secret-playlist cases
     * also listed for isNeedUpdatePlaylist.
     */
    public static boolean isNeedPopStack(ErrorType errorType) {
        return errorType == null ? false : sPopStackErrorTypes.contains(errorType);
    }

    public static final List<ErrorType> sSecretPlaylistErrorTypes = Arrays.asList(
            ErrorType.SECRET_PLAYLIST_NOT_FOUND
            , ErrorType.SECRET_PLAYLIST_NOT_PUBLIC
    );

    public static boolean isNeedUpdatePlaylist(ErrorType errorType) {
        return errorType == null ? false : sSecretPlaylistErrorTypes.contains(errorType);
    }

    /**
     * Must be declared before the static block below, because static initializers run in source
     * order and the block would otherwise fill a null array.
     */
    private static final SparseArray<ErrorType> sLookup = new SparseArray<ErrorType>();

    /**
     * Mutable cache on an enum constant, so a value set here is seen by every user of that
     * constant until it is changed again.
     */
    String message;

    // keyed by the hash of the code string
    static {
        // Each code string's hashCode is the key, so a lookup hashes the incoming string the same
        // way.
        for (ErrorType type : ErrorType.values()) {
            sLookup.append(type.code.hashCode(), type);
        }
    }

    public final String code;
    public final int messageResId;

    ErrorType(String code, int messageResId) {
        this.code = code;
        this.messageResId = messageResId;
    }

    /**
     * Null or empty input gives UNKNOWN without a lookup. Otherwise the string's hash is looked
     * up, for example "80404" gives TRACK_NOT_FOUND, and an unlisted code such as "99999" also
     * gives UNKNOWN.
     */
    public static ErrorType typeOf(String contentType) {
        return TextUtils.isEmpty(contentType) ?
                UNKNOWN : sLookup.get(contentType.hashCode()) == null ?
                UNKNOWN : sLookup.get(contentType.hashCode());
    }

    /**
     * On first call, resolves messageResId through the application resources, or uses an empty
     * string when it is 0, then caches the result. A message set through setMessage is returned
     * instead, and setting null makes the next call resolve the resource again.
     */
    public String getMessage() {
        if (message == null) {
            if (messageResId != 0) {
                message = getString(messageResId);
            } else {
                message = "";
            }
        }
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Reads through the application context returned by MusicApplication.getContext, so messages
     * come from the app's current resources.
     */
    private static String getString(int resId) {
        return MusicApplication.getContext().getResources().getString(resId);
    }
}
