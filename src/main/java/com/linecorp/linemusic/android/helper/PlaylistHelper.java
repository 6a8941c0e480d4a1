/*
 * Wraps the playlist server calls (create, append tracks, edit, delete, remove, subscribe and
 * visibility changes) in static methods. Most of them check their arguments, build an ApiParam and
 * pass it with a listener to the private query helper, which runs DataProvider.query with an
 * optional progress dialog tied to the fragment. The per-call listeners type-check and unwrap the
 * response before calling the caller's OnResult; ApiResultListener sends ApiResponseException
 * failures to onApiFailed and other failures to onFailed. PlaylistModifiedResultListener is a
 * ready-made OnResult that turns the counts in a PlaylistModified into toasts, and
 * handleDefaultError turns the minimum-track-count error types into a dialog or a toast. The
 * remaining methods build request bodies and track lists, and choose an AnalysisManager screen
 * name for a playlist type.
 */
package com.linecorp.linemusic.android.helper;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.EventListener;
import com.linecorp.linemusic.android.contents.playlist.PlaylistEditorPagerFragment;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.io.http.api.ApiResponseException;
import com.linecorp.linemusic.android.model.BooleanResponse;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.album.AlbumDiscTrack;
import com.linecorp.linemusic.android.model.playlist.OwnerType;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.playlist.PlaylistGenerateId;
import com.linecorp.linemusic.android.model.playlist.PlaylistGenerateIdResponse;
import com.linecorp.linemusic.android.model.playlist.PlaylistModified;
import com.linecorp.linemusic.android.model.playlist.PlaylistModifiedResponse;
import com.linecorp.linemusic.android.model.playlist.Success;
import com.linecorp.linemusic.android.model.playlist.SuccessResponse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.WrapTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static and the class keeps no state of its own, so each request builds a fresh
 * ApiParam and a fresh listener, and concurrent calls share nothing here.
 */
public final class PlaylistHelper
{
    /**
     * Abstract because isShowToastWhenFailed is left to subclasses; the other three OnResult
     * callbacks are supplied here. Pass an instance to createPlaylist, appendTrack or the modify
     * methods to get the standard toasts for a PlaylistModified result.
     */
    public static abstract class PlaylistModifiedResultListener implements PlaylistHelper.OnResult<PlaylistModified>
    {
        /**
         * Used to clear the selected items on success and to host the confirm dialog on an API
         * failure.
         */
        final FragmentActivity activity;
        /**
         * Title used in the toast text; when null or empty, onSuccess shows no toast at all.
         */
        final String playlistTitle;
        /**
         * Allows the plain success toast; it has no effect when some tracks were not added or when
         * showPublicToast is set.
         */
        final boolean showToast;
        final boolean showPublicToast;
        /**
         * Chooses between the create wording and the add-track wording in every count-based toast.
         */
        final boolean isCreate;

        public PlaylistModifiedResultListener(final FragmentActivity activity,
                                              final String title,
                                              final boolean enableShowToast,
                                              final boolean showPublicToast,
                                              final boolean isCreate)
        {
            this.activity = activity;
            this.playlistTitle = title;
            this.showToast = enableShowToast;
            this.showPublicToast = showPublicToast;
            this.isCreate = isCreate;
        }

        @Override
        public void onSuccess(@NonNull final PlaylistModified result)
        {
            // Runs before the title check, so the selection is cleared even when no toast is
            // shown.
            ModelHelper.clearSelectableItemAppendTrack(activity);

            if (!TextUtils.isEmpty(playlistTitle))
            {
                final int notAddedCount = result.notAddedCount;
                final int totalCount = result.totalCount;

                // Toast choice, traced with totalCount 5: notAddedCount 5 shows the all-fail text,
                // notAddedCount 2 shows the partial-fail text, and notAddedCount 0 shows the
                // public toast if showPublicToast is set, otherwise the success toast if showToast
                // is set.
                if (notAddedCount > 0)
                {
                    // Shown in addition to the failure toast that follows, so the user can see two
                    // toasts in a row.
                    if (showPublicToast)
                    {
                        ToastHelper.show(R.string.toast_public_on);
                    }
                    // Uses >= so that a not-added count equal to or above the total, for example 6
                    // of 5, takes the all-fail wording.
                    if (notAddedCount >= totalCount)
                    {
                        if (isCreate)
                        {
                            ToastHelper.show(ResourceHelper.getPlaylistCreateAllFail(playlistTitle, notAddedCount));
                        }
                        else
                        {
                            ToastHelper.show(ResourceHelper.getPlaylistAddTrackAllFail(playlistTitle, notAddedCount));
                        }
                    }
                    else
                    {
                        if (isCreate)
                        {
                            ToastHelper.show(ResourceHelper.getPlaylistCreatePartialFail(playlistTitle, notAddedCount));
                        }
                        else
                        {
                            ToastHelper.show(ResourceHelper.getPlaylistAddTrackPartialFail(playlistTitle, notAddedCount));
                        }
                    }
                }
                else if (showPublicToast)
                {
                    ToastHelper.show(R.string.toast_public_on);
                }
                else if (showToast)
                {
                    if (isCreate)
                    {
                        ToastHelper.show(R.string.toast_playlist_create, playlistTitle);
                    }
                    else
                    {
                        // An append that reports totalCount 0 shows no success toast, while a
                        // create shows one whatever the count.
                        if (totalCount > 0)
                        {
                            ToastHelper.show(R.string.toast_playlist_add_track_success, playlistTitle);
                        }
                    }
                }
            }
        }

