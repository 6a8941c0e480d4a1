/*
 * Loads tracks stored on the device through LocalMusicManager, in date order, and reports them
 * under LOCAL_MUSIC. getDataImpl needs an SdlApplication as its first param to get a Context. It
 * keeps that Context in a field because the failure callback uses it later to check the storage
 * read permission. The listener maps a non-empty list to deliverData and a missing or empty list
 * to ERROR_NO_TRACK. A load failure becomes ERROR_PERMISSION or ERROR_STORAGE.
 */
package com.linecorp.linemusic.android.sdl.contents;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.linecorp.linemusic.android.framework.local.LocalMusicManager;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.sdl.SdlApplication;
import com.linecorp.linemusic.android.sdl.SubmenuManager;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.ArrayList;

public class LocalSongsProvider extends AbstractSubmenuDataProvider
{
    private static final String TAG = LocalSongsProvider.class.getSimpleName();

    /**
     * Set on each getDataImpl call before loading starts, and read later in onFailed.
     */
    private Context context;

    @Override
    protected void getDataImpl(@Nullable Object... params) throws IllegalArgumentException
    {
        JavaUtils.log(TAG, "getDataImpl()");

        SdlApplication sdlApp;

        // A null or empty params array, or a first element of another type, lands in the catch. A
        // null first element passes the cast. Every one of these cases ends in the
        // IllegalArgumentException below.
        try
        {
            sdlApp = (SdlApplication) params[0];
        }
        catch(Exception e)
        {
            e.printStackTrace();
            sdlApp = null;
        }

        if(sdlApp == null)
        {
            throw new IllegalArgumentException("SdlApplication expected");
        }

        context = sdlApp.getContext();
        LocalMusicManager.getInstance().loadTrackListByDateOrder(context,
                new LocalTracksListener());
    }

    class LocalTracksListener implements LocalMusicManager.OnLoadListener<Track>
    {
        private LocalTracksListener()
        {}

        @Override
        public void onCompleted(MoreList<Track> list)
        {
            ArrayList<Track> trackList = null;

            if(list != null && list.itemList != null)
            {
                if(list.itemList.size() > 0)
                {
                    trackList = list.itemList;
                }
                else
                {
                    JavaUtils.log(TAG, "LocalMusic:onCompleted() empty list");
                }
            }
            else
            {
                JavaUtils.log(TAG, "LocalMusic:onCompleted() no data");
            }

            if(trackList != null)
            {
                deliverData(SubmenuManager.Type.LOCAL_MUSIC, trackList);
            }
            else
            {
                deliverError(AbstractSubmenuDataProvider.Error.ERROR_NO_TRACK, null);
            }
        }

        @Override
        public void atCompleted(MoreList<Track> list)
        {}

        @Override
        public void onFailed(Exception e)
        {
            // Starts as granted so that below Jelly Bean, where the check is skipped, any failure
            // is reported as a storage error.
            int permission = PackageManager.PERMISSION_GRANTED;

            if(Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT)
            {
                permission = ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if(permission != PackageManager.PERMISSION_GRANTED)
            {
                deliverError(AbstractSubmenuDataProvider.Error.ERROR_PERMISSION, e);
            }
            else
            {
                deliverError(AbstractSubmenuDataProvider.Error.ERROR_STORAGE, e);
            }
        }
    }
}
