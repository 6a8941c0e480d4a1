/*
 * Coordinates offline saving and removal of tracks. The download entry points can dismiss the
 * calling dialog, then all go through saveTracksOffline. It classifies the tracks by display type,
 * purchase state and ticket status, sends a save log to the server, hands the valid tracks to
 * CacheHelper and shows an alert matching the classification. The fetch helpers load an album's or
 * playlist's track list and report through OnResultListener. Server calls go through queryApi,
 * which attaches a progress dialog only when a fragment is given and progress is asked for.
 */
package com.linecorp.linemusic.android.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.contents.dialog.NotificationDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.PremiumDialogFragment;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.DisplayType;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.album.AlbumSync;
import com.linecorp.linemusic.android.model.album.AlbumSyncResponse;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.playlist.PlaylistEnd;
import com.linecorp.linemusic.android.model.playlist.PlaylistEndResponse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.WrapTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineHelper
{

    /**
     * Holds the three alert string resources for each kind of download. showDownloadAlert picks
     * one of them from the OfflineSaveResult of classifyTracks.
     */
    public enum DownloadAlertMessageType
    {
        SYNC(R.string.alert_message_purchase_only, R.string.alert_message_sync_except_purchase_only, R.string.alert_message_sync_only_purchased),
        SAVE(R.string.alert_message_save_only_purchased, R.string.alert_message_save_except_purchase_only, R.string.alert_message_save_only_purchased_no_ticket);

        /**
         * Set from the constructor's first, second and third arguments. For SYNC these are
         * alert_message_purchase_only, alert_message_sync_except_purchase_only and
         * alert_message_sync_only_purchased.
         */
        final int purchaseOnlyMessage;
        final int exceptPurchaseOnlyMessage;
        final int onlyPurchasedMessage;

        DownloadAlertMessageType(int total, int notPurchased, int downloadedOnly)
        {
            purchaseOnlyMessage = total;
            exceptPurchaseOnlyMessage = notPurchased;
            onlyPurchasedMessage = downloadedOnly;
        }
    }

    /**
     * onSuccess receives the fetched tracks together with the album or playlist they belong to.
     * onFailed receives the error or a synthetic exception.
     */
    public interface OnResultListener<T>
    {
        void onSuccess(List<Track> result, T data);

        void onFailed(Throwable e);
    }

    /**
     * Logs a single album id. A null album sends nothing.
     */
    public static void logOfflineCache(Album album)
    {
        if (album == null)
        {
            return;
        }

        requestLogOfflineCache(Collections.singletonList(album.id), null);
    }

    public static void logOfflineCache(Playlist playlist)
    {
        if (playlist == null)
        {
            return;
        }

        requestLogOfflineCache(Collections.singletonList(playlist.id), null);
    }

    public static void logOfflineCache(Track track, ListMetadata listMetadata)
    {
        if (track == null)
        {
            return;
        }

        requestLogOfflineCache(Collections.singletonList(track.id), listMetadata);
    }

    /**
     * Collects the id of each track and sends them all in one log request with the list metadata.
     */
    @Deprecated
    public static void logOfflineCache(List<Track> trackList, ListMetadata listMetadata)
    {
        if (trackList == null || trackList.isEmpty())
        {
            return;
        }

        List<String> idList = new ArrayList<>();
        for (Track track : trackList)
        {
            idList.add(track.id);
        }

        requestLogOfflineCache(idList, listMetadata);
    }

    /**
     * Sends a fire-and-forget POST with no fragment, no listener and no progress dialog. With all
     * errors skipped, a failed log is not reported. Null, empty or all-blank id lists send
     * nothing.
     */
    public static void requestLogOfflineCache(List<String> idList, ListMetadata listMetadata)
    {
        if (idList == null || idList.isEmpty())
        {
            return;
        }

        // invalid id
        List<Map<String, String>> listContent = new ArrayList<>();
        // Each non-empty id becomes a one-entry map {"id": id}. For example, ["a", "", "b"] yields
        // two entries.
        for (String id : idList)
        {
            if (TextUtils.isEmpty(id))
            {
                continue;
            }

            Map<String, String> itemContent = new HashMap<>(1);
            itemContent.put("id", id);
            listContent.add(itemContent);
        }

        if (listContent.isEmpty())
        {
            return;
        }

        ApiParam.Builder paramBuilder
                = new ApiParam.Builder(ApiRaw.POST_LOG_OFFLINE_CACHE) //
                .setContent(listContent) //
                .setAllErrorSkip(true);

        // Without metadata, an empty full query is set. Otherwise the list name and list id become
        // the query.
        if (listMetadata == null)
        {
            paramBuilder.setFullQuery("");
        }
        else
        {
            paramBuilder.setQuery(listMetadata.getListName(), listMetadata.getListId());
        }

        ApiParam params = paramBuilder.create();

        queryApi(null, new ApiAccess(), params, null, false);
    }

    /**
     * Returns silently, without calling the listener, when the fragment, the listener or the album
     * id is missing.
     */
    public static void getAlbumTrackList(String albumId, Fragment fragment, boolean showProgress, final OnResultListener<Album> listener)
    {
        if (fragment == null || listener == null || TextUtils.isEmpty(albumId))
        {
            return;
        }

        ApiParam params = new ApiParam.Builder(ApiRaw.GET_ALBUM_SYNC) //
                .setAllErrorSkip(true) //
                .setFragment(fragment) //
                .setPath(albumId) //
                .create();

        SimpleOnResultListener resultListener = new SimpleOnResultListener()
        {
            @Override
            public void onResult(DataParam param, Object result)
            {
                AlbumSyncResponse response = (AlbumSyncResponse) result;

                handleResponse(param, response);
            }

            public void handleResponse(DataParam param, AlbumSyncResponse response)
            {
                if (response == null)
                {
                    listener.onFailed(new NullPointerException());
                    return;
                }

                AlbumSync albumSync = response.result;
                if (albumSync == null)
                {
                    listener.onFailed(new NullPointerException());
                    return;
                }

                Album album = albumSync.album;
                List<Track> trackList = albumSync.trackList;

                // A missing album or an empty or null track list counts as a failure. The caller
                // always gets at least one track on success.
                int size = trackList == null ? 0 : trackList.size();
                if (album == null || size == 0)
                {
                    listener.onFailed(new NullPointerException());
                    return;
                }

                // Attaches the album to every track before returning them, so each track carries
                // its album for later caching.
                for (int i = 0; i < size; ++i)
                {
                    Track track = trackList.get(i);
                    track.album = album;
                }

                listener.onSuccess(trackList, album);
            }

            @Override
            public void onFail(DataParam param, @NonNull Exception e)
            {
                super.onFail(param, e);

                listener.onFailed(e);
            }
        };

        queryApi(fragment, new ApiAccess(), params, resultListener, showProgress);
    }

    /**
     * Same guard and failure reporting as getAlbumTrackList. Unlike the album path, a playlist
     * with no tracks succeeds with an empty list.
     */
    public static void getPlaylistTrackList(String playlistId, Fragment fragment, boolean showProgress, final OnResultListener<Playlist> listener)
    {
        if (fragment == null || listener == null || TextUtils.isEmpty(playlistId))
        {
            return;
        }

        ApiParam params = new ApiParam.Builder(ApiRaw.GET_PLAYLISTEND) //
                .setAllErrorSkip(true) //
                .setFragment(fragment) //
                .setPath(playlistId) //
                .create();

        SimpleOnResultListener resultListener = new SimpleOnResultListener()
        {
            @Override
            public void onResult(DataParam param, Object result)
            {
                // A response of any other type is reported as a ClassCastException rather than
                // thrown.
                if (!(result instanceof PlaylistEndResponse))
                {
                    listener.onFailed(new ClassCastException());
                    return;
                }

                PlaylistEndResponse response = (PlaylistEndResponse) result;
                PlaylistEnd playlistEnd = response.result;

                if (playlistEnd == null)
                {
                    listener.onFailed(new NullPointerException());
                    return;
                }

                // Unwraps each WrapTrack in order, so the result keeps the playlist order.
                ArrayList<WrapTrack> wrapTrackArrayList = playlistEnd.trackList;
                List<Track> trackList = new ArrayList<>();
                if (wrapTrackArrayList != null)
                {
                    for (WrapTrack wrapTrack : wrapTrackArrayList)
                    {
                        trackList.add(wrapTrack.track);
                    }
                }

                // The whole PlaylistEnd is passed as the data, not just the playlist.
                listener.onSuccess(trackList, playlistEnd);
            }

            @Override
            public void onFail(DataParam param, @NonNull Exception e)
            {
                super.onFail(param, e);

                listener.onFailed(e);
            }
        };

        queryApi(fragment, new ApiAccess(), params, resultListener, showProgress);
    }

    /**
     * Passes no extra argument to DataProvider.query besides the optional progress parameter.
     */
    private static void queryApi(Fragment fragment, ApiAccess<?> apiAccess, ApiParam params, DataProvider.OnResultListener listener, boolean showProgress)
    {
        // A progress dialog needs a fragment. requestLogOfflineCache passes null here, so it never
        // shows progress even when asked.
        DataProvider.ProgressParam progressParam = showProgress && fragment != null ? new DataProvider.ProgressParam(fragment, null, false, R.style.MusicDialogTheme) : null;
        DataProvider.query(apiAccess, params, listener, progressParam, null);
    }

    /**
     * Saves a plain list of tracks with no album or playlist context. This path logs the track ids
     * with the given metadata and never checks mission stamps.
     */
    public static void downloadTrack(
        FragmentActivity activity, //
        Fragment fragment, //
        boolean dismissFragment, //
        List<Track> trackList, //
        ListMetadata lm, //
        DataProvider.OnResultListener<List<Void>> listener, //
        boolean isAutoRestart, //
        DownloadAlertMessageType alertType, //
        boolean useDimOption//
    )
    {
        // The dialog is dismissed before classification, so it closes even when nothing ends up
        // being saved.
        dismissDialog(fragment, dismissFragment);
        saveTracksOffline(activity, lm, listener, null, trackList, null, isAutoRestart, useDimOption, false, null, alertType);
    }

    @Deprecated
    private static void dismissDialog(Fragment fragment, boolean dismissFragment)
    {
        if (dismissFragment && fragment instanceof AbstractDialogFragment)
        {
            ((AbstractDialogFragment) fragment).dismiss();
        }
    }

    /**
     * Saves an album's tracks and logs the album id instead of the track ids. The tracks are
     * copied into a new list, so tracks must not be null.
     */
    public static void downloadAlbum(
        FragmentActivity activity, //
        Fragment fragment, //
        boolean dismissFragment, //
        Album album, //
        List<Track> tracks, //
        ListMetadata lm, //
        DataProvider.OnResultListener<List<Void>> listener, //
        boolean isAutoRestart, //
        DownloadAlertMessageType alertType, //
        boolean useDimOption, //
        boolean isResultPage, //
        MissionStampHelper.MissionStampListener missionStampListener//
    )
    {
        dismissDialog(fragment, dismissFragment);

        ArrayList<Track> trackList = new ArrayList<>(1);
        trackList.addAll(tracks);

        saveTracksOffline(activity, lm, listener, album, trackList, null, isAutoRestart, useDimOption, isResultPage, missionStampListener, alertType);
    }

    /**
     * Same flow as downloadAlbum but for a playlist. Here the tracks are copied before the dialog
     * is dismissed.
     */
    public static void downloadPlaylist(
        FragmentActivity activity,
        Fragment fragment,
        boolean dismissFragment,
        Playlist playlist,
        List<Track> tracks,
        ListMetadata lm,
        DataProvider.OnResultListener<List<Void>> listener,
        boolean isAutoRestart,
        DownloadAlertMessageType alertType,
        boolean useDimOption,
        boolean isResultPage,
        MissionStampHelper.MissionStampListener missionStampListener)
    {
        ArrayList<Track> trackList = new ArrayList<>(1);
        trackList.addAll(tracks);

        dismissDialog(fragment, dismissFragment);

        saveTracksOffline(activity, lm, listener, null, trackList, playlist, isAutoRestart, useDimOption, isResultPage, missionStampListener, alertType);
    }

    /**
     * Shows the follow-up message once saving is done, or right away when nothing could be saved.
     * SavingPopup and GeneralFailure show nothing here. SavingPopup's notice is shown earlier in
     * saveTracksOffline.
     */
    private static void showDownloadAlert(FragmentActivity activity, OfflineSaveResult result, DownloadAlertMessageType alertType)
    {
        if (result == null || alertType == null)
        {
            return;
        }

        switch (result)
        {
            case SavingPopup:
                break;
            case ExcludeNonPurchased:
                AlertDialogHelper.showConfirmDialog(activity, null, ResourceHelper.getString(alertType.exceptPurchaseOnlyMessage), false);
                break;
            case IncludeOnlyPurchasedNoTicket:
                AlertDialogHelper.showConfirmDialog(activity, null, ResourceHelper.getString(alertType.onlyPurchasedMessage), false);
                break;
            case FailedAllPurchaseOnly:
                AlertDialogHelper.showConfirmDialog(activity, null, ResourceHelper.getString(alertType.purchaseOnlyMessage), false);
                break;
            // When no track is playable offline and at least one needed a ticket, the premium
            // purchase dialog is shown instead of a plain message.
            case TicketRequired:
                PurchaseHelper.showPremiumDialog(activity, PremiumDialogFragment.Type.DOWNLOAD_MUSIC, false);
                break;
            case GeneralFailure:
                break;
        }
    }

    /**
     * The outcome of classifyTracks. It decides both whether the "offline on" notice appears up
     * front and which alert follows.
     */
    enum OfflineSaveResult
    {
        SavingPopup(), ExcludeNonPurchased(), IncludeOnlyPurchasedNoTicket(), FailedAllPurchaseOnly(), TicketRequired(), GeneralFailure();
    }

    /**
     * Runs in this order: classify, optional up-front notice, build the forwarding listener, bail
     * out if nothing is valid, check mission stamps, log the save, then cache. The caller's
     * listener is only called when caching actually starts.
     */
    private static void saveTracksOffline(
        FragmentActivity activity, //
        ListMetadata listMetadata, //
        final DataProvider.OnResultListener<List<Void>> listener, //
        Album album, //
        List<Track> trackList, //
        Playlist playlist, //
        boolean isAutoRestart, //
        boolean useDimOption, //
        boolean isResultPage, //
        MissionStampHelper.MissionStampListener missionStampListener, //
        final DownloadAlertMessageType alertType//
    )
    {
        List<Track> tracks = new ArrayList<>();

        // tracks is passed empty, so the valid count classifyTracks reads from its size equals the
        // number of tracks it added.
        OfflineSaveResult result = classifyTracks(trackList, tracks);

        // A null or empty input list returns silently, with no alert and no listener call.
        if (result == OfflineSaveResult.GeneralFailure)
        {
            return;
        }

        // The notice appears only when every checked track is valid. Partial saves get their
        // message from showDownloadAlert after caching instead.
        if (useDimOption && result == OfflineSaveResult.SavingPopup)
        {
            if (album == null && playlist == null)
            {
                AlertDialogHelper.showNotificationDialog(activity, NotificationDialogFragment.Type.OFFLINE_ON, true);
            }
            else if (album != null)
            {
                AlertDialogHelper.showNotificationDialog(activity, NotificationDialogFragment.Type.OFFLINE_ON, true);
            }
            else if (playlist != null)
            {
                AlertDialogHelper.showNotificationDialog(activity, NotificationDialogFragment.Type.OFFLINE_ON, true);
            }
        }

        // Forwards every cache callback to the caller's listener, if there is one. It shows the
        // classification alert only after the cache request has produced a result.
        SimpleOnResultListener cacheListener = new SimpleOnResultListener()
        {
            @Override
            public void onResult(DataParam param, @Nullable Object o)
            {
                List<Void> resultList = (List<Void>) o;
                handleResult(param, resultList);
            }

            @Override
            public void onTry(DataParam param)
            {
                super.onTry(param);

                if (listener != null)
                {
                    listener.onTry(param);
                }
            }

            public void handleResult(DataParam param, @Nullable List<Void> resultList)
            {
                super.onResult(param, resultList);

                showDownloadAlert(activity, result, alertType);

                if (listener != null)
                {
                    listener.onResult(param, resultList);
                }
            }

            @Override
            public void onFail(DataParam param, @NonNull Exception e)
            {
                super.onFail(param, e);

                if (listener != null)
                {
                    listener.onFail(param, e);
                }
            }

            @Override
            public void onFinally(DataParam param)
            {
                super.onFinally(param);

                if (listener != null)
                {
                    listener.onFinally(param);
                }
            }
        };

        // No valid tracks: the alert, or the premium dialog, is shown immediately and nothing is
        // logged or cached.
        if (tracks.isEmpty())
        {
            showDownloadAlert(activity, result, alertType);
            return;
        }

        // Mission stamps are checked only from a result page and only for an album or a playlist
        // save. Album takes precedence.
        if (isResultPage)
        {
            if (album != null)
            {
                MissionStampHelper.checkMissionStampOnOfflineSave(activity, MissionStampHelper.OfflineSaveMissionStampType.ALBUM, album.id, missionStampListener);
            }
            else if (playlist != null)
            {
                MissionStampHelper.checkMissionStampOnOfflineSave(activity, MissionStampHelper.OfflineSaveMissionStampType.PLAYLIST, playlist.id, missionStampListener);
            }
        }

        // The album branch is checked before the playlist branch. If both are given, the playlist
        // is ignored for logging and caching.
        if (album != null)
        {
            logOfflineCache(album);
            CacheHelper.cacheTrackList(tracks, isAutoRestart, null, cacheListener);
        }
        else if (playlist != null)
        {
            logOfflineCache(playlist);
            // A personalized playlist is cached under the object returned by
            // getPersonalizedPlaylist rather than the wrapper.
            CacheHelper.cachePlaylistTracks(playlist.isPersonalizedPlaylist() ? playlist.getPersonalizedPlaylist() : playlist, tracks, isAutoRestart, null, cacheListener);
        }
        else
        {
            logOfflineCache(tracks, listMetadata);
            CacheHelper.cacheTrackList(tracks, isAutoRestart, null, cacheListener);
        }
    }

    /**
     * Adds the tracks that can be saved offline to validList and returns the overall outcome. Null
     * and dimmed tracks are skipped and not counted. Example without a ticket: a dimmed track, an
     * unpurchased STREAMING_ONLY track and a purchased DOWNLOAD_ONLY track give checkedTotal 2 and
     * validCount 1, so the result is IncludeOnlyPurchasedNoTicket.
     */
    private static OfflineSaveResult classifyTracks(List<Track> trackList, List<Track> validList)
    {
        if (trackList == null || trackList.isEmpty() || validList == null)
        {
            return OfflineSaveResult.GeneralFailure;
        }

        OfflineSaveResult result = OfflineSaveResult.GeneralFailure;

        int size = trackList.size();
        int validCount = 0;
        int checkedTotal = 0;
        int oldDownloadOnlyTotalCount = 0;

        // The ticket state is read once, so every track is judged against the same value.
        boolean availableActiveTicket = UserManager.getInstance().isAvailableActiveTicket();

        for (int i = 0; i < size; ++i)
        {
            Track track = trackList.get(i);

            if (track == null || track.dimmed)
            {
                continue;
            }

            ++checkedTotal;
            DisplayType displayType = track.getDisplayType();

            // Tracks without a display type are accepted without any purchase or ticket check.
            if (displayType == null)
            {
                validList.add(track);
                continue;
            }

            boolean isValid = false;

            switch (displayType)
            {
                // Streaming-type tracks are valid with an active ticket, or without one only if
                // purchased.
                case STREAMING_ONLY:
                case BOTH_ST_DL:
                    isValid = true;
                    if (!availableActiveTicket && !track.isPurchased())
                    {
                        isValid = false;
                    }
                    break;
                // These tracks need a purchase whatever the ticket state. They are counted so an
                // all-purchase-only failure can be told apart from a missing ticket.
                case DOWNLOAD_ONLY:
                case NONE:
                    isValid = track.isPurchased();
                    ++oldDownloadOnlyTotalCount;
                    break;
                default:
                    isValid = false;
                    break;
            }

            if (isValid)
            {
                validList.add(track);
            }
        }

        validCount = validList.size();

        // SavingPopup needs at least one checked track and all of them valid. If every track is
        // null or dimmed, checkedTotal is 0 and the final branch gives FailedAllPurchaseOnly,
        // since 0 equals 0.
        if (checkedTotal > 0 && checkedTotal == validCount)
        {
            result = OfflineSaveResult.SavingPopup;
        }
        else if (validCount > 0)
        {
            // Some but not all were valid. With a ticket, only purchase-only tracks can have been
            // dropped. Without one, only purchased or display-type-less tracks remain.
            result = availableActiveTicket ? OfflineSaveResult.ExcludeNonPurchased : OfflineSaveResult.IncludeOnlyPurchasedNoTicket;
        }
        else if (validCount == 0)
        {
            // No valid tracks: if every checked track was DOWNLOAD_ONLY or NONE, purchase was the
            // only way. Otherwise a ticket would have let some through.
            result = checkedTotal == oldDownloadOnlyTotalCount ? OfflineSaveResult.FailedAllPurchaseOnly : OfflineSaveResult.TicketRequired;
        }

        return result;
    }

    /**
     * Deletes one cached track. The view stays disabled until the delete request finishes, so
     * repeated taps are blocked. fragment, view and track are used directly, so they must not be
     * null.
     */
    public static void removeOffline(Fragment fragment, boolean dismissFragment, View view, Track track)
    {
        view.setEnabled(false);

        final FragmentActivity activity = fragment.getActivity();

        // The "offline off" notice is shown before the delete is issued, whether or not it
        // succeeds.
        AlertDialogHelper.showNotificationDialog(activity, NotificationDialogFragment.Type.OFFLINE_OFF, true);

        List<Track> tracks = new ArrayList<>();
        tracks.add(track);

        // The downloader state is read before deleting, so a download that was running beforehand
        // is started again once the delete succeeds.
        CacheServiceUIManager.DownloaderStatus downloaderStatus = CacheServiceUIManager.getInstance().getDownloaderStatus();
        final boolean isDownloadRunning = (downloaderStatus == CacheServiceUIManager.DownloaderStatus.START);

        CacheHelper.deleteTrack(tracks, fragment, new SimpleOnResultListener()
        {
            @Override
            public void onResult(DataParam param, @Nullable Object o)
            {
                List<Void> result = (List<Void>) o;
                handleResult(param, result);
            }

            public void handleResult(DataParam param, @Nullable List<Void> result)
            {
                super.onResult(param, result);

                if (isDownloadRunning)
                {
                    CacheHelper.startDownload(fragment, null);
                }
                // The calling dialog is dismissed only on success. On failure it stays open.
                dismissDialog(fragment, dismissFragment);
            }

            @Override
            public void onFail(DataParam param, @NonNull Exception e)
            {
                super.onFail(param, e);
            }

            @Override
            public void onFinally(DataParam param)
            {
                super.onFinally(param);
                // Runs on both success and failure, so the view is always re-enabled.
                view.setEnabled(true);
            }
        });
    }

    /**
     * Decides downloadability for a single track from the ticket state. With an active ticket,
     * only purchase-only tracks that are not purchased are refused.
     */
    public static boolean isDownloadableTrack(@NonNull Track track)
    {
        if (track == null)
        {
            return false;
        }

        // 티켓이 만료된 경우 피에이지 곡은 다운로드 받을 수 없다.
        if (!UserManager.getInstance().isAvailableActiveTicket())
        {
            // Without a ticket, purchase is the only thing that matters, whatever the track's
            // display type.
            return track.isPurchased();
        }

        // 유료곡이 아닌 경우
        return !track.isPurchaseOnly() || track.isPurchased();
    }
}
