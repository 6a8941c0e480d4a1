/*
 * Supplies downloaded tracks to a submenu by running a cache command instead of an API request.
 * getDataImpl ignores its params and performs an initial DownloadedSongsRequest. That request
 * builds the cache command and creates a DownloadedSongsCallback. The callback unwraps the
 * returned MoreList and passes a non-empty track list to deliverData under the DOWNLOADED type. An
 * empty or missing list is reported as ERROR_NO_TRACK, and any failure as ERROR_STORAGE.
 */
package com.linecorp.linemusic.android.sdl.contents;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.linecorp.linemusic.android.cache.CacheCommand;
import com.linecorp.linemusic.android.contents.common.loader.DownloadMusicRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.sdl.SubmenuManager;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.List;

public class DownloadedSongsProvider extends AbstractSubmenuDataProvider
{
    private static final String TAG = DownloadedSongsProvider.class.getSimpleName();

    @Override
    protected void getDataImpl(@Nullable Object... params)
    {
        JavaUtils.log(TAG, "getDataImpl()");

        // A new holder is made for every request, so no data from an earlier call is carried over.
        DataHolder<List<Track>> dataHolder = new DataHolder<List<Track>>();
        new DownloadedSongsRequest(dataHolder).performRequest(true);
    }

    class DownloadedSongsRequest extends DownloadMusicRequestController<List<Track>>
    {
        DownloadedSongsRequest(DataHolder<List<Track>> dataHolder)
        {
            super(dataHolder);
        }

        @Override
        @NonNull
        public CacheCommand getCacheCommand(boolean isInitialRequest)
        {
            // isInitialRequest is ignored, so every request builds the same command. The 500 is
            // passed as a string because that is the form setPage takes here.
            return new CacheCommand.Builder(10)
                    .setStateFlags(0).setOrderType(CacheCommand.OrderType.ASC)
                    .setPage(null, String.valueOf(500)).build();
        }

        @Override
        @Nullable
        public Fragment getFragment()
        {
            // No fragment and no cancel listener are attached to this request. Both methods return
            // null.
            return null;
        }

        @Override
        public DataProvider.OnCancelListener getOnCancelListener()
        {
            return null;
        }

        @Override
        @Nullable
        public RequestCallback<List<Track>> instantiateRequestCallback(
                @NonNull DataHolder<List<Track>> dataHolder)
        {
            // The dataHolder argument is unused. The only way a result reaches the provider is
            // through this callback calling deliverData or deliverError.
            return new DownloadedSongsCallback();
        }
    }

    class DownloadedSongsCallback extends RequestCallback.SimpleRequestCallback
    {
        private DownloadedSongsCallback()
        {}

        @Override
        public void onSuccess(boolean entireLoad, @Nullable Object data)
        {
            // The cache service answers a track query with a page (MoreList) of the tracks.
            handleTracks(entireLoad, data == null ? null : ((MoreList<Track>) data).getItemList());
        }

        /**
         * Null and empty lists are treated the same. For example, a query that finds zero
         * downloads never calls deliverData and ends as ERROR_NO_TRACK.
         */
        public final void handleTracks(boolean entireLoad, @Nullable List<Track> trackList)
        {
            if(trackList != null && trackList.size() != 0)
            {
                deliverData(SubmenuManager.Type.DOWNLOADED, trackList);
            }
            else
            {
                deliverError(Error.ERROR_NO_TRACK, null);
            }
        }

        @Override
        public final void onFail(boolean entireLoad, @NonNull Exception e)
        {
            JavaUtils.log(TAG, "DownloadedSongs:onFail() ", e);
            // This source reads the cache, so a failure is reported as a storage error rather than
            // a network one.
            deliverError(Error.ERROR_STORAGE, e);
        }
    }
}
