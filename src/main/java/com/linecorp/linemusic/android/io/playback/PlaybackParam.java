/*
 * Holds the options for one playback request as final public fields, which PlaybackAccess reads to
 * add tracks, sync the UI and decide whether to start playing. Instances come from Builder, whose
 * create passes every field to the protected constructor, so the builder's defaults apply to
 * anything not set. toString lists the settings followed by each non-null track's short form.
 */
package com.linecorp.linemusic.android.io.playback;

import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.ArrayList;
import java.util.List;

public class PlaybackParam implements DataParam {

    //
    // public members
    //

    public static final int START_NORMAL_PLAYINGLISTSYNC = 0;
    /**
     * PlaybackAccess compares startTypePlayingListSync against this shuffle value; the normal
     * value is the Builder default.
     */
    public static final int START_SHUFFLE_PLAYINGLISTSYNC = 1;
    public static final int START_POSITION_PLAYINGLISTSYNC = 2;

    public final ListMetadata listMetadata;
    /**
     * Null unless a setTrack overload was called; a list passed in is kept as the same reference,
     * not copied.
     */
    public final List<Track> tracks;
    public final int startTypePlayingListSync;
    public final int startIndexPlayingListSync;
    public final boolean autoStart;
    /**
     * PlaybackAccess treats 1 specially, syncing on the track at holdCurrentTrackPosition; any
     * other value, including the default 0, syncs with mode 1 on the first added item.
     */
    public final int syncMode;
    public final int holdCurrentTrackPosition;
    public final boolean isOfflinePlay;
    public final boolean isPlayNext;
    public final boolean isFreePlay;

    //
    // override methods (Object)
    //

    @Override
    public String toString() {

        StringBuilder b = new StringBuilder("PlaybackParam{");

        b.append("listMetadata=").append(listMetadata);
        b.append(", startTypePlayingListSync=").append(startTypePlayingListSync);
        b.append(", startIndexPlayingListSync=").append(startIndexPlayingListSync);
        b.append(", autoStart=").append(autoStart);
        b.append(", syncMode=").append(syncMode);
        b.append(", holdCurrentTrackPosition=").append(holdCurrentTrackPosition);
        b.append(", isOfflinePlay=").append(isOfflinePlay);
        b.append(", isPlayNext=").append(isPlayNext);
        b.append(", isFreePlay=").append(isFreePlay);
        b.append(", tracks=");

        // Null entries are skipped rather than printed, so a list of three tracks with one null
        // shows two entries.
        for (Track track : this.tracks) {

            if (track != null) {

                b.append("{track=").append(track.toShortString()).append("} ");
            }
        }

        b.append('}');

        return b.toString();
    }

    //
    // protected (constructor)
    //

    protected PlaybackParam(final ListMetadata listMetadata,
                            final List<Track> tracks,
                            final int startTypePlayingListSync,
                            final boolean autoStart,
                            final int startIndexPlayingListSync,
                            final int syncMode,
                            final int holdCurrentTrackPosition,
                            final boolean isOfflinePlay,
                            final boolean isPlayNext,
                            final boolean isFreePlay) {

        // The parameter order differs from field order, with autoStart between the two sync ints;
        // since startType and startIndex are both int, swapped arguments would still compile, so
        // create must match this order.
        this.listMetadata = listMetadata;
        this.tracks = tracks;
        this.startTypePlayingListSync = startTypePlayingListSync;
        this.startIndexPlayingListSync = startIndexPlayingListSync;
        this.autoStart = autoStart;
        this.syncMode = syncMode;
        this.holdCurrentTrackPosition = holdCurrentTrackPosition;
        this.isOfflinePlay = isOfflinePlay;
        this.isPlayNext = isPlayNext;
        this.isFreePlay = isFreePlay;
    }

    //
    // public static (inner classes)
    //

    public static class Builder {

        private final ListMetadata listMetadata;
        private List<Track> tracks;
        private int startTypePlayingListSync = START_NORMAL_PLAYINGLISTSYNC;
        /**
         * No explicit default, so it is 0 unless setStartIndexPlayingListSync is called.
         */
        private int startIndexPlayingListSync;
        /**
         * Playback starts automatically by default; set false to only add and sync.
         */
        private boolean autoStart = true;
        private int syncMode = 0;
        private int holdCurrentTrackPosition = 0;
        private boolean isOfflinePlay = false;
        private boolean isPlayNext = false;
        private boolean isFreePlay = false;

        public Builder(ListMetadata listMetadata) {

            this.listMetadata = listMetadata;
        }

        public Builder setTrack(Track track) {

            // Replaces any earlier tracks with a fresh one-element list rather than appending.
            this.tracks = new ArrayList<>();
            this.tracks.add(track);

            return this;
        }

        public Builder setTrack(List<Track> tracks) {

            // Stores the caller's list itself, so later changes to it are visible through the
            // built param.
            this.tracks = tracks;

            return this;
        }

        public Builder setStartTypePlayingListSync(int startTypePlayingListSync) {

            this.startTypePlayingListSync = startTypePlayingListSync;

            return this;
        }

        public Builder setAutostart(boolean autoStart) {

            this.autoStart = autoStart;

            return this;
        }

        public Builder setStartIndexPlayingListSync(int startIndexPlayingListSync) {

            this.startIndexPlayingListSync = startIndexPlayingListSync;

            return this;
        }

        public Builder setSyncMode(int syncMode) {

            this.syncMode = syncMode;

            return this;
        }

        public Builder setHoldCurrentTrackPosition(int position) {

            holdCurrentTrackPosition = position;

            return this;
        }

        public Builder setOfflinePlay(boolean isOfflinePlay) {

            this.isOfflinePlay = isOfflinePlay;

            return this;
        }

        public Builder setPlayNext(boolean isPlayNext) {

            this.isPlayNext = isPlayNext;

            return this;
        }

        public Builder setFreePlay(boolean isFreePlay) {

            this.isFreePlay = isFreePlay;

            return this;
        }

        /**
         * Can be called more than once; each call builds a new param from the current settings,
         * and params built this way share the same tracks list.
         */
        public PlaybackParam create() {

            return new PlaybackParam(listMetadata, tracks, startTypePlayingListSync, autoStart, startIndexPlayingListSync, syncMode, holdCurrentTrackPosition, isOfflinePlay, isPlayNext, isFreePlay);
        }
    }
}
