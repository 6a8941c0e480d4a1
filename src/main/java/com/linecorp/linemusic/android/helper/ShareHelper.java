/*
 * Drives sharing of tracks and playlists to the ShareType channels through server APIs, and
 * reports results through OnResult callbacks. requestShareForLine posts a receiver, a message and
 * an item list, then passes the item count along with the LineShare result.
 * ShareLineResultListener turns that result into a toast for success, partial failure or total
 * failure. getShareAppUrl fetches an app URL for one entity, and ShareAppUrlResultListener packs
 * it with track or playlist data into an Intent, encrypting each field for TIMELINE_SECURE, before
 * it sets the activity result and finishes the activity. The three log methods send requests with
 * no listener and with all errors skipped.
 */
package com.linecorp.linemusic.android.helper;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.io.http.api.ApiResponseException;
import com.linecorp.linemusic.android.model.EntityType;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.share.LineShare;
import com.linecorp.linemusic.android.model.share.LineShareResponse;
import com.linecorp.linemusic.android.model.share.ShareAppUrl;
import com.linecorp.linemusic.android.model.share.ShareAppUrlResponse;
import com.linecorp.linemusic.android.model.share.ShareRequest;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ShareHelper
{

    /* Line Chat Share Key */
    public static final String KEY_RECEIVER_ID = "receiverId";
    /**
     * These, together with KEY_RECEIVER_ID, are the body map keys that requestShareForLine fills
     * from the ShareRequest fields of the same meaning.
     */
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_ITEM_LIST = "itemList";

    /* common */
    public static final String POSTFIX_TID = "/tid";

    /**
     * POSTFIX_TID and this are suffixes that getShareAppUrl appends to the entity id: the tid
     * suffix for channels whose hasTid is true, and this one for INSTAGRM only.
     */
    public static final String POSTFIX_BG = "/background";


    /* 공유 채널 타입 */
    public enum ShareType
    {
        // 라인 채팅
        CHAT("lc", false),

        // 라인 타임라인
        TIMELINE("tl", true),

        // 라인 보안 타임라인
        TIMELINE_SECURE("tl", true),

        // 라인 프로필
        PROFILE("pr", true),

        // 페이스북
        FACEBOOK("fb", false),

        // 트위터
        TWITTER("tw", false),

        // 인스타그램
        INSTAGRM("ig", false),
        ;

        /**
         * Maps a channel code to its constant, keyed by the code's hashCode because SparseArray
         * takes int keys; the static block below fills it once.
         */
        private static final SparseArray<ShareType> typeMap = new SparseArray<>();

        static
        {
            for (ShareType type : ShareType.values())
            {
                typeMap.append(type.type.hashCode(), type);
            }
        }

        /**
         * Returns null for a null code or a code whose hash no constant carries; otherwise it
         * returns the constant with the same hash, e.g. typeOf("fb") gives FACEBOOK.
         */
        public static ShareType typeOf(String type)
        {
            if (type == null) return null;

            return typeMap.get(type.hashCode());
        }

        /**
         * type is the channel code that leads both API paths; hasTid marks the channels whose
         * entity id gets POSTFIX_TID in getShareAppUrl.
         */
        public final String type;
        public final boolean hasTid;

        ShareType(String type, boolean hasTid)
        {
            this.type = type;
            this.hasTid = hasTid;
        }
    }

    /* ------------------------------------------------------------------------------------------
       공유 가능 횟수
     ------------------------------------------------------------------------------------------ */
    /**
     * 트랙의 콘텐츠 공유 (페이스북, 트위터, 인스타그램) 가능 횟수
     */
    public static final int MAX_TRACK_SOCIAL_SHARE_COUNT = 1;

    /**
     * 트랙의 콘텐츠 라인채팅 공유 횟수
     */
    public static final int MAX_TRACK_LINE_CHAT_SHARE_COUNT = 5;

    /**
     * 트랙 라인 타임라인 (보안) 공유 횟수
     */
    public static final int MAX_TRACK_LINE_TIME_LINE_SHARE_COUNT = 1;

    /**
     * 재생목록의 콘텐츠 라인채팅 공유 횟수
     */
    public static final int MAX_LINE_CHAT_SHARE_COUNT = 1;
    /* ------------------------------------------------------------------------------------------
       ! 공유 가능 횟수
     ------------------------------------------------------------------------------------------ */

    public static void requestShareForLine(final Fragment fragment,
                                           final ShareType shareType,
                                           final EntityType entityType,
                                           final ShareRequest requestParam,
                                           final OnResult<LineShare> callback)
    {
        // Any missing argument makes the call return silently, so the callback gets neither
        // onSuccess nor onFailed.
        if (fragment == null || callback == null) return;
        if (requestParam == null || shareType == null || entityType == null) return;

        Map<String, Object> content = new HashMap<>();
        content.put(KEY_RECEIVER_ID, requestParam.receiverId);
        content.put(KEY_MESSAGE, requestParam.message);
        content.put(KEY_ITEM_LIST, requestParam.itemList);

        // Number of requested items, handed to onSuccess as shareCount so ShareLineResultListener
        // can compare failures against it; a null item list counts as 0.
        final int REQUEST_SHARE_COUNT = requestParam.itemList == null ? 0 : requestParam.itemList.size();

        // The path is the channel code followed by the entity type code, and the body is the map
        // built above.
        final ApiParam param = new ApiParam.Builder(ApiRaw.POST_LINE_SHARE)
                .setPath(shareType.type, entityType.type)
                .addSkipShowApiError(ErrorType.CAN_NOT_SHARE_PLAYLIST_WITH_PURCHASE_ONLY_TRACK)
                .setContent(content)
                .setFragment(fragment)
                .create();

        final SimpleOnResultListener listener = new SimpleOnResultListener()
        {
            @Override
            public void onResult(DataParam dataParam, Object obj)
            {
                // A response of another type and a response with no result both go to onFailed,
                // with a ClassCastException or NullPointerException created here rather than
                // thrown.
                if (!(obj instanceof LineShareResponse))
                {
                    callback.onFailed(new ClassCastException());
                    return;
                }

                LineShare item = ((LineShareResponse) obj).result;

                if (item == null)
                {
                    callback.onFailed(new NullPointerException());
                    return;
                }

                callback.onSuccess(item, REQUEST_SHARE_COUNT);
            }

            @Override
            public void onFail(DataParam param, @NonNull Exception e)
            {
                // Only errors that are not ApiResponseException get a toast here, and every
                // failure still reaches callback.onFailed.
                if (!(e instanceof ApiResponseException))
                {
                    ToastHelper.show(e);
                }

                callback.onFailed(e);
            }
        };

        // Routed through queryWithProgress so that a progress parameter tied to the fragment is
        // attached.
        queryWithProgress(fragment, new ApiAccess<>(), param, listener);
    }

    /**
     * Attaches a ProgressParam bound to the fragment with MusicDialogTheme, or none when the
     * fragment is null; requestShareForLine always passes a non-null fragment because it checks
     * for one first.
     */
    private static void queryWithProgress(Fragment fragment, ApiAccess<?> access, ApiParam param, DataProvider.OnResultListener listener)
    {
        DataProvider.ProgressParam progressParam = (fragment == null ? null :
                new DataProvider.ProgressParam(fragment, null, false, R.style.MusicDialogTheme));

        DataProvider.query(access, param, listener, progressParam, null);
    }


    public static void getShareAppUrl(final Fragment fragment,
                                      final ShareType shareType,
                                      final EntityType entityType,
                                      String entityId,
                                      final OnResult<ShareAppUrl> callback)
    {
        // Any missing argument, including an empty entity id, returns without calling the
        // callback.
        if (fragment == null
                || shareType == null
                || entityType == null
                || TextUtils.isEmpty(entityId)
                || callback == null) return;

        // Example: entity id "123" becomes "123/tid" for TIMELINE, TIMELINE_SECURE or PROFILE,
        // becomes "123/background" for INSTAGRM, and stays "123" for CHAT, FACEBOOK or TWITTER.
        if (shareType.hasTid)
        {
            entityId += POSTFIX_TID;
        }

        // Only INSTAGRM carries this code among the constants, so this branch runs for INSTAGRM
        // alone.
        if (shareType.type == ShareType.INSTAGRM.type)
        {
            entityId += POSTFIX_BG;
        }

        // The path is channel code, entity type code, then the suffixed id; the not-found,
        // not-playable and purchase-only errors are registered through addSkipShowApiError.
        ApiParam apiParam = new ApiParam.Builder(ApiRaw.GET_SHARE_APP_URL)
                .setPath(shareType.type, entityType.type, entityId)
                .addSkipShowApiError(ErrorType.TRACK_NOT_FOUND)
                .addSkipShowApiError(ErrorType.TRACK_NOT_PLAYABLE)
                .addSkipShowApiError(ErrorType.PLAYLIST_NOT_FOUND)
                .addSkipShowApiError(ErrorType.CAN_NOT_SHARE_PLAYLIST_WITH_PURCHASE_ONLY_TRACK)
                .create();

        // The progress parameter matches the one queryWithProgress would build for a non-null
        // fragment.
        DataProvider.ProgressParam progressParam = new DataProvider.ProgressParam(fragment, null, false, R.style.MusicDialogTheme);

        DataProvider.query(new ApiAccess<ShareAppUrlResponse>(), apiParam, new SimpleOnResultListener()
        {
            @Override
            public void onResult(DataParam dataParam, Object obj)
            {
                if (!(obj instanceof ShareAppUrlResponse))
                {
                    callback.onFailed(new ClassCastException());
                    return;
                }

                ShareAppUrl item = ((ShareAppUrlResponse) obj).result;

                if (item == null)
                {
                    callback.onFailed(new NullPointerException());
                    return;
                }

                // One URL covers one entity, so the count passed on is fixed at 1.
                int shareCount = 1;

                callback.onSuccess(item, shareCount);
            }

            @Override
            public void onFail(DataParam param, @NonNull Exception e)
            {
                if (!(e instanceof ApiResponseException))
                {
                    ToastHelper.show(e);
                }

                callback.onFailed(e);
            }
        }, progressParam, null);
    }

    /**
     * Callback for both share requests: shareCount is the number of items the request covered (the
     * item list size for LINE share, 1 for an app URL), and onFailed receives server errors as
     * well as the locally built cast and null exceptions.
     */
    public static interface OnResult<T>
    {
        void onSuccess(T success, int shareCount);

        void onFailed(Throwable e);
    }

    /**
     * Maps tracks to their ids in list order; a null list throws NullPointerException from the
     * loop, and a null element throws when its id is read.
     */
    public static List<String> generateTracks(List<Track> list)
    {
        List<String> trackIdList = new ArrayList<>();

        for (Track track : list)
        {
            trackIdList.add(track.id);
        }

        return trackIdList;
    }

    /**
     * On success, finishes the activity with RESULT_OK and an Intent built for whichever of track
     * or playlist the constructor set; each constructor sets exactly one of them and leaves the
     * other null.
     */
    public static class ShareAppUrlResultListener implements ShareHelper.OnResult<ShareAppUrl>
    {
        final FragmentActivity activity;
        final Track track;
        final Playlist playlist;
        final ShareHelper.ShareType shareType;

        public ShareAppUrlResultListener(FragmentActivity currentActivity, Track track, ShareHelper.ShareType shareType)
        {
            this.activity = currentActivity;
            this.track = track;
            this.playlist = null;
            this.shareType = shareType;
        }

        public ShareAppUrlResultListener(FragmentActivity currentActivity, Playlist playlist, ShareHelper.ShareType shareType)
        {
            this.activity = currentActivity;
            this.track = null;
            this.playlist = playlist;
            this.shareType = shareType;
        }

        @Override
        public void onSuccess(ShareAppUrl shareAppUrl, int count)
        {
            // When both are null, or when building returns null, the result is set without data.
            Intent data = null;

            if (track != null)
            {
                data = buildTrackIntent(track, shareAppUrl);
            }
            else if (playlist != null)
            {
                data = buildPlaylistIntent(playlist, shareAppUrl);
            }

            if (data == null)
            {
                activity.setResult(Activity.RESULT_OK);
            }
            else
            {
                activity.setResult(Activity.RESULT_OK, data);
            }

            activity.finish();
        }

        /**
         * Failures leave the activity open, with no result set here.
         */
        @Override
        public void onFailed(Throwable e)
        {
            /* do nothing */
        }

        /**
         * Puts the link type "mt", track id, title, app URL, joined artist names and LINE channel
         * id into the extras, plus the thumbnail URL when the album has an image; returns null for
         * missing input.
         */
        private Intent buildTrackIntent(Track track, ShareAppUrl shareAppUrl)
        {
            if (track == null || shareAppUrl == null) return null;

            String artistName = ModelHelper.getAllArtistName(track.artistList);

            Intent intent = new Intent();

            // For TIMELINE_SECURE a fresh random key encrypts each value, and the key material
            // derived from it and the user's LINE id is put beside them; if either key step yields
            // null the whole Intent is dropped, so onSuccess finishes without data.
            if (shareType == ShareHelper.ShareType.TIMELINE_SECURE)
            {
                final byte[] randomKey = SecurityHelper.getRandomKey();
                if (randomKey == null) return null;

                SecurityHelper.Key encryptionKey = SecurityHelper.generateEncryptionKey(randomKey, UserManager.getInstance().getLineId());
                if (encryptionKey == null) return null;

                intent.putExtra("linkkey", encryptionKey.mKey);
                intent.putExtra("linksalt", encryptionKey.mSalt);
                intent.putExtra("linksaltiteration", encryptionKey.mSaltIteration);
                intent.putExtra("linksaltlength", encryptionKey.mSaltLength);
                intent.putExtra("linktype", SecurityHelper.encrypt(randomKey, "mt"));
                intent.putExtra("linkid", SecurityHelper.encrypt(randomKey, track.id));
                intent.putExtra("linkname", SecurityHelper.encrypt(randomKey, track.title));
                intent.putExtra("linkurl", SecurityHelper.encrypt(randomKey, shareAppUrl.appUrl));
                intent.putExtra("linkartistname", SecurityHelper.encrypt(randomKey, artistName));
                intent.putExtra("channelid", SecurityHelper.encrypt(randomKey, ManifestHelper.getLineChannelId()));
                if (track.album != null && track.album.image != null)
                {
                    intent.putExtra("linkimageurl", SecurityHelper.encrypt(randomKey, shareAppUrl.getThumbnailUrl(track.album.image)));
                }
            }
            else
            {
                intent.putExtra("linktype", "mt");
                intent.putExtra("linkid", track.id);
                intent.putExtra("linkname", track.title);
                intent.putExtra("linkurl", shareAppUrl.appUrl);
                intent.putExtra("linkartistname", artistName);
                intent.putExtra("channelid", ManifestHelper.getLineChannelId());
                if (track.album != null && track.album.image != null)
                {
                    intent.putExtra("linkimageurl", shareAppUrl.getThumbnailUrl(track.album.image));
                }
            }

            return intent;
        }

        /**
         * Same extras as buildTrackIntent, but with link type "up", the playlist title, an empty
         * artist name and the playlist image.
         */
        private Intent buildPlaylistIntent(Playlist playlist, ShareAppUrl shareAppUrl)
        {
            if (playlist == null || shareAppUrl == null) return null;

            Intent intent = new Intent();

            if (shareType == ShareHelper.ShareType.TIMELINE_SECURE)
            {
                final byte[] randomKey = SecurityHelper.getRandomKey();
                if (randomKey == null) return null;

                SecurityHelper.Key encryptionKey = SecurityHelper.generateEncryptionKey(randomKey, UserManager.getInstance().getLineId());
                if (encryptionKey == null) return null;

                intent.putExtra("linkkey", encryptionKey.mKey);
                intent.putExtra("linksalt", encryptionKey.mSalt);
                intent.putExtra("linksaltiteration", encryptionKey.mSaltIteration);
                intent.putExtra("linksaltlength", encryptionKey.mSaltLength);
                intent.putExtra("linktype", SecurityHelper.encrypt(randomKey, "up"));
                intent.putExtra("linkid", SecurityHelper.encrypt(randomKey, playlist.id));
                intent.putExtra("linkname", SecurityHelper.encrypt(randomKey, playlist.getTitle()));
                intent.putExtra("linkurl", SecurityHelper.encrypt(randomKey, shareAppUrl.appUrl));
                intent.putExtra("linkartistname", "");
                intent.putExtra("channelid", SecurityHelper.encrypt(randomKey, ManifestHelper.getLineChannelId()));
                if (playlist.image != null)
                {
                    intent.putExtra("linkimageurl", SecurityHelper.encrypt(randomKey, shareAppUrl.getThumbnailUrl(playlist.image)));
                }
            }
            else
            {
                intent.putExtra("linktype", "up");
                intent.putExtra("linkid", playlist.id);
                intent.putExtra("linkname", playlist.getTitle());
                intent.putExtra("linkurl", shareAppUrl.appUrl);
                intent.putExtra("linkartistname", "");
                intent.putExtra("channelid", ManifestHelper.getLineChannelId());
                if (playlist.image != null)
                {
                    intent.putExtra("linkimageurl", shareAppUrl.getThumbnailUrl(playlist.image));
                }
            }

            return intent;
        }
    }

    /**
     * Turns a LineShare result into one toast; subclasses override handleResult to react first,
     * receiving whether every item succeeded.
     */
    public static class ShareLineResultListener implements ShareHelper.OnResult<LineShare>
    {
        @Override
        public void onSuccess(final LineShare share, final int count)
        {
            final boolean hasNoFailure = hasNoFailures(share);

            handleResult(hasNoFailure, share);
            showResultToast(hasNoFailure, count, share);
        }

        /**
         * Hook that runs before the toast with the result of the failure check; it does nothing
         * here.
         */
        protected void handleResult(boolean hasNoFailure, LineShare share)
        {
            /* do nothing */
        }

        @Override
        public void onFailed(Throwable e)
        {
            /* do nothing */
        }

        /**
         * True when both failure lists are null or empty; a null share would throw here, though
         * requestShareForLine never passes one.
         */
        private boolean hasNoFailures(LineShare share)
        {
            boolean noFailedByNotFound = share.failedByNotFoundList == null || share.failedByNotFoundList.isEmpty();
            boolean noFailedByChannel = share.failedByChannelList == null || share.failedByChannelList.isEmpty();

            return noFailedByNotFound && noFailedByChannel;
        }

        private void showResultToast(boolean hasNoFailure, int count, LineShare share)
        {
            String toastMessage;

            if (hasNoFailure)
            {
                toastMessage = ResourceHelper.getString(R.string.toast_share_success);
            }
            else
            {
                // Example: 5 items requested with 2 not found and 1 channel failure gives
                // failCount 3, which is below 5, so the partial message is formatted with 3; 5 or
                // more failures give the all-fail message, and with count 0 any failure counts as
                // all failed.
                int failCount = (share.failedByNotFoundList == null ? 0 : share.failedByNotFoundList.size())
                        + (share.failedByChannelList == null ? 0 : share.failedByChannelList.size());
                boolean hasNoSuccess = failCount >= count;

                if (hasNoSuccess)
                {
                    toastMessage = ResourceHelper.getString(R.string.toast_share_all_fail);
                }
                else
                {
                    toastMessage = MessageUtils.format(
                            ResourceHelper.getString(R.string.toast_share_partial_fail), failCount);
                }
            }

            ToastHelper.show(toastMessage);
        }
    }

    /**
     * The caller gets no outcome, and shareType and entityType must be non-null because their
     * codes are read directly.
     */
    public static void logShareExternal(ShareType shareType, EntityType entityType, String entityId)
    {
        /*
         * 외부 연동 로그 전송
         */
        ApiParam apiParam = new ApiParam.Builder(ApiRaw.POST_LOG_SHARE_EXTERNAL)
                .setPath(shareType.type, entityType.type, entityId)
                .setAllErrorSkip(true)
                .create();

        DataProvider.query(new ApiAccess(), apiParam, null);
    }

    /**
     * Works like logShareExternal, but the first path part is a raw target type string rather than
     * a ShareType code.
     */
    public static void logShareInflow(String targetType, EntityType entityType, String entityId)
    {
        ApiParam apiParam = new ApiParam.Builder(ApiRaw.POST_LOG_SHARE_INFLOW)
                .setPath(targetType, entityType.type, entityId)
                .setAllErrorSkip(true)
                .create();

        DataProvider.query(new ApiAccess(), apiParam, null);
    }

    /**
     * Only the origin entity id goes in the path, again with no listener and with all errors
     * skipped.
     */
    public static void logOfficialAccount(String originEntityId)
    {
        ApiParam apiParam = new ApiParam.Builder(ApiRaw.POST_LOG_OFFICIAL_ACCOUNT)
                .setPath(originEntityId)
                .setAllErrorSkip(true)
                .create();

        DataProvider.query(new ApiAccess(), apiParam, null);
    }
}