        @Override
        public void onApiFailed(final Throwable error)
        {
            // Only PLAYLIST_TRACK_MAX_COUNT_EXCEED gets a dialog here; other API error types are
            // ignored by this listener. That type is one of the types appendTrack and the modify
            // calls pass to addSkipShowApiError.
            final ErrorType errorType = ExceptionHelper.getErrorType(error);
            switch (errorType)
            {
            case PLAYLIST_TRACK_MAX_COUNT_EXCEED:
                AlertDialogHelper.showConfirmDialog(activity, null, error, true);
                break;
            default:
                break;
            }
        }

        /**
         * Left empty; for non-API failures ApiResultListener.onFail has already shown a toast
         * whenever isShowToastWhenFailed returns true.
         */
        @Override
        public void onFailed(Throwable error)
        {
        }

    }

    /**
     * Callback contract for every request here. Each implementation decides through
     * isShowToastWhenFailed whether a generic failure toast appears before onFailed.
     */
    public interface OnResult<T>
    {
        void onSuccess(T result);
        void onApiFailed(Throwable error);
        void onFailed(Throwable error);
        /**
         * ApiResultListener.onFail reads this for non-API failures only, while the list form of
         * modifyPlaylist reads it for both kinds of failure.
         */
        boolean isShowToastWhenFailed();
    }

    /**
     * Base for the anonymous listeners below. Subclasses implement onResult to check and unwrap
     * the response, and failure routing is shared through onFail.
     */
    static class ApiResultListener<T> extends SimpleOnResultListener
    {
        /**
         * The caller's OnResult, which each anonymous subclass below calls.
         */
        final OnResult<T> resultListener;

        /**
         * A null listener is rejected here because every callback path dereferences resultListener
         * without a check.
         */
        private ApiResultListener(final OnResult<T> listener)
        {
            if (listener == null)
            {
                throw new IllegalArgumentException();
            }

            resultListener = listener;
        }

        /**
         * super.onFail runs first so the base listener's own failure handling comes before the
         * caller is told. The failure toast is limited to non-API exceptions; an
         * ApiResponseException goes straight to onApiFailed with no toast from here.
         */
        @Override
        public void onFail(@NonNull DataParam param, @NonNull Exception e)
        {
            super.onFail(param, e);

            if (!(e instanceof ApiResponseException))
            {
                if (resultListener.isShowToastWhenFailed())
                {
                    ToastHelper.show(e);
                }

                resultListener.onFailed(e);
            }
            else
            {
                resultListener.onApiFailed(e);
            }
        }
    }

    /**
     * Returns true when the error type was handled with a dialog or toast, so the caller can skip
     * its own handling; null input or any other type returns false.
     */
    private static boolean handleErrorType(final AbstractFragment fragment,
                                           final Throwable error,
                                           final Playlist playlist,
                                           final EventListener listener)
    {
        if (fragment == null || error == null)
        {
            return false;
        }

        final ErrorType errorType = ExceptionHelper.getErrorType(error);
        switch (errorType)
        {
        // Confirm dialog on the fragment's activity, showing the error itself.
        case PLAYLIST_MIN_COUNT_VIOLATION_SIMPLE_NOTIFICATION:
            AlertDialogHelper.showConfirmDialog(
                    fragment.getActivity(),
                    null,
                    error,
                    true);
            return true;
        case PLAYLIST_MIN_COUNT_VIOLATION_PLEASE_ADD_MORE_SONGS:
            // Only a toast; no further action is offered.
            ToastHelper.show(error);
            return true;
        // Offers to open the playlist editor so the user can add songs; the dialog text comes from
        // the error's message.
        case PLAYLIST_MIN_COUNT_VIOLATION_DO_YOU_WANNA_ADD_MORE_NOW:
            AlertDialogHelper.showChoiceDialog(
                    fragment.getActivity(),
                    new AlertDialogHelper.OnDialogButtonClickListener()
            {
                @Override
                public boolean onClickPositive(@NonNull final DialogInterface dialog)
                {
                    // The dialog can outlive the fragment, so a destroyed fragment must not start
                    // the editor from its activity.
                    if (fragment != null && !fragment.isFragmentDestroyed())
                    {
                        // The editor receives the playlist and the caller's EventListener, and the
                        // fragment's screen name is passed along.
                        final PlaylistEditorPagerFragment.Parameter parameter = new PlaylistEditorPagerFragment.Parameter(
                                playlist,
                                listener);
                        final AnalysisManager.ScreenName screenName = fragment.getScreenName();
                        PlaylistEditorPagerFragment.startFragment(
                                fragment.getActivity(),
                                PlaylistEditorPagerFragment.LaunchMode.SELECT_N_COMMIT,
                                parameter,
                                screenName);
                    }

                    return false;
                }

                @Override
                public boolean onClickNegative(@NonNull final DialogInterface dialog)
                {
                    return false;
                }
            },
                    R.string.button_add_songs,
                    R.string.cancel,
                    null,
                    ExceptionHelper.getMessage(error));
            return true;
        default:
            break;
        }
        return false;
    }

