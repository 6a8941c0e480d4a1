/*
 * Hosts the player's album pager and keeps its current page in step with playback in both
 * directions. Playback and track-list callbacks move the pager to the playing track. User swipes
 * and next/previous turn a page change into a select or a delayed play through
 * PlaybackUserInterfaceManager. The flag flingFromApp marks page changes started by the code so
 * that onPageSelected does not play them again. autoPlayAtFling decides between playing and only
 * selecting, and requestedReferKey holds a pending user request so playlist callbacks do not pull
 * the pager away from it. setFragment must come before inflateView, and restore and release
 * register and unregister the track-list listener.
 */
package com.linecorp.linemusic.android.contents.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.AbstractFragmentActivity;
import com.linecorp.linemusic.android.app.FragmentResponsable;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.view.ViewPagerEx;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.PlayerHelper;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.aidl.OnPlaybackUpdateListener;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;
import com.linecorp.linemusic.android.playback.aidl.data.PlaybackStatus;
import com.linecorp.linemusic.android.playback.aidl.data.SimpleTrack;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.List;
import java.util.UUID;

public class PlayerAlbumViewPagerLayout extends LinearLayout implements OnPlaybackUpdateListener {

    public static final String TAG = "PlayerAlbumViewPagerLayout";

    private PlayerAlbumPagerAdapterAbstractInfinite adapter;

    private ViewPagerEx viewPager;

    /**
     * True while playback is in a playable or waiting state, or after next/previous/perform asked
     * for play; it decides whether a selected page starts playback.
     */
    private boolean autoPlayAtFling = false;
    /**
     * True when the next onPageSelected comes from code rather than the user; onPageSelected reads
     * it once and then clears it.
     */
    private boolean flingFromApp = true;

    private LastPlayRunnable lastPlayRunnable;

    private Fragment fragment;

    private Runnable updateStateRunnable = null;

    /**
     * Key of a track the user asked to play that has not started yet; onPlayingList only moves the
     * pager when this is null or equal to the reported key.
     */
    private String requestedReferKey = null;

    private TrackContainerManager.TrackContainerListener trackContainerListener = new TrackContainerManager.TrackContainerListener() {

        // On a track-list change the pager is refreshed without starting playback. For a sorted
        // list the version is renewed and the pager jumps to the current track, so pages showing
        // the old order are rebuilt.
        @Override
        public void onNotifyDataSetChanged(boolean sort) {
            if (adapter != null) {
                // Set before notifying so that a page change caused by the new list is not taken
                // as a user swipe.
                flingFromApp = true; // current viewpager change to new track container
                adapter.notifyDataSetChanged();
                if (sort) {
                    UUID uuid = UUID.randomUUID();
                    adapter.setPlayingListVersion(uuid.toString());

                    selectCurrentPosition();
                }
            }
        }
    };

    public PlayerAlbumViewPagerLayout(Context context) {
        super(context);
    }

    public PlayerAlbumViewPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerAlbumViewPagerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlayerAlbumViewPagerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Requires inflateView to have created the adapter first.
     */
    public void setAlbumSideMargin(int t) {
        adapter.setAlbumSideMargin(t);
    }

