/*
 * Lazily created singleton that follows playback of one track and queues a PlayLog for each play
 * span, stored under .pg and posted with POST_PLAYLOG_TRACK. createPlayLog sets up a template log,
 * beginPlayLog builds the playing log from it, and addEvent appends events. endPlayLog closes the
 * span, numbers it, derives its play time from the events, queues it when that time is above zero,
 * then flushes. Stored files are not loaded at construction; the first flush loads them.
 */
package com.linecorp.linemusic.android.playback.log;

import com.linecorp.linemusic.android.helper.NeloHelper;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.log.PlayLog;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.TrackFile;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.util.ArrayList;
import java.util.UUID;

public class PlayLogManager extends LogManaging<PlayLog> {
    public static final String TAG = "PlayLogManager";

    static class PlayLogManagerHolder {
        private static PlayLogManager instance = new PlayLogManager();
    }

    public static PlayLogManager getInstance() {
        return PlayLogManagerHolder.instance;
    }

    /**
     * Identity hash of this instance, used only to tag debug output.
     */
    protected final String IDENTITY_HASHCODE;

    /**
     * Template set by createPlayLog; each beginPlayLog builds playingLog from it.
     */
    private PlayLog currentLog = null;
    private PlayLog playingLog = null;

    /**
     * Number for the next ended span. createPlayLog resets it to 1, so the template keeps sn 0 and
     * spans get 1, 2, 3.
     */
    private int sequenceNumber = 0;
    /**
     * Set by setDuration and used only to log totals above three times its value.
     */
    private long duration = 0;

    /**
     * True from beginPlayLog until the next endPlayLog.
     */
    private boolean playing = false;

    private PlayLogManager() {
        IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);
    }

    @Override
    protected String getChildTag() {
        return TAG;
    }

    @Override
    protected String getSavePath() {
        return StoreUtils.ensurePath(DataProvider.getInternalFilesDir() + "/.pg");
    }

    @Override
    protected ApiRaw getApiRawType() {
        return ApiRaw.POST_PLAYLOG_TRACK;
    }

    /**
     * Create new track playlog
     *
     * @param like favorite state [true:favorited, false:not favorited]
     * @param receivedTime received playback start time
     */
    public void createPlayLog(TrackFile.BitRateType bt, PlayLog.ResourceType rt,
                              String pt, String kid, String tid,
                              String fid, boolean like, String cType,
                              String ln, String li, String pn, long receivedTime, String aid) {
        // Resets the per-track counters. rt must be non-null, while bt may be null.
        this.sequenceNumber = 1;
        this.duration = 0;

        currentLog = new PlayLog();
        currentLog.uid = UUID.randomUUID().toString();
        currentLog.sn = 0; // first playing
        currentLog.bt = (bt == null ? null : bt.code);
        currentLog.rt = rt.code;
        currentLog.pt = pt;
        currentLog.kid = kid;
        currentLog.tid = tid;
        currentLog.f = like ? 1 : 0;
        currentLog.fid = fid;
        currentLog.c = cType;
        currentLog.ln = ln;
        currentLog.li = li;
        currentLog.pn = pn;
        currentLog.aid = aid;
        currentLog.updateTimestamp(receivedTime);
    }

    public void setListName(Playlist.Type type) {
        // Only NORMAL changes the list name; other types leave ln as given.
        switch(type) {
            case NORMAL:
                if (currentLog != null) {
                    currentLog.ln = "offlinePlaylist";
                }
                break;
        }
    }

    public void setReceivedTime(long receivedTime) {
        if (currentLog != null) {
            currentLog.updateTimestamp(receivedTime);
        }
        // Also updates the open span, so the change applies now as well as to later spans.
        if (playingLog != null) {
            playingLog.updateTimestamp(receivedTime);
        }
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Record Begin Playing
     *
     * @param evt Event
     */
    public void beginPlayLog(PlayLog.Event evt) {
        playingLog = new PlayLog(currentLog);
        playingLog.onBegin();

        playing = true;
        // The begin event is the first entry in ls, which endPlayLog checks against the end event.
        playingLog.ls.add(evt);
    }

    public void addEvent(PlayLog.Event evt) {
        if (playingLog == null) {
            return;
        }

        playingLog.ls.add(evt);
    }

    /**
     * Ends the current playing log and queues it when it has any play time.
     *
     * @param evt Event
     */
    public void endPlayLog(PlayLog.Event evt) {
        if (playingLog == null) {
            return;
        }

        // When not playing, the span is discarded without being numbered or queued.
        if (playing) {
            playing = false;
            playingLog.onEnd();

            ArrayList<PlayLog.Event> events = playingLog.ls;
            PlayLog.Event lastEvent = events.get(events.size() - 1);
            // Skips a span whose last event is a PlayStart at the same t as the end event, so that
            // start and end pair is neither numbered nor queued.
            if (!(PlayLog.ControlType.typeOf(lastEvent.c) == PlayLog.ControlType.PlayStart
                    && lastEvent.t == evt.t)) {
                events.add(evt);
                playingLog.sn = sequenceNumber;
                sequenceNumber += 1;

                int totalPlayTime = calculateTotalPlayTime(playingLog);
                if (totalPlayTime > 0) {
                    addLogRequest(playingLog);
                }
            }
        }

        playingLog = null;
        // Flushes even when nothing was queued, which also sends any stored backlog.
        flush();
    }

    /**
     * Sums the gaps between consecutive events, skipping any gap that ends in a SeekEnd or
     * PlayStart and any negative gap. Example: PlayStart at 0, another event at 5000, PlayStart at
     * 8000 and an end event at 10000 count 5000 and 2000 but not 3000. The total is 7000 and tp
     * becomes "7"; 7250 would give "7.25".
     */
    private int calculateTotalPlayTime(PlayLog playLog) {
        if (playLog == null || playLog.ls == null) {
            return 0;
        }

        ArrayList<PlayLog.Event> eventList = playLog.ls;
        int total = 0;
        for (int i = eventList.size() - 1; i > 0; i--) {
            PlayLog.Event curEvent = eventList.get(i);
            PlayLog.Event oldEvent = eventList.get(i - 1);
            if (curEvent != null && oldEvent != null) {
                PlayLog.ControlType curControlType = PlayLog.ControlType.typeOf(curEvent.c);
                if (curControlType != PlayLog.ControlType.SeekEnd &&
                        curControlType != PlayLog.ControlType.PlayStart) {
                    int pastTime = curEvent.t - oldEvent.t;
                    if (pastTime >= 0) {
                        total += pastTime;
                    }
                }
            }
        }

        // Only logs; the large total is still returned and the log is still queued.
        if (duration * 3 < total) {
            NeloHelper.info(TAG, "larger total playTime: " + total, TAG);
        }

        // ls is cleared once the total is taken, so a second call on the same log returns 0.
        playLog.ls = null;

        float totalPlayTime = total / 1000f;
        playLog.tp = MessageUtils.format("{0,number,#.###}", totalPlayTime);
        JavaUtils.print(TAG, "updateTotalPlayTime({0}) - totalPlayTime: {1}", IDENTITY_HASHCODE,
                totalPlayTime);

        return total;
    }
}
