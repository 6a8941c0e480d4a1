/*
 * Wraps a Track with its own id and listen count and passes purchase, playback and analytics
 * questions on to that track, answering false, zero or null whenever no track is set. Selection
 * state lives on the wrapper in two transient fields, so Java serialization leaves it out. equals
 * and hashCode also ignore it and use only id and track. Callers select through setSelect, which
 * ties the effective index to the selected flag.
 */
package com.linecorp.linemusic.android.model.track;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.EntityType;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.Playable;
import com.linecorp.linemusic.android.model.PurchasableItem;
import com.linecorp.linemusic.android.model.SelectableItem;

import java.io.Serializable;
import java.util.HashMap;

public class WrapTrack extends BaseModel implements
        AnalysisManager.ParameterModel,
        Playable,
        PurchasableItem,
        SelectableItem,
        Serializable {
    private static final long serialVersionUID = -4583161448816886151L;

    @Key
    public String id;

    @Key
    public Track track;

    @Key
    public int listenedCount;

    private transient boolean mSelect;

    /**
     * -2 is the value held whenever the item is not selected; setSelect puts it back on every
     * deselect.
     */
    private transient int mEffectiveIndex = -2;

    public WrapTrack() {
    }

    public WrapTrack(Track track) {
        this.track = track;
    }

    @Override
    public boolean isSelected() {
        return mSelect;
    }

    @Override
    public void setSelect(boolean select) {
        // Selecting without an index stores -2, the same value a deselect leaves.
        setSelect(select, -2);
    }

    @Override
    public void setSelect(boolean select, int effectiveIndex) {
        mSelect = select;
        // The index is kept only while selected: setSelect(true, 4) stores 4, while
        // setSelect(false, 4) stores -2.
        mEffectiveIndex = mSelect ? effectiveIndex : -2;
    }

    @Override
    public int getEffectiveIndex() {
        return mEffectiveIndex;
    }

    @Override
    public String getPurchaseId() {
        return track != null ? track.getPurchaseId() : null;
    }

    @Override
    public int getPurchasePrice() {
        return track != null ? track.getPurchasePrice() : 0;
    }

    @Override
    public String getPurchaseTitle() {
        return track != null ? track.getPurchaseTitle() : null;
    }

    @Override
    public String getPurchaseArtist() {
        return track != null ? track.getPurchaseArtist() : null;
    }

    @Override
    public EntityType getPurchasableEntityType() {
        return track != null ? track.getPurchasableEntityType() : null;
    }

    @Override
    public Image getPurchaseItemImage() {
        return track != null ? track.getPurchaseItemImage() : null;
    }

    @Override
    public boolean isPurchased() {
        return track != null && track.isPurchased();
    }

    @Override
    public void setPurchased(boolean purchased) {
        if (track != null) {
            track.setPurchased(true);
        }
    }

    @Override
    public boolean isPurchaseOnly() {
        return track != null && track.isPurchaseOnly();
    }

    @Override
    public boolean canPurchaseDirectly() {
        return track != null && track.canPurchaseDirectly();
    }

    @Override
    public PurchasableItem getContainerItem() {
        return track != null ? track.getContainerItem() : null;
    }

    @Override
    public boolean markPurchasedIfMatched(PurchasableItem item) {
        return track != null && track.markPurchasedIfMatched(item);
    }

    @Override
    public boolean isIdentical(PurchasableItem item) {
        // Matching is by purchase id alone. If the other item is null or either side has no id,
        // the result is false.
        String id = getPurchaseId();
        return item != null && id != null && id.equals(item.getPurchaseId());
    }

    @Override
    public boolean equalsPurchaseInfo(String displayType, boolean purchased, int price) {
        if (track == null) {
            return false;
        }
        // Returns true only when the purchased flag, the price and the display type all match;
        // TextUtils.equals treats two null display types as equal.
        return track.purchased != purchased ? false : (track.price == price ? TextUtils.equals(track.displayType, displayType) : false);
    }

    @Override
    public boolean canPlay() {
        return track != null && track.canPlay();
    }

    @Override
    public boolean shouldDecrementRemainTime() {
        return track != null && track.shouldDecrementRemainTime();
    }

    @Nullable
    @Override
    public HashMap<String, String> getParameterMap() {
        // With no track there are no parameters, so null is returned rather than an empty map.
        if (track == null) {
            return null;
        }

        // The map carries a single entry, "trackId", holding the wrapped track's id, which may
        // itself be null.
        HashMap<String, String> map = new HashMap<>();
        map.put("trackId", track.id);
        return map;
    }

    @Override
    public String toString() {
        return "WrapTrack{" +
                "id='" + id + '\'' +
                ", track=" + track +
                ", listenedCount=" + listenedCount +
                ", mSelect=" + mSelect +
                ", mEffectiveIndex=" + mEffectiveIndex +
                '}';
    }

    /**
     * Only id and track are combined, so toggling selection or changing listenedCount does not
     * move an instance inside a hash-based collection.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((track == null) ? 0 : track.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof WrapTrack)) {
            return false;
        }
        WrapTrack other = (WrapTrack) obj;
        // A null id equals only another null id; the track comparison below follows the same rule.
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        if (track == null) {
            if (other.track != null) {
                return false;
            }
        } else if (!track.equals(other.track)) {
            return false;
        }
        return true;
    }

}