    /**
     * Field names for the request bodies built below and by generatePlaylistEditContent.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_PUBLIC = "public";
    public static final String KEY_IS_PUBLIC = "isPublic";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_ID = "id";
    public static final String KEY_PLAYLIST_TRACK_LIST = "playlistTrackList";
    public static final String KEY_TRACKENTITYIDLIST = "trackEntityIdList";

    /**
     * Asks the server for a generated playlist id. The progress flag decides whether query shows a
     * progress dialog; a null fragment or listener returns without sending anything.
     */
    public static void getGeneratedId(final Fragment fragment, final boolean progress,
            final OnResult<PlaylistGenerateId> listener)
    {
        if (fragment == null ||
                listener == null)
        {
            return;
        }

        final ApiParam param = new ApiParam.Builder(ApiRaw.GET_PLAYLIST_GENERATEID).setFragment(fragment).create();
        final ApiResultListener<PlaylistGenerateId> queryListener = new ApiResultListener<PlaylistGenerateId>(
                listener)
        {
            @Override
            public void onResult(final DataParam param , final Object response_)
            {
                // Both a wrong response type and a missing result go to onApiFailed here, while
                // most other methods report these cases through onFailed.
                if (!(response_ instanceof PlaylistGenerateIdResponse))
                {
                    resultListener.onApiFailed(new ClassCastException());
                    return;
                }

                final PlaylistGenerateId result = ((PlaylistGenerateIdResponse)response_).result;
                if (result == null)
                {
                    resultListener.onApiFailed(new NullPointerException());
                    return;
                }

                resultListener.onSuccess(result);
            }
        };

        query(fragment, new ApiAccess(), param, queryListener, progress);
    }

    /**
     * Public entry for handleErrorType; returns true only when the error was shown as a dialog or
     * toast, so callers fall back to their own handling on false.
     */
    public static boolean handleDefaultError(@Nullable final AbstractFragment fragment,
                                             @Nullable final Throwable error,
                                             @Nullable final Playlist playlist,
                                             @Nullable final EventListener listener)
    {
        if (fragment == null || error == null)
        {
            return false;
        }

        if (handleErrorType(fragment, error, playlist, listener))
        {
            return true;
        }

        return false;
    }

    /**
     * Creates a playlist from a title alone; the title goes into the request path rather than a
     * body. An empty title or a null listener returns without sending anything.
     */
    public static void createPlaylist(final Fragment fragment,
                                      final String playlistTitle,
                                      @Nullable final OnResult<PlaylistModified> listener)
    {
        if (fragment == null || TextUtils.isEmpty(playlistTitle) || listener == null)
        {
            return;
        }

        // The listed error types are registered with addSkipShowApiError; the minimum-count types
        // among them are the ones handleDefaultError can present.
        final ApiParam param = new ApiParam.Builder(ApiRaw.POST_NEW_PLAYLIST)
                .addSkipShowApiError(ErrorType.PLAYLIST_MAX_COUNT_EXCEED)
                .addSkipShowApiError(ErrorType.PLAYLIST_MIN_COUNT_VIOLATION_DO_YOU_WANNA_ADD_MORE_NOW)
                .addSkipShowApiError(ErrorType.PLAYLIST_MIN_COUNT_VIOLATION_PLEASE_ADD_MORE_SONGS)
                .addSkipShowApiError(ErrorType.PLAYLIST_MIN_COUNT_VIOLATION_SIMPLE_NOTIFICATION)
                .addSkipShowApiError(ErrorType.PLAYLIST_NOT_ALLOW_DOWNLOAD_ONLY_TRACK)
                .setFragment(fragment)
                .setPath(playlistTitle)
                .create();

        final ApiResultListener<PlaylistModified> queryListener = new ApiResultListener<PlaylistModified>(
                listener)
        {
            @Override
            public void onResult(final DataParam param , final Object response_)
            {
                if (!(response_ instanceof PlaylistModifiedResponse))
                {
                    return;
                }

                final PlaylistModified result = ((PlaylistModifiedResponse)response_).result;
                if (result == null)
                {
                    resultListener.onFailed(new NullPointerException());
                    return;
                }

                // The restricted message, when present, is shown as a toast before onSuccess, and
                // the result still counts as a success.
                final String restrictedMessage = result.restrictedMessage;
                if (!TextUtils.isEmpty(restrictedMessage))
                {
                    ToastHelper.show(restrictedMessage);
                }

                resultListener.onSuccess(result);
            }
        };

        query(fragment, new ApiAccess(), param, queryListener, true);
    }

