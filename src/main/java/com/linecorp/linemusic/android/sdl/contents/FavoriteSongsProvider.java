/*
 * Fetches tracks from the GET_FAVORITE_TRACK API and reports only the playable ones under
 * FAVORITE_SONGS. getDataImpl ignores its params and performs an initial FavoriteSongsRequest.
 * That request supplies the endpoint plus one fixed query argument, and creates a
 * FavoriteSongsCallback. The callback filters the response through
 * PlaybackHelper.getPlayableTrackList. It then answers the provider's pending listener exactly
 * once: with the tracks, with ERROR_NO_TRACK, or with ERROR_NETWORK on failure.
 */
package com.linecorp.linemusic.android.sdl.contents;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.helper.PlaybackHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.track.FavoriteTracksResponse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.sdl.SdlSimpleRequestParam;
import com.linecorp.linemusic.android.sdl.SubmenuManager;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.List;

public class FavoriteSongsProvider extends AbstractSubmenuDataProvider
{
    private static final String TAG = FavoriteSongsProvider.class.getSimpleName();

    @Override
    protected void getDataImpl(@Nullable Object... params)
    {
        JavaUtils.log(TAG, "getDataImpl()");

        // A new holder is made for every request, so no data from an earlier call is reused.
        DataHolder<FavoriteTracksResponse> dataHolder  = new DataHolder<FavoriteTracksResponse>();
        new FavoriteSongsRequest(dataHolder).performRequest(true);
    }

    class FavoriteSongsRequest
            extends ApiRequestController<FavoriteTracksResponse>
    {
        FavoriteSongsRequest(DataHolder<FavoriteTracksResponse> dataHolder)
        {
            super(dataHolder);
        }

        @Override
        @NonNull
        public RequestParam getRequestParam()
        {
            // Both overrides ignore isInitialRequest, so every call sends the same endpoint and
            // arguments.
            return new SdlSimpleRequestParam() {
                @Override
                public ApiRaw getApiParam(boolean isInitialRequest)
                {
                    return ApiRaw.GET_FAVORITE_TRACK;
                }

                @Override
                public Object[] getApiQueryArgs(boolean isInitialRequest) {
                    // The query argument is fixed here; the caller's params are never forwarded to
                    // the API.
                    return new String[] { "c" };
                }
            };
        }

        @Override
        @Nullable
        public RequestCallback<FavoriteTracksResponse> instantiateRequestCallback(
                @NonNull DataHolder<FavoriteTracksResponse> dataHolder)
        {
            return new FavoriteSongsCallback();
        }
    }

    class FavoriteSongsCallback
            extends RequestCallback.SimpleRequestCallback
    {
        private FavoriteSongsCallback()
        {}

        @Override
        public void onSuccess(boolean entireLoad, @Nullable Object data)
        {
            // The cast assumes the controller delivers a FavoriteTracksResponse. A null value
            // passes through the cast and is handled as "no data" below.
            handleResponse(entireLoad, (FavoriteTracksResponse) data);
        }

        public final void handleResponse(boolean entireLoad, @Nullable FavoriteTracksResponse data)
        {
            List<Track> trackList = null;

            // Each link in data.result.itemList is checked, since any of them may be null.
            if(data != null && data.result != null && data.result.itemList != null)
            {
                // Only the helper's playable list is kept. A response whose tracks are all
                // unplayable ends as ERROR_NO_TRACK, just like an empty response.
                PlaybackHelper.PlayableTrackList playableList =
                        PlaybackHelper.getPlayableTrackList(0, data.result.itemList);

                if(playableList != null && playableList.list.size() > 0)
                {
                    trackList = playableList.list;
                }
                else
                {
                    JavaUtils.log(TAG, "FavoriteSongs:onSuccess() no playable track!");
                }
            }
            else
            {
                JavaUtils.log(TAG, "FavoriteSongs:onSuccess() entire " + entireLoad + " no data!");
            }

            // trackList is non-null only when a non-empty playable list was found. As a result,
            // exactly one of the two deliver calls runs.
            if(trackList != null)
            {
                deliverData(SubmenuManager.Type.FAVORITE_SONGS, trackList);
            }
            else
            {
                deliverError(AbstractSubmenuDataProvider.Error.ERROR_NO_TRACK, null);
            }
        }

        @Override
        public final void onFail(boolean entireLoad, @NonNull Exception e)
        {
            JavaUtils.log(TAG, "FavoriteSongs:onFail() ", e);
            // Any request failure is reported as a network error, whether it was the first page or
            // not.
            deliverError(AbstractSubmenuDataProvider.Error.ERROR_NETWORK, e);
        }
    }
}
