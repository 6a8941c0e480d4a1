/*
 * Builds a full-screen player from three component layouts (album pager, lyrics and controller), a
 * title bar and a child now-playing list fragment. After the first usable portrait layout pass, it
 * sizes the album and lyric areas to the visible display and places the controller beneath them.
 * The controller's bottom margin acts as the single drag offset: moveController, the fling
 * animation and the snap animation all change it, and the album, lyric, list and title views are
 * repositioned from it, with the list sliding up from screenHeight. While started, one playback
 * listener is registered with the activity and forwards every callback to the three components
 * before updating the title, badge and lyric button.
 */
package com.linecorp.linemusic.android.contents.player;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.FragmentResponsable;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.common.TutorialLayout;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.framework.player.PlayerInfoManager;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ViewTransitionHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.playinfo.PlayInfoCache;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.aidl.OnPlaybackUpdateListener;
import com.linecorp.linemusic.android.playback.aidl.data.SimpleTrack;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.NetworkUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerFragment extends AbstractFragment {
    public static final String TAG = "PlayerFragment";

    /**
     * Inflated in onGenerateView; the tutorial methods check it for null because they can be
     * called before the view exists.
     */
    private View rootView;

    private PlayerAlbumViewPagerLayout albumViewPagerLayout;

    private PlayerLyricLayout lyricLayout;

    private PlayerControllerLayout controllerLayout;

    private View titleLayout;
    private ImageView closeButton;
    private TextViewEx titleText;
    private TextView badgeText;
    private ImageView menuButton;
    private ImageViewEx lyricButton;
    private ImageViewEx syncLyricButton;

    private ViewGroup playingListFragmentLayout;
    private NowPlayingListFragment playingListFragment;

    /**
     * Optional outside listener; it may be null, so the controller's status callback checks it
     * before forwarding.
     */
    private OnPlayerStatusChangeListener statusChangeListener;

    /**
     * Starts as NORMAL and is changed only through setViewMode, which also redraws the lyric
     * layout and the title buttons.
     */
    private ViewMode viewMode = ViewMode.NORMAL;

    /**
     * Filled in onStart and emptied in onStop, while playbackListener iterates it on each
     * callback; the copy-on-write list lets those iterations run while the list is being changed,
     * without a ConcurrentModificationException.
     */
    private final List<OnPlaybackUpdateListener> playbackListeners = new CopyOnWriteArrayList<OnPlaybackUpdateListener>();

    /**
     * Visible display height captured by layoutChangeListener; it stays 0 until a usable layout
     * pass. It is the list container's height and its top margin when fully hidden.
     */
    private int screenHeight = 0;

    /**
     * Written on the main thread and read on the disk executor thread, hence volatile; a lyric
     * lookup whose id no longer matches drops its result.
     */
    private volatile String requestedTrackId = null;

    //-------------------------------------------------------------------------------------------
    // Analysis
    //-------------------------------------------------------------------------------------------
    public static final AnalysisManager.ScreenName SCREEN_NAME = new AnalysisManager.ScreenName("v3_FullPlayer");

    //-------------------------------------------------------------------------------------------
    // LifeCycle
    //-------------------------------------------------------------------------------------------

    @Override
    public void onStart() {
        super.onStart();
        // The components join the forwarding list before the activity listener is registered, so
        // the first forwarded callback reaches all three.
        playbackListeners.add(albumViewPagerLayout);
        playbackListeners.add(lyricLayout);
        playbackListeners.add(controllerLayout);

        FragmentActivity activity = getActivity();
        if (activity instanceof MainFragmentActivity) {
            ((MainFragmentActivity) activity).register(playbackListener);
        }
        // Components restore their state before refreshTrackInfo, which reads the controller's
        // current track.
        albumViewPagerLayout.restore();
        lyricLayout.restore();
        controllerLayout.restore();
        refreshTrackInfo();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onStart: components leave the forwarding list and the activity listener is
        // unregistered before the components release their state.
        playbackListeners.remove(albumViewPagerLayout);
        playbackListeners.remove(lyricLayout);
        playbackListeners.remove(controllerLayout);

        FragmentActivity activity = getActivity();
        if (activity instanceof MainFragmentActivity) {
            ((MainFragmentActivity) activity).unregister(playbackListener);
        }

        albumViewPagerLayout.release();
        lyricLayout.release();
        controllerLayout.release();
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; the layout listener is added at once so sizing can
        // run on the first layout pass.
        rootView = inflater.inflate(R.layout.v3_player_fragment, container, false);
        rootView.addOnLayoutChangeListener(layoutChangeListener);

        // Each component gets the fragment reference first and then inflates its own content with
        // the fragment's context.
        albumViewPagerLayout = (PlayerAlbumViewPagerLayout) rootView.findViewById(R.id.player_component_album_viewpager);
        albumViewPagerLayout.setFragment(this);
        albumViewPagerLayout.inflateView(getContext());

        lyricLayout = (PlayerLyricLayout) rootView.findViewById(R.id.player_component_lyric);
        lyricLayout.setFragment(this);
        lyricLayout.inflateView(getContext());

        controllerLayout = (PlayerControllerLayout) rootView.findViewById(R.id.player_component_controller);
        controllerLayout.setFragment(this);
        controllerLayout.inflateView(getContext());
        // A controller status change goes to the outside listener if one is set, and then lets the
        // lyric layout update its sync-lyric state for that type.
        controllerLayout.setOnPlayerStatusChangeListener(new OnPlayerStatusChangeListener() {
            @Override
            public void onChangePlayerStatus(Type type) {
                if (statusChangeListener != null) {
                    statusChangeListener.onChangePlayerStatus(type);
                }
                lyricLayout.updateSyncLyricStatusByDownloadStatus(type);
            }
        });

        // All title bar buttons share clickController, which dispatches on the clicked view's id.
        titleLayout      = rootView.findViewById(R.id.player_title_layout);
        closeButton      = (ImageView) titleLayout.findViewById(R.id.player_close_button);
        closeButton.setOnClickListener(clickController);
        titleText        = (TextViewEx) titleLayout.findViewById(R.id.player_title_text);
        titleText.setOnClickListener(clickController);
        badgeText        = (TextView) titleLayout.findViewById(R.id.player_badge);
        menuButton       = (ImageView) titleLayout.findViewById(R.id.player_menu_button);
        menuButton.setOnClickListener(clickController);
        lyricButton      = (ImageViewEx) titleLayout.findViewById(R.id.player_lyric);
        lyricButton.setOnClickListener(clickController);
        syncLyricButton  = (ImageViewEx) titleLayout.findViewById(R.id.player_sync_lyric);
        syncLyricButton.setOnClickListener(clickController);

        playingListFragmentLayout = (ViewGroup) rootView.findViewById(R.id.playing_list_fragment_layout);
        // The container gets a fixed id so that the child transaction below can target it by id.
        playingListFragmentLayout.setId(R.id.now_playlist_layout_id);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        playingListFragment = new NowPlayingListFragment();
        transaction.add(playingListFragmentLayout.getId(), playingListFragment, "PlayingListFragment");

        // commit() is asynchronous, so the list fragment may not be attached yet; its play
        // listener is set directly on the instance.
        transaction.commit();

        playingListFragment.setOnPlayListener(new NowPlayingListModelViewController.OnPlayListener() {
            @Override
            public void onPlay() {
                // Starting playback from the list resets the album pager's requested refer key.
                albumViewPagerLayout.resetRequestedReferKey();
            }
        });

        return rootView;
    }

    /**
     * Runs on each layout of rootView until the display can be measured in portrait, then removes
     * itself so sizing happens once; onSystemUiVisibilityChange adds it back to redo the sizing.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // calculate "albumViewPager" and "controller" height
            int titleLayoutHeight = titleLayout.getHeight();
            int controllerHeight  = controllerLayout.getHeight();

            // not measured yet
            if (titleLayoutHeight <= 0 || controllerHeight <= 0) {
                return;
            }

            // Display info may be unavailable, for example before the fragment is attached; the
            // next layout pass retries.
            DisplayUtils.DisplayInfo displayInfo = DisplayUtils.getDisplayInfo(getActivity());
            if (displayInfo == null) {
                return;
            }

            Rect visibleFrame = displayInfo.mWindowVisibleDisplayFrameRect;
            int displayViewHeight   = visibleFrame.height();
            int displayViewwidth    = visibleFrame.width();

            // Sizing is skipped in landscape (height smaller than width) and until the status bar
            // height is known; only after both checks does the listener detach itself.
            if (displayViewHeight <= 0 || displayViewwidth <= 0 || displayViewHeight < displayViewwidth) {
                return;
            } else if (displayInfo.mStatusBarHeight <= 0) {
                return;
            } else {
                rootView.removeOnLayoutChangeListener(this);
            }

            screenHeight = displayViewHeight;

            // Album side margin on both sides, subtracted from the album area's size.
            int doubleMargin = ResourceHelper.getDimen(R.dimen.v3_player_album_side_margin) * 2;

            int headerHeight;
            // enough room: the album area follows the screen width
            if (displayViewHeight > (displayViewwidth + controllerHeight + titleLayoutHeight)) {
                headerHeight = displayViewwidth - doubleMargin;

            // otherwise the album area takes what is left
            } else {
                // Example: a 1080x1600 frame with the same sizes gives 1600 > 1730 false, so
                // headerHeight = 1600 - 500 - 150 - 80 = 870.
                headerHeight = displayViewHeight - controllerHeight - titleLayoutHeight - doubleMargin;
            }

            // calcuate albumViewPager height
            ViewUtils.setHeight(albumViewPagerLayout, headerHeight, -1);

            // calcuate lrcLayout height
            ViewUtils.setHeight(lyricLayout, headerHeight, -1);

            // Space under the album area, e.g. 1920 - 1000 - 150 = 770; the album and lyric areas
            // end that far above the bottom, and the controller is given that height so it fills
            // the space.
            int bottomMargin = displayViewHeight - headerHeight - titleLayoutHeight;
            ViewUtils.setBottomMargin(albumViewPagerLayout, bottomMargin);
            ViewUtils.setBottomMargin(lyricLayout, bottomMargin);
            ViewUtils.setHeight(controllerLayout, bottomMargin, -1);
            // Controller internals are adjusted to the new height; onSystemUiVisibilityChange
            // undoes both calls before resizing again.
            controllerLayout.extendsGapView();
            controllerLayout.reviseProgressLayoutHeight(true);

            // Centres the album horizontally: (1080 - 1000) / 2 = 40 in the first example, (1080 -
            // 870) / 2 = 105 in the second.
            int sideMargin = (displayViewwidth - headerHeight) / 2;
            albumViewPagerLayout.setAlbumSideMargin(sideMargin);

            int translateMax = screenHeight;
            // The list container is as tall as the visible frame, so it covers the screen once its
            // top margin reaches 0.
            ViewUtils.setHeight(playingListFragmentLayout, translateMax, -1);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the listener in case the view is destroyed before sizing succeeded.
        rootView.removeOnLayoutChangeListener(layoutChangeListener);
    }

    //-------------------------------------------------------------------------------------------
    // View Transition
    //-------------------------------------------------------------------------------------------

    private void updateViewButtons() {
        ViewMode viewMode = getViewMode();

        // The lyric button shows as selected only in LYRIC mode; the sync button mirrors the lyric
        // layout's highlight mode.
        lyricButton.setSelected(viewMode == ViewMode.LYRIC);
        syncLyricButton.setSelected(lyricLayout.getHighlightMode());
    }

    /**
     * The sync button is visible only in LYRIC mode when force is true, and enabled only once
     * highlighting has been triggered. Otherwise it stays in the layout but invisible.
     */
    protected void updateSyncLyricViewMode(boolean force) {
        ViewMode viewMode = getViewMode();
        if (viewMode == ViewMode.LYRIC && force) {
            syncLyricButton.setVisibility(View.VISIBLE);
            syncLyricButton.setEnabled(lyricLayout.getIsHighlightTriggered());
            syncLyricButton.setSelected(lyricLayout.getHighlightMode());
        }
        else {
            syncLyricButton.setVisibility(View.INVISIBLE);
        }

        // The badge fades in only in NORMAL mode and only with text to show; otherwise it is
        // hidden at once with no animation.
        if (viewMode == ViewMode.NORMAL && !TextUtils.isEmpty(badgeText.getText())) {
            ViewTransitionHelper.requestFadeInAnimation(badgeText, null);
        }
        else {
            badgeText.setVisibility(View.INVISIBLE);
        }
    }

    //-------------------------------------------------------------------------------------------
    // Track Info
    //-------------------------------------------------------------------------------------------

    private void refreshTrackInfo() {
        boolean visibility = (menuButton.getVisibility() != View.GONE);

        // The lyric button is WRAP_CONTENT wide only when the list is hidden and the menu button
        // is GONE; otherwise it is collapsed to zero width.
        int width = !isPlayingListShown() && visibility == false ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        ViewUtils.setWidth(lyricButton, width, ViewGroup.LayoutParams.WRAP_CONTENT);

        Track track = controllerLayout.getCurrentTrack();

        // Offline, the button is hidden at once, and the async lookup below can still show it
        // again if cached lyrics exist.
        if (!NetworkUtils.isOnline()) {
            loadLyricAvailability(track);
            lyricButton.setVisibility(View.INVISIBLE);
            return;
        }

        // Local tracks never show the lyric button. Online non-local tracks keep their current
        // visibility until the lookup answers, and keep it if no cache entry is found.
        if (track != null && track.isLocalTrack()) {
            lyricButton.setVisibility(View.INVISIBLE);
        } else {
            loadLyricAvailability(track);
        }
    }

    /**
     * The current track id is stored before the disk read starts; a newer call replaces it, so
     * only the most recent request can change the button. A null track stores null, and its result
     * is then dropped by the check below.
     */
    private void loadLyricAvailability(final Track track) {
        requestedTrackId = (track == null) ? null : track.id;
        final String requestId = requestedTrackId;
        ExecutorPool.DISK.execute(new Runnable() {
            public void run() {
                final PlayInfoCache.CacheTrack cacheTrack = CacheHelper.loadTrackUserCacheMeta(requestId);
                if (cacheTrack == null) {
                    return;
                }

                // Drops the result if the track changed while the disk read ran.
                if (requestedTrackId == null || !requestedTrackId.equals(requestId)) {
                    return;
                }

                // View changes must run on the main thread; the FragmentResponsable ties the
                // dispatch to this fragment.
                MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        // The button becomes visible only when the cached entry has non-empty
                        // lyrics.
                        boolean availability = !TextUtils.isEmpty(cacheTrack.lyrics);
                        lyricButton.setVisibility(availability ? View.VISIBLE : View.INVISIBLE);
                    }
                }, new FragmentResponsable(PlayerFragment.this));
            }
        });
    }

    /**
     * Lets other code set the lyric button's visibility directly, bypassing the cache lookup.
     */
    public void updateLyricMenuVisibility(boolean show) {
        lyricButton.setVisibility((show) ? View.VISIBLE : View.INVISIBLE);
    }

    //-------------------------------------------------------------------------------------------
    // Handling Translation and Animation
    //-------------------------------------------------------------------------------------------

    private int getMaxOffset() {
        // Upper bound for the controller's bottom margin: the sum of the album, controller and
        // title heights, the travel from collapsed (0) to list fully open.
        int minOffset = albumViewPagerLayout.getHeight() + controllerLayout.getHeight() + titleLayout.getHeight();
        return minOffset;
    }

    /**
     * Adds dist to the controller's current bottom margin and clamps the result to
     * 0..getMaxOffset(); e.g. bottom 100 with dist -250 gives 0. It always returns true.
     */
    public boolean moveController(float dist, boolean needAnalysis) {
        int bottom = ViewUtils.getBottomMargin(controllerLayout);
        int dest = (int) (bottom + dist);

        int maxOffset = getMaxOffset();
        if (dest < 0) {
            dest = 0;
        } else if (dest > maxOffset) {
            dest = maxOffset;
        }

        // The album and lyric areas sit just above the controller, so their margin is the
        // controller height plus the same offset.
        int albumBottomMargin = controllerLayout.getHeight() + dest;
        ViewUtils.setBottomMargin(albumViewPagerLayout, albumBottomMargin);
        ViewUtils.setBottomMargin(lyricLayout, albumBottomMargin);
        ViewUtils.setBottomMargin(controllerLayout, dest);

        // Visibility changes only when the offset crosses 0, so the close and open events, and the
        // screen name, are recorded once per transition and not on every drag step.
        if (dest <= 0) {
            if (playingListFragmentLayout.getVisibility() != View.GONE) {
                if (needAnalysis) {
                    AnalysisManager.event("v3_FullPlayer", "v3_CloseByScroll");
                }
                playingListFragmentLayout.setVisibility(View.GONE);
            }
        } else {
            if (playingListFragmentLayout.getVisibility() != View.VISIBLE) {
                if (needAnalysis) {
                    AnalysisManager.event("v3_FullPlayer", "v3_NowPlayingByScroll");
                }
                AnalysisManager.screenName("v3_NowPlaying");
                playingListFragmentLayout.setVisibility(View.VISIBLE);
            }
        }

        int translateMax = screenHeight;
        // The list's top edge rises with the offset: at offset 0 it sits at screenHeight, just
        // below the visible area, and at offset screenHeight it reaches the top.
        int translateDist = translateMax - dest;
        ViewUtils.setTopMargin(playingListFragmentLayout, translateDist);

        // The list refreshes only when the margin actually changed and reached the maximum, so
        // repeated calls at the open position do not refresh again.
        if (bottom != dest && dest >= maxOffset) {
            playingListFragment.refreshList();
        }

        applyMoveEffect(maxOffset, dest);

        return true;
    }

    /**
     * Passes the offset to the album and controller components, then fades the title bar, which
     * appears only near the fully open position.
     */
    private void applyMoveEffect(int maxOffset, int dest) {
        albumViewPagerLayout.setMoveEffect(maxOffset, dest);
        controllerLayout.setMoveEffect(maxOffset, dest);

        // alpha = 1 - (maxOffset - dest) / heightWithoutTitle; with maxOffset 1800 and 400: dest
        // 1800 gives 1, dest 1600 gives 0.5, and dest 1400 or below gives 0 or less, so the title
        // is invisible.
        float alpha = (float) (maxOffset - dest) / controllerLayout.getHeightWithoutTitle();
        alpha = 1.0f - alpha;
        titleText.setAlpha(alpha);
        titleText.setVisibility((alpha > 0f) ? View.VISIBLE : View.INVISIBLE);
        if (controllerLayout.isMenuButtonShowing()) {
            menuButton.setAlpha(alpha);
            menuButton.setVisibility((alpha > 0f) ? View.VISIBLE : View.GONE);

            // While the menu button is visible, the lyric button collapses to zero width; it
            // returns to WRAP_CONTENT once the menu fades out.
            int width = alpha > 0f ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
            ViewUtils.setWidth(lyricButton, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The badge and both lyric buttons get the same bottom margin as the controller, so they
        // move together with it.
        ViewUtils.setBottomMargin(badgeText, dest);
        ViewUtils.setBottomMargin(syncLyricButton, dest);
        ViewUtils.setBottomMargin(lyricButton, dest);
    }

    public void moveWithAnimation(float dist, int duration, final boolean needAnalysis) {
        int maxOffset = getMaxOffset();
        // Duration scales with the share of the full travel: with dist 900, maxOffset 1800 and
        // duration 300 it is 150 ms, and it never exceeds duration.
        long time = (long) (Math.abs(dist) / maxOffset * duration);
        time = Math.min(time, duration);

        // With a single value the animator runs from 0 to dist, matching lastValue's starting
        // value of 0.
        ValueAnimator animation = ValueAnimator.ofFloat(dist);
        animation.setDuration(time);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float lastValue = 0f;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = ((Float) animation.getAnimatedValue()).floatValue();
                // Values are rounded to whole pixels, and each frame applies only the change since
                // the previous frame, so the steps add up to the rounded dist. moveController
                // still clamps every step.
                value = Math.round(value);

                float dist = value - lastValue;
                moveController(dist, needAnalysis);
                lastValue = value;
            }
        });
        animation.start();
    }

    /**
     * Returns false without moving when the speed is not above minVelocity. An upward (negative)
     * velocity opens the list fully and a downward one closes it; e.g. bottom 600 and max 1800
     * give +1200 or -600.
     */
    public boolean performControllerFlingAnimation(int velocityY, int minVelocity, int duration, final boolean needAnalysis) {
        if (Math.abs(velocityY) <= minVelocity) {
            return false;
        }

        int bottom = ViewUtils.getBottomMargin(controllerLayout);
        int maxOffset = getMaxOffset();

        float dist = velocityY < 0 ? maxOffset - bottom : -bottom;
        moveWithAnimation(dist, duration, needAnalysis);

        return true;
    }

    /**
     * Snaps a partly dragged list to one end; nothing happens when it is already fully open or
     * closed.
     */
    public void performControllerAnimation(int duration) {
        int bottom = ViewUtils.getBottomMargin(controllerLayout);
        int headerHeight = getMaxOffset();

        if (bottom >= headerHeight || bottom <= 0) {
            return;
        }

        // Example with headerHeight 1800: bottom 1200 gives dist 1200, so 2400 is clamped to 1800
        // (open); bottom 600 gives dist -1200, so -600 is clamped to 0 (closed).
        float dist = bottom > (headerHeight / 2) ? bottom : bottom - headerHeight;
        moveWithAnimation(dist, duration, true);
    }

    //-------------------------------------------------------------------------------------------
    // Getter / Setter
    //-------------------------------------------------------------------------------------------

    public void getLyricGlobalVisibleRect(Rect r) {
        // Callers get the lyric area only while lyrics are shown and the list is not visible;
        // otherwise the rect is left empty.
        if (viewMode == ViewMode.LYRIC && playingListFragmentLayout.getVisibility() != View.VISIBLE) {
            lyricLayout.getGlobalVisibleRect(r);
        } else {
            r.setEmpty();
        }
    }

    public void getControllerGlobalVisibleRect(Rect r) {
        controllerLayout.getGlobalVisibleRect(r);
    }

    public void getPlayingListFragmentLayoutGlobalVisibleRect(Rect r) {
        playingListFragmentLayout.getGlobalVisibleRect(r);

        // The top edge is replaced by the list fragment's title height value.
        r.top = playingListFragment.getTitleHeight();
    }

    public boolean isPlayingListDeleteTutorialShowing() {
        return playingListFragment.isDeleteTutorialShowing();
    }

    public boolean ableToPlayingListDownScrolling() {
        return playingListFragment.ableToDownScrolling();
    }

    /**
     * Judged by the controller offset, not by the container's visibility, so a partly dragged list
     * counts as shown.
     */
    public boolean isPlayingListShown() {
        int margin = ViewUtils.getBottomMargin(controllerLayout);
        return (margin > 0);
    }

    /**
     * Same end state as moving the offset to 0, but immediate, with no animation, no analytics
     * event and no list refresh.
     */
    public void hidePlayingListLayout() {
        int controllerHeight = controllerLayout.getHeight();
        ViewUtils.setBottomMargin(albumViewPagerLayout, controllerHeight);
        ViewUtils.setBottomMargin(lyricLayout, controllerHeight);
        ViewUtils.setBottomMargin(controllerLayout, 0);

        ViewUtils.setTopMargin(playingListFragmentLayout, screenHeight);
        playingListFragmentLayout.setVisibility(View.GONE);
        applyMoveEffect(getMaxOffset(), 0);
    }

    private void hidePlayingListAnimated() {
        // Negating the current offset drives it back to 0 in at most 300 ms, with no scroll
        // analytics.
        float dist = -ViewUtils.getBottomMargin(controllerLayout);
        moveWithAnimation(dist, 300, false);
    }

    public void refresh() {
        // Resets the screen name and returns to NORMAL mode before refreshing the components,
        // buttons, track info and tutorial.
        AnalysisManager.screenName("v3_FullPlayer");
        setViewMode(ViewMode.NORMAL);
        albumViewPagerLayout.refresh();
        controllerLayout.refresh();
        playingListFragment.refresh();
        updateViewButtons();
        refreshTrackInfo();
        showNowPlayingListTutorialIfNeeded();
    }

    /**
     * Show NowPlayingList or Hide
     * @param show
     * @return true if an animation was started
     */
    public boolean showPlayingList(boolean show) {
        // Passing the maximum fling velocity with a sign always clears the minimum-velocity check,
        // so the fling path opens (negative) or closes (positive) the list.
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        int minVelocity = vc.getScaledMinimumFlingVelocity();
        int maxVelocity = vc.getScaledMaximumFlingVelocity();

        if (show) {
            if (playingListFragmentLayout.getVisibility() != View.VISIBLE) {
                performControllerFlingAnimation(-maxVelocity, minVelocity, 300, false);
                return true;
            }
        } else {
            if (playingListFragmentLayout.getVisibility() == View.VISIBLE) {
                performControllerFlingAnimation(maxVelocity, minVelocity, 300, false);
                return true;
            }
        }

        return false;
    }

    public void previous() {
        albumViewPagerLayout.previous();
    }
    public void perform(String code) {
        albumViewPagerLayout.perform(code);
    }

    public void next() {
        albumViewPagerLayout.next();
    }

    /**
     * When the visible frame height changes in portrait, the list is collapsed, the controller
     * sizing is undone and the layout listener is re-added so that the next layout pass recomputes
     * all sizes.
     */
    public void onSystemUiVisibilityChange() {
        DisplayUtils.DisplayInfo displayInfo = DisplayUtils.getDisplayInfo(getActivity());
        if (displayInfo == null) {
            return;
        }

        Rect visibleFrame = displayInfo.mWindowVisibleDisplayFrameRect;
        int displayViewWidth  = visibleFrame.width();
        int displayViewHeight = visibleFrame.height();

        // Nothing to redo if the height equals the stored screenHeight or the frame is landscape.
        if (visibleFrame.height() == screenHeight || displayViewWidth > displayViewHeight) {
            return;
        }

        // Subtracting the full offset always clamps to 0, whatever the current position.
        moveController(-getMaxOffset(), false);
        controllerLayout.reviseProgressLayoutHeight(false);
        controllerLayout.removeGapView();
        rootView.addOnLayoutChangeListener(layoutChangeListener);
        ViewUtils.setHeight(controllerLayout, ViewGroup.LayoutParams.WRAP_CONTENT, -1);
    }

    //-------------------------------------------------------------------------------------------
    // Handler
    //-------------------------------------------------------------------------------------------

    private final BasicClickEventController<Null> clickController = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        public void onOtherwiseClick(View target, int viewId, int position, BaseModel model, boolean isAbuse) {
            handleClick(target, viewId, position, (Null)model, isAbuse);
        }

        protected void handleClick(View target, int viewId, int position, Null model, boolean isAbuse) {
            switch (viewId) {
                case R.id.player_close_button : {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof MainFragmentActivity) {
                        // The close event is recorded against the list screen or the player
                        // screen, depending on whether the list is currently open.
                        String screenType = isPlayingListShown() ? "v3_NowPlaying" : "v3_FullPlayer";
                        AnalysisManager.event(screenType, "v3_CloseByButton");

                        ((MainFragmentActivity) activity).showFullPlayer(false);
                    }
                    break;
                }
                case R.id.player_title_text : {
                    AnalysisManager.event("v3_NowPlaying", "v3_CloseByTitle");
                    // Tapping the title closes the list with the animated path.
                    hidePlayingListAnimated();
                    break;
                }
                case R.id.player_menu_button : {
                    controllerLayout.showTrackMenu();
                    break;
                }
                case R.id.player_lyric : {
                    // The button toggles between the two modes, and the analytics event names the
                    // mode being entered.
                    ViewMode toMode = getViewMode() == ViewMode.LYRIC ? ViewMode.NORMAL : ViewMode.LYRIC;
                    AnalysisManager.event("v3_FullPlayer", toMode == ViewMode.NORMAL ? "v3_LyricsButtonOFF" : "v3_LyricsButtonON");

                    setViewMode(toMode);
                    updateViewButtons();
                    break;
                }
                case R.id.player_sync_lyric : {
                    // Taps are ignored until highlighting has been triggered; after the switch,
                    // the button and the event both reflect the new highlight mode.
                    if (lyricLayout.getIsHighlightTriggered()) {
                        lyricLayout.switchHighlightMode();
                        syncLyricButton.setSelected(lyricLayout.getHighlightMode());
                        AnalysisManager.event("v3_FullPlayer", lyricLayout.getHighlightMode() ? "v3_SyncLyricsButtonON" : "v3_SyncLyricsButtonOFF");
                    }
                    break;
                }
            }
        }
    };

    /**
     * Each playback callback goes first to the registered components in list order; metadata and
     * playing-list callbacks then also update the fragment's own views.
     */
    private final OnPlaybackUpdateListener playbackListener = new OnPlaybackUpdateListener() {

        @Override
        public void onMetaData(SimpleTrack trackInfo) {
            for (OnPlaybackUpdateListener listener : playbackListeners) {
                listener.onMetaData(trackInfo);
            }
            // The title is updated even for null metadata, which clears it before the early
            // return.
            updateTitleText(trackInfo);

            if (trackInfo == null) {
                return;
            }

            // The menu button's visibility follows the track type only while the list is open.
            if (isPlayingListShown()) {
                menuButton.setVisibility(trackInfo.isLocalTrack() ? View.INVISIBLE : View.VISIBLE);
            }

            UserManager um = UserManager.getInstance();
            boolean shouldShowDownloadTag = um.isAvailableActiveTicket();

            // Badge priority: downloaded (cache kind 1 counts only with an active ticket, kind 5
            // counts always), then local, then free. Otherwise the badge is cleared.
            if ((CacheHelper.hasCache(1, trackInfo.musicId) && shouldShowDownloadTag) || CacheHelper.hasCache(5, trackInfo.musicId)) {
                badgeText.setText(R.string.tag_player_downloaded);
            } else if (trackInfo.isLocalTrack()) {
                badgeText.setText(R.string.player_play_status_local);
            } else if (trackInfo.isFreePlay()) {
                badgeText.setText(R.string.free);
            } else {
                // With no badge, the text fades out and is cleared only when the fade ends; the
                // early return skips the fade-in below.
                ViewTransitionHelper.requestFadeOutAnimation(badgeText, new ViewTransitionHelper.OnAnimation() {
                    @Override
                    public void onStart(View view) {}

                    @Override
                    public void onEnd(View view) {
                        if (view instanceof TextView) {
                            ((TextView) view).setText("");
                        }
                    }
                });
                return;
            }

            // A badge fades in only in NORMAL mode, matching updateSyncLyricViewMode.
            if (!TextUtils.isEmpty(badgeText.getText()) && getViewMode() == ViewMode.NORMAL) {
                ViewTransitionHelper.requestFadeInAnimation(badgeText, null);
            }
        }

        @Override
        public void onPlayingList(String playingListKey, int status) {
            for (OnPlaybackUpdateListener listener : playbackListeners) {
                listener.onPlayingList(playingListKey, status);
            }
            refreshTrackInfo();
        }

        @Override
        public void onUpdateState(int state) {
            for (OnPlaybackUpdateListener listener : playbackListeners) {
                listener.onUpdateState(state);
            }
        }

        @Override
        public void onDuration(int duration) {
            for (OnPlaybackUpdateListener listener : playbackListeners) {
                listener.onDuration(duration);
            }
        }

        @Override
        public void onPosition(int position) {
            for (OnPlaybackUpdateListener listener : playbackListeners) {
                listener.onPosition(position);
            }
        }

        @Override
        public void onStartForeground() {
            for (OnPlaybackUpdateListener listener : playbackListeners) {
                listener.onStartForeground();
            }
        }

        @Override
        public void onStopForeground() {
            for (OnPlaybackUpdateListener listener : playbackListeners) {
                listener.onStopForeground();
            }
        }

        @Override
        public void onConnected(boolean connected) {
            if (connected) {
                // On connection, player info is requested before the components hear about it.
                PlayerInfoManager.getInstance().requestPlayerInfo();
            }

            for (OnPlaybackUpdateListener listener : playbackListeners) {
                listener.onConnected(connected);
            }
        }

        @Override
        public void onError(int resId, String errorCode, String sourceType) {
            for (OnPlaybackUpdateListener listener : playbackListeners) {
                listener.onError(resId, errorCode, sourceType);
            }
        }

        @Override
        public void onOperate(String action, String errorCode) {
            for (OnPlaybackUpdateListener listener : playbackListeners) {
                listener.onOperate(action, errorCode);
            }
        }

        @Override
        public void onSync() {
            for (OnPlaybackUpdateListener listener : playbackListeners) {
                listener.onSync();
            }
        }

        @Override
        public void onCompletion() {
            for (OnPlaybackUpdateListener listener : playbackListeners) {
                listener.onCompletion();
            }
        }
    };

    //-------------------------------------------------------------------------------------------
    // View Transition
    //-------------------------------------------------------------------------------------------

    private void updateTitleText(SimpleTrack trackInfo) {
        // Null metadata clears the title; otherwise the marquee is restarted for the new text.
        if (trackInfo == null) {
            titleText.setText("");
        } else {
            titleText.setText(trackInfo.trackTitle);
            titleText.startMarqueeWithDelay(true);
        }
    }

    public void setViewMode(ViewMode viewMode) {
        setViewMode(viewMode, false);
    }

    public void setViewMode(ViewMode viewMode, boolean preventSecondStageEvent) {
        // The mode is stored first, because updateViewButtons reads it back through getViewMode.
        this.viewMode = viewMode;

        switch(viewMode) {
            case NORMAL :
                showNormalMode(preventSecondStageEvent);
                break;
            case LYRIC :
                showLyricMode();
                break;
        }

        updateViewButtons();
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    private void showNormalMode(boolean preventSecondStageEvent) {
        // The flag to suppress the second-stage event is passed only when leaving lyric view.
        lyricLayout.show(false, preventSecondStageEvent);
    }

    private void showLyricMode() {
        lyricLayout.show(true);
    }

    //-------------------------------------------------------------------------------------------
    // Listener Setter
    //-------------------------------------------------------------------------------------------

    public void setOnPlayerStatusChangeListener(OnPlayerStatusChangeListener l) {
        this.statusChangeListener = l;
    }

    //-------------------------------------------------------------------------------------------
    // @Override AbstractFragment
    //-------------------------------------------------------------------------------------------
    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        // No back-key handling and no lifecycle callback are supplied to the base class.
        return null;
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return null;
    }

    @Override
    public void restoreParam(@NonNull Bundle savedInstanceState) {
    }

    //-------------------------------------------------------------------------------------------
    // Tutorial Handling
    //-------------------------------------------------------------------------------------------

    public void performPurchaseTutorial(boolean isShow) {
        // Does nothing if the view is not created or the anchor or tutorial view is missing.
        View anchorView = rootView != null ? rootView.findViewById(R.id.purchase_info) : null;
        TutorialLayout tutorialView = rootView != null ? (TutorialLayout) rootView.findViewById(R.id.tutorial_view) : null;

        if (anchorView == null || tutorialView == null) {
            return;
        }

        if (isShow) {
            tutorialView.show(TutorialLayout.Type.FULL_PLAYER_PURCHASE, anchorView);
        } else {
            tutorialView.hide();
        }
    }

    public void showNowPlayingListTutorialIfNeeded() {
        // Shown only while the settings flag says it has not been shown, and skipped while any
        // tutorial is already on screen.
        if (SettingsManager.isNowPlayingListTutorialShown()) {
            return;
        }

        View anchorView = rootView != null ? rootView.findViewById(R.id.player_controller_bottom_layout) : null;
        TutorialLayout tutorialView = rootView != null ? (TutorialLayout) rootView.findViewById(R.id.tutorial_view) : null;
        if (anchorView == null || tutorialView == null) {
            return;
        }
        if (tutorialView.isShowing()) {
            return;
        }

        tutorialView.show(TutorialLayout.Type.FULL_PLAYER_NOW_PLAYING, anchorView);
        return;
    }

    //-------------------------------------------------------------------------------------------
    // View Mode
    //-------------------------------------------------------------------------------------------

    public enum ViewMode {
        NORMAL,
        LYRIC
    }

    //--------------------------------------------------------------------------------------
    // Listeners
    //--------------------------------------------------------------------------------------
    public interface OnPlayerStatusChangeListener {
        /**
         * Kinds of player status change that the controller reports through this listener.
         */
        enum Type { OFFLINE_DELETE, OFFLINE_SAVE, PURCHASE, FAVORITE}

        void onChangePlayerStatus(Type type);
    }
}
