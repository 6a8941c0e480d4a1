/*
 * Fetches the tracks of one playlist for a submenu. getDataImpl takes a Playlist from the first
 * parameter and starts a PlaylistEndRequest, which calls GET_PLAYLISTEND with the playlist id as
 * its path argument. The response reaches PlaylistEndCallback. It keeps only the tracks returned
 * by PlaybackHelper.getPlayableTrackList and hands them to deliverData as PLAYLIST_CONTENT, or
 * reports ERROR_NO_TRACK or ERROR_NETWORK through deliverError. Each call builds a fresh
 * DataHolder, so requests do not share response state.
 */
package com.linecorp.linemusic.android.sdl.contents;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.helper.PlaybackHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.playlist.PlaylistEndResponse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.sdl.SdlSimpleRequestParam;
import com.linecorp.linemusic.android.sdl.SubmenuManager;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.List;

public class PlaylistTracksProvider extends AbstractSubmenuDataProvider {
    private static final String TAG = "PlaylistTracksProvider"; //$NON-NLS$

    @Override
    protected void getDataImpl(@Nullable Object... params) throws IllegalArgumentException {
        JavaUtils.log(TAG, "getDataImpl()"); //$NON-NLS$

        // Any failure to read the first parameter is caught and leaves playlist null. A null
        // params array, an empty one (index 0 out of range) or a first element that is not a
        // Playlist all end at the IllegalArgumentException below, so callers see a single
        // exception type for bad input.
        Playlist playlist = null;
        try {
            playlist = (Playlist) params[0];
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(playlist != null) {
            DataHolder<PlaylistEndResponse> data = new DataHolder<>();

            new PlaylistEndRequest(data, playlist).performRequest(true);
        } else {
            throw new IllegalArgumentException("Playlist expected"); //$NON-NLS$
        }
    }

    class PlaylistEndRequest extends ApiRequestController<PlaylistEndResponse> {
        private String playlistId = null;

        PlaylistEndRequest(DataHolder<PlaylistEndResponse> dataHolder, Playlist playlist) {
            super(dataHolder);
            // The id is read once at construction, so reassigning the Playlist's id field
            // afterwards does not alter this request.
            playlistId = playlist.id;
        }

        @NonNull
        @Override
        public RequestParam getRequestParam() {
            return new SdlSimpleRequestParam() {
                @Override
                public ApiRaw getApiParam(boolean entireHasRequested) {
                    return ApiRaw.GET_PLAYLISTEND;
                }

                @Override
                public Object[] getApiPathArgs(boolean entireHasRequested) {
                    // TextUtils.isEmpty is true for both null and the empty string, so a playlist
                    // without a usable id yields a null path-argument array instead of a
                    // one-element array.
                    return TextUtils.isEmpty(playlistId) ? null : new String[] {playlistId};
                }

                @Override
                public Object[] getApiQueryArgs(boolean entireHasRequested) {
                    // One query argument, the boolean false, is sent whatever the value of
                    // entireHasRequested.
                    return new Object[] {false};
                }
            };
        }

        @Nullable
        @Override
        public RequestCallback<PlaylistEndResponse> instantiateRequestCallback(@NonNull DataHolder<PlaylistEndResponse> data) {
            return new PlaylistEndCallback();
        }
    }

    class PlaylistEndCallback extends RequestCallback.SimpleRequestCallback<PlaylistEndResponse> {
        @Override
        public void onSuccess(final boolean entire, @Nullable PlaylistEndResponse response) {
            handlePlaylistEnd(entire, response);
        }

        @Override
        public final void onFail(final boolean entire, @NonNull Exception e) {
            JavaUtils.log(TAG, "PlaylistEnd:onFail() ", e); //$NON-NLS$
            deliverError(Error.ERROR_NETWORK, e);
        }

        public final void handlePlaylistEnd(final boolean entire, @Nullable PlaylistEndResponse response) {
            List<Track> resultList = null;

            // Each nested level is null-checked; a missing response, result or trackList skips
            // filtering, leaves resultList null and logs the value of entire.
            if(response != null && response.result != null && response.result.trackList != null) {
                final PlaybackHelper.PlayableTrackList playable = PlaybackHelper.getPlayableTrackList(0, response.result.trackList);

                // A null or empty playable list is treated like missing data: a trackList of three
                // tracks for which the helper returns zero playable ones still ends in
                // ERROR_NO_TRACK, not an empty delivery.
                if(playable != null && playable.list.size() > 0) {
                    resultList = playable.list;
                } else {
                    JavaUtils.log(TAG, "PlaylistEnd:onSuccess() no playable track!"); //$NON-NLS$
                }
            } else {
                JavaUtils.log(TAG, "PlaylistEnd:onSuccess() entire " + entire + " no data!"); //$NON-NLS$
            }

            // Exactly one of deliverData or deliverError runs per response, and a non-null
            // resultList here is always non-empty.
            if(resultList != null) {
                deliverData(SubmenuManager.Type.PLAYLIST_CONTENT, resultList);
            } else {
                deliverError(Error.ERROR_NO_TRACK, null);
            }
        }
    }
}
