/*
 * Shows the album cover for one position of the play queue and reacts to playback and touch.
 * restoreParam reads the position and an optional side margin. onGenerateView inflates the layout
 * and sizes the album from the screen width. onStart loads the cover and registers for playback
 * events until onStop unregisters and releases the image. The cover is full size while playing and
 * shrinks to 0.78 otherwise; the change is instant for other pages or on first layout, and
 * animated for the page holding the current track. A single tap toggles the player between normal
 * and lyric mode, and a double tap near either edge of the cover seeks back or forward.
 */
package com.linecorp.linemusic.android.contents.player;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.view.player.PlayerSeekingAnimationLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ImageUrlBuilder;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.TrackHelper;
import com.linecorp.linemusic.android.io.image.ImageParam;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.aidl.OnPlaybackUpdateListener;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;
import com.linecorp.linemusic.android.playback.aidl.SimpleOnPlaybackUpdateListener;
import com.linecorp.linemusic.android.playback.aidl.data.PlaybackStatus;
import com.linecorp.linemusic.android.playback.aidl.data.SimpleTrack;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

/**
 * Player album fragment
 */
public class PlayerAlbumFragment extends AbstractFragment {

    /* Constants & Enum ========================================================================== */
    @SuppressWarnings("unused")
    public static final String TAG = "PlayerAlbumFragment";

    /* Variables ================================================================================= */
    /**
     * Fragment의 좌우 측면 여백
     */
    public static final String PARAM_SIDE_MARGIN = "paramSideMargin";

    /**
     * Queue position of the shown track, read from the simpletrackposition argument.
     */
    private int position;
    /**
     * Default margin, used unless the arguments carry PARAM_SIDE_MARGIN.
     */
    private int sideMargin = ResourceHelper.getDimen(R.dimen.v3_player_album_side_margin);
    /**
     * Set in onGenerateView to the screen width minus the cover's left and right margins. It sizes
     * the image request and the double-tap seek zones.
     */
    private int albumWidth = -2;

    /**
     * 앨범 이미지뷰
     */
    private ImageView thumbnailImage;

    /**
     * The running scale animation, kept so a newer scale request can cancel it.
     */
    private ValueAnimator scaleAnimator = null;
    /**
     * Target scale last requested. Its start value equals neither 0.78 nor 1.0, so the first
     * request is never skipped.
     */
    private float currentScale = -2.0F;

    /**
     * Gesture detector
     */
    private GestureDetector gestureDetector;

    /* ========= Variables - Seeking ========= */
    private PlayerSeekingAnimationLayout backSeekingView;
    private PlayerSeekingAnimationLayout forwardSeekingView;

    /**
     * Track container manager
     */
    private TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();

    /**
     * Layout change listener
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int width;
            int height;

            // Scaling needs a measured cover, so this waits for a layout where both sides are
            // positive and then unregisters itself.
            if ((width = thumbnailImage.getWidth()) > 0
                    && (height = thumbnailImage.getHeight()) > 0) {
                thumbnailImage.removeOnLayoutChangeListener(this);

                PlaybackUserInterfaceManager playbackUserInterfaceManager = PlaybackUserInterfaceManager.getInstance();
                PlaybackStatus playbackStatus = playbackUserInterfaceManager.getCurrentStatus();
                // Treated as paused when the status allows neither pause nor wait; the scale is
                // applied without animation.
                boolean isPause = !PlaybackStatus.isAbleToPause(playbackStatus.ableState) && !PlaybackStatus.isAbleToWait(playbackStatus.ableState);
                applyScale(isPause);
            }
        }
    };

    /**
     * 음악플레이어로부터 이벤트를 받으면 처리
     */
    private OnPlaybackUpdateListener playbackUpdateListener = new SimpleOnPlaybackUpdateListener() {
        @Override
        public void onMetaData(SimpleTrack simpleTrack) {
            super.onMetaData(simpleTrack);

            // New track metadata reloads the cover for this page's position.
            updateAlbumView();
        }

        @Override
        public void onUpdateState(int state) {
            super.onUpdateState(state);

            String currentKey = trackContainerManager.getCurrentReferKey();
            String key = trackContainerManager.getReferKeyFromPlayIndex(0, position);

            boolean isPause;
            // A state that allows both resume and wait is counted as paused, even though wait
            // alone would count as playing.
            isPause = !PlaybackStatus.isAbleToPause(state) && !PlaybackStatus.isAbleToWait(state);
            if (PlaybackStatus.isAbleToResume(state) && PlaybackStatus.isAbleToWait(state)) {
                isPause = true;
            }

            // Only the page showing the current track animates; every other page snaps to the new
            // scale at once.
            if (currentKey != null && currentKey.equals(key)) {
                animateScale(isPause);
            } else {
                applyScale(isPause);
            }
        }
    };

