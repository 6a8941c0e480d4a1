/*
 * Fetches tracks from the GET_NEW_RELEASE_TRACK API and reports only the playable ones under
 * NEW_RELEASES. getDataImpl ignores its params and performs an initial NewSongsRequest. That
 * request names the endpoint and creates a NewSongsCallback. The callback filters the item list
 * through PlaybackHelper.getPlayableTrackList. It answers the provider's pending listener once:
 * with the playable tracks, with ERROR_NO_TRACK when none remain, or with ERROR_NETWORK on
 * failure.
 */
package com.linecorp.linemusic.android.sdl.contents;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.helper.PlaybackHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.TrackMoreListResponse;
import com.linecorp.linemusic.android.sdl.SdlSimpleRequestParam;
import com.linecorp.linemusic.android.sdl.SubmenuManager;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.List;

public class NewSongsProvider extends AbstractSubmenuDataProvider
{
    private static final String TAG = NewSongsProvider.class.getSimpleName();

    @Override
    protected void getDataImpl(@Nullable Object... params)
    {
        JavaUtils.log(TAG, "getDataImpl()");

        // A new holder is made for every request, so no data from an earlier call is carried over.
        DataHolder<TrackMoreListResponse> dataHolder = new DataHolder<TrackMoreListResponse>();
        new NewSongsRequest(dataHolder).performRequest(true);
    }

    class NewSongsRequest
            extends ApiRequestController<TrackMoreListResponse>
    {
        NewSongsRequest(DataHolder<TrackMoreListResponse> dataHolder)
        {
            super(dataHolder);
        }

        @Override
        @NonNull
        public RequestParam getRequestParam()
        {
            // Only the endpoint is overridden, and it ignores isInitialRequest. No query arguments
            // are added here, unlike the favorites request.
            return new SdlSimpleRequestParam() {
                @Override
                public ApiRaw getApiParam(boolean isInitialRequest)
                {
                    return ApiRaw.GET_NEW_RELEASE_TRACK;
                }
            };
        }

        @Override
        @Nullable
        public RequestCallback<TrackMoreListResponse> instantiateRequestCallback(
                @NonNull DataHolder<TrackMoreListResponse> dataHolder)
        {
            return new NewSongsCallback();
        }
    }

    class NewSongsCallback
            extends RequestCallback.SimpleRequestCallback
    {
        private NewSongsCallback()
        {}

        @Override
        public void onSuccess(boolean entireLoad, @Nullable Object data)
        {
            // The cast assumes the controller delivers a TrackMoreListResponse. A null value
            // passes through the cast and is handled below.
            handleResponse(entireLoad, (TrackMoreListResponse) data);
        }

        public final void handleResponse(boolean entireLoad, @Nullable TrackMoreListResponse data)
        {
            List<Track> trackList = null;

            // A missing response, result or item list is logged with entireLoad and then reported
            // as ERROR_NO_TRACK.
            if(data != null && data.result != null && data.result.itemList != null)
            {
                // Only tracks the helper returns as playable are kept. For example, if every
                // returned track is unplayable, the list is empty and the result is
                // ERROR_NO_TRACK.
                PlaybackHelper.PlayableTrackList playableList =
                        PlaybackHelper.getPlayableTrackList(0, data.result.itemList);

                if(playableList != null && playableList.list.size() > 0)
                {
                    trackList = playableList.list;
                }
                else
                {
                    JavaUtils.log(TAG, "NewReleases:onSuccess() no playable track!");
                }
            }
            else
            {
                JavaUtils.log(TAG, "NewReleases:onSuccess() entire " + entireLoad + " no data!");
            }

            // trackList is non-null only on the playable, non-empty path. As a result, exactly one
            // deliver call runs per response.
            if(trackList != null)
            {
                deliverData(SubmenuManager.Type.NEW_RELEASES, trackList);
            }
            else
            {
               deliverError(Error.ERROR_NO_TRACK, null);
            }
        }

        @Override
        public final void onFail(boolean entireLoad, @NonNull Exception e)
        {
            JavaUtils.log(TAG, "NewReleases:onFail() ", e);
            // Every failure, first page or not, is reported as ERROR_NETWORK with the cause
            // attached. This keeps a failure distinct from an empty result.
            deliverError(Error.ERROR_NETWORK, e);
        }
    }
}
