/*
 * Requests the GET_MY_PLAYLIST API and hands the returned playlist items to the submenu under
 * MY_PLAYLISTS. getDataImpl ignores its params and performs an initial MyPlaylistsRequest. That
 * request supplies only the endpoint and creates a MyPlaylistsCallback, which is where the
 * provider's pending listener gets its one answer. Unlike the track providers, this one passes the
 * items through unchanged, with no playability filter. An empty or missing list becomes
 * ERROR_NO_PLAYLIST.
 */
package com.linecorp.linemusic.android.sdl.contents;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.playlist.MorePlaylistResponse;
import com.linecorp.linemusic.android.sdl.SdlSimpleRequestParam;
import com.linecorp.linemusic.android.sdl.SubmenuManager;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.List;

public class MyPlaylistsProvider extends AbstractSubmenuDataProvider
{
    private static final String TAG = MyPlaylistsProvider.class.getSimpleName();

    @Override
    protected void getDataImpl(@Nullable Object... params)
    {
        JavaUtils.log(TAG, "getDataImpl()");

        // A new holder is made for every request, so nothing from an earlier call is reused.
        DataHolder<MorePlaylistResponse> dataHolder  = new DataHolder<MorePlaylistResponse>();
        new MyPlaylistsRequest(dataHolder).performRequest(true);
    }

    class MyPlaylistsRequest
            extends ApiRequestController<MorePlaylistResponse>
    {
        MyPlaylistsRequest(DataHolder<MorePlaylistResponse> dataHolder)
        {
            super(dataHolder);
        }

        @Override
        @NonNull
        public RequestParam getRequestParam()
        {
            // Only getApiParam is overridden, and it ignores isInitialRequest. Every other
            // parameter is whatever SdlSimpleRequestParam provides.
            return new SdlSimpleRequestParam() {
                @Override
                public ApiRaw getApiParam(boolean isInitialRequest)
                {
                    return ApiRaw.GET_MY_PLAYLIST;
                }
            };
        }

        @Override
        @Nullable
        public RequestCallback<MorePlaylistResponse> instantiateRequestCallback(
                @NonNull DataHolder<MorePlaylistResponse> dataHolder)
        {
            return new MyPlaylistsCallback();
        }
    }

    class MyPlaylistsCallback
            extends RequestCallback.SimpleRequestCallback
    {
        private MyPlaylistsCallback()
        {}

        @Override
        public void onSuccess(boolean entireLoad, @Nullable Object data)
        {
            // The cast assumes the controller delivers a MorePlaylistResponse. A null value passes
            // through the cast and is handled below.
            handleResponse(entireLoad, (MorePlaylistResponse) data);
        }

        public final void handleResponse(boolean entireLoad, @Nullable MorePlaylistResponse data)
        {
            // Left untyped because deliverData accepts a list of any element type.
            List contentList = null;

            // A null response, result or item list is logged along with entireLoad. It then falls
            // through to ERROR_NO_PLAYLIST, the same outcome as an empty list.
            if(data != null && data.result != null && data.result.itemList != null)
            {
                if(data.result.itemList.size() > 0)
                {
                    contentList = data.result.itemList;
                }
                else
                {
                    JavaUtils.log(TAG, "MyPlaylists:onSuccess() no playlists!");
                }
            }
            else
            {
                JavaUtils.log(TAG, "MyPlaylists:onSuccess() entire " + entireLoad + " no data!");
            }

            if(contentList != null)
            {
                deliverData(SubmenuManager.Type.MY_PLAYLISTS, contentList);
            }
            else
            {
                // The content here is playlists, so an empty result reports ERROR_NO_PLAYLIST
                // rather than ERROR_NO_TRACK.
                deliverError(Error.ERROR_NO_PLAYLIST, null);
            }
        }

        @Override
        public final void onFail(boolean entireLoad, @NonNull Exception e)
        {
            JavaUtils.log(TAG, "MyPlaylists:onFail() ", e);
            // Every failure, first page or not, becomes ERROR_NETWORK with the cause attached.
            deliverError(Error.ERROR_NETWORK, e);
        }
    }
}
