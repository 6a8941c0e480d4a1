/*
 * Drives the rows of the now-playing list and mirrors each row edit into the shared
 * TrackContainerManager queue. Deleting a row removes the matching track. When the deleted track
 * is the current one, playback first moves to the next track. The queue is then saved, and either
 * showFullPlayer(false) is called when the queue is empty or the AutoScrollListener is asked to
 * scroll. Dragging swaps tracks in the queue; when the drag ends, the swaps are finalized and
 * saved on the main-thread handler. The two setters stamp one shared flag or index onto every
 * loaded item.
 */
package com.linecorp.linemusic.android.contents.player;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.nowplaying.ItemNowPlayingTrackLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.model.track.PlayingTrack;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;
import com.linecorp.linemusic.android.playback.aidl.data.PlaybackStatus;

import java.util.Iterator;
import java.util.List;

public class NowPlayingListAdapterItem extends AbstractAdapterItem<PlayingTrack> {

    /**
     * 자동 스크롤시 연결
     **/
    public interface AutoScrollListener {
        /**
         * 자동 스크롤
         */
        void onAutoScroll();
    }

    /**
     * Auto scroll listener
     */
    private AutoScrollListener autoScrollListener;

    /**
     * 항목 아이템 관리자 생성자
     * @param fragment 아이템을 가지고 있는 fragment
     * @param adapterDataHolder 어댑터가 사용하는 데이터 홀더
     * @param basicClickEventController 기본 클릭 이벤트를 처리하는
     *                                   controller
     * @param autoScrollListener 자동 스크롤 리스너
     */
    public NowPlayingListAdapterItem(@NonNull Fragment fragment,
                                     @NonNull AbstractAdapterItem.AdapterDataHolder<PlayingTrack> adapterDataHolder,
                                     BasicClickEventController<PlayingTrack> basicClickEventController,
                                     AutoScrollListener autoScrollListener) {
        super(fragment, adapterDataHolder, basicClickEventController);
        // May be null; removeItem checks it before calling.
        this.autoScrollListener = autoScrollListener;
    }

    @NonNull
    @Override
    public RecyclerViewEx.ViewHolderEx<PlayingTrack> onCreateViewHolder(ViewGroup parent, int viewType) {
        return ItemNowPlayingTrackLayout.newInstance(mFragment, parent);
    }

    @Override
    public int getItemViewTypeCount() {
        return 1;
    }

    @Override
    public void removeItem(int position) {
        super.removeItem(position);

        // Log
        AnalysisManager.event("v3_NowPlaying", "v3_Delete");

        // Handle

        TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();

        // Both keys are read before the queue changes, so deleteKey still names the removed row
        // after next moves the current key.
        String currentKey = trackContainerManager.getCurrentReferKey();
        String deleteKey = trackContainerManager.getReferKeyFromBaseIndex(0, position);

        boolean moveNext = false;

        // Only deleting the current track changes playback; other deletions just drop the track.
        if (currentKey != null && currentKey.equals(deleteKey)) {
            moveNext = true;

            String nextKey = trackContainerManager.next(true);

            PlaybackUserInterfaceManager playbackUserInterfaceManager = PlaybackUserInterfaceManager.getInstance();
            PlaybackStatus playbackStatus = playbackUserInterfaceManager.getCurrentStatus();
            // When the status allows pause or wait, the next track is played; otherwise it is only
            // selected.
            if (PlaybackStatus.isAbleToPause(playbackStatus.ableState)
                    || PlaybackStatus.isAbleToWait(playbackStatus.ableState)) {
                playbackUserInterfaceManager.play(0, nextKey);
            } else {
                playbackUserInterfaceManager.select(0, nextKey);
            }

            // The current key moves to the next track before the old track is removed below.
            trackContainerManager.setCurrentReferKey(nextKey);
        }

        // Removal and the async save run for every deletion, current or not.
        trackContainerManager.removeTrackByReferKey(deleteKey);
        trackContainerManager.saveAsync(0, null);

        // An empty queue calls showFullPlayer(false) on the main activity. Otherwise the listener
        // scrolls only when playback moved to the next track.
        if(trackContainerManager.size(0) <= 0){
            if(mFragmentActivity instanceof MainFragmentActivity) {
                ((MainFragmentActivity)mFragmentActivity).showFullPlayer(false);
            }
        }else{
            if (moveNext == true) {
                if (autoScrollListener != null) {
                    autoScrollListener.onAutoScroll();
                }
            }
        }
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        super.moveItem(fromPosition, toPosition);

        TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();

        // Mirrors the adapter's move into the queue as a swap of the two positions.
        trackContainerManager.swapTrack(fromPosition, toPosition);
    }

    @Override
    public void finishMoveItem(long dragId) {
        super.finishMoveItem(dragId);

        AnalysisManager.event("v3_NowPlaying", "v3_ReorderSong");

        // Finishing the swap and saving are posted to the main-thread handler instead of running
        // inline, with dragId passed along to the dispatch.
        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
            @Override
            public void run() {
                TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();
                trackContainerManager.finishSwapTrack();
                trackContainerManager.saveAsync(0, null);
            }
        }, null, dragId);
    }

    public void setPlaying(boolean playing) {
        List<PlayingTrack> list = this.getItemList();
        if (list == null || list.isEmpty()) {
            return;
        }

        Iterator<PlayingTrack> iterator;
        for (iterator = list.iterator(); iterator.hasNext(); ) {
            // Every loaded item gets the same value; a null or empty list is a no-op.
            iterator.next().isPlaying = playing;
        }
    }

    public void setCurrentPosition(int position) {
        List<PlayingTrack> list = this.getItemList();
        if (list == null || list.isEmpty()) {
            return;
        }

        Iterator<PlayingTrack> iterator;
        for (iterator = list.iterator(); iterator.hasNext(); ) {
            // Each item receives the same given position, not its own index.
            iterator.next().playIndex = position;
        }
    }
}