    /**
     * Creates a playlist from a Playlist model, with optional initial tracks, in one POST body. A
     * null fragment, playlist or listener returns without sending anything.
     */
    public static void createPlaylist(final Fragment fragment, final Playlist playlist,
            final List<Track> trackList, final OnResult<PlaylistModified> listener)
    {
        if (fragment == null ||
                playlist == null ||
                listener == null)
        {
            return;
        }

        // Body fields come from the model's getters; the id is sent as it is, even when null.
        final Map<String, Object> request = new HashMap<>();
        request.put(KEY_ID, playlist.id);
        request.put(KEY_TITLE, playlist.getTitle());
        request.put(KEY_DESCRIPTION, playlist.getDescription());
        request.put(KEY_PUBLIC, playlist.isPublic());

        // A null or empty track list leaves out the track field entirely instead of sending an
        // empty array.
        if (trackList != null && !trackList.isEmpty())
        {
            final List<Object> list = new ArrayList<>();
            for (final Track track : trackList)
            {
                // Each track becomes a one-entry map holding only its id, so three tracks give a
                // list of three maps.
                final Map<String, Object> map = new HashMap<>(1);
                map.put("id", track.id);
                list.add(map);
            }
            request.put(KEY_TRACKENTITYIDLIST, list);
        }

        // Compared with the title-only create, this request also registers the two
        // purchase-related error types, since it can carry tracks.
        final ApiParam param = new ApiParam.Builder(ApiRaw.POST_PLAYLIST_CREATE)
                .addSkipShowApiError(ErrorType.PLAYLIST_MAX_COUNT_EXCEED)
                .addSkipShowApiError(ErrorType.PLAYLIST_MIN_COUNT_VIOLATION_DO_YOU_WANNA_ADD_MORE_NOW)
                .addSkipShowApiError(ErrorType.PLAYLIST_MIN_COUNT_VIOLATION_PLEASE_ADD_MORE_SONGS)
                .addSkipShowApiError(ErrorType.PLAYLIST_MIN_COUNT_VIOLATION_SIMPLE_NOTIFICATION)
                .addSkipShowApiError(ErrorType.PLAYLIST_NOT_ALLOW_DOWNLOAD_ONLY_TRACK)
                .addSkipShowApiError(ErrorType.CAN_NOT_ADD_TO_PUBLIC_PLAYLIST_WITH_PURCHASE_ONLY_TRACK)
                .addSkipShowApiError(ErrorType.CAN_NOT_ADD_TO_PRIVATE_PLAYLIST_WITH_NOT_PURCHASED_TRACK)
                .setFragment(fragment)
                .setContent(request)
                .create();

        final ApiResultListener<PlaylistModified> queryListener = new ApiResultListener<PlaylistModified>(
                listener)
        {
            @Override
            public void onResult(final DataParam param , final Object response_)
            {
                if (!(response_ instanceof PlaylistModifiedResponse))
                {
                    resultListener.onFailed(new ClassCastException());
                    return;
                }

                final PlaylistModified result = ((PlaylistModifiedResponse)response_).result;
                if (result == null)
                {
                    resultListener.onFailed(new NullPointerException());
                    return;
                }

                final String restrictedMessage = result.restrictedMessage;
                if (!TextUtils.isEmpty(restrictedMessage))
                {
                    ToastHelper.show(restrictedMessage);
                }

                resultListener.onSuccess(result);
            }
        };

        query(fragment, new ApiAccess(), param, queryListener, true);
    }

