/*
 * Requests the GET_NEW_PLAYLIST API and hands the returned RecommendPlaylistResponse items to the
 * submenu under PLAYLIST_PICKS. getDataImpl ignores its params and performs an initial
 * PlaylistPicksRequest. That request supplies only the endpoint and creates a
 * PlaylistPicksCallback. The callback passes a non-empty item list through unfiltered, and reports
 * a missing or empty one as ERROR_NO_PLAYLIST. Any request failure becomes ERROR_NETWORK.
 */
package com.linecorp.linemusic.android.sdl.contents;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.top.RecommendPlaylistResponse;
import com.linecorp.linemusic.android.sdl.SdlSimpleRequestParam;
import com.linecorp.linemusic.android.sdl.SubmenuManager;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.List;

public class PlaylistPicksProvider extends AbstractSubmenuDataProvider
{
    private static final String TAG = PlaylistPicksProvider.class.getSimpleName();

    @Override
    protected void getDataImpl(@Nullable Object... params)
    {
        JavaUtils.log(TAG, "getDataImpl()");

        // A new holder is made for every request, so no earlier result is reused.
        DataHolder<RecommendPlaylistResponse> dataHolder = new DataHolder<RecommendPlaylistResponse>();
        new PlaylistPicksRequest(dataHolder).performRequest(true);
    }

    class PlaylistPicksRequest
            extends ApiRequestController<RecommendPlaylistResponse>
    {
        PlaylistPicksRequest(DataHolder<RecommendPlaylistResponse> dataHolder)
        {
            super(dataHolder);
        }

        @Override
        @NonNull
        public RequestParam getRequestParam()
        {
            // Only getApiParam is overridden, and it ignores isInitialRequest, so every call asks
            // for the same endpoint.
            return new SdlSimpleRequestParam() {
                @Override
                public ApiRaw getApiParam(boolean isInitialRequest)
                {
                    return ApiRaw.GET_NEW_PLAYLIST;
                }
            };
        }

        @Override
        @Nullable
        public RequestCallback<RecommendPlaylistResponse> instantiateRequestCallback(
                @NonNull DataHolder<RecommendPlaylistResponse> dataHolder)
        {
            return new PlaylistPicksCallback();
        }
    }

    class PlaylistPicksCallback
            extends RequestCallback.SimpleRequestCallback
    {
        private PlaylistPicksCallback()
        {}

        @Override
        public void onSuccess(boolean entireLoad, @Nullable Object data)
        {
            // The cast assumes the controller delivers a RecommendPlaylistResponse. A null value
            // passes through the cast and is treated as "no data".
            handleResponse(entireLoad, (RecommendPlaylistResponse) data);
        }

        public final void handleResponse(boolean entireLoad, @Nullable RecommendPlaylistResponse data)
        {
            // Left untyped because deliverData accepts a list of any element type.
            List contentList = null;

            // Each link in data.result.itemList may be null. Any null link is logged with
            // entireLoad and ends as ERROR_NO_PLAYLIST.
            if(data != null && data.result != null && data.result.itemList != null)
            {
                if(data.result.itemList.size() > 0)
                {
                    contentList = data.result.itemList;
                }
                else
                {
                    JavaUtils.log(TAG, "PlaylistPicks:onSuccess() no playlists!");
                }
            }
            else
            {
                JavaUtils.log(TAG, "PlaylistPicks:onSuccess() entire " + entireLoad + " no data!");
            }

            // contentList is set only for a non-empty item list. As a result, exactly one of the
            // two deliver calls runs.
            if(contentList != null)
            {
                deliverData(SubmenuManager.Type.PLAYLIST_PICKS, contentList);
            }
            else
            {
                deliverError(Error.ERROR_NO_PLAYLIST, null);
            }
        }

        @Override
        public final void onFail(boolean entireLoad, @NonNull Exception e)
        {
            JavaUtils.log(TAG, "PlaylistPicks:onFail() ", e);
            // Failures, first page or not, are all reported as a network error with the cause
            // attached.
            deliverError(Error.ERROR_NETWORK, e);
        }
    }
}
