/*
 * Builds the analytics parameters for a song-select event. When getParameterMap is called, it
 * reads the loaded PlaylistEnd through the owning TrackClickController's outer controller and
 * returns a map of playlistId, the playlist entity id, and trackId, the stored track's id.
 */
package com.linecorp.linemusic.android.contents.playlist;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.model.playlist.PlaylistEnd;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.HashMap;

class TrackParameterModel implements AnalysisManager.ParameterModel {

    final TrackClickController parent;
    final Track track;

    TrackParameterModel(TrackClickController trackClickController, Track track) {
        parent = trackClickController;
        this.track = track;
    }

    @Nullable
    @Override
    public HashMap<String, String> getParameterMap() {
        PlaylistEnd object = ModelHelper.getResult(parent.outer.mDataHolder);
        HashMap<String, String> map = new HashMap<>();
        map.put("playlistId", object.entityId);
        map.put("trackId", track.id);
        return map;
    }
}
