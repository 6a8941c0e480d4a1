/*
 * Value holder for a track id with an optional playback section and a type, whose one-letter code
 * is read through getTypeCode.
 */
package com.linecorp.linemusic.android.model.track;

public class LineBgmTrack {

    public enum Type {
        PROFILE("P"),
        CHAT_ROOM("C");
        public final String code;
        Type(String code) {
            this.code = code;
        }
    }

    public String trackId;
    public int startMs;
    public int durationMs;
    public Type type;

    public LineBgmTrack(String trackId, int startMs, int durationMs, Type type) {
        this.trackId    = trackId;
        this.startMs    = startMs;
        this.durationMs = durationMs;
        this.type       = type;
    }

    /**
     * Leaves the section unset: startMs -2 and durationMs 0 make isSectionedTrack return false.
     */
    public LineBgmTrack(String trackId, Type type) {
        this.trackId    = trackId;
        this.startMs    = -2;   // negative start: not a sectioned track
        this.durationMs = 0;
        this.type       = type;
    }

    /**
     * Both parts must hold: start 0 with duration 15000 counts, while start 30000 with duration 0
     * does not.
     */
    public boolean isSectionedTrack() {
        return (startMs >= 0 && durationMs > 0);
    }

    public String getTypeCode() {
        // A null type falls back to the profile code "P".
        if (type == null) {
            return Type.PROFILE.code;
        } else {
            return type.code;
        }
    }
}
