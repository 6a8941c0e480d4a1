/*
 * Gathers the player's entry points on one eagerly built singleton. startServiceSafely starts a
 * service and, on Oreo or later, falls back to a foreground start when a plain start is refused.
 * open launches an app link. unzipMusicMetadata unpacks a GZIP-compressed Parcel into
 * MusicMetadata objects. ImageMetadata and MusicMetadata are immutable Parcelables built through
 * their Builders, and each must read its fields in the order it writes them.
 */
package com.linecorp.linemusic.android.playback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.linecorp.linemusic.android.helper.ActivityStartHelper;
import com.linecorp.linemusic.android.util.AppUtils;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Entry point other apps and the app's own receivers use to reach the player: it starts the
 * playback services, opens app links and carries the track metadata they hand over.
 */
public final class MusicLibrary {

    public static final String TAG = "MusicLibrary";

    private static final MusicLibrary INSTANCE = new MusicLibrary();

    private MusicLibrary() {
    }

    public static MusicLibrary getInstance() {
        return INSTANCE;
    }

    /**
     * Starts a service without letting the background-start limits of Oreo and later throw: when
     * a plain start is refused, the service is started in the foreground instead. The extra
     * "startedForegroundService" tells the service which of the two happened.
     */
    public static void startServiceSafely(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        try {
            // The extra is set on every call, so an intent reused after a foreground fallback does
            // not still carry true.
            intent.putExtra("startedForegroundService", false);
            context.startService(intent);
        } catch (IllegalStateException e) {
            // Below Oreo the refusal is swallowed and no service is started.
            if (!AppUtils.isOreoOrHigher()) {
                JavaUtils.eat(e);
                return;
            }
            try {
                intent.putExtra("startedForegroundService", true);
                // After startForegroundService, the platform requires the service to call
                // startForeground soon; the true extra lets the service know it must do so.
                context.startForegroundService(intent);
            } catch (Exception ex) {
                JavaUtils.eat(ex);
            }
        } catch (SecurityException e) {
            JavaUtils.eat(e);
        }
    }