    /**
     * Appends tracks to an existing playlist; the id goes into the path and the track maps into
     * the body. Any null argument or an empty id returns without sending anything.
     */
    public static void appendTrack(final Fragment fragment,
                                   final String playlistId,
                                   @NonNull final List<Track> trackList,
                                   final boolean isPublic,
                                   @Nullable final OnResult<PlaylistModified> listener)
    {
        if (fragment == null || TextUtils.isEmpty(playlistId) || trackList == null || listener == null)
        {
            return;
        }

        final List<Object> list = new ArrayList<>();
        for (final Track track : trackList)
        {
            final Map<String, Object> map = new HashMap<>(1);
            map.put("id", track.id);
            list.add(map);
        }

        // An empty track list fails at once through listener.onFailed, with no request and no
        // progress dialog; the callback runs on the caller's thread before this method returns.
        if (list.isEmpty())
        {
            listener.onFailed(new NullPointerException());
            return;
        }

        // isPublic selects the public append endpoint, which comes with its own set of
        // purchase-related error types in the list below.
        final ApiRaw raw = isPublic ? ApiRaw.PUT_PLAYLIST_APPENDTRACK_PUBLIC : ApiRaw.PUT_PLAYLIST_APPENDTRACK;
        final ApiParam param = new ApiParam.Builder(raw)
                .addSkipShowApiError(ErrorType.PLAYLIST_TRACK_MAX_COUNT_EXCEED)
                .addSkipShowApiError(ErrorType.PLAYLIST_MIN_COUNT_VIOLATION_DO_YOU_WANNA_ADD_MORE_NOW)
                .addSkipShowApiError(ErrorType.PLAYLIST_MIN_COUNT_VIOLATION_PLEASE_ADD_MORE_SONGS)
                .addSkipShowApiError(ErrorType.PLAYLIST_MIN_COUNT_VIOLATION_SIMPLE_NOTIFICATION)
                .addSkipShowApiError(ErrorType.PLAYLIST_NOT_ALLOW_DOWNLOAD_ONLY_TRACK)
                .addSkipShowApiError(ErrorType.CAN_NOT_ADD_TO_PRIVATE_PLAYLIST_WITH_NOT_PURCHASED_TRACK)
                .addSkipShowApiError(ErrorType.CAN_NOT_SET_PUBLIC_PLAYLIST_WITH_PURCHASE_ONLY_TRACK)
                .addSkipShowApiError(ErrorType.CAN_ADD_TO_PRIVATE_PLAYLIST_AFTER_PURCHASE)
                .addSkipShowApiError(ErrorType.CAN_ONLY_ADD_TO_PRIVATE_PLAYLIST_WITH_PURCHASED_TRACK)
                .setFragment(fragment)
                .setPath(playlistId)
                .setContent(list)
                .create();

        final ApiResultListener<PlaylistModified> queryListener = new ApiResultListener<PlaylistModified>(
                listener)
        {
            @Override
            public void onResult(final DataParam param , final Object response_)
            {
                if (!(response_ instanceof PlaylistModifiedResponse))
                {
                    resultListener.onFailed(new ClassCastException());
                    return;
                }

                final PlaylistModified result = ((PlaylistModifiedResponse)response_).result;
                if (result == null)
                {
                    resultListener.onFailed(new NullPointerException());
                    return;
                }

                // No restricted-message toast on this path, unlike create and the modify calls.
                resultListener.onSuccess(result);
            }
        };

        query(fragment, new ApiAccess(), param, queryListener, true);
    }

    /**
     * Deletes or otherwise modifies a batch of playlists sent as a list of ids; isDelete picks the
     * endpoint. The listener receives the server's boolean result.
     */
    public static void modifyPlaylist(final Fragment fragment,
                                      @Nullable final List<Playlist> playlistList,
                                      final boolean isDelete,
                                      final OnResult<Boolean> listener)
    {
        if (fragment == null ||
                listener == null)
        {
            return;
        }

        final List<Object> list = new ArrayList<>();
        // A null list or null entries are tolerated: null entries are skipped and a null list
        // sends an empty array.
        if (playlistList != null)
        {
            for (final Playlist playlist : playlistList)
            {
                if (playlist != null)
                {
                    list.add(playlist.id);
                }
            }
        }

        final ApiRaw raw = isDelete ? ApiRaw.PUT_PLAYLIST_DELETE : ApiRaw.POST_MODIFY_PLAYLIST;
        final ApiParam param = new ApiParam.Builder(raw).setFragment(fragment).setContent(list).create();
        final SimpleOnResultListener queryListener = new SimpleOnResultListener()
        {
            @Override
            public void onResult(@NonNull final DataParam param, @Nullable final Object response)
            {
                // The response is cast straight to BooleanResponse, so any other response type
                // would throw here instead of reaching the listener.
                handleResponse(param, (BooleanResponse)response);
            }

            private void handleResponse(@NonNull final DataParam param, @Nullable final BooleanResponse response)
            {
                // Parent onResult runs before the listener, the same order onFail keeps.
                super.onResult(param, response);
                if (response != null)
                {
                    listener.onSuccess(response.result);
                }
                else
                {
                    listener.onApiFailed(new NullPointerException());
                }
            }

            @Override
            public void onFail(@NonNull final DataParam param, @NonNull final Exception e)
            {
                super.onFail(param, e);
                // This listener shows the failure toast for API and non-API errors alike, unlike
                // ApiResultListener, which shows it for non-API errors only.
                if (listener.isShowToastWhenFailed())
                {
                    ToastHelper.show(e);
                }

                if (e instanceof ApiResponseException)
                {
                    listener.onApiFailed(e);
                }
                else
                {
                    listener.onFailed(e);
                }
            }
        };

        query(fragment, new ApiAccess(), param, queryListener, true);
    }

    /**
     * Removes playlists from the user's list by sending their ids; null entries are skipped. The
     * raw response object goes to onSuccess unchecked, possibly null.
     */
    public static void removePlaylistItem(final Fragment fragment,
            final List<Playlist> list, final OnResult<Object> listener)
    {
        if (fragment == null ||
                list == null ||
                listener == null)
        {
            return;
        }

        final List<Object> array = new ArrayList<>();
        for (final Playlist playlist : list)
        {
            if (playlist == null)
            {
                continue;
            }
            array.add(playlist.id);
        }

        final ApiParam param = new ApiParam.Builder(ApiRaw.PUT_MY_PLAYLIST).setFragment(fragment).setContent(array).create();
        final ApiResultListener<Object> queryListener = new ApiResultListener<Object>(
                listener)
        {
            @Override
            public void onResult(final DataParam param , final Object response_)
            {
                resultListener.onSuccess(response_);
            }
        };

        query(fragment, new ApiAccess(), param, queryListener, true);
    }

