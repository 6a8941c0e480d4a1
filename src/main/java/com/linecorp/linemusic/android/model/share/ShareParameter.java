/*
 * Mutable set of inputs for the ShareModelType builders: the content for each kind, the chosen
 * type (default TRACK), and analysis labels and display flags.
 */
package com.linecorp.linemusic.android.model.share;

import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.topic.Topic;
import com.linecorp.linemusic.android.model.track.Track;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShareParameter implements Serializable {
    private static final long serialVersionUID = -6382718391065304470L;

    public ShareModelType type = ShareModelType.TRACK;
    /**
     * The reference is final and initialized here, so the list is never null and callers fill it
     * in place.
     */
    public final List<Track> trackList = new ArrayList<>();
    public Album album;
    public Topic topic;
    public Playlist playlist;
    public AnalysisManager.ScreenName screenName;
    public String analysisLabel;
    public String analysisCategory;
    public boolean showBackButton;
    public boolean fromPlayer;

    /**
     * Trims tracks from the end down to showTrackItemCount, so five tracks with a count of 3 lose
     * the last two. A count at or above the size leaves the list untouched, and the first entries,
     * which the builders read, are kept.
     */
    public void removeTrack(final int showTrackItemCount) {
        int trackItemCount = trackList.size();
        if (trackItemCount <= showTrackItemCount) {
            return;
        }

        for (int i = 0; i < (trackItemCount - showTrackItemCount); i++) {
            trackList.remove(trackList.size() - 1);
        }
    }
}
