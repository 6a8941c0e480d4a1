/*
 * Carries one integer command code and its optional payloads (track, album and playlist lists,
 * queue item id lists, their delete counterparts, a single track, album, artist and playlist, two
 * boolean options and a state bit set) as one Parcelable and Serializable object. Builder gathers
 * the optional parts and build() hands them all to the protected constructor. The Parcel
 * constructor and writeToParcel are a matched pair that must keep the same field order. Every
 * field is final except stateFlags, which code in the same package can still change.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CacheCommand extends BaseModel implements Parcelable, Serializable {

    /**
     * Fixed so that Java serialization keeps treating changed versions of this class as
     * compatible; a different value would make previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = -3343391501068516610L;

    // region - Commands.
    /** 다운로드를 요청한다. */
    public static final int COMMAND_REQUEST_DOWNLOAD = 1;
    /** 다운로드를 중단한다. */
    public static final int COMMAND_STOP_DOWNLOAD = 2;
    /** 링톤을 캐시한다는걸 알린다. */
    public static final int COMMAND_REQUEST_RINGTONE_CACHE_DOWNLOAD = 3;
    /** 링톤 다운로드의 중단을 알린다. */
    public static final int COMMAND_STOP_RINGTONE_CACHE_DOWNLOAD = 4;
    // endregion

    // region - Store Commands.
    /** 트랙에 대한 정보를 저장한다. */
    public static final int COMMAND_PUT_TRACK = 100;
    /** 앨범에 대한 정보를 저장한다. */
    public static final int COMMAND_PUT_ALBUM = 101;
    /** 플레이리스트에 대한 정보를 저장한다. */
    public static final int COMMAND_PUT_PLAYLIST = 102;
    // endregion

    // region - Get Commands.
    /** 트랙을 조회한다. */
    public static final int COMMAND_GET_TRACK = 10;
    /** 앨범의 트랙을 조회한다. */
    public static final int COMMAND_GET_TRACK_ALBUM = 11;
    /** 아티스트의 트랙을 조회한다. */
    public static final int COMMAND_GET_TRACK_ARTIST = 12;
    /** 앨범을 조회한다. */
    public static final int COMMAND_GET_ALBUM = 13;
    /** 플레이리스트를 조회한다. */
    public static final int COMMAND_GET_PLAYLIST = 14;
    /** 상세 정보의 트랙을 조회한다. */
    public static final int COMMAND_GET_DETAIL_TRACK = 15;
    /** 다운로드 큐를 조회한다. */
    public static final int COMMAND_GET_DOWNLOAD_QUEUE = 16;
    /** 다운로드 큐의 정보를 조회한다. */
    public static final int COMMAND_GET_DOWNLOAD_QUEUE_DETAIL = 17;
    /** 최상위 마이뮤직을 조회한다. */
    public static final int COMMAND_GET_TOP_MYMUSIC = 18;
    /** 최상위 마이뮤직의 트랙을 조회한다. */
    public static final int COMMAND_GET_TOP_MYMUSIC_TRACKS = 19;
    /** 트랙의 카운트를 조회한다. */
    public static final int COMMAND_GET_TRACK_COUNT = 20;
    /** 앨범의 카운트를 조회한다. */
    public static final int COMMAND_GET_ALBUM_COUNT = 21;
    /** 플레이리스트의 카운트를 조회한다. */
    public static final int COMMAND_GET_PLAYLIST_COUNT = 22;
    // endregion

    // region - Update Commands.
    /** 트랙 목록을 업데이트 한다. */
    public static final int COMMAND_UPDATE_TRACK_LIST = 200;
    /** 앨범 목록을 업데이트 한다. */
    public static final int COMMAND_UPDATE_ALBUM_LIST = 201;
    /** 플레이리스트 목록을 업데이트 한다. */
    public static final int COMMAND_UPDATE_PLAYLIST_LIST = 202;
    /** 상세 곡 목록을 업데이트 한다. */
    public static final int COMMAND_UPDATE_DETAIL_TRACK_LIST = 203;
    /** 다운로드 큐를 업데이트 한다. */
    public static final int COMMAND_UPDATE_DOWNLOAD_QUEUE = 204;
    /** 다운로드 큐 목록을 업데이트 한다. */
    public static final int COMMAND_UPDATE_DOWNLOAD_QUEUE_DETAIL = 205;
    // endregion

    // region - Delete Commands.
    /** 트랙 목록을 삭제한다. */
    public static final int COMMAND_DELETE_TRACK_LIST = 210;
    // endregion

    // region - Exist Commands.
    public static final int COMMAND_CHECK_TRACK = 300;
    /**
     * Command codes are grouped by kind: requests 1 to 4, gets 10 to 22, stores 100 to 102,
     * updates 200 to 205, delete 210, checks 300 to 302 and sync 400 to 402 plus 404. Every value
     * is distinct, so a receiver can dispatch on command alone.
     */
    public static final int COMMAND_CHECK_ALBUM = 301;
    public static final int COMMAND_CHECK_PLAYLIST = 302;
    // endregion

    // region - Server Sync Commands.
    /** 아이템들을 차단된 항목으로 설정한다. */
    public static final int COMMAND_SET_BLOCKED = 400;
    /** 아이템들을 삭제된 항목으로 설정한다. */
    public static final int COMMAND_SET_DELETED = 401;
    /** 삭제되었던 아이템들을 복구한다. */
    public static final int COMMAND_RECOVERY_DELETED = 402;
    /** 레거시 메타 데이터를 업데이트 한다. */
    public static final int COMMAND_UPDATE_LEGACY_METADATA = 404;
    // endregion

    public final int command;

    /**
     * Lists of a Builder-built command are null unless their setter was called, but the Parcel
     * constructor always creates a fresh ArrayList for each list, so list fields of an unparceled
     * command are never null.
     */
    public final List<Track>        trackList;
    public final List<Album>        albumList;
    public final List<Playlist>     playlistList;
    public final List<String>       queueItemIdList;
    public final List<Track>        deleteTrackList;
    public final List<Album>        deleteAlbumList;
    public final List<Playlist>     deletePlaylistList;
    public final List<String>       deleteQueueItemIdList;
    /**
     * Single-item payloads stay null when unset; writeParcelable and readParcelable carry a null
     * through as null.
     */
    public final Track              track;
    public final Album              album;
    public final Artist             artist;
    public final Playlist           playlist;
    public final boolean            requestCacheDownload;
    public final boolean            isRingBackTone;

    /**
     * The only mutable field, with package visibility; it holds OR-combined bits, typically built
     * with Builder.addStateFlag.
     */
    int stateFlags;

    /**
     * Stores every reference as given without copying, so a list passed in stays shared with the
     * caller and later edits to it show up in this command.
     */
    protected CacheCommand(int command, List<Track> trackList, List<Album> albumList,
                           List<Playlist> playlistList, List<String> queueItemIdList,
                           List<Track> deleteTrackList, List<Album> deleteAlbumList,
                           List<Playlist> deletePlaylistList, List<String> deleteQueueItemIdList,
                           Track track, Album album, Artist artist, Playlist playlist,
                           boolean requestCacheDownload, boolean isRingBackTone, int stateFlags) {

        this.command = command;

        this.trackList = trackList;
        this.albumList = albumList;
        this.playlistList = playlistList;
        this.queueItemIdList = queueItemIdList;

        this.deleteTrackList = deleteTrackList;
        this.deleteAlbumList = deleteAlbumList;
        this.deletePlaylistList = deletePlaylistList;
        this.deleteQueueItemIdList = deleteQueueItemIdList;

        this.track = track;
        this.album = album;
        this.artist = artist;
        this.playlist = playlist;

        this.requestCacheDownload = requestCacheDownload;
        this.isRingBackTone = isRingBackTone;

        this.stateFlags = stateFlags;
    }

    /**
     * Parcel data carries no field names, so reads must follow exactly the order of writeToParcel:
     * command, four lists, four delete lists, four single items, two booleans, stateFlags.
     * Reordering one method without the other shifts every later read onto the wrong bytes.
     */
    public CacheCommand(Parcel src) {
        command = src.readInt();

        trackList = new ArrayList<>();
        src.readTypedList(trackList, Track.CREATOR);

        albumList = new ArrayList<>();
        src.readTypedList(albumList, Album.CREATOR);

        playlistList = new ArrayList<>();
        src.readTypedList(playlistList, Playlist.CREATOR);

        queueItemIdList = new ArrayList<>();
        src.readStringList(queueItemIdList);

        deleteTrackList = new ArrayList<>();
        src.readTypedList(deleteTrackList, Track.CREATOR);

        deleteAlbumList = new ArrayList<>();
        src.readTypedList(deleteAlbumList, Album.CREATOR);

        deletePlaylistList = new ArrayList<>();
        src.readTypedList(deletePlaylistList, Playlist.CREATOR);

        deleteQueueItemIdList = new ArrayList<>();
        src.readStringList(deleteQueueItemIdList);

        // Each model class's own class loader is passed so the concrete Parcelable class can be
        // resolved on the receiving side.
        track = src.readParcelable(Track.class.getClassLoader());
        album = src.readParcelable(Album.class.getClassLoader());
        artist = src.readParcelable(Artist.class.getClassLoader());
        playlist = src.readParcelable(Playlist.class.getClassLoader());
        // Only the byte value 1 reads as true; any other byte reads as false, matching the 1 or 0
        // written in writeToParcel.
        requestCacheDownload = src.readByte() == 1;
        isRingBackTone = src.readByte() == 1;
        stateFlags = src.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract the Parcel constructor reads back; add any new
        // field at the same position in both methods.
        dest.writeInt(command);

        dest.writeTypedList(trackList);
        dest.writeTypedList(albumList);
        dest.writeTypedList(playlistList);
        dest.writeStringList(queueItemIdList);

        dest.writeTypedList(deleteTrackList);
        dest.writeTypedList(deleteAlbumList);
        dest.writeTypedList(deletePlaylistList);
        dest.writeStringList(deleteQueueItemIdList);

        // The flags received by writeToParcel are passed on to each nested Parcelable.
        dest.writeParcelable(track, flags);
        dest.writeParcelable(album, flags);
        dest.writeParcelable(artist, flags);
        dest.writeParcelable(playlist, flags);
        // Booleans are written as one byte each, 1 for true and 0 for false.
        dest.writeByte((byte) (requestCacheDownload ? 1 : 0));
        dest.writeByte((byte) (isRingBackTone ? 1 : 0));
        dest.writeInt(stateFlags);
    }

    /**
     * The creator the platform uses to rebuild instances from a Parcel; each call is logged and
     * then delegates to the Parcel constructor.
     */
    public static final Creator<CacheCommand> CREATOR = new Creator<CacheCommand>() {

        @Override
        public CacheCommand createFromParcel(Parcel arg) {
            JavaUtils.log("Parcelable.Creator", "createFromParcel() - com.linecorp.linemusic.android.cache.aidl.CacheCommand, arg: {0}", arg);
            return new CacheCommand(arg);
        }

        @Override
        public CacheCommand[] newArray(int arg) {
            JavaUtils.log("Parcelable.Creator", "newArray() - com.linecorp.linemusic.android.cache.aidl.CacheCommand[], arg: {0}", arg);
            // The returned array has the requested size with every slot null.
            return new CacheCommand[arg];
        }
    };

    /**
     * Prints the JavaUtils.getIdentityHashCode value of each payload instead of its contents,
     * keeping log lines short while still letting one instance be matched across several log
     * lines.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CacheCommand{");

        sb.append("command=").append(command);

        sb.append(", trackList.identity=").append(JavaUtils.getIdentityHashCode(trackList));
        sb.append(", albumList.identity=").append(JavaUtils.getIdentityHashCode(albumList));
        sb.append(", playlistList.identity=").append(JavaUtils.getIdentityHashCode(playlistList));
        sb.append(", queueItemIdList.identity=").append(JavaUtils.getIdentityHashCode(queueItemIdList));

        sb.append(", deleteTrackList.identity=").append(JavaUtils.getIdentityHashCode(deleteTrackList));
        sb.append(", deleteAlbumList.identity=").append(JavaUtils.getIdentityHashCode(deleteAlbumList));
        sb.append(", deletePlaylistList.identity=").append(JavaUtils.getIdentityHashCode(deletePlaylistList));
        sb.append(", deleteQueueItemIdList.identity=").append(JavaUtils.getIdentityHashCode(deleteQueueItemIdList));

        sb.append(", track.identity=").append(JavaUtils.getIdentityHashCode(track));
        sb.append(", album.identity=").append(JavaUtils.getIdentityHashCode(album));
        sb.append(", artist.identity=").append(JavaUtils.getIdentityHashCode(artist));
        sb.append(", playlist.identity=").append(JavaUtils.getIdentityHashCode(playlist));
        sb.append(", requestCacheDownload=").append(requestCacheDownload);
        sb.append(", isRingBackTone=").append(isRingBackTone);

        sb.append(", mStateFlags=").append(stateFlags);

        sb.append('}');
        return sb.toString();
    }

    /**
     * The command code is fixed when the Builder is created; each setter returns the same Builder
     * so calls can be chained, and anything never set stays null, false or 0 in the built command.
     */
    public static final class Builder {

        private final int command;

        private List<Track>         trackList;
        private List<Album>         albumList;
        private List<Playlist>      playlistList;
        private List<String>        queueItemIdList;
        private List<Track>         deleteTrackList;
        private List<Album>         deleteAlbumList;
        private List<Playlist>      deletePlaylistList;
        private List<String>        deleteQueueItemIdList;
        private Track               track;
        private Album               album;
        private Artist              artist;
        private Playlist            playlist;
        private boolean             requestCacheDownload;
        private boolean             isRingBackTone;

        private int stateFlags = 0;

        public Builder(int command) {
            this.command = command;
        }

        /**
         * Keeps the caller's list reference rather than a copy, as every list setter here does.
         */
        public Builder setTrackList(List<Track> trackList) {
            this.trackList = trackList;
            return this;
        }

        public Builder setAlbumList(List<Album> albumList) {
            this.albumList = albumList;
            return this;
        }

        public Builder setPlaylistList(List<Playlist> playlistList) {
            this.playlistList = playlistList;
            return this;
        }

        public Builder setQueueItemIdList(List<String> queueItemIdList) {
            this.queueItemIdList = queueItemIdList;
            return this;
        }

        public Builder setDeleteTrackList(List<Track> deleteTrackList) {
            this.deleteTrackList = deleteTrackList;
            return this;
        }

        public Builder setDeleteAlbumList(List<Album> deleteAlbumList) {
            this.deleteAlbumList = deleteAlbumList;
            return this;
        }

        public Builder setDeletePlaylistList(List<Playlist> deletePlaylistList) {
            this.deletePlaylistList = deletePlaylistList;
            return this;
        }

        public Builder setDeleteQueueItemIdList(List<String> deleteQueueItemIdList) {
            this.deleteQueueItemIdList = deleteQueueItemIdList;
            return this;
        }

        public Builder setTrack(Track track) {
            this.track = track;
            return this;
        }

        public Builder setAlbum(Album album) {
            this.album = album;
            return this;
        }

        public Builder setArtist(Artist artist) {
            this.artist = artist;
            return this;
        }

        public Builder setPlaylist(Playlist playlist) {
            this.playlist = playlist;
            return this;
        }

        /**
         * ORs the bit into what is already set: starting at 0, adding 1 and then 4 gives 5, and
         * adding 4 again still gives 5.
         */
        public Builder addStateFlag(int stateFlag) {
            stateFlags |= stateFlag;
            return this;
        }

        public Builder setRequestCacheDownload(boolean requestCacheDownload) {
            this.requestCacheDownload = requestCacheDownload;
            return this;
        }

        public Builder setRingBackTone(boolean isRingBackTone) {
            this.isRingBackTone = isRingBackTone;
            return this;
        }

        /**
         * Replaces every bit set so far, so call order matters: setStateFlags(2) then
         * addStateFlag(1) gives 3, but addStateFlag(1) then setStateFlags(2) gives 2.
         */
        public Builder setStateFlags(int stateFlags) {
            this.stateFlags = stateFlags;
            return this;
        }

        /**
         * build can be called more than once; each command produced shares the same list and model
         * references held by this Builder.
         */
        public CacheCommand build() {
            return new CacheCommand(command, trackList, albumList, playlistList, queueItemIdList, deleteTrackList, deleteAlbumList, deletePlaylistList,  deleteQueueItemIdList, track, album, artist, playlist, requestCacheDownload, isRingBackTone, stateFlags);
        }
    }
}
