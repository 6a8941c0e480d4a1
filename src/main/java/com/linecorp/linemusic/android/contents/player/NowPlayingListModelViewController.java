/*
 * Shows the current playback queue as a draggable list in edit mode, under a header with play,
 * repeat and shuffle buttons, all backed by queue 0 of the TrackContainerManager and
 * PlaybackUserInterfaceManager singletons. handlePlayingList rebuilds the model from the manager's
 * base entry set on start, on refresh and whenever the container listener fires, and
 * displayListHolder serves that model to the one NowPlayingListAdapterItem. playbackUpdateListener
 * is registered with MainFragmentActivity from onStart to onStop; it switches the header between
 * play icon, pause icon and progress bar and marks the playing row with an equalizer. Taps on
 * tracks and on shuffle are delayed 300 ms and replaced by later taps. scrollToPlayingTrack works
 * in chained 100 ms main-thread steps and can end in a one-time simulated swipe on a row.
 */
package com.linecorp.linemusic.android.contents.player;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.FragmentResponsable;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.freeplay.FreePlayManager;
import com.linecorp.linemusic.android.contents.view.nowplaying.ItemNowPlayingTrackLayout;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.track.PlayingTrack;
import com.linecorp.linemusic.android.model.track.PlayingTrackResponse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;
import com.linecorp.linemusic.android.playback.aidl.SimpleOnPlaybackUpdateListener;
import com.linecorp.linemusic.android.playback.aidl.data.PlaybackStatus;
import com.linecorp.linemusic.android.playback.aidl.data.SimpleTrack;
import com.linecorp.linemusic.android.playback.service.PlaybackManagerStatus;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NowPlayingListModelViewController extends AbstractModelViewController<PlayingTrackResponse>
{
    /**
     * Callback that PlayRunnable invokes just before a tapped track is handed to the playback
     * manager; it stays null unless setOnPlayListener is called.
     */
    public interface OnPlayListener
    {
        void onPlay();
    }

    private ViewGroup titleLayout;
    private ImageViewEx playButton;
    private ProgressBar playProgress;
    private TextViewEx repeatButton;
    private TextViewEx shuffleButton;

    private PlayRunnable playRunnable;
    private ShuffleRunnable shuffleRunnable;

    private NowPlayingListAdapterItem nowPlayingAdapterItem;

    /**
     * While true, loadPlayingList does not scroll to the playing track. It is set after every
     * scroll it starts and when playback is neither pausable nor waiting. It is cleared by
     * onPlayingList or by a loadPlayingList call with checkState false.
     */
    private boolean refreshing = false;

    private OnPlayListener onPlayListener = null;

    /**
     * Last list key reported through onPlayingList, passed to syncMode after a shuffle toggle;
     * null until the first report.
     */
    private String playingListKey = null;

    /**
     * Non-null while the swipe hint animates: set right after start and reset by the update
     * listener on the final frame. It also keeps animateTutorialHint from starting a second hint.
     */
    private ValueAnimator autoScrollAnimator = null;

    /**
     * Click handler shared by the three header buttons; the view id picks the action.
     */
    private final BasicClickEventController<Null> controlClickController = new BasicClickEventController.SimpleBasicClickEventController<Null>()
    {
        @Override
        public void onOtherwiseClick(View wrapper, int viewId, int position, Null data, boolean isAbuse)
        {
            handleOtherwiseClick(wrapper, viewId, position, data, isAbuse);
        }

        protected void handleOtherwiseClick(View wrapper, int viewId, int position, Null data, boolean isAbuse)
        {
            // The base handling runs before the abuse check, so it also sees clicks flagged as
            // abuse.
            super.onOtherwiseClick(wrapper, viewId, position, data, isAbuse);

            if(isAbuse)
            {
                return;
            }

            switch(viewId)
            {
                case R.id.play_button:
                {
                    final PlaybackUserInterfaceManager playbackManager = PlaybackUserInterfaceManager.getInstance();
                    final PlaybackStatus status = playbackManager.getCurrentStatus();
                    final int ableState = status.ableState;

                    // The analytics branches only label the tap; unless the state allows a fresh
                    // play, both a pause and a resume end in the same forcePerform(0) call below.
                    boolean shouldImmediatelyPlayback = true;
                    if(PlaybackStatus.isAbleToPause(ableState) == true)
                    {
                        // '일시정지' 버튼
                        AnalysisManager.event("v3_NowPlaying", "v3_Pause");
                    }
                    else if(PlaybackStatus.isAbleToResume(ableState) || PlaybackStatus.isAbleToPlay(ableState))
                    {
                        // '재생' 버튼
                        AnalysisManager.event("v3_NowPlaying", "v3_Play");
                    }

                    // When a fresh play is possible, the decision moves to FreePlayManager's popup
                    // for the first track of the current refer key. The first runnable sets the
                    // free-play flag and calls perform with that key, the second clears it and
                    // calls forcePerform(0). Immediate playback is then switched off, so only the
                    // popup starts anything.
                    if(PlaybackStatus.isAbleToPlay(ableState))
                    {
                        final TrackContainerManager trackManager = TrackContainerManager.getInstance();
                        final String currentReferKey = trackManager.getCurrentReferKey();
                        final Track track = trackManager.getTrack(0, currentReferKey);

                        @Nullable final AnalysisManager.ScreenName screenName = getScreenName();
                        // A missing screen name gives an empty referrer string rather than null.
                        final String referrer = (screenName != null) ? screenName.name : "";
                        final FreePlayManager fpm = FreePlayManager.getInstance();
                        fpm.launchConfirmPopup(getActivity(), track, new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                PlaybackManagerStatus.getInstance().setFreePlay(true);
                                playbackManager.perform(0, currentReferKey);
                            }
                        }, new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                PlaybackManagerStatus.getInstance().setFreePlay(false);
                                playbackManager.forcePerform(0);
                            }
                        }, referrer);

                        shouldImmediatelyPlayback = false;
                    }

                    if(shouldImmediatelyPlayback)
                    {
                        playbackManager.forcePerform(0);
                    }

                    break;
                }
                // Repeat is applied at once, while shuffle goes through a 300 ms delayed runnable
                // that later taps replace.
                case R.id.repeat_button:
                {
                    onRepeatClick();
                    break;
                }
                case R.id.shuffle_button:
                {
                    scheduleShuffleToggle();
                    break;
                }
            }
        }
    };

    /**
     * Handles taps on track rows; it is also what getBasicClickEventController returns to the base
     * class.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<PlayingTrack> trackClickController = new BasicClickEventController.SimpleBasicClickEventController<PlayingTrack>()
    {
        @Override
        public void onOtherwiseClick(View wrapper, int viewId, int position, PlayingTrack data, boolean isAbuse)
        {
            handleTrackClick(wrapper, viewId, position, data, isAbuse);
        }

        protected void handleTrackClick(View wrapper, int viewId, int position, final PlayingTrack track, boolean isAbuse)
        {
            super.onOtherwiseClick(wrapper, viewId, position, track, isAbuse);

            if(isAbuse)
            {
                return;
            }

            // A row without a track or without a refer key is ignored, since schedulePlay needs
            // the key to find the track.
            if(track == null)
            {
                return;
            }

            if(TextUtils.isEmpty(track.referKey))
            {
                return;
            }

            switch (viewId)
            {
                default:
                {
                    // Every viewId takes the default branch, so any tap on a row plays that row's
                    // track.
                    AnalysisManager.event("v3_NowPlaying", "v3_SelectSong", track);
                    @Nullable final AnalysisManager.ScreenName screenName = getScreenName();
                    final String referrer = (screenName != null) ? screenName.name : "";
                    // Both popup outcomes schedule the same track; they differ only in the
                    // free-play flag set just before.
                    FreePlayManager.getInstance().launchConfirmPopup(getActivity(), track.track, new Runnable()
                    {
                        @Override
                        public void run() {
                            // 자유이용권 체크
                            PlaybackManagerStatus.getInstance().setFreePlay(true);
                            schedulePlay(track.referKey);
                        }
                    }, new Runnable()
                    {
                        @Override
                        public void run() {
                            PlaybackManagerStatus.getInstance().setFreePlay(false);
                            schedulePlay(track.referKey);
                        }
                    }, referrer);
                    break;
                }
            }
        }
    };

    /**
     * Receives playback callbacks while registered and mirrors them onto the header button and the
     * visible rows.
     */
    private final SimpleOnPlaybackUpdateListener playbackUpdateListener = new SimpleOnPlaybackUpdateListener()
    {
        @Override
        public void onMetaData(SimpleTrack playingTrack)
        {

        }

        @Override
        public void onUpdateState(int ableState)
        {
            // Updates that arrive before the adapter item exists are dropped; the next state
            // change redraws.
            if(nowPlayingAdapterItem == null)
            {
                return;
            }

            // Three visual states: waiting shows the progress bar; pausable, meaning playing,
            // shows the pause icon; anything else shows the play icon. The equalizer rows are
            // enabled only in the pausable state.
            if(PlaybackStatus.isAbleToWait(ableState))
            {
                nowPlayingAdapterItem.setPlaying(false);

                updateEqualizerEnabled(false);
                refreshSelectableItems();
            }
            else
            {
                if(PlaybackStatus.isAbleToPause(ableState))
                {
                    nowPlayingAdapterItem.setPlaying(true);

                    updateEqualizerEnabled(true);
                    showEditModeToolTip();
                }
                else
                {
                    nowPlayingAdapterItem.setPlaying(false);

                    updateEqualizerEnabled(false);
                    showPlayIcon();
                }
            }
        }

        private void updateEqualizerEnabled(boolean enabled)
        {
            // Only rows attached to the RecyclerView are touched. Only a row whose equalizer is
            // already visible gets the flag, which is normally the row marked by
            // updateEqualizerVisibility.
            final int childCount = mRecyclerView.getChildCount();
            for(int i = 0; i < childCount; i++)
            {
                final View child = mRecyclerView.getChildAt(i);
                // The child is mapped to its layout position and back to its holder, so only
                // holders of the ItemNowPlayingTrackLayout type are changed.
                final int position = mRecyclerView.getChildLayoutPosition(child);
                final RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForLayoutPosition(position);
                if(holder instanceof ItemNowPlayingTrackLayout)
                {
                    final ItemNowPlayingTrackLayout itemNowPlayingTrackLayout = (ItemNowPlayingTrackLayout) holder;

                    if(itemNowPlayingTrackLayout.mEqualizerAnimationView.getVisibility() == View.VISIBLE)
                    {
                        itemNowPlayingTrackLayout.mEqualizerAnimationView.setEnabled(enabled);
                    }
                }
            }
        }

        @Override
        public void onPosition(int milliSecond)
        {
            super.onPosition(milliSecond);

            final PlaybackUserInterfaceManager playbackManager = PlaybackUserInterfaceManager.getInstance();
            final PlaybackStatus status = playbackManager.getCurrentStatus();
            if(status != null)
            {
                // Any positive position while playback cannot resume shows the pause icon, so
                // position ticks can also switch the header to its playing look, not only state
                // updates.
                if(PlaybackStatus.isAbleToResume(status.ableState) == false)
                {
                    if(milliSecond > 0)
                    {
                        showEditModeToolTip();
                    }
                }
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage, String errorDescription)
        {
            super.onError(errorCode, errorMessage, errorDescription);

            // After an error the header always falls back to the play icon, whatever the state.
            showPlayIcon();
        }

        @Override
        public void onPlayingList(String playingListKey, int length)
        {
            // The key is stored before the null check, so it is recorded even before the adapter
            // item exists.
            NowPlayingListModelViewController.this.playingListKey = playingListKey;

            if(nowPlayingAdapterItem == null)
            {
                return;
            }

            // A new list report can mean a new shuffle mode, so the button is redrawn without an
            // analytics event.
            updateShuffleButton(false);

            // With length 0 the current position and rows stay as they are. An index of -1 skips
            // setCurrentPosition, but updateEqualizerVisibility(-1) still hides every equalizer
            // because no layout position equals -1.
            if(length > 0)
            {
                final TrackContainerManager trackManager = TrackContainerManager.getInstance();
                final int index = trackManager.getBaseIndex(0, playingListKey);
                if(index != -1)
                {
                    nowPlayingAdapterItem.setCurrentPosition(index);
                }
                updateEqualizerVisibility(index);
            }
            // Clearing the flag here lets the next loadPlayingList scroll again; the early return
            // above leaves it set.
            refreshing = false;
        }

        // Shows the equalizer and its background only on the attached row whose layout position
        // equals position, and hides them on every other attached row.
        private void updateEqualizerVisibility(int position)
        {
            final int childCount = mRecyclerView.getChildCount();
            for(int i = 0; i < childCount; i++)
            {
                final View child = mRecyclerView.getChildAt(i);
                final int viewPosition = mRecyclerView.getChildLayoutPosition(child);
                final RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForLayoutPosition(viewPosition);
                if(holder instanceof ItemNowPlayingTrackLayout)
                {
                    final ItemNowPlayingTrackLayout itemNowPlayingTrackLayout = (ItemNowPlayingTrackLayout) holder;

                    itemNowPlayingTrackLayout.mEqualizerAnimationView.setVisibility((viewPosition == position) ? View.VISIBLE : View.GONE);
                    itemNowPlayingTrackLayout.mEqualizerBg.setVisibility((viewPosition == position) ? View.VISIBLE : View.GONE);
                }
            }
        }
    };

    private final AbstractAdapterItem.AdapterDataHolder<PlayingTrack> displayListHolder = new SimpleAdapterDataHolder<PlayingTrack>()
    {
        @Override
        @Nullable
        public List<PlayingTrack> getDisplayList()
        {
            // The list is read from mDataHolder on every call, so the model stored by
            // handlePlayingList is seen once the list is invalidated.
            return ModelHelper.getResult(mDataHolder);
        }
    };

    private final TrackContainerManager.TrackContainerListener trackContainerListener = new TrackContainerManager.TrackContainerListener()
    {
        @Override
        public void onNotifyDataSetChanged(boolean isEmpty)
        {
            // Any container change rebuilds the whole list; the isEmpty argument is not used.
            handlePlayingList();
        }
    };

    @Override
    public void onStart()
    {
        super.onStart();

        final TrackContainerManager trackManager = TrackContainerManager.getInstance();
        // Removing before adding keeps a repeated onStart from leaving two registrations of the
        // same listener.
        trackManager.removeOnPlayingListListener(trackContainerListener);
        trackManager.addOnPlayingListListener(trackContainerListener);

        // The list is built from the track manager on every start, since trackContainerListener
        // is removed in onStop and misses the changes made while stopped.
        handlePlayingList();

        // Both buttons are drawn from the saved modes; false keeps this from sending analytics
        // events.
        updateShuffleButton(false);
        updateRepeatButton(false);

        final FragmentActivity activity = getActivity();
        // Playback updates arrive only when the host is a MainFragmentActivity.
        if(activity instanceof MainFragmentActivity)
        {
            ((MainFragmentActivity) activity).register(playbackUpdateListener);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Undoes both registrations from onStart, so no callbacks reach this controller while it
        // is stopped.
        TrackContainerManager.getInstance().removeOnPlayingListListener(trackContainerListener);

        final FragmentActivity activity = getActivity();
        if(activity instanceof MainFragmentActivity)
        {
            ((MainFragmentActivity) activity).unregister(playbackUpdateListener);
        }
    }

    @Override
    @Nullable
    public ListMetadata onCreateListMetadata()
    {
        // No list metadata, no tab restore and no back-key handling are offered by this screen.
        return null;
    }

    @Override
    public boolean isSupportGnbTabRestore()
    {
        return false;
    }

    @Override
    public boolean isSupportBackKey()
    {
        return false;
    }

    @Override
    @NonNull
    public View onCreateContentView(LayoutInflater inflater, @Nullable View container,
                                    @Nullable ViewGroup superContainer, @Nullable Bundle savedState)
    {
        // attachToRoot is false, so the caller attaches the returned view itself.
        final View output = inflater.inflate(R.layout.v3_now_playing_list_fragment, superContainer, false);

        return output;
    }

    @Override
    public void onViewCreated(Context context, View output, Bundle savedState)
    {
        super.onViewCreated(context, output, savedState);

        // The buttons and progress bar are looked up inside title_layout, so all four ids must
        // live under it; all three buttons share controlClickController.
        titleLayout = (ViewGroup) output.findViewById(R.id.title_layout);

        // 재생 버튼
        playButton = (ImageViewEx) titleLayout.findViewById(R.id.play_button);
        playButton.setOnClickListener(controlClickController);

        playProgress = (ProgressBar) titleLayout.findViewById(R.id.play_progress);

        // 반복 버튼
        repeatButton = (TextViewEx) titleLayout.findViewById(R.id.repeat_button);
        repeatButton.setOnClickListener(controlClickController);

        // 셔플 버튼
        shuffleButton = (TextViewEx) titleLayout.findViewById(R.id.shuffle_button);
        shuffleButton.setOnClickListener(controlClickController);
    }

    @Override
    public void onBindRecyclerView(@NonNull View contentView, @NonNull RecyclerView recyclerView,
                                   @NonNull RecyclerViewAdapter adapter, @NonNull RecyclerView.LayoutManager layoutManager)
    {
        super.onBindRecyclerView(contentView, recyclerView, adapter, layoutManager);

        // Lets rows be dragged to new places in the list.
        adapter.setDragEnabled(true);
    }

    /**
     * Switches to EDIT mode right after the base binding; handlePlayingList invalidates the
     * display list with the same mode.
     */
    @Override
    public void onBindLayout(@NonNull Context context, @NonNull View output)
    {
        super.onBindLayout(context, output);

        // Edit mode
        performSwitchViewMode(ViewMode.EDIT);
    }

    /**
     * Empty on purpose in effect: an empty queue just shows no rows instead of an empty-state
     * view.
     */
    @Override
    public void showEmptyView()
    {
    }

    @Override
    @Nullable
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context)
    {
        // The adapter item is built once and reused if the adapter is created again, so it keeps
        // its current position and playing flag.
        if(nowPlayingAdapterItem == null)
        {
            nowPlayingAdapterItem = new NowPlayingListAdapterItem(mFragment, displayListHolder, trackClickController, new NowPlayingListAdapterItem.AutoScrollListener()
            {
                @Override
                public void onAutoScroll()
                {
                    TrackContainerManager trackManager = TrackContainerManager.getInstance();
                    int shuffleMode = trackManager.getShuffleMode(0);
                    // Shuffle mode 1 is the only value treated as on, the same test
                    // updateShuffleButton uses; auto-scroll to the playing track happens only
                    // then.
                    boolean isShuffleMode = shuffleMode == 1;

                    if (isShuffleMode)
                    {
                        scrollToPlayingTrack(false);
                    }
                }
            });
        }

        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]
            {
                nowPlayingAdapterItem
            }, this);
    }

    @Override
    @Nullable
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context)
    {
        // A custom manager so smooth scrolls snap the target to the top and are not restarted
        // while one is running.
        return new NowPlayingLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController()
    {
        return trackClickController;
    }

    /**
     * True only while the swipe hint animation is running.
     */
    public boolean isDeleteTutorialShowing()
    {
        return autoScrollAnimator != null;
    }

    /**
     * Runs at most once while the setting stays unset. The flag is saved before any row is picked,
     * so even when no row can be animated the hint is not tried again.
     */
    private void showDeleteTutorial(boolean animate)
    {
        final boolean isShown = SettingsManager.isNowPlayingListDeleteTutorialShown();
        if(isShown)
        {
            return;
        }

        SettingsManager.setNowPlayingListDeleteTutorialShown(true);

        // With animate true the hint waits for the next idle scroll state, which lets a smooth
        // scroll finish first; the one-shot listener removes itself before starting the hint.
        if(animate == true)
        {
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                {
                    super.onScrollStateChanged(recyclerView, newState);

                    if(newState == RecyclerView.SCROLL_STATE_IDLE)
                    {
                        mRecyclerView.removeOnScrollListener(this);

                        View view = getReferencedActivity();
                        animateTutorialHint(view);
                    }
                }
            });
        }
        else
        {
            View view = getReferencedActivity();
            animateTutorialHint(view);
        }
    }

    /**
     * Picks the row for the hint: none when the list is empty, the first row with one child, the
     * second with two. With three or more it looks at how far the first row is scrolled off.
     * Example: item height 72 px and first top -30 gives offset 30 > 24, so the third child is
     * used; a top of -10 would give the second.
     */
    private View getReferencedActivity()
    {
        final int childCount = mRecyclerView.getChildCount();
        if(childCount <= 0)
        {
            return null;
        }

        final int indicatorHeight = ResourceHelper.getDimen(R.dimen.v3_now_playing_list_item_height);

        int index = 0;
        if(childCount >= 3)
        {
            int offset = -mRecyclerView.getChildAt(0).getTop();
            if (offset > indicatorHeight / 3)
            {
                index = 2;
            }
            else
            {
                index = 1;
            }
        }
        else if(childCount >= 2)
        {
            index = 1;
        }

        return mRecyclerView.getChildAt(index);
    }
    /**
     * 주어진 항목 위에서 스와이프 동작을 흉내 내어 삭제 가이드 애니메이션을 보여줌
     */
    private void animateTutorialHint(View view)
    {
        if(view == null)
        {
            return;
        }

        if(autoScrollAnimator != null)
        {
            return;
        }

        // Row geometry is captured once, so the gesture follows the row's position at start even
        // if the list moves later.
        final int top = view.getTop();
        final int width = view.getWidth();
        final int height = view.getHeight();
        final int radius = DisplayUtils.computeDp2Px(160f);
        // Animates 0 to radius over 2 s. A middle frame pulls left and comes back: with radius 320
        // px, value 80 gives center − 80, value 160 gives center − 160 (furthest), and value 240
        // gives center − (320 − 240) = center − 80.
        ValueAnimator animator = ValueAnimator.ofFloat(radius);
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float animatedValue = (float) animation.getAnimatedValue();
                float x;
                float y;

                int action;
                // The first frame presses at the row's center; the final frame sends ACTION_UP and
                // clears autoScrollAnimator so isDeleteTutorialShowing becomes false.
                if(animatedValue <= 0f)
                {
                    x = width * 0.5f;
                    y = top + height * 0.5f;
                    action = MotionEvent.ACTION_DOWN;
                }
                else if(animatedValue >= radius)
                {
                    x = width * 0.5f - animatedValue;
                    y = top + height * 0.5f;
                    autoScrollAnimator = null;
                    action = MotionEvent.ACTION_UP;
                }
                else
                {
                    x = width * 0.5f - ((animatedValue > radius * 0.5f) ? radius - animatedValue : animatedValue);
                    // y stays fixed at the row's vertical middle; top is the row's top inside the
                    // RecyclerView, so the point is in RecyclerView coordinates.
                    y = top + height * 0.5f;
                    action = MotionEvent.ACTION_MOVE;
                }

                // Each frame goes to the RecyclerView as a real touch event, so its swipe handling
                // reacts as it would to a finger.
                if(mRecyclerView != null)
                {
                    final MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
                    mRecyclerView.dispatchTouchEvent(event);
                }
            }
        });
        animator.start();

        autoScrollAnimator = animator;
    }

    /**
     * True when the list is scrolled away from its top, so there is content above to scroll back
     * to; false before the view exists.
     */
    public boolean ableToDownScrolling()
    {
        if(mRecyclerView == null)
        {
            return false;
        }

        return (mRecyclerView.computeVerticalScrollOffset() != 0) ? true : false;
    }

    /**
     * Header height including its top margin; 0 before onViewCreated has found the layout.
     */
    public int getTitleHeight()
    {
        if(titleLayout == null)
        {
            return 0;
        }

        return titleLayout.getHeight() + ViewUtils.getTopMargin(titleLayout);
    }

    /**
     * 재생 목록을 다시 한번 리로드 (PlaybackUserInterfaceManager 싱크 맞춤).
     */
    public void refresh()
    {
        updateShuffleButton(false);
        updateRepeatButton(false);
        handlePlayingList();
    }

    /**
     * Marks the list tutorial as seen, then scrolls to the playing track if state allows, with the
     * hint enabled.
     */
    public void refreshList()
    {
        boolean isShown = SettingsManager.isNowPlayingListTutorialShown();
        if(isShown == false)
        {
            SettingsManager.setNowPlayingListTutorialShown(true);
        }
        loadPlayingList(true, true);
    }

    /**
     * Rebuilds the model from the manager's base entry set for queue 0, keeping its order. Each
     * entry becomes a PlayingTrack with playIndex -2. A null set leaves the current list
     * untouched, while an empty set clears the rows.
     */
    public void handlePlayingList()
    {
        final TrackContainerManager trackManager = TrackContainerManager.getInstance();
        final List<Map.Entry<String, Track>> entrySet = trackManager.getBaseEntrySet(0);
        if(entrySet != null)
        {
            final ArrayList<PlayingTrack> list = new ArrayList<>();

            String referKey;
            Track track;
            for(Map.Entry<String, Track> entry : entrySet)
            {
                referKey = entry.getKey();
                track = entry.getValue();

                PlayingTrack item = new PlayingTrack();
                item.track = track;
                item.referKey = referKey;

                item.playIndex = -2;

                list.add(item);
            }

            final PlayingTrackResponse model = new PlayingTrackResponse();
            model.result = list;

            // The model must be stored before invalidating, because displayListHolder reads it
            // back from mDataHolder.
            mDataHolder.set(model);
            displayListHolder.performInvalidateList(ViewMode.EDIT);

            notifyAdapterDataSetChanged();

            // synchronize
            final FragmentActivity activity = getActivity();
            // The playback listener is unregistered and registered again only after the new rows
            // reach the adapter, so updates delivered through the new registration style those
            // rows.
            if(activity instanceof MainFragmentActivity)
            {
                ((MainFragmentActivity) activity).unregister(playbackUpdateListener);
                ((MainFragmentActivity) activity).register(playbackUpdateListener);
            }
            return;
        }
    }

    /**
     * Hides the play button but keeps its space (INVISIBLE), and shows the progress bar in its
     * place while playback is waiting.
     */
    private void refreshSelectableItems()
    {
        playButton.setVisibility(View.INVISIBLE);
        playProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Pause icon while playing; the progress bar is hidden but keeps its space.
     */
    private void showEditModeToolTip()
    {
        playButton.setImageResource(R.drawable.player_list_pause);
        playButton.setVisibility(View.VISIBLE);
        playProgress.setVisibility(View.INVISIBLE);
    }

    private void showPlayIcon()
    {
        playButton.setImageResource(R.drawable.player_list_play);
        playButton.setVisibility(View.VISIBLE);
        playProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * Toggles repeat for queue 0, then saves it in the background. Only on success is playback
     * synced and the button redrawn with an analytics event; on failure the button keeps its old
     * look.
     */
    private void onRepeatClick()
    {
        final TrackContainerManager trackManager = TrackContainerManager.getInstance();
        trackManager.toggleRepeat(0);
        trackManager.saveAsync(0, new TrackContainerManager.TrackContainerInterface.OnResultListener()
        {
            @Override
            public void onSuccess()
            {
                final PlaybackUserInterfaceManager playbackManager = PlaybackUserInterfaceManager.getInstance();
                playbackManager.sync(0);

                updateRepeatButton(true);
            }

            @Override
            public void onFailed(Throwable e)
            {

            }
        });
    }

    /**
     * Maps the repeat mode to icon, text color and event: 1 is repeat all, 2 is repeat one, and
     * any other value counts as off. Example: mode 2 gives bar_btn_replay_1, color v3_com01 and
     * event "v3_Repeat1". Every branch overwrites the starting values.
     */
    private void updateRepeatButton(boolean analysisEvent)
    {
        final TrackContainerManager trackManager = TrackContainerManager.getInstance();
        final int repeatMode = trackManager.getRepeatMode(0);

        int repeatTintRes = R.color.v3_com01;
        @Nullable String event = null;
        @DrawableRes int textColorRes = R.drawable.bar_btn_replay_off;

        switch (repeatMode)
        {
            default: {
                repeatTintRes = R.color.v3_color49;
                textColorRes = R.drawable.bar_btn_replay_off;
                event = "v3_NoRepeat";
                break;
            }
            case 1: {
                repeatTintRes = R.color.v3_com01;
                textColorRes = R.drawable.bar_btn_replay;
                event = "v3_RepeatAll";
                break;
            }
            case 2: {
                repeatTintRes = R.color.v3_com01;
                textColorRes = R.drawable.bar_btn_replay_1;
                event = "v3_Repeat1";
                break;
            }
        }

        // textColorRes holds a drawable, drawn as the left compound drawable.
        repeatButton.setCompoundDrawablesWithIntrinsicBounds(textColorRes, 0, 0, 0);
        repeatButton.setTextColor(ResourceHelper.getColor(repeatTintRes));
        repeatButton.invalidate();

        if(analysisEvent)
        {
            AnalysisManager.event("v3_NowPlaying", event);
        }
    }

    /**
     * Each tap cancels the pending toggle and schedules a new one 300 ms later, tied to the
     * fragment. Example: three taps 100 ms apart cancel the first two, so toggleShuffle runs only
     * once.
     */
    private void scheduleShuffleToggle()
    {
        if(shuffleRunnable != null)
        {
            MainThreadExecutor.removeRunnableOnHandler(shuffleRunnable);
        }

        shuffleRunnable = new ShuffleRunnable();
        MainThreadExecutor.dispatchRunnableOnHandler(shuffleRunnable, new FragmentResponsable(mFragment), 300L);
    }

    /**
     * Only shuffle mode 1 draws the button as on; any other value shows it off with
     * "v3_NoShuffle".
     */
    private void updateShuffleButton(boolean analysisEvent)
    {
        final TrackContainerManager trackManager = TrackContainerManager.getInstance();
        final int shuffleMode = trackManager.getShuffleMode(0);

        int shuffleTintRes = R.color.v3_com01;
        @Nullable String event = null;
        @DrawableRes int textColorRes = R.drawable.bar_btn_shuffle_off;
        if(shuffleMode != 1)
        {
            shuffleTintRes = R.color.v3_color49;
            textColorRes = R.drawable.bar_btn_shuffle_off;
            event = "v3_NoShuffle";
        }
        else
        {
            shuffleTintRes = R.color.v3_com01;
            textColorRes = R.drawable.bar_btn_shuffle;
            event = "v3_Shuffle";
        }

        shuffleButton.setCompoundDrawablesWithIntrinsicBounds(textColorRes, 0, 0, 0);
        shuffleButton.setTextColor(ResourceHelper.getColor(shuffleTintRes));
        shuffleButton.invalidate();

        if(analysisEvent)
        {
            AnalysisManager.event("v3_NowPlaying", event);
        }
    }

    /**
     * Example: checkState with playback stopped (neither pausable nor waiting) sets refreshing, so
     * no scroll happens and, when scroll is true, the hint starts at once. While playing,
     * refreshing is left as it was. A null status leaves it as well. checkState false always
     * scrolls.
     */
    private void loadPlayingList(boolean checkState, boolean scroll)
    {
        if(checkState)
        {
            final PlaybackUserInterfaceManager playbackManager = PlaybackUserInterfaceManager.getInstance();
            final PlaybackStatus status = playbackManager.getCurrentStatus();
            if(status != null)
            {
                final int ableState = status.ableState;
                if(!PlaybackStatus.isAbleToPause(ableState) && !PlaybackStatus.isAbleToWait(ableState))
                {
                    refreshing = true;
                }
            }
        }
        else
        {
            refreshing = false;
        }

        if(refreshing == false)
        {
            refreshing = true;
            scrollToPlayingTrack(scroll);
        }
        else if(scroll)
        {
            showDeleteTutorial(false);
        }
    }

    /**
     * Returns at once when the current refer key has no index in queue 0. Otherwise it waits
     * through three 100 ms main-thread steps: for the adapter list, for the first visible
     * position, then for the scroll. The index is taken now and not read again.
     */
    private void scrollToPlayingTrack(boolean animate)
    {
        final TrackContainerManager trackManager = TrackContainerManager.getInstance();

        String referKey = trackManager.getCurrentReferKey();
        final int index = trackManager.getBaseIndex(0, referKey);
        if(index == -1)
        {
            return;
        }

        if(mRecyclerView == null)
        {
            return;
        }

        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable()
        {
            @Override
            public void run()
            {
                List dataList = nowPlayingAdapterItem.getItemList();
                if(dataList == null || dataList.isEmpty())
                {
                    return;
                }

                final int firstItemPosition;
                if(mRecyclerViewLayoutManager instanceof LinearLayoutManager)
                {
                    firstItemPosition = ((LinearLayoutManager) mRecyclerViewLayoutManager).findFirstVisibleItemPosition();
                }
                else
                {
                    // -2 stands for an unknown first position when the manager is not linear.
                    firstItemPosition = -2;
                }

                MainThreadExecutor.dispatchRunnableOnHandler(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(mRecyclerView == null)
                        {
                            return;
                        }

                        // range is twice the number of rows that fit on screen. Example: height
                        // 720 and item height 72 give 10 rows, so range is 20.
                        final int range = (mRecyclerView.getHeight() / ResourceHelper.getDimen(R.dimen.v3_now_playing_list_item_height)) * 2;
                        // Near targets are smooth-scrolled directly. Example: first visible 3 and
                        // index 10 differ by 7, which is less than 20, so the list smooth-scrolls
                        // to 10.
                        if(Math.abs(firstItemPosition - index) < range)
                        {
                            int position = 0;
                            if(index <= 0)
                            {
                                // 본아이템이 1번 곡인 경우
                                position = 0;
                            }
                            else
                            {
                                // 본아이템이 1번 곡이 아닌 경우
                                position = index;
                            }

                            // The offset is read before scrolling. Nonzero means a scroll may
                            // follow, so the hint waits for idle; at offset 0 it starts at once.
                            final int offset = mRecyclerView.computeVerticalScrollOffset();
                            mRecyclerView.smoothScrollToPosition(position);

                            if(animate)
                            {
                                showDeleteTutorial(offset != 0);
                            }
                        }
                        else
                        {
                            // Far targets first jump close, then smooth-scroll the last stretch.
                            // Example: first 0 and index 50 jump to 50; first 60 and index 10 jump
                            // to 30 (index + range), then smooth-scroll up to 10.
                            int position = 0;
                            if(firstItemPosition < index)
                            {
                                position = index;
                            }
                            else
                            {
                                position = index + range;
                            }

                            mRecyclerView.scrollToPosition(position);

                            final int finalPosition = (index <= 0) ? 0 : index;
                            MainThreadExecutor.dispatchRunnableOnHandler(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Exceptions from the delayed scroll are caught and logged,
                                    // and then the hint is not shown.
                                    try
                                    {
                                        mRecyclerView.smoothScrollToPosition(finalPosition);

                                        if(animate)
                                        {
                                            showDeleteTutorial(true);
                                        }
                                    }
                                    catch(Exception e)
                                    {
                                        JavaUtils.log("AbstractModelViewController", e);
                                    }
                                }
                            }, new FragmentResponsable(mFragment), 100);
                        }
                    }
                }, new FragmentResponsable(mFragment), 100);
            }
        }, new FragmentResponsable(mFragment), 100);
    }

    /**
     * Same 300 ms delay-and-replace as shuffle, so quick taps play only the last track tapped. It
     * passes null instead of a fragment binding to the executor.
     */
    private void schedulePlay(String referKey)
    {
        if(playRunnable != null)
        {
            MainThreadExecutor.removeRunnableOnHandler(playRunnable);
        }

        playRunnable = new PlayRunnable(referKey);
        MainThreadExecutor.dispatchRunnableOnHandler(playRunnable, null, 300L);
    }

    public void setOnPlayListener(OnPlayListener listener)
    {
        this.onPlayListener = listener;
    }

    /**
     * Keeps one smooth scroller. While it is running or waiting for its first step, new requests
     * are dropped, so the first target wins.
     */
    static class NowPlayingLayoutManager extends LinearLayoutManager
    {
        private RecyclerView.SmoothScroller smoothScroller;

        public NowPlayingLayoutManager(Context context, int orientation, boolean reverseLayout)
        {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position)
        {
            if(smoothScroller == null)
            {
                smoothScroller = new NowPlayingSmoothScroller(recyclerView.getContext());
            }

            if(smoothScroller.isRunning() || smoothScroller.isPendingInitialRun())
            {
                return;
            }

            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        class NowPlayingSmoothScroller extends LinearSmoothScroller
        {
            private NowPlayingSmoothScroller(Context context)
            {
                super(context);
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition)
            {
                return NowPlayingLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            public int getVerticalSnapPreference()
            {
                // SNAP_TO_START puts the target row at the top of the list when the scroll ends.
                return LinearSmoothScroller.SNAP_TO_START;
            }
        }
    }

    /**
     * Toggles shuffle for queue 0 and saves it. On success it syncs mode 1 with the last known
     * list key and redraws the button with analytics; a failed save changes nothing on screen.
     */
    class ShuffleRunnable implements Runnable
    {
        private ShuffleRunnable()
        {
        }

        @Override
        public void run()
        {
            JavaUtils.log("AbstractModelViewController", "mLastShuffleRunnable.run()");

            final TrackContainerManager trackManager = TrackContainerManager.getInstance();
            trackManager.toggleShuffle(0);
            trackManager.saveAsync(0, new TrackContainerManager.TrackContainerInterface.OnResultListener()
            {
                @Override
                public void onSuccess()
                {
                    final PlaybackUserInterfaceManager playbackManager = PlaybackUserInterfaceManager.getInstance();
                    playbackManager.syncMode(0, 1, playingListKey);

                    updateShuffleButton(true);
                }

                @Override
                public void onFailed(Throwable error)
                {

                }
            });
        }
    }

    /**
     * Plays one track by refer key in queue 0 and tells the OnPlayListener first, if one is set.
     */
    class PlayRunnable implements Runnable
    {
        private final String referKey;

        public PlayRunnable(String referKey)
        {
            this.referKey = referKey;
        }

        @Override
        public void run()
        {
            if(onPlayListener != null)
            {
                onPlayListener.onPlay();
            }

            PlaybackUserInterfaceManager.getInstance().play(0, referKey);
        }
    }

    @Override
    @Nullable
    public BackKeyListener getBackKeyListener()
    {
        return null;
    }

    @Override
    protected String getTitle(@NonNull AbstractModelViewController.TitleType type)
    {
        return null;
    }

    /**
     * No request controller: the model is filled only by handlePlayingList from the track manager.
     */
    @Override
    @Nullable
    public RequestController<PlayingTrackResponse> onCreateRequestController(
            @NonNull DataHolder<PlayingTrackResponse> dataHolder)
    {
        return null;
    }

    @Override
    @Nullable
    public String getDominantColor()
    {
        return null;
    }

    /**
     * No inflated objects, title or dominant color are supplied for this screen.
     */
    @Override
    protected Object inflateObject(@NonNull AbstractModelViewController.InflateType type, @NonNull View view,
                                   PlayingTrackResponse model)
    {
        return null;
    }
}
