/*
 * A mutable snapshot of player state, passed between processes as a Parcelable: the current track,
 * the list size, timing, and two int bit fields. The Parcel constructor reads fields in exactly
 * the order writeToParcel writes them, so adding or reordering a field means changing both
 * together. CREATOR routes Parcel unmarshalling into that constructor. The copy constructor makes
 * a shallow copy, and the static isAbleTo* helpers each test one ABLE_STATE_* bit of an ableState
 * value.
 */
package com.linecorp.linemusic.android.playback.aidl.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.linecorp.linemusic.android.util.JavaUtils;

public class PlaybackStatus implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // ableState and currentState are printed through JavaUtils.getHexCode because they are bit
        // sets, which read more easily in hex than as decimal.
        return "PlaybackStatus{" +
                "transactionId='" + transactionId + '\'' +
                ", simpleTrack=" + simpleTrack +
                ", referKey='" + referKey + '\'' +
                ", playingListCount=" + playingListCount +
                ", duration=" + duration +
                ", position=" + position +
                ", ableState=" + JavaUtils.getHexCode(ableState) +
                ", currentState=" + JavaUtils.getHexCode(currentState) +
                ", cacheType=" + cacheType +
                ", reservedNum=" + reservedNum +
                ", reservedString='" + reservedString + '\'' +
                '}';
    }

    public String transactionId;
    public SimpleTrack simpleTrack;
    public String referKey;
    public int playingListCount;
    public int duration;
    public int position;
    /**
     * Bit set built from the ABLE_STATE_* masks. The default 0 equals ABLE_STATE_IDLE, which has
     * no bits set, so every isAbleTo* check on a fresh instance returns false.
     */
    public int ableState = 0;
    /**
     * CURRENT_STATE_NORMAL is the only value for this field defined here, and it equals the
     * default 0.
     */
    public int currentState = 0;
    public int cacheType;
    public long reservedNum = 0;
    public String reservedString = "";

    public PlaybackStatus() {
    }

    /**
     * A Parcel carries no field tags, so these reads must match writeToParcel one for one; a
     * single mismatch shifts every later value.
     */
    public PlaybackStatus(Parcel in) {
        transactionId = in.readString();
        // SimpleTrack's class loader is passed so the nested parcelable can be resolved in
        // whichever process unmarshals it.
        simpleTrack = in.readParcelable(SimpleTrack.class.getClassLoader());
        referKey = in.readString();
        playingListCount = in.readInt();
        duration = in.readInt();
        position = in.readInt();
        ableState = in.readInt();
        currentState = in.readInt();
        cacheType = in.readInt();
        reservedNum = in.readLong();
        reservedString = in.readString();
    }

    /**
     * Shallow copy: simpleTrack is shared, not cloned, so a change to its mutable isFreePlay shows
     * through both objects.
     */
    public PlaybackStatus(@NonNull PlaybackStatus src) {
        transactionId = src.transactionId;
        simpleTrack = src.simpleTrack;
        referKey = src.referKey;
        playingListCount = src.playingListCount;
        duration = src.duration;
        position = src.position;
        ableState = src.ableState;
        currentState = src.currentState;
        cacheType = src.cacheType;
        reservedNum = src.reservedNum;
        reservedString = src.reservedString;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(transactionId);
        // The caller's flags are forwarded so the nested track is written under the same flags as
        // this object.
        dest.writeParcelable(simpleTrack, flags);
        dest.writeString(referKey);
        dest.writeInt(playingListCount);
        dest.writeInt(duration);
        dest.writeInt(position);
        dest.writeInt(ableState);
        dest.writeInt(currentState);
        dest.writeInt(cacheType);
        dest.writeLong(reservedNum);
        dest.writeString(reservedString);
    }

    public static final Creator<PlaybackStatus> CREATOR = new Creator<PlaybackStatus>() {
        @Override
        public PlaybackStatus createFromParcel(Parcel in) {
            return new PlaybackStatus(in);
        }

        @Override
        public PlaybackStatus[] newArray(int size) {
            return new PlaybackStatus[size];
        }
    };

    /**
     * Each mask is a single bit, so masks can be OR-ed together; for example, PLAY | PAUSE = 0x02
     * | 0x08 = 0x0A.
     */
    public static final int ABLE_STATE_IDLE = 0x00000000;
    public static final int ABLE_STATE_WAIT = 0x00000001;
    public static final int ABLE_STATE_PLAY = 0x00000002;
    public static final int ABLE_STATE_RESUME = 0x00000004;
    public static final int ABLE_STATE_PAUSE = 0x00000008;
    public static final int ABLE_STATE_STOP = 0x00000010;
    public static final int ABLE_STATE_NEXT = 0x00002000;
    public static final int ABLE_STATE_PREVIOUS = 0x00010000;

    public static final int CURRENT_STATE_NORMAL = 0x00000000;

    /**
     * Every helper isolates one bit and ignores the rest: for ableState 0x0A, isAbleToPlay gives
     * (0x0A & 0x02) == 0x02, which is true, while isAbleToWait gives 0x0A & 0x01 = 0, which is
     * false.
     */
    public static boolean isAbleToWait(int ableState) {
        return (ableState & ABLE_STATE_WAIT) == ABLE_STATE_WAIT;
    }

    public static boolean isAbleToPlay(int ableState) {
        return (ableState & ABLE_STATE_PLAY) == ABLE_STATE_PLAY;
    }

    public static boolean isAbleToResume(int ableState) {
        return (ableState & ABLE_STATE_RESUME) == ABLE_STATE_RESUME;
    }

    public static boolean isAbleToPause(int ableState) {
        return (ableState & ABLE_STATE_PAUSE) == ABLE_STATE_PAUSE;
    }

    public static boolean isAbleToStop(int ableState) {
        return (ableState & ABLE_STATE_STOP) == ABLE_STATE_STOP;
    }

    public static boolean isAbleToNext(int ableState) {
        return (ableState & ABLE_STATE_NEXT) == ABLE_STATE_NEXT;
    }

    public static boolean isAbleToPrevious(int ableState) {
        return (ableState & ABLE_STATE_PREVIOUS) == ABLE_STATE_PREVIOUS;
    }
}
