/*
 * A track descriptor that is parcelled between processes, with ids, display text, image
 * references, and local, purchase, price and free-play details. Both constructors set every field
 * once, and all fields except isFreePlay are final. The field constructor always sets reservedNum
 * to 0 and reservedString to "", while the Parcel constructor takes them from whatever the sender
 * wrote. Booleans travel as single bytes, and equality looks only at the ids.
 */
package com.linecorp.linemusic.android.playback.aidl.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.MessageFormat;
import java.util.Locale;

public class SimpleTrack implements Parcelable {
    public final String musicId;
    public final String albumId;
    public final String artistId;
    public final long fromRadioId;
    public final String dimmed;
    public final String albumImage;
    public final String artistImage;
    public final String albumName;
    public final String trackTitle;
    public final String artistName;
    public final int duration;
    /**
     * Still parcelled in full, but toString prints only its length.
     */
    @Deprecated
    public final String lyrics;
    public final long reservedNum;
    public final String reservedString;

    /**
     * localTrack and localPath are private and readable only through isLocalTrack() and
     * getLocalPath().
     */
    private final boolean localTrack;
    private final String localPath;
    public final boolean purchased;
    public final String displayType;
    public final int price;
    /**
     * The only non-final field; it can be assigned directly, and isFreePlay() returns the same
     * value.
     */
    public boolean isFreePlay;

    /**
     * reservedNum and reservedString have no parameters; this constructor always fixes them at 0
     * and "".
     */
    public SimpleTrack(String musicId, String albumId, String artistId, long fromRadioId,
                       String dimmed, String albumImage, String artistImage, String albumName,
                       String trackTitle, String artistName, int duration, String lyrics,
                       boolean isLocalTrack, String localPath, boolean isPurchased,
                       String displayType, int price, boolean isFreePlay) {

        this.musicId = musicId;
        this.albumId = albumId;
        this.artistId = artistId;
        this.fromRadioId = fromRadioId;
        this.dimmed = dimmed;
        this.albumImage = albumImage;
        this.artistImage = artistImage;
        this.albumName = albumName;
        this.trackTitle = trackTitle;
        this.artistName = artistName;
        this.duration = duration;
        this.lyrics = lyrics;
        this.reservedNum = 0;
        this.reservedString = "";

        this.localTrack = isLocalTrack;
        this.localPath = localPath;
        this.purchased = isPurchased;
        this.displayType = displayType;
        this.price = price;
        this.isFreePlay = isFreePlay;
    }

    public boolean isLocalTrack() {
        return localTrack;
    }

    public boolean isFreePlay() {
        return isFreePlay;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * Reads must follow writeToParcel's order exactly: strings, a long, strings, an int, a string,
     * a long and a string, then the byte-encoded flags with their strings and int.
     */
    public SimpleTrack(Parcel in) {
        musicId = in.readString();
        albumId = in.readString();
        artistId = in.readString();
        fromRadioId = in.readLong();
        dimmed = in.readString();
        albumImage = in.readString();
        artistImage = in.readString();
        albumName = in.readString();
        trackTitle = in.readString();
        artistName = in.readString();
        duration = in.readInt();
        lyrics = in.readString();
        reservedNum = in.readLong();
        reservedString = in.readString();
        // Only byte 1 decodes as true, and any other byte value reads as false.
        localTrack = in.readByte() == 1;
        localPath = in.readString();
        purchased = in.readByte() == 1;
        displayType = in.readString();
        price = in.readInt();
        isFreePlay = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(musicId);
        dest.writeString(albumId);
        dest.writeString(artistId);
        dest.writeLong(fromRadioId);
        dest.writeString(dimmed);
        dest.writeString(albumImage);
        dest.writeString(artistImage);
        dest.writeString(albumName);
        dest.writeString(trackTitle);
        dest.writeString(artistName);
        dest.writeInt(duration);
        dest.writeString(lyrics);
        dest.writeLong(reservedNum);
        dest.writeString(reservedString);
        // Booleans are written as 1 or 0 so that they match the == 1 test in the Parcel
        // constructor.
        dest.writeByte((byte) (localTrack ? 1 : 0));
        dest.writeString(localPath);
        dest.writeByte((byte) (purchased ? 1 : 0));
        dest.writeString(displayType);
        dest.writeInt(price);
        dest.writeByte((byte) (isFreePlay ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SimpleTrack> CREATOR = new Creator<SimpleTrack>() {
        @Override
        public SimpleTrack createFromParcel(Parcel in) {
            return new SimpleTrack(in);
        }

        @Override
        public SimpleTrack[] newArray(int size) {
            return new SimpleTrack[size];
        }
    };

    @Override
    public String toString() {

        // Arguments {0}..{17} map to musicId, albumId, artistId, fromRadioId, dimmed, albumImage,
        // trackTitle, artistName, duration, the lyrics length, the reserved pair, and then the
        // local, purchase, display, price and free-play fields. artistImage and albumName are not
        // printed. Numbers use Locale.US grouping, so a fromRadioId of 1234567 appears as
        // "1,234,567".
        return format("\"{0}\", \"{1}\", \"{2}\", \"{3}\", \"{4}\", \"{5}\", \"{6}\", " +
                "\"{7}\", \"{8}\", \"lyrics({9})\", \"reserved ({10}, {11}), " +
                "\"isLocalTrack({12})\", \"localPath({13})\", \"purchased({14})\", \"displayType({15})\", \"price({16})\", \"isFreePlay({17})\"", musicId, albumId, artistId, fromRadioId,
                dimmed, albumImage, trackTitle, artistName, duration,
                (lyrics != null ? lyrics.length() : 0), reservedNum, reservedString, localTrack,
                localPath, purchased, displayType, price, isFreePlay);
    }

    /**
     * A new MessageFormat is built on every call, with a fixed US locale so the output does not
     * depend on the device locale.
     */
    private String format(String pattern, Object... arguments) {
        return new MessageFormat(pattern, Locale.US).format(arguments);
    }

    /**
     * Two tracks are equal when musicId, albumId, artistId and fromRadioId all match; the other
     * fields are ignored. If this track has a null id, the result is false, even when it is
     * compared with itself.
     */
    @Override
    public boolean equals(Object tgt) {
        if (tgt instanceof SimpleTrack) {
            SimpleTrack simpleTrack = (SimpleTrack)tgt;

            return musicId != null && musicId.equals(simpleTrack.musicId) &&
                    albumId != null && albumId.equals(simpleTrack.albumId) &&
                    artistId != null && artistId.equals(simpleTrack.artistId) &&
                    fromRadioId == simpleTrack.fromRadioId;
        }

        return false;
    }
}
