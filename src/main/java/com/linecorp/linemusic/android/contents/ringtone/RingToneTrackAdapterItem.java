/*
 * Maps each Track row to a view holder according to its viewType: the ringtone description row, an
 * offline ringtone thumbnail row, or a rank row. The view type comes from the Track objects
 * themselves, which the data holder tags before display.
 */
package com.linecorp.linemusic.android.contents.ringtone;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.item.ItemTrackRankLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemTrackThumbnailLayout;
import com.linecorp.linemusic.android.contents.view.ringtone.ItemRingToneDescriptionLayout;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.JavaUtils;

public class RingToneTrackAdapterItem extends AbstractAdapterItem<Track> {
    /**
     * These values double as adapter view types, so they must stay in the range 0 to
     * getItemViewTypeCount() minus 1.
     */
    public static final int TRACK_TYPE_DESCRIPTION = 0;
    public static final int TRACK_TYPE_THUMBNAIL = 1;
    public static final int TRACK_TYPE_RANKING = 2;

    public RingToneTrackAdapterItem(@NonNull Fragment fragment, @NonNull AdapterDataHolder<Track> dataHolder, BasicClickEventController<Track> trackClickController) {
        super(fragment, dataHolder, trackClickController);
    }

    //=============================================================================================
    // Override for AbstractAdapterItem
    //=============================================================================================

    @Override
    @NonNull
    public RecyclerViewEx.ViewHolderEx<Track> onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TRACK_TYPE_DESCRIPTION:   return ItemRingToneDescriptionLayout.newInstance(mFragment, parent);
            case TRACK_TYPE_THUMBNAIL: return ItemTrackThumbnailLayout.newInstance(mFragment, parent, false, ItemTrackThumbnailLayout.Type.NORMAL_OFFLINE_RINGTONE);
            case TRACK_TYPE_RANKING: return ItemTrackRankLayout.newInstance(mFragment, parent, 0);
            default:
                // Any view type other than the three constants is reported through
                // JavaUtils.throwException together with the offending value.
                JavaUtils.throwException("Unsupported type:", viewType);
        }

        return null;
    }

    @Override
    public int getItemViewTypeCount() {
        // Matches the three type constants above; adding a row type means raising this count as
        // well.
        return 3;
    }
}
