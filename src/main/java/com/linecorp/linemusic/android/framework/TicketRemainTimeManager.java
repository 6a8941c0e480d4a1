/*
 * Estimates the time left on the user's active ticket by subtracting locally counted playback
 * ticks from the remain value the ticket reports. The singleton's constructor registers two
 * things. A playback listener counts ticks while a track that decrements remain time is playing. A
 * UserManager observer zeroes the count when the active ticket changes. getRemainTime also zeroes
 * the count whenever the ticket's remain value differs from the last one it saw.
 */
package com.linecorp.linemusic.android.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.model.ticket.ActiveTicket;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;
import com.linecorp.linemusic.android.playback.aidl.SimpleOnPlaybackUpdateListener;

/**
 * 스트리밍 이용권을 사용하는 경우 (PlaybackUserInterfaceManager로부터 구현체를 받아서)
 * 현재 남은 시간을 조회하기 위함.
 *
 */
public class TicketRemainTimeManager {

    public static TicketRemainTimeManager getInstance() {
        return TicketRemainTimeManagerHolder.instance;
    }

    private TicketRemainTimeManager() {
        final PlaybackUserInterfaceManager manager = PlaybackUserInterfaceManager.getInstance();
        manager.addOnPlaybackUpdateListener(new SimpleOnPlaybackUpdateListener() {
            @Override
            public void onPosition(final int position) {
                super.onPosition(position);
                // A tick counts only for a new position above 0 on a ticket track, so a repeated
                // report of the same position, or position 0, adds nothing.
                if (isPlayingTicketTrack() && position > 0 && lastPosition != position) {
                    lastPosition = position;
                    ++elapsedTicks;
                }
            }

            private boolean isPlayingTicketTrack() {
                String currentReferKey = TrackContainerManager.getInstance().getCurrentReferKey();
                Track track = TrackContainerManager.getInstance().getTrack(0,
                        currentReferKey);
                return track != null && track.shouldDecrementRemainTime();
            }
        });
        manager.update(0);

        UserManager.getInstance().addDataObserver(new UserManager.DataObserver() {
            @Override
            public void onLineIdChanged(@NonNull final String lineId) {
            }

            @Override
            public void onActiveTicketChanged(@Nullable final ActiveTicket oldTicket, @Nullable final ActiveTicket newTicket) {
                // True in every case except both tickets present with the same id. For example, a
                // new ticket object with an unchanged id keeps the count, while old null with new
                // null still resets it.
                boolean reset = (oldTicket != null && newTicket != null && !oldTicket.id.equals(newTicket.id))
                        || oldTicket != null && newTicket == null
                        || oldTicket == null && newTicket != null
                        || oldTicket == null && newTicket == null;
                if (reset) {
                    elapsedTicks = 0;
                }
            }
        });
    }

    /**
     * Java sets these before the constructor body runs, whatever their place in the file, so the
     * listeners registered above never see them unset.
     */
    private int lastPosition = 0;
    private long elapsedTicks = 0;

    public long getRemainTime() {
        ActiveTicket ticket = UserManager.getInstance().getActiveTicket();
        // With no active ticket the result is 0, and the counters are left untouched.
        if (ticket == null) {
            return 0;
        }

        // 이용권의 남은 시간이 바뀌면 경과 시간을 초기화
        if (lastRemainTime != ticket.remain) {
            lastRemainTime = ticket.remain;
            elapsedTicks = 0;
        }
        // Example: remain 600 with 15 ticks counted gives 585. If the ticket later reports 580,
        // the ticks reset to 0 and 580 is returned.
        return lastRemainTime - elapsedTicks;
    }

    private long lastRemainTime = 0;

    static class TicketRemainTimeManagerHolder {
        static TicketRemainTimeManager instance = new TicketRemainTimeManager();
    }
}