    /**
     * Saves title, description and visibility for an existing playlist; its id is sent both in the
     * path and in the body. The body matches createPlaylist's except that no tracks are sent.
     */
    public static void modifyPlaylistSettings(final Fragment fragment, final Playlist playlist,
            final OnResult<PlaylistModified> listener)
    {
        if (fragment == null ||
                playlist == null ||
                listener == null)
        {
            return;
        }

        final Map<String, Object> request = new HashMap<>();

        request.put(KEY_ID, playlist.id);
        request.put(KEY_TITLE, playlist.getTitle());
        request.put(KEY_DESCRIPTION, playlist.getDescription());
        request.put(KEY_PUBLIC, playlist.isPublic());

        final ApiRaw raw = ApiRaw.PUT_PLAYLISTEND;
        final ApiParam param = new ApiParam.Builder(raw).setFragment(fragment)
                .addSkipShowApiError(ErrorType.PLAYLIST_TRACK_MAX_COUNT_EXCEED)
                .addSkipShowApiError(ErrorType.PLAYLIST_MIN_COUNT_VIOLATION_DO_YOU_WANNA_ADD_MORE_NOW)
                .addSkipShowApiError(ErrorType.PLAYLIST_MIN_COUNT_VIOLATION_PLEASE_ADD_MORE_SONGS)
                .addSkipShowApiError(ErrorType.PLAYLIST_MIN_COUNT_VIOLATION_SIMPLE_NOTIFICATION)
                .addSkipShowApiError(ErrorType.PLAYLIST_NOT_ALLOW_DOWNLOAD_ONLY_TRACK)
                .setPath(playlist.id).setContent(request).create();
        final ApiResultListener<PlaylistModified> queryListener = new ApiResultListener<PlaylistModified>(
                listener)
        {
            @Override
            public void onResult(final DataParam param , final Object response_)
            {
                if (!(response_ instanceof PlaylistModifiedResponse))
                {
                    resultListener.onFailed(new ClassCastException());
                    return;
                }

                final PlaylistModified result = ((PlaylistModifiedResponse)response_).result;
                if (result == null)
                {
                    resultListener.onFailed(new NullPointerException());
                    return;
                }

                final String restrictedMessage = result.restrictedMessage;
                if (!TextUtils.isEmpty(restrictedMessage))
                {
                    ToastHelper.show(restrictedMessage);
                }

                resultListener.onSuccess(result);
            }
        };

        query(fragment, new ApiAccess(), param, queryListener, true);
    }

    /**
     * Sends a caller-built body, such as the map from generatePlaylistEditContent, to the same
     * endpoint as modifyPlaylistSettings. The id is not checked here; only fragment, content and
     * listener are.
     */
    public static void modifyPlaylist(final Fragment fragment, final String id, final Object content,
            final OnResult<PlaylistModified> listener)
    {
        if (fragment == null ||
                content == null ||
                listener == null)
        {
            return;
        }

        final ApiRaw raw = ApiRaw.PUT_PLAYLISTEND;
        final ApiParam param = new ApiParam.Builder(raw).setFragment(fragment)
                .addSkipShowApiError(ErrorType.PLAYLIST_TRACK_MAX_COUNT_EXCEED)
                .addSkipShowApiError(ErrorType.PLAYLIST_MIN_COUNT_VIOLATION_DO_YOU_WANNA_ADD_MORE_NOW)
                .addSkipShowApiError(ErrorType.PLAYLIST_MIN_COUNT_VIOLATION_PLEASE_ADD_MORE_SONGS)
                .addSkipShowApiError(ErrorType.PLAYLIST_MIN_COUNT_VIOLATION_SIMPLE_NOTIFICATION)
                .addSkipShowApiError(ErrorType.PLAYLIST_NOT_ALLOW_DOWNLOAD_ONLY_TRACK)
                .addSkipShowApiError(ErrorType.CAN_NOT_ADD_TO_PUBLIC_PLAYLIST_WITH_PURCHASE_ONLY_TRACK)
                .addSkipShowApiError(ErrorType.CAN_NOT_ADD_TO_PRIVATE_PLAYLIST_WITH_NOT_PURCHASED_TRACK)
                .setPath(id).setContent(content).create();
        final ApiResultListener<PlaylistModified> queryListener = new ApiResultListener<PlaylistModified>(
                listener)
        {
            @Override
            public void onResult(final DataParam param , final Object response_)
            {
                if (!(response_ instanceof PlaylistModifiedResponse))
                {
                    resultListener.onFailed(new ClassCastException());
                    return;
                }

                final PlaylistModified result = ((PlaylistModifiedResponse)response_).result;
                if (result == null)
                {
                    resultListener.onFailed(new NullPointerException());
                    return;
                }

                final String restrictedMessage = result.restrictedMessage;
                if (!TextUtils.isEmpty(restrictedMessage))
                {
                    ToastHelper.show(restrictedMessage);
                }

                resultListener.onSuccess(result);
            }
        };

        query(fragment, new ApiAccess(), param, queryListener, true);
    }

