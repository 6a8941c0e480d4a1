/*
 * An immutable command for the cache layer. It holds an int command code plus whatever context
 * that command needs, such as an album, artist, playlist, track or id lists, paging strings, a
 * search keyword and a sort order. Instances are assembled through Builder and can be passed as a
 * Parcel or serialized. Parcel reading and writing follow one fixed field order, so the two must
 * change together.
 */
package com.linecorp.linemusic.android.cache;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 사용자가 액션을 취한 시점에서의 context 정보 및 사용자의 명령을 담습니다.
 */
public class CacheCommand implements Parcelable, Serializable {

    /**
     * Command codes are plain ints compared by value. Every constant below is distinct. The codes
     * fall into groups: 10–27 read data, 100–102 store it, 202–213 update or delete, 400–407
     * change state, 500–503 query metadata, and 1–4 start or stop downloads.
     */
    public static final int COMMAND_GET_TRACK = 10;
    public static final int COMMAND_GET_TRACK_COUNT = 11;
    public static final int COMMAND_GET_ALBUM = 12;
    public static final int COMMAND_GET_ARTIST = 13;
    public static final int COMMAND_GET_PLAYLIST = 14;

    public static final int COMMAND_GET_DOWNLOADER = 23;
    public static final int COMMAND_GET_DOWNLOADER_STATE = 24;

    public static final int COMMAND_GET_ALBUM_TRACK = 25;
    public static final int COMMAND_GET_ARTIST_TRACK = 26;
    public static final int COMMAND_GET_PLAYLIST_TRACK = 27;

    public static final int COMMAND_PUT_TRACK = 100;

    public static final int COMMAND_PUT_PLAYLIST = 102;

    public static final int COMMAND_DELETE_TRACK_LIST = 210;
    public static final int COMMAND_DELETE_ALBUM_LIST = 211;
    public static final int COMMAND_DELETE_ARTIST_LIST = 212;
    public static final int COMMAND_DELETE_PLAYLIST_LIST = 213;

    public static final int COMMAND_META_TRACK_STATE = 500;
    public static final int COMMAND_META_TRACK_MIN_VERSION = 501;
    public static final int COMMAND_META_COUNT = 502;
    public static final int COMMAND_META_OFFLINE_TRACKS_ID = 503;

    public static final int COMMAND_UPDATE_PLAYLIST_LIST = 202;
    public static final int COMMAND_UPDATE_PLAYLIST_TRACK = 203;
    public static final int COMMAND_UPDATE_DOWNLOADER = 204;

    public static final int COMMAND_UPDATE_LEGACY = 405;
    public static final int COMMAND_SET_BLOCKED = 400;
    public static final int COMMAND_SET_DELETED = 401;
    public static final int COMMAND_RESTORE_DELETED = 406;
    public static final int COMMAND_TO_BLOCKED = 407;

    public static final int COMMAND_START_DOWNLOAD = 1;
    public static final int COMMAND_STOP_DOWNLOAD = 2;

    public static final int COMMAND_START_TEMP_TRACK_CACHE_DOWNLOAD = 3;
    public static final int COMMAND_STOP_TEMP_TRACK_CACHE_DOWNLOAD = 4;

    /**
     * This must stay fixed for instances serialized earlier to deserialize; changing it makes Java
     * serialization reject them.
     */
    private static final long serialVersionUID = -3343391501068516610L;

    /**
     * Parcelable requires this creator; it rebuilds instances through the Parcel constructor.
     */
    public static final Creator<CacheCommand> CREATOR = new Creator<CacheCommand>() {
        public CacheCommand createFromParcel(Parcel in) {
            return new CacheCommand(in);
        }

        public CacheCommand[] newArray(int size) {
            return new CacheCommand[size];
        }
    };

    public final int command;
    /**
     * A bit set. Builder.addStateFlag ORs values in, and setStateFlags replaces the whole set.
     */
    public final int stateFlags;

    public final Album album;
    public final Artist artist;
    public final Playlist playlist;
    /**
     * When built through Builder these lists may be null. After a Parcel round trip they are
     * always non-null ArrayLists, because the Parcel constructor allocates them before reading.
     */
    public final List<Track> trackList;
    public final List<String> orderedIdList;
    public final List<String> deleteIdList;

    public final String trackId;
    public final String offset;
    public final String count;
    public final String searchKeyword;
    public final boolean startCacheDownload;
    /**
     * Builder defaults this to DESC, but the public constructor takes whatever it is given,
     * including null.
     */
    public final OrderType orderType;

