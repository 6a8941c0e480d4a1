/*
 * Holds a track being played with a playing flag and a refer key, and supplies analytics
 * parameters built from the track id.
 */
package com.linecorp.linemusic.android.model.track;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;
import java.util.HashMap;

public class PlayingTrack extends BaseModel implements AnalysisManager.ParameterModel, Serializable {

    private static final long serialVersionUID = -357969702810396645L;

    public boolean isPlaying;
    public Track track;
    public String referKey;

    @Nullable
    @Override
    public HashMap<String, String> getParameterMap() {
        // Without a track there are no parameters, so this returns null rather than an empty map;
        // otherwise the map has the single key trackId, whose value may itself be null.
        if (track == null) {
            return null;
        }
        HashMap<String, String> parameterMap = new HashMap<>();
        parameterMap.put("trackId", track.id);
        return parameterMap;
    }
}