    /**
     * Subscribes to or unsubscribes from a playlist through FavoriteHelper, with the endpoint
     * chosen by the subscribe flag; the listener is optional and every callback checks it for
     * null.
     */
    public static void setSubscribe(final Fragment fragment, final Playlist playlist, final boolean subscribe,
            final OnResult<Boolean> listener)
    {
        if (fragment == null ||
                playlist == null)
        {
            return;
        }

        final FavoriteHelper.OnResult favoriteListener = new FavoriteHelper.OnResult()
        {
            @Override
            public void onSuccess(final Object response)
            {
                // The favorite response is cast to Boolean before it reaches the listener.
                handleSuccess((Boolean)response);
            }

            private void handleSuccess(final Boolean response)
            {
                if (listener != null)
                {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onApiFailed(final Throwable error)
            {
                // API failures always show a toast here, whatever isShowToastWhenFailed returns,
                // and then reach the listener.
                ToastHelper.show(error);
                if (listener != null)
                {
                    listener.onApiFailed(error);
                }
            }

            @Override
            public boolean isShowToastWhenFailed()
            {
                return listener != null && listener.isShowToastWhenFailed();
            }

            @Override
            public void onFailed(final Throwable error)
            {
                if (listener != null)
                {
                    listener.onFailed(error);
                }
            }

            // Offline saving has no meaning for a subscription, so nothing is done.
            @Override
            public void onOfflineSave()
            {
                // Do nothing
            }

        };
        FavoriteHelper.performFavorite(fragment,
                (subscribe ? ApiRaw.POST_SUBSCRIBE_SONGLIST : ApiRaw.DELETE_SUBSCRIBE_SONGLIST),
                playlist.id,
                favoriteListener,
                false);
    }

    /**
     * Turns a playlist's public flag on or off. isAllApiErrorSkip goes to setAllErrorSkip, and the
     * listener is optional; an empty id or a null fragment returns without sending anything.
     */
    public static void setPlaylistPublic(final Fragment fragment, final String id, final boolean on,
            final boolean isAllApiErrorSkip, final OnResult<Boolean> listener)
    {
        if (fragment == null ||
                TextUtils.isEmpty(id))
        {
            return;
        }

        final Map<String, Object> request = new HashMap<>();
        request.put("isPublic", (on ? Boolean.TRUE : Boolean.FALSE));

        final ApiParam param = new ApiParam.Builder(ApiRaw.POST_PUBLIC_PLAYLIST).setPath(id).setContent(request)
                .setAllErrorSkip(isAllApiErrorSkip)
                .addSkipShowApiError(ErrorType.PLAYLIST_MIN_COUNT_VIOLATION_DO_YOU_WANNA_ADD_MORE_NOW)
                .addSkipShowApiError(ErrorType.PLAYLIST_MIN_COUNT_VIOLATION_PLEASE_ADD_MORE_SONGS)
                .addSkipShowApiError(ErrorType.PLAYLIST_MIN_COUNT_VIOLATION_SIMPLE_NOTIFICATION)
                .addSkipShowApiError(ErrorType.PLAYLIST_NOT_ALLOW_DOWNLOAD_ONLY_TRACK)
                .addSkipShowApiError(ErrorType.CAN_NOT_SET_PUBLIC_PLAYLIST_WITH_PURCHASE_ONLY_TRACK).create();
        final SimpleOnResultListener queryListener = new SimpleOnResultListener()
        {
            @Override
            public void onResult(@NonNull final DataParam param, @Nullable final Object response_)
            {
                // Every failure on this path, including a wrong response type, reaches the
                // listener through onFailed; this method never calls onApiFailed.
                if (!(response_ instanceof SuccessResponse))
                {
                    if (listener != null)
                    {
                        listener.onFailed(new ClassCastException());
                    }
                    return;
                }

                final Success result = ((SuccessResponse)response_).result;
                // A result whose success flag is false counts as a failure and is reported as a
                // NullPointerException, so onSuccess only ever receives true.
                if (result == null || !result.success)
                {
                    if (listener != null)
                    {
                        listener.onFailed(new NullPointerException());
                    }
                    return;
                }

                // onSuccess runs before the restricted-message toast here, the reverse of the
                // create and modify paths.
                if (listener != null)
                {
                    listener.onSuccess(result.success);
                }

                final String restrictedMessage = result.restrictedMessage;
                if (!TextUtils.isEmpty(restrictedMessage))
                {
                    ToastHelper.show(restrictedMessage);
                }
            }

            // Unlike ApiResultListener, API and non-API errors both go to onFailed, and no toast
            // is shown here.
            @Override
            public void onFail(@NonNull final DataParam param, @NonNull final Exception e)
            {
                super.onFail(param, e);
                if (listener != null)
                {
                    listener.onFailed(e);
                }
            }
        };

        query(fragment, new ApiAccess(), param, queryListener, true);
    }

    /**
     * Shared dispatcher for every request above except setSubscribe. A progress dialog themed with
     * MusicDialogTheme and bound to the fragment is built only when showProgress is true and the
     * fragment is non-null; otherwise null is passed and no dialog appears.
     */
    private static void query(final Fragment fragment, final ApiAccess<?> access,
            final ApiParam param, final DataProvider.OnResultListener listener,
            boolean showProgress)
    {
        final DataProvider.ProgressParam progressParam = (showProgress && fragment != null)
                ? new DataProvider.ProgressParam(fragment, null, false, R.style.MusicDialogTheme)
                : null;
        DataProvider.query(access, param, listener,
                progressParam, null);
    }

    /**
     * Builds the full edit body for modifyPlaylist(fragment, id, content, listener): metadata
     * fields plus one entry per track. A null track list returns null, while an empty list gives
     * an empty track array.
     */
    public static Map<String, Object> generatePlaylistEditContent(final String id,
                                                                  final CharSequence title,
                                                                  final CharSequence description,
                                                                  final boolean isPublic,
                                                                  final List<Track> trackList)
    {
        if (trackList == null)
        {
            return null;
        }

        final Map<String, Object> data = new HashMap<>();
        data.put(KEY_ID, id);
        data.put(KEY_TITLE, title);
        data.put(KEY_DESCRIPTION, description);
        data.put(KEY_PUBLIC, isPublic);

        final List<Object> playlistTrackList = new ArrayList<>();
        for (final Track track : trackList)
        {
            // Each entry holds the track's own id and an externalEntityId derived from its wrap
            // track id; for two tracks the result has two such maps, in list order.
            final Map<String, Object> map = new HashMap<>(2);
            final Map<String, Object> externalEntity = new HashMap<>(1);
            map.put("id", track.getId());
            externalEntity.put("id", track.getWrapTrackId());
            // externalEntityId is sent as the string form of a map holding the wrap track id
            map.put("externalEntityId", externalEntity.toString());
            playlistTrackList.add(map);
        }
        data.put(KEY_PLAYLIST_TRACK_LIST, playlistTrackList);
        return data;
    }

    /**
     * Pulls the Track out of each WrapTrack in order. A null or empty input returns null rather
     * than an empty list, so callers must check for null.
     */
    @Nullable
    public static ArrayList<Track> generateTrackListByWrapTrack(@Nullable final List<WrapTrack> wrapTrackList)
    {
        if (wrapTrackList == null || wrapTrackList.isEmpty())
        {
            return null;
        }

        final ArrayList<Track> trackList = new ArrayList<>();
        for (final WrapTrack wrapTrack : wrapTrackList)
        {
            // A null track field is copied as a null element and is not filtered out.
            trackList.add(wrapTrack.track);
        }
        return trackList;
    }

    /**
     * Flattens an album's discs into one track list in disc order; discs of 10 and 3 tracks give
     * 13 tracks. A null or empty disc list returns null.
     */
    @Nullable
    public static ArrayList<Track> generateTrackListByAlbum(@Nullable final List<AlbumDiscTrack> albumDiscTrackList)
    {
        if (albumDiscTrackList == null || albumDiscTrackList.isEmpty())
        {
            return null;
        }

        final ArrayList<Track> trackList = new ArrayList<>();
        for (final AlbumDiscTrack albumDiscTrack : albumDiscTrackList)
        {
            trackList.addAll(albumDiscTrack.trackList);
        }
        return trackList;
    }

    /**
     * Maps a playlist's type to a fixed AnalysisManager screen name for the recommendation screen;
     * types without a mapping give null.
     */
    @Nullable
    public static AnalysisManager.ScreenName getRecommendScreenName(@NonNull final Playlist playlist)
    {
        switch (playlist.getType())
        {
        case NORMAL:
            // For NORMAL playlists only an OFFICIAL owner gets a screen name; any other owner
            // falls through to null.
            if (playlist.getOwnerType() == OwnerType.OFFICIAL)
            {
                return new AnalysisManager.ScreenName("v3_PlaylistEnd_TopOfficialPlaylistEnd");
            }
            break;
        case SPECIAL_FEATURED:
            return new AnalysisManager.ScreenName("v3_PlaylistEnd_SpecialPlaylistEnd");
        case LIKE_ARTISTS_MIX:
            return new AnalysisManager.ScreenName("v3_PlaylistEnd_LikeArtistMixEnd");
        case MEMORY_FOR_YOU:
            return new AnalysisManager.ScreenName("v3_PlaylistEnd_MemoryForYouEnd");
        case MIX_FOR_YOU:
            return new AnalysisManager.ScreenName("v3_PlaylistEnd_MixForYouEnd");
        case BGM_PLAYLIST:
            return new AnalysisManager.ScreenName("V3_PlaylistEnd_BGMPlaylistEnd");
        case NEW_RELEASE_FOR_YOU:
            return new AnalysisManager.ScreenName("v3_PlaylistEnd_NewReleaseForYouEnd");
        case THEME:
            return new AnalysisManager.ScreenName("v3_PlaylistEnd_TimelyThemeEnd");
        case WEEKLY_MIX:
            return new AnalysisManager.ScreenName("v3_PlaylistEnd_WeeklyMixEnd");
        // Every type not listed above returns null.
        default:
            break;
       }

        return null;
    }
}