    public CacheCommand(int command, int stateFlags,
                         Album album,
                         Artist artist,
                         Playlist playlist,
                         List<Track> trackList,
                         List<String> orderedIdList,
                         List<String> deleteIdList,
                         String trackId,
                         String offset,
                         String count,
                         String searchKeyword,
                         boolean startCacheDownload,
                         OrderType orderType) {
        this.command = command;
        this.stateFlags = stateFlags;
        this.album = album;
        this.artist = artist;
        this.playlist = playlist;
        this.trackList = trackList;
        this.orderedIdList = orderedIdList;
        this.deleteIdList = deleteIdList;
        this.trackId = trackId;
        this.offset = offset;
        this.count = count;
        this.searchKeyword = searchKeyword;
        this.startCacheDownload = startCacheDownload;
        this.orderType = orderType;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them: two ints, three
     * parcelables, the typed track list, two string lists, four strings, a byte and a
     * serializable. Any mismatch shifts every later field.
     */
    @SuppressWarnings("unchecked")
    public CacheCommand(Parcel in) {
        this.command = in.readInt();
        this.stateFlags = in.readInt();
        this.album = in.readParcelable(Album.class.getClassLoader());
        this.artist = in.readParcelable(Artist.class.getClassLoader());
        this.playlist = in.readParcelable(Playlist.class.getClassLoader());
        this.trackList = new ArrayList<>();
        in.readTypedList(this.trackList, Track.CREATOR);
        this.orderedIdList = new ArrayList<>();
        in.readStringList(this.orderedIdList);
        this.deleteIdList = new ArrayList<>();
        in.readStringList(this.deleteIdList);
        this.trackId = in.readString();
        this.offset = in.readString();
        this.count = in.readString();
        this.searchKeyword = in.readString();
        // The boolean travels as a byte, 1 for true and 0 for false, matching writeToParcel.
        this.startCacheDownload = in.readByte() == 1;
        // OrderType is an enum, so it is written as a Serializable and restored to the same
        // constant.
        this.orderType = (OrderType) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.command);
        dest.writeInt(this.stateFlags);
        dest.writeParcelable(this.album, flags);
        dest.writeParcelable(this.artist, flags);
        dest.writeParcelable(this.playlist, flags);
        dest.writeTypedList(this.trackList);
        dest.writeStringList(this.orderedIdList);
        dest.writeStringList(this.deleteIdList);
        dest.writeString(this.trackId);
        dest.writeString(this.offset);
        dest.writeString(this.count);
        dest.writeString(this.searchKeyword);
        dest.writeByte((byte) (this.startCacheDownload ? 1 : 0));
        dest.writeSerializable(this.orderType);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CacheCommand{");
        sb.append("command=").append(command);
        sb.append(", stateFlags=").append(stateFlags);
        sb.append(", album=").append(album);
        sb.append(", artist=").append(artist);
        sb.append(", playlist=").append(playlist);
        // Only the size of trackList is printed, or null when the list is absent, which keeps the
        // output short for long lists.
        sb.append(", trackList.size=").append(trackList != null ? trackList.size() : null);
        sb.append(", orderedIdList=").append(orderedIdList);
        sb.append(", deleteIdList=").append(deleteIdList);
        sb.append(", trackId='").append(trackId).append('\'');
        sb.append(", offset='").append(offset).append('\'');
        sb.append(", count='").append(count).append('\'');
        sb.append(", searchKeyword='").append(searchKeyword).append('\'');
        sb.append(", startCacheDownload=").append(startCacheDownload);
        sb.append(", orderType=").append(orderType);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the command code is required. Unset fields default to null or false, stateFlags to 0
     * and orderType to DESC.
     */
    public static final class Builder {

        private final int command;
        private int stateFlags = 0;

        private Album album;
        private Artist artist;
        private Playlist playlist;
        private List<Track> trackList;
        private List<String> orderedIdList;
        private List<String> deleteIdList;

        private String trackId;
        private String offset;
        private String count;
        private String searchKeyword;
        private boolean startCacheDownload;
        private OrderType orderType = OrderType.DESC;

        public Builder(int command) {
            this.command = command;
        }

        public Builder setStateFlags(int flags) {
            this.stateFlags = flags;
            return this;
        }

        /**
         * Flags accumulate: adding 1 and then 2 gives 3. setStateFlags, by contrast, replaces all
         * earlier flags.
         */
        public Builder addStateFlag(int flags) {
            this.stateFlags |= flags;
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

        public Builder setTrackList(List<Track> trackList) {
            this.trackList = trackList;
            return this;
        }

        public Builder setOrderedIdList(List<String> idList) {
            this.orderedIdList = idList;
            return this;
        }

        public Builder setDeleteIdList(List<String> idList) {
            this.deleteIdList = idList;
            return this;
        }

        public Builder setTrackId(String id) {
            this.trackId = id;
            return this;
        }

        public Builder setPage(String offset, String count) {
            this.offset = offset;
            this.count = count;
            return this;
        }

        public Builder setSearchKeyword(String keyword) {
            this.searchKeyword = keyword;
            return this;
        }

        public Builder setStartCacheDownload(boolean enabled) {
            this.startCacheDownload = enabled;
            return this;
        }

        public Builder setOrderType(OrderType orderType) {
            this.orderType = orderType;
            return this;
        }

        /**
         * The char is mapped through OrderType.typeOf. An unknown char such as 'x' yields ASC, not
         * the builder's DESC default.
         */
        public Builder setOrderType(char orderType) {
            this.orderType = OrderType.typeOf(orderType);
            return this;
        }

        public CacheCommand build() {
            return new CacheCommand(this.command, this.stateFlags,
                    this.album,
                    this.artist,
                    this.playlist,
                    this.trackList,
                    this.orderedIdList,
                    this.deleteIdList,
                    this.trackId,
                    this.offset,
                    this.count,
                    this.searchKeyword,
                    this.startCacheDownload,
                    this.orderType);
        }
    }

    /**
     * A sort order for cache queries. Each constant carries the char that identifies it, and
     * typeOf maps a char back to its constant.
     */
    public enum OrderType {

        ASC('a'),
        DESC('d'),
        ALPHABET('w');

        /**
         * Keyed by each constant's char widened to int. It is filled once in the static block
         * below, before typeOf can be called.
         */
        private static final SparseArray<OrderType> typesByChar;

        static {
            final OrderType[] values = OrderType.values();
            typesByChar = new SparseArray<>();
            for (OrderType type : values) {
                typesByChar.append(type.orderType, type);
            }
        }

        public final char orderType;

        public static OrderType typeOf(char orderType) {
            final OrderType type = typesByChar.get(orderType);
            // An unrecognized char falls back to ASC instead of returning null.
            return type == null ? ASC : type;
        }

        OrderType(char orderType) {
            this.orderType = orderType;
        }
    }
}