    /**
     * Opens an app link (linemusic://...) in the app, as a tapped link does.
     */
    public void open(Context context, String link) {
        if (context == null || TextUtils.isEmpty(link)) {
            return;
        }

        Intent intent = ActivityStartHelper.buildLauncherViewIntent(Uri.parse(link));
        // NEW_TASK is needed because context may be a service or the application rather than an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure, such as no activity handling the link, is swallowed and the call does
            // nothing.
            JavaUtils.eat(e);
        }
    }

    /**
     * Reads a track list handed over by another app: a GZIP-compressed parcel holding a typed list
     * of MusicMetadata. Null, empty or unreadable data gives an empty list.
     */
    public ArrayList<MusicMetadata> unzipMusicMetadata(byte[] zipped) {
        // The list is created first, so every path returns a non-null list.
        final ArrayList<MusicMetadata> metadataList = new ArrayList<>();
        if (zipped == null || zipped.length == 0) {
            return metadataList;
        }

        // The Parcel comes from the platform pool and is recycled in finally on both success and
        // failure.
        final Parcel parcel = Parcel.obtain();
        try {
            final byte[] raw = gunzip(zipped);
            parcel.unmarshall(raw, 0, raw.length);
            // unmarshall leaves the position at the end of the data, so without this rewind
            // readTypedList would start past the list.
            parcel.setDataPosition(0);
            parcel.readTypedList(metadataList, MusicMetadata.CREATOR);
        } catch (Exception e) {
            JavaUtils.eat(e);
            // A partial list is discarded, so callers get either the whole list or none of it.
            metadataList.clear();
        } finally {
            parcel.recycle();
        }
        return metadataList;
    }

    /**
     * Reads the decompressed stream in 4096-byte chunks until read returns -1. Corrupt or non-GZIP
     * input throws an IOException, which unzipMusicMetadata catches. The stream is closed either
     * way.
     */
    private static byte[] gunzip(byte[] zipped) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
            final byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
        return out.toByteArray();
    }

    /**
     * An album or an artist: id, name and image.
     */
    public static final class ImageMetadata implements Parcelable {
        public final String id;
        public final String name;
        public final String thumbnailUrl;

        private ImageMetadata(Builder builder) {
            this.id = builder.id;
            this.name = builder.name;
            this.thumbnailUrl = builder.thumbnailUrl;
        }

        /**
         * Reads in the order writeToParcel writes: id, name, then thumbnailUrl.
         */
        private ImageMetadata(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
            this.thumbnailUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(thumbnailUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ImageMetadata> CREATOR = new Creator<ImageMetadata>() {
            @Override
            public ImageMetadata createFromParcel(Parcel in) {
                return new ImageMetadata(in);
            }

            @Override
            public ImageMetadata[] newArray(int size) {
                return new ImageMetadata[size];
            }
        };

        /**
         * Only id is required, in the constructor; name and thumbnailUrl stay null unless set.
         */
        public static final class Builder {
            private final String id;
            private String name;
            private String thumbnailUrl;

            public Builder(String id) {
                this.id = id;
            }

            public Builder setName(String name) {
                this.name = name;
                return this;
            }

            public Builder setThumbnailUrl(String thumbnailUrl) {
                this.thumbnailUrl = thumbnailUrl;
                return this;
            }

            public ImageMetadata create() {
                return new ImageMetadata(this);
            }
        }
    }

    /**
     * A track as the player shows it: title, album, track and album artists.
     */
    public static final class MusicMetadata implements Parcelable {
        public final String musicId;
        public final String trackTitle;
        public final ImageMetadata album;
        public final List<ImageMetadata> trackArtistList;
        public final List<ImageMetadata> albumArtistList;
        public final boolean isLocalMusic;
        public final String displayType;
        public final int version;

        private MusicMetadata(Builder builder) {
            this.musicId = builder.musicId;
            this.trackTitle = builder.trackTitle;
            this.album = builder.album;
            // The builder's lists are copied, so artists added to the Builder after create() do
            // not change the metadata already built.
            this.trackArtistList = Collections.unmodifiableList(new ArrayList<>(builder.trackArtistList));
            this.albumArtistList = Collections.unmodifiableList(new ArrayList<>(builder.albumArtistList));
            this.isLocalMusic = builder.localMusic;
            this.displayType = builder.displayType;
            this.version = builder.version;
        }

        /**
         * Reads in the order writeToParcel writes: musicId, title, album, track artists, album
         * artists, the local flag, displayType, then version.
         */
        private MusicMetadata(Parcel in) {
            this.musicId = in.readString();
            this.trackTitle = in.readString();
            this.album = readAlbum(in);
            final List<ImageMetadata> trackArtists = new ArrayList<>();
            in.readTypedList(trackArtists, ImageMetadata.CREATOR);
            this.trackArtistList = Collections.unmodifiableList(trackArtists);
            final List<ImageMetadata> albumArtists = new ArrayList<>();
            in.readTypedList(albumArtists, ImageMetadata.CREATOR);
            this.albumArtistList = Collections.unmodifiableList(albumArtists);
            // The boolean travels as one byte, 1 for true and 0 for false.
            this.isLocalMusic = in.readByte() == 1;
            this.displayType = in.readString();
            this.version = in.readInt();
        }

        /**
         * Mirrors writeParcelable, which writes the class name string and then the object's own
         * fields. A null album was written as a null name and is read back as null. Any class name
         * other than ImageMetadata is rejected with BadParcelableException, and no class is looked
         * up by that name.
         */
        private static ImageMetadata readAlbum(Parcel in) {
            final String name = in.readString();
            if (name == null) {
                return null;
            }
            if (!ImageMetadata.class.getName().equals(name)) {
                throw new BadParcelableException("Unexpected album class: " + name);
            }
            return ImageMetadata.CREATOR.createFromParcel(in);
        }

        /**
         * The track artists' names joined with ", "; artists without a name are skipped.
         */
        public String getTrackArtistNames() {
            // Artists A, one with no name, and B give "A, B". An empty list, or one where no
            // artist has a name, gives "".
            final StringBuilder names = new StringBuilder();
            for (ImageMetadata artist : trackArtistList) {
                if (artist == null || TextUtils.isEmpty(artist.name)) {
                    continue;
                }
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(artist.name);
            }
            return names.toString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(musicId);
            dest.writeString(trackTitle);
            dest.writeParcelable(album, flags);
            // writeTypedList writes the count and then each element, which is what readTypedList
            // in the Parcel constructor expects.
            dest.writeTypedList(trackArtistList);
            dest.writeTypedList(albumArtistList);
            dest.writeByte((byte) (isLocalMusic ? 1 : 0));
            dest.writeString(displayType);
            dest.writeInt(version);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<MusicMetadata> CREATOR = new Creator<MusicMetadata>() {
            @Override
            public MusicMetadata createFromParcel(Parcel in) {
                return new MusicMetadata(in);
            }

            @Override
            public MusicMetadata[] newArray(int size) {
                return new MusicMetadata[size];
            }
        };

        /**
         * musicId is fixed at construction; title, album and displayType stay null and version
         * stays 0 unless set.
         */
        public static final class Builder {
            private final String musicId;
            private String trackTitle;
            private ImageMetadata album;
            private final List<ImageMetadata> trackArtistList = new ArrayList<>();
            private final List<ImageMetadata> albumArtistList = new ArrayList<>();
            private boolean localMusic;
            private String displayType;
            private int version;

            public Builder(String musicId) {
                this.musicId = musicId;
            }

            public Builder setTrackTitle(String trackTitle) {
                this.trackTitle = trackTitle;
                return this;
            }

            public Builder setAlbum(ImageMetadata album) {
                this.album = album;
                return this;
            }

            /**
             * Null artists are dropped here, so the built lists never hold null.
             */
            public Builder addTrackArtist(ImageMetadata artist) {
                if (artist != null) {
                    trackArtistList.add(artist);
                }
                return this;
            }

            public Builder addAlbumArtist(ImageMetadata artist) {
                if (artist != null) {
                    albumArtistList.add(artist);
                }
                return this;
            }

            public Builder setLocalMusic(boolean localMusic) {
                this.localMusic = localMusic;
                return this;
            }

            public Builder setDisplayType(String displayType) {
                this.displayType = displayType;
                return this;
            }

            public Builder setVersion(int version) {
                this.version = version;
                return this;
            }

            /**
             * create() can be called more than once; each call copies the current artist lists.
             */
            public MusicMetadata create() {
                return new MusicMetadata(this);
            }
        }
    }
}
