/*
 * Wraps a list of offline download entries, and can build that list by turning each given track
 * into an OfflineDownloadItem, keeping the input order.
 */
package com.linecorp.linemusic.android.model.offline;

import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.track.Track;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OfflineDownload extends BaseModel implements Serializable {
    private static final long serialVersionUID = -2903862578326673769L;

    public ArrayList<OfflineDownloadItem> itemList;

    public OfflineDownload() {
    }

    public OfflineDownload(List<Track> trackList) {
        // A null or empty track list leaves itemList null rather than empty, so readers must check
        // for null.
        if (trackList != null && !trackList.isEmpty()) {
            itemList = new ArrayList<>();

            for (Track track : trackList) {
                itemList.add(new OfflineDownloadItem(track));
            }
        }
    }
}