    /* Initialization ============================================================================ */
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here so the touch listener set in onGenerateView has a detector.
        gestureDetector = new GestureDetector(getContext(), new PlayerAlbumGestureListener());
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();

        // Handle views
        updateAlbumView();

        // Register playback
        FragmentActivity fragmentActivity = getActivity();
        // Playback events are received only when hosted by MainFragmentActivity; onStop removes
        // the same listener.
        if (fragmentActivity instanceof MainFragmentActivity) {
            MainFragmentActivity activity = (MainFragmentActivity) fragmentActivity;
            activity.register(playbackUpdateListener);
        }
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        super.onStop();

        // Unregister playback
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof MainFragmentActivity) {
            MainFragmentActivity activity = (MainFragmentActivity) fragmentActivity;
            activity.unregister(playbackUpdateListener);
        }

        // The cover image is released on every stop, and onStart reloads it.
        ImageHelper.release(thumbnailImage);
    }
    @Override
    public void restoreParam(@NonNull Bundle arguments) {
        position = arguments.getInt("simpletrackposition");

        if(arguments.containsKey(PARAM_SIDE_MARGIN)){
            // Falls back to the dimension resource if the key is present but holds no int.
            sideMargin = arguments.getInt(PARAM_SIDE_MARGIN, ResourceHelper.getDimen(R.dimen.v3_player_album_side_margin));
        }
    }
    @Override
    @Nullable
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root;

        // Create the view
        root = inflater.inflate(R.layout.v3_player_album_fragment, container, false);

        // Initialize views
        thumbnailImage = (ImageView) root.findViewById(R.id.thumbnail_image);

        ViewGroup.MarginLayoutParams layoutParams = ViewUtils.getMarginLayoutParams(thumbnailImage);
        // Uses the margins from the inflated layout; the sideMargin applied later by
        // updateAlbumView does not recompute it. Example: a 1080-pixel screen with 40-pixel
        // margins gives an album width of 1000.
        albumWidth = DisplayUtils.getCurrentWidth() - layoutParams.leftMargin - layoutParams.rightMargin;

        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // All touches go to the gesture detector. Its onDown returns true, so the rest of
                // the gesture keeps arriving and taps can be detected.
                return gestureDetector.onTouchEvent(event);
            }
        });

        root.addOnLayoutChangeListener(layoutChangeListener);

        backSeekingView = (PlayerSeekingAnimationLayout) root.findViewById(R.id.back_seeking_view);
        backSeekingView.setType(PlayerSeekingAnimationLayout.Type.BACK);

        forwardSeekingView = (PlayerSeekingAnimationLayout) root.findViewById(R.id.forward_seeking_view);
        forwardSeekingView.setType(PlayerSeekingAnimationLayout.Type.FORWARD);

        return root;
    }

    /* Implementations =========================================================================== */
    public int getPosition(){
        return position;
    }

    /* Methods =================================================================================== */
    /**
     * Update album view
     */
    private void updateAlbumView() {
        int position = this.position;

        // Margins are applied before the track check, so the layout is set even when the position
        // has no track.
        ViewUtils.setLeftRightMargin(thumbnailImage, sideMargin, sideMargin);

        SimpleTrack simpleTrack = trackContainerManager.getSimpleTrack(0, position);
        if (simpleTrack == null) {
            return;
        }

        JavaUtils.log(TAG, "handleView({0}) : position: {1,number,#}, title: {2}", IDENTITY_HASHCODE, position, simpleTrack.trackTitle);

        String imageUrl = null;

        // Image source order: a cached user album thumbnail path first, then a local track's own
        // albumImage, then the remote albumImage with a square size postfix for albumWidth.
        String userCacheAlbumPath = CacheHelper.getUserCacheAlbumThumbPath(simpleTrack.albumId);
        if (userCacheAlbumPath != null) {
            imageUrl = userCacheAlbumPath;
        } else if (simpleTrack.isLocalTrack()) {
            imageUrl = simpleTrack.albumImage;
        } else if (!TextUtils.isEmpty(simpleTrack.albumImage)) {
            imageUrl = simpleTrack.albumImage + ImageUrlBuilder.getPostfix(ImageUrlBuilder.Type.SQUARE, albumWidth);
        }

        // Local tracks are loaded even with an empty path, so the image helper still runs for
        // them.
        if (!TextUtils.isEmpty(imageUrl) || simpleTrack.isLocalTrack()) {
            ImageHelper.loadImage(this, thumbnailImage, imageUrl, ImageParam.Type.ALBUM_LARGE);
        }
    }

    private void applyScale(final boolean animate){
        final int width;
        final int height;

        // Get width and height
        width = thumbnailImage.getWidth();
        height = thumbnailImage.getHeight();

        // Check the valid
        if (width <= 0 || height <= 0) {
            return;
        }

        // true shrinks to 0.78; false restores 1.0.
        final float finalScale = animate ? 0.78F : 1.0F;
        if (currentScale == finalScale) {
            return;
        }

        // A running animation is cancelled so its later frames do not overwrite the scale set
        // here.
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            scaleAnimator = null;
        }

        // The pivot is placed at the centre so the cover scales toward its middle.
        thumbnailImage.setPivotX(width * 0.5F);
        thumbnailImage.setPivotY(height * 0.5F);
        thumbnailImage.setScaleX(finalScale);
        thumbnailImage.setScaleY(finalScale);

        currentScale = finalScale;
    }
    /**
     * Animate scale
     * @param animate true to shrink the album image, false to restore its full size
     */
    private void animateScale(boolean animate) {
        final int width;
        final int height;

        // Get width and height
        width = thumbnailImage.getWidth();
        height = thumbnailImage.getHeight();

        // Check the valid
        if (width <= 0 || height <= 0) {
            return;
        }

        float scaleX = thumbnailImage.getScaleX();
        float scaleY = thumbnailImage.getScaleY();

        // The animation starts from the smaller of the two current axis scales.
        float scale = Math.min(scaleX, scaleY);
        final float finalScale = animate ? 0.78F : 1.0F;

        // currentScale is set as soon as an animation starts, so a repeat request for the same
        // target during the animation returns here.
        if (currentScale == finalScale) {
            return;
        }

        // Also skipped when the view already shows the target, such as 1.0 on a fresh view.
        if (scale == finalScale) {
            return;
        }

        if(scaleAnimator != null){
            scaleAnimator.cancel();
            scaleAnimator = null;
        }

        ValueAnimator animator;
        animator = ValueAnimator.ofFloat(scale, finalScale);
        // Runs for 250 milliseconds, from the current scale to 0.78 or 1.0.
        animator.setDuration(250L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                thumbnailImage.setPivotX(width * 0.5F);
                thumbnailImage.setPivotY(height * 0.5F);
                thumbnailImage.setScaleX(value);
                thumbnailImage.setScaleY(value);

                // The final frame clears the reference, so a later request does not cancel a
                // finished animator.
                if(value == finalScale){
                    scaleAnimator = null;
                }
            }
        });
        animator.start();

        scaleAnimator = animator;
        currentScale = finalScale;
    }

    /* Inner/Nested Classes ====================================================================== */
    /**
     * Player album gesture listener
     */
    class PlayerAlbumGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * on single tap confirmed
         * @param e
         * @return false if the player fragment could not be found, or true otherwise
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity instanceof MainFragmentActivity) {
                MainFragmentActivity activity = (MainFragmentActivity) fragmentActivity;
                Stackable stackItem = activity.getStackable();
                // Returns false when the top stack item is not a fragment or has no child
                // PlayerFragment tagged "PlayerFragment".
                if (!(stackItem instanceof Fragment)) {
                    return false;
                }
                Fragment fullPlayer = (Fragment) stackItem;
                PlayerFragment playerFragment = (PlayerFragment) fullPlayer.getChildFragmentManager().findFragmentByTag("PlayerFragment");
                if (playerFragment == null) {
                    return false;
                }

                // NORMAL switches to LYRIC, and any other mode goes back to NORMAL, each with the
                // matching analytics label.
                PlayerFragment.ViewMode viewMode = PlayerFragment.ViewMode.NORMAL;
                String analytics = "v3_AlbumCover_LyricsOFF";
                if(playerFragment.getViewMode() == PlayerFragment.ViewMode.NORMAL){
                    viewMode = PlayerFragment.ViewMode.LYRIC;
                    analytics = "v3_AlbumCover_LyricsON";
                }

                AnalysisManager.event("v3_FullPlayer", analytics);

                playerFragment.setViewMode(viewMode);
            }

            // Also true when the host is not MainFragmentActivity, even though nothing happens
            // then.
            return true;
        }

        /**
         * On double tap
         * @param e Motion event
         * @return the default result if the track is not seekable, or true otherwise
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            String key  = trackContainerManager.getReferKeyFromPlayIndex(0, position);

            // Tracks that cannot be seeked fall back to the default double-tap result.
            if(!TrackHelper.isSeekable(trackContainerManager.getTrack(0, key))){
                return super.onDoubleTap(e);
            }

            PlaybackUserInterfaceManager playbackUserInterfaceManager = PlaybackUserInterfaceManager.getInstance();

            PlaybackStatus playbackStatus = playbackUserInterfaceManager.getCurrentStatus();
            // Seeks happen only while the status allows pause; otherwise the tap is consumed doing
            // nothing.
            if (!PlaybackStatus.isAbleToPause(playbackStatus.ableState)) {
                return true;
            }

            int position = playbackUserInterfaceManager.getCurrentPosition();
            // A playback position beyond the duration also consumes the tap without seeking.
            if (position > playbackStatus.duration) {
                return true;
            }

            float x = e.getX();
            int rootWidth = getView().getWidth();
            ViewGroup.MarginLayoutParams layoutParams = ViewUtils.getMarginLayoutParams(thumbnailImage);
            int leftMargin = layoutParams.leftMargin;
            int rightMargin = layoutParams.rightMargin;
            boolean isBack = false;
            // The back zone is the first 20% of the album width after the left margin. Example:
            // leftMargin 40 and albumWidth 1000 give x from 40 to 240.
            if ((x >= leftMargin) && (x <= leftMargin + (albumWidth * 0.2F))) {
                isBack = true;
            }
            boolean isForward = false;
            // The forward zone is the last 20% before the right margin. Example: rootWidth 1080,
            // rightMargin 40 and albumWidth 1000 give x from 840 to 1040.
            if ((x <= rootWidth - rightMargin) && (x >= rootWidth - rightMargin - (albumWidth * 0.2F))) {
                isForward = true;
            }
            if (!isBack && !isForward) {
                return true;
            }

            // Back wins if the zones overlap. Each seek shows its animation and moves 10000 in the
            // player's position units from the current position.
            if (isBack) {
                AnalysisManager.event("v3_FullPlayer", "v3_rewind");

                backSeekingView.show();
                playbackUserInterfaceManager.seekTo(0, position - 10000);
            } else {
                if (isForward) {
                    AnalysisManager.event("v3_FullPlayer", "v3_forward");

                    forwardSeekingView.show();
                    playbackUserInterfaceManager.seekTo(0, position + 10000);
                }
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets the detector receive the rest of the gesture, which the
            // tap and double-tap callbacks need.
            return true;
        }
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        // Both hooks return null, so this fragment supplies no back-key dispatcher and no
        // lifecycle callback.
        return null;
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return null;
    }
}
