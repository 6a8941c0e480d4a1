/*
 * Narrows the play list that TrackAdapterItem builds to downloaded tracks only and renumbers their
 * playIndex.
 */
package com.linecorp.linemusic.android.contents.offline;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.TrackAdapterItem;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.ArrayList;
import java.util.List;

public class OfflineTrackAdapterItem extends TrackAdapterItem
{

    public OfflineTrackAdapterItem(Fragment fragment, AbstractAdapterItem.AdapterDataHolder<Track> adapterDataHolder, BasicClickEventController<Track> clickController)
    {
        super(fragment, adapterDataHolder, clickController);
    }

    /**
     * Downloaded tracks are numbered from 0 in list order and returned; every other track gets
     * playIndex 0 and is left out. For example, statuses [DOWNLOADED, other, DOWNLOADED] give
     * indices 0, 0 and 1 and a result of two tracks.
     */
    @Nullable
    @Override
    public List<Track> getPlayList()
    {
        final List<Track> playList = super.getPlayList();
        final List<Track> chosenList = new ArrayList<Track>();

        int idx = 0;

        for (Track track : playList)
        {
            switch (track.getDownloadStatus())
            {
                case DOWNLOADED:
                {
                    track.playIndex = idx++;
                    chosenList.add(track);
                    break;
                }
                default:
                {
                    track.playIndex = 0;
                    break;
                }
            }
        }

        return chosenList;
    }
}