    /**
     * Creates the adapter only once and only when a fragment has been set, because the pages are
     * hosted by the fragment's child FragmentManager. selectCurrentPosition then needs that
     * adapter.
     */
    public void inflateView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.v3_player_album_viewpager_layout, this, true);
        viewPager = (ViewPagerEx) view.findViewById(R.id.viewpager_layout);
        viewPager.setTouchPageScrollable(true);
        viewPager.setOnPageChangeListener(pageChangeListener);

        if ((adapter == null) && (fragment != null)) {
            adapter = new PlayerAlbumPagerAdapterAbstractInfinite(context, fragment.getChildFragmentManager());
            viewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        selectCurrentPosition();
    }

    /**
     * Looks up the play index of the current refer key, maps it to an endless position and jumps
     * there without animation. Passing true as the last argument marks the change as app-driven,
     * so no track is played.
     */
    private void selectCurrentPosition() {
        final TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();
        final int typeCurrent = 0;
        final String referKey = trackContainerManager.getCurrentReferKey();
        final int realPosition = trackContainerManager.getPlayIndexFromReferKey(typeCurrent, referKey);
        final int infiniteCurrentPosition = adapter.convertToInfinitePosition(realPosition);
        selectViewPager(infiniteCurrentPosition, false, true);
    }

    public void release() {
        final TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();
        trackContainerManager.removeOnPlayingListListener(trackContainerListener);
    }

    public void restore() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        final TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();
        trackContainerManager.addOnPlayingListListener(trackContainerListener);

        updateAutoPlayState();
    }

    public void refresh() {
        updateAutoPlayState();
    }

    /**
     * Alpha falls linearly to zero once moved reaches 80% of titleFadeHeight. For example, with
     * titleFadeHeight 100 the fade distance is 80, so moved 40 gives alpha 0.5 and moved 80 gives
     * 0.
     */
    public void setMoveEffect(float titleFadeHeight, float moved) {
        // 움직인 범위
        float fade = titleFadeHeight * 0.8f;

        setAlpha(1.0f - moved / fade);
    }

    /**
     * Debounces state updates: any pending update is cancelled and a new one runs after 300 ms, so
     * several calls in a burst cause one recomputation.
     */
    private void postUpdateState() {
        if (updateStateRunnable != null) {
            MainThreadExecutor.removeRunnableOnHandler(updateStateRunnable);
            updateStateRunnable = null;
        }

        updateStateRunnable = new Runnable() {
            @Override
            public void run() {
                updateAutoPlayState();
            }
        };
        MainThreadExecutor.dispatchRunnableOnHandler(updateStateRunnable, null, 300);
    }

    /**
     * autoPlayAtFling is recomputed from the live playback status. It is true only when the player
     * can currently pause or wait, so a swipe during playback plays the new page and a swipe while
     * stopped only selects it.
     */
    private void updateAutoPlayState() {
        autoPlayAtFling = false;

        final PlaybackUserInterfaceManager userInterfaceManager = PlaybackUserInterfaceManager.getInstance();
        final int ableState = userInterfaceManager.getCurrentStatus().ableState;
        if (PlaybackStatus.isAbleToPause(ableState) || PlaybackStatus.isAbleToWait(ableState)) {
            autoPlayAtFling = true;
        }
    }

    /**
     * The call is skipped when the adapter or pager is missing, or when the hosting fragment or
     * its activity is destroyed or finishing. Out-of-range positions against adapter.getCount are
     * ignored. updateMusic is stored in flingFromApp: true means the resulting onPageSelected
     * neither plays nor selects, and false lets it act as a user change.
     */
    public void selectViewPager(int position, boolean smooth, boolean updateMusic) {
        JavaUtils.log(TAG, "selectViewPager({0,number,#}, {1})", position, smooth);

        if (adapter == null || viewPager == null) {
            return;
        }

        if (this.fragment instanceof AbstractFragment) {
            final AbstractFragment fragment = (AbstractFragment)this.fragment;

            if (fragment.isFragmentDestroyed()) {
                return;
            }

            FragmentActivity activity = fragment.getActivity();

            if (activity instanceof AbstractFragmentActivity) {
                if (((AbstractFragmentActivity)activity).isActivityDestroyed()) {
                    return;
                }
            } else if (activity == null || activity.isFinishing()) {
                return;
            }
        }

        try {
            final int size = adapter.getCount();
            if (position < 0 || position >= size)
                return;

            int currentItem = viewPager.getCurrentItem();

            // The adapter is refreshed before moving, which also reloads the play list and re-arms
            // the adapter's init flag.
            adapter.notifyDataSetChanged();

            if (position != currentItem) {
                // Only set when the page actually changes, because otherwise no onPageSelected
                // would arrive to consume and clear it.
                flingFromApp = updateMusic;
                viewPager.setCurrentItem(position, smooth);
            }
        } catch (Exception e) {
            // Any exception from the pager is swallowed, so a failed move leaves the pager where
            // it was.
            JavaUtils.eat(e);
        }
    }

    public void resetRequestedReferKey() {
        requestedReferKey = null;
    }

    /**
     * Only the latest request within 300 ms is played, because the previous runnable is cancelled.
     * Touch paging is disabled until the runnable runs and turns it back on. A null key replays
     * the current track.
     */
    private void playWithDelay(String referKey) {
        JavaUtils.log(TAG, "playAntiAbuse({0})", referKey);

        if (lastPlayRunnable != null) {
            MainThreadExecutor.removeRunnableOnHandler(lastPlayRunnable);
        }

        lastPlayRunnable = new LastPlayRunnable(referKey);
        viewPager.setTouchPageScrollable(false);

        MainThreadExecutor.dispatchRunnableOnHandler(lastPlayRunnable, new FragmentResponsable(fragment), 300);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            JavaUtils.log(TAG, "onPageSelected({0,number,#}), mFlingFromApp({1}), mAutoPlayAtFling({2})",
                    position, flingFromApp, autoPlayAtFling);

            // Converts the endless page index to the play index used by TrackContainerManager.
            final int realPosition = adapter.convertToRealPosition(position);

            JavaUtils.log(TAG, "onPageSelected {0}, mFlingFromApp: {1}, mAutoPlayAtFling: {2}",
                    realPosition, flingFromApp, autoPlayAtFling);

            // Only user swipes and next/previous moves get here. With autoPlayAtFling the track is
            // played after the delay and remembered as requested; otherwise it is only selected
            // and no request is pending.
            if (!flingFromApp) {
                TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();

                final String referKey = trackContainerManager.getReferKeyFromPlayIndex(0, realPosition);

                if (autoPlayAtFling) {
                    requestedReferKey = referKey;
                    playWithDelay(referKey);
                } else {
                    requestedReferKey = null;
                    PlaybackUserInterfaceManager.getInstance().select(0, referKey);
                }
            }

            // Cleared on every selection so that an app-driven flag never carries over to a later
            // user swipe.
            flingFromApp = false;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When dragging or settling starts, the coming selection is treated as the user's. If
            // auto-play is off, the state is rechecked at once. If it is on, the recheck is
            // deferred so the value set by next/previous survives this swipe.
            if (state != ViewPager.SCROLL_STATE_IDLE) {
                flingFromApp = false;

                if (!autoPlayAtFling) {
                    updateAutoPlayState();
                } else {
                    postUpdateState();
                }
            }
        }
    };

    /**
     * Below 5000 on PlayerHelper's position scale the pager steps back one page with animation,
     * and the resulting selection plays that track. Otherwise the current track is replayed from
     * its start via playWithDelay(null).
     */
    public void previous() {
        int position = PlayerHelper.getPlayerPosition(PlaybackUserInterfaceManager.getInstance().getCurrentPosition());

        if (position < 5000) {
            // 그 전 음악으로
            autoPlayAtFling = true;

            int itemIndex = viewPager.getCurrentItem();
            itemIndex--;

            selectViewPager(itemIndex, true, false); /* viewpager 1개 이월 */
        } else {
            // 현재 음악을 처음으로
            JavaUtils.log(TAG, "previous to current {0}", position);

            playWithDelay(null);
        }
    }

    /**
     * Pausing turns auto-play off and drops any pending request, while resuming or playing turns
     * it on; each logs an analytics event under the current screen category. An empty key toggles
     * the current track, and a non-empty one plays that track.
     */
    public void perform(String referKey) {
        final PlaybackUserInterfaceManager userInterfaceManager = PlaybackUserInterfaceManager.getInstance();
        final int ableState = userInterfaceManager.getCurrentStatus().ableState;

        if (PlaybackStatus.isAbleToPause(ableState)) {
            autoPlayAtFling = false;
            requestedReferKey = null;

            AnalysisManager.event(getCategory(), "v3_Pause");
        } else if (PlaybackStatus.isAbleToResume(ableState) || PlaybackStatus.isAbleToPlay(ableState)) {
            autoPlayAtFling = true;

            AnalysisManager.event(getCategory(), "v3_Play");
        }

        if (TextUtils.isEmpty(referKey)) {
            userInterfaceManager.perform(0);
        } else {
            userInterfaceManager.play(0, referKey);
        }
    }

    /**
     * Moves one page forward with animation. Because updateMusic is false and auto-play is on,
     * onPageSelected plays the next track after the delay.
     */
    public void next() {
        autoPlayAtFling = true;

        int itemIndex = viewPager.getCurrentItem();
        itemIndex++;

        selectViewPager(itemIndex, true, false); /* viewpager 1개 이월 */
    }

    /**
     * Returns "v3_NowPlaying" when the hosting PlayerFragment shows its playing list, and
     * "v3_FullPlayer" in every other case, including any other fragment type.
     */
    private String getCategory() {
        boolean playList = false;
        if (fragment instanceof PlayerFragment) {
            playList = ((PlayerFragment)fragment).isPlayingListShown();
        }

        return playList ? "v3_NowPlaying" : "v3_FullPlayer";
    }

    /**
     * Compares the key shown on the current page with the reported key, or the current key when
     * none is reported. The pager jumps to the reported track when they differ or when the
     * adapter's one-shot init flag is set. Because of short-circuiting, the flag is only read and
     * consumed when the keys match. A pending user request for a different key blocks the jump.
     */
    @Override
    public void onPlayingList(String referKey, int count) {
        JavaUtils.log(TAG, "onPlayingList() - referKey: {0}, count: {1,number,#}", referKey, count);

        final TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();

        // 재생목록이 변경되었을 경우에 효과 처리
        int infinitePosition = viewPager.getCurrentItem();
        int realPosition = adapter.convertToRealPosition(infinitePosition);

        String showKey = trackContainerManager.getReferKeyFromPlayIndex(0, realPosition);

        if (referKey == null) {
            referKey = trackContainerManager.getCurrentReferKey();
        }

        JavaUtils.log(TAG, "onPlayingList() - infinitePosition: {0,number,#}, realPosition: {1,number,#}", infinitePosition, realPosition);

        if ((!MessageUtils.isEquals(showKey, referKey)) || (adapter.isNeedToInitPositionOnce())) {
            // 요청된 referKey가 없거나, 요청된 referKey와 같다면, 동작.
            if ((requestedReferKey == null) || (requestedReferKey.equals(referKey))) {
                realPosition = trackContainerManager.getPlayIndexFromReferKey(0, referKey);
                final int finalPosition = realPosition;

                adapter.notifyDataSetChanged();

                infinitePosition = adapter.convertToInfinitePosition(finalPosition);
                selectViewPager(infinitePosition, false, true);
            }
        }
    }

    private int duration = 0;

    @Override
    public void onDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Once the reported position is positive, or at least the stored duration, the requested track
     * counts as started and the pending request is cleared.
     */
    @Override
    public void onPosition(int position) {
        if ((position > 0) || (position >= duration)) {
            requestedReferKey = null; // 요청된 음악이 재생되었으므로 초기화
        }
    }

    @Override
    public void onUpdateState(int state) {
    }

    @Override
    public void onOperate(String command, String extra) {
    }

    @Override
    public void onSync() {
        refreshPlayingListVersion();
    }

    /**
     * Drops the pending request and renews the list version so the pages are rebuilt on the next
     * data-set change.
     */
    @Override
    public void onError(int errorCode, String errorString, String extra) {
        resetRequestedReferKey();

        refreshPlayingListVersion();
    }

    /**
     * Renews the version only when the play list is non-empty. It does not notify by itself, so
     * stale pages are replaced at the next notifyDataSetChanged.
     */
    private void refreshPlayingListVersion() {
        if (adapter == null) {
            return;
        }
        final TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();
        final List<String> playIndexList = trackContainerManager.getPlayIndexList(0);
        if (playIndexList != null && (!playIndexList.isEmpty())) {
            UUID uuid = UUID.randomUUID();
            adapter.setPlayingListVersion(uuid.toString());
        }
    }

    @Override
    public void onConnected(boolean connected) {
    }

    @Override
    public void onMetaData(SimpleTrack track) {
    }

    /**
     * Playback state changes after completion, so auto-play is recomputed after the debounce
     * delay.
     */
    @Override
    public void onCompletion() {
        postUpdateState();
    }

    @Override
    public void onStartForeground() {
    }

    @Override
    public void onStopForeground() {
    }

    /**
     * Deferred play request created by playWithDelay; running it also re-enables touch paging that
     * playWithDelay turned off.
     */
    class LastPlayRunnable implements Runnable {

        private final String referKey;

        public LastPlayRunnable(String referKey) {
            this.referKey = referKey;
        }

        @Override
        public void run() {
            JavaUtils.log(TAG, "mLastPlayRunnable.run({0})", referKey);
            if (TextUtils.isEmpty(referKey)) {
                PlaybackUserInterfaceManager.getInstance().play(0); // 현재 음악에 재생
            } else {
                PlaybackUserInterfaceManager.getInstance().play(0, referKey);
            }
            viewPager.setTouchPageScrollable(true);
        }

    }
}
