/*
 * Represents one track, album or playlist in offline download lists. It copies the fields it shows
 * from the source object, then carries mutable download status, progress, selection state and
 * database keys through the Downloadable, KeyableItem and SelectableItem contracts. Status and
 * keys take part in Java serialization, while progress, selection and effective index are
 * transient and reset to their defaults after deserialization. Identity in equals and hashCode
 * rests on the keys, type, entityId, id and title, so changes to status, progress or selection do
 * not alter it.
 */
package com.linecorp.linemusic.android.model.offline;

import android.os.Parcelable;

import com.linecorp.linemusic.android.contents.offline.OfflineDownloadManager.DownloadStatus;
import com.linecorp.linemusic.android.contents.offline.OfflineDownloadManager.Downloadable;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.KeyableItem;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.image.Image;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;

import java.io.Serializable;
import java.util.ArrayList;

public class OfflineDownloadItem extends BaseModel implements Downloadable, KeyableItem, SelectableItem, Serializable {
    private static final long serialVersionUID = 5269143939398943996L;

    public enum Type {
        TRACK, ALBUM, PLAYLIST
    }

    public Type type;
    public String id;
    private String parentId;
    public String title;
    public ArrayList<Image> thumbnailList;
    public String entityId;
    public int trackCount;

    private transient int mProgressMax = 0;
    private transient int mProgressCurrent = 0;
    private transient boolean mSelect = false;
    /**
     * -2 marks an item that is not selected; setSelect restores it whenever selection is cleared.
     */
    private transient int mEffectiveIndex = -2;
    /**
     * Not transient, so the download status survives Java serialization; a new item starts as
     * WAITING until the constructor copies the source's status.
     */
    private DownloadStatus mDownloadStatus = DownloadStatus.WAITING;

    private int mPrimaryKey;
    private int mUserCachePrimaryKey;
    private int mForeignKey;

    /**
     * Picks the branch from the runtime type of the argument. Only the track branch copies keys
     * and progress, and only album and playlist set trackCount. Any other Parcelable leaves type
     * and thumbnailList null and every other field at its default.
     */
    public OfflineDownloadItem(Parcelable item) {
        if (item instanceof Track) {
            Track track = (Track) item;
            this.type = Type.TRACK;
            this.id = track.id;
            this.title = track.title;
            this.mPrimaryKey = track.getPrimaryKey();
            this.mUserCachePrimaryKey = track.getUserCachePrimaryKey();
            this.mForeignKey = track.getForeignKey();
            this.thumbnailList = new ArrayList<>();
            setDownloadStatus(track.getDownloadStatus());
            this.mProgressMax = track.getProgressMax();
            this.mProgressCurrent = track.getProgressCurrent();

            final Album album = track.album;
            if (album != null) {
                // album.image is added even when it is null, so the list can hold a null entry; a
                // track without an album gets an empty list.
                this.thumbnailList.add(album.image);
            }

        } else if (item instanceof Album) {
            Album album = (Album) item;
            this.type = Type.ALBUM;
            this.id = album.id;
            this.title = album.title;
            this.trackCount = album.trackCount;
            this.thumbnailList = new ArrayList<>();
            this.thumbnailList.add(album.image);
            setDownloadStatus(album.getDownloadStatus());

        } else if (item instanceof Playlist) {
            Playlist playlist = (Playlist) item;
            this.type = Type.PLAYLIST;
            this.entityId = playlist.entityId;
            this.id = playlist.id;
            this.title = playlist.getTitle();
            this.trackCount = playlist.trackCount;
            // Assigns the playlist's own list object rather than a new list, so both objects see
            // later changes to it.
            this.thumbnailList = playlist.thumbnailList;
            setDownloadStatus(playlist.getDownloadStatus());
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getParentId() {
        return parentId;
    }

    @Override
    public void setDownloadStatus(DownloadStatus status) {
        mDownloadStatus = status;
    }

    @Override
    public DownloadStatus getDownloadStatus() {
        return mDownloadStatus;
    }

    @Override
    public boolean isDownloaded() {
        return mDownloadStatus == DownloadStatus.DOWNLOADED;
    }

    @Override
    public void setProgressMax(int max) {
        mProgressMax = max;
    }

    @Override
    public int getProgressMax() {
        return mProgressMax;
    }

    @Override
    public void setProgressCurrent(int current) {
        mProgressCurrent = current;
    }

    @Override
    public int getProgressCurrent() {
        return mProgressCurrent;
    }

    @Override
    public boolean isSelected() {
        return mSelect;
    }

    @Override
    public void setSelect(boolean isSelect) {
        // Delegates with -2 as the position, so selecting through this overload leaves the
        // effective index at the not-selected marker.
        setSelect(isSelect, -2);
    }

    @Override
    public void setSelect(boolean isSelect, int position) {
        mSelect = isSelect;
        // Clearing selection always forces the index back to -2 whatever position is passed; for
        // example setSelect(true, 3) stores 3 and setSelect(false, 3) stores -2.
        mEffectiveIndex = !mSelect ? -2 : position;
    }

    @Override
    public int getEffectiveIndex() {
        return mEffectiveIndex;
    }

    @Override
    public void setPrimaryKey(int primaryKey) {
        mPrimaryKey = primaryKey;
    }

    @Override
    public int getPrimaryKey() {
        return mPrimaryKey;
    }

    @Override
    public void setForeignKey(int foreignKey) {
        mForeignKey = foreignKey;
    }

    @Override
    public int getForeignKey() {
        return mForeignKey;
    }

    @Override
    public int getUserCachePrimaryKey() {
        return mUserCachePrimaryKey;
    }

    @Override
    public void setUserCachePrimaryKey(int userCachePrimaryKey) {
        this.mUserCachePrimaryKey = userCachePrimaryKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o instanceof OfflineDownloadItem) {
            OfflineDownloadItem compare = (OfflineDownloadItem) o;
            // Compares the three keys, the type, entityId, id and title; download status,
            // progress, selection, thumbnails and trackCount do not affect equality.
            if (mPrimaryKey == compare.mPrimaryKey
                    && mUserCachePrimaryKey == compare.mUserCachePrimaryKey
                    && mForeignKey == compare.mForeignKey
                    && type == compare.type
                    && (entityId != null ? entityId.equals(compare.entityId) : compare.entityId == null)
                    && (id != null ? id.equals(compare.id) : compare.id == null)) {
                return title != null ? title.equals(compare.title) : compare.title == null;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Mixes the same seven fields that equals compares, each step multiplying by 31, so equal
        // items always share a hash code.
        int hash = type != null ? type.hashCode() : 0;
        hash = hash * 31 + (entityId != null ? entityId.hashCode() : 0);
        hash = hash * 31 + (id != null ? id.hashCode() : 0);
        hash = hash * 31 + (title != null ? title.hashCode() : 0);
        hash = hash * 31 + mPrimaryKey;
        hash = hash * 31 + mUserCachePrimaryKey;
        hash = hash * 31 + mForeignKey;
        return hash;
    }

    @Override
    public String toString() {
        // Prints only the three keys, not type, id or title.
        final StringBuilder sb = new StringBuilder("OfflineDownloadItem{");
        sb.append("mUserCachePrimaryKey=").append(mUserCachePrimaryKey);
        sb.append(", mPrimaryKey=").append(mPrimaryKey);
        sb.append(", mForeignKey=").append(mForeignKey);
        sb.append('}');
        return sb.toString();
    }
}
