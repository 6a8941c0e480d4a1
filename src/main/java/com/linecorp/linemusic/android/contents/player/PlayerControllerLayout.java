/*
 * Full-player control strip that keeps its play/pause button, seek bar, time labels, title and
 * artist text, favorite, offline-save, purchase-price and menu controls in step with the track the
 * playback service reports. Playback callbacks from OnPlaybackUpdateListener drive the basic
 * state: onPlayingList resolves currentTrack from TrackContainerManager and recomputes the
 * controls, onMetaData sets the text, and onUpdateState, onDuration and onPosition drive the
 * button and seek bar. A PlayerInfoManager receiver, registered only while the view is attached,
 * refreshes favorite and purchase fields on currentTrack, and every click goes through one
 * controller that delegates to the owning PlayerFragment. setFragment must come before attachment
 * and clicks, and inflateView before any callback, because both paths dereference the fragment and
 * the views without null checks. currentTrack, playingKey and lastRequestedTrack are shared by all
 * of these paths.
 */
package com.linecorp.linemusic.android.contents.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragmentActivity;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.PlayerLayout;
import com.linecorp.linemusic.android.contents.artist.ArtistChoiceFragment;
import com.linecorp.linemusic.android.contents.artist.ArtistDetailFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.dialog.MenuDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.NotificationDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.PremiumDialogFragment;
import com.linecorp.linemusic.android.contents.dialog.PurchaseMusicConfirmDialogFragment;
import com.linecorp.linemusic.android.contents.freeplay.FreePlayManager;
import com.linecorp.linemusic.android.contents.mymusic.pager.MyMusicPagerFragment;
import com.linecorp.linemusic.android.contents.mymusic.pager.MyMusicPagerModelViewController;
import com.linecorp.linemusic.android.contents.mymusic.pager.MyMusicTrackTabModelViewController;
import com.linecorp.linemusic.android.contents.settings.PurchasedMusicManager;
import com.linecorp.linemusic.android.contents.view.player.PlayerSeekBarLayout;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.framework.player.PlayerInfoManager;
import com.linecorp.linemusic.android.framework.purchase.CoinManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.FavoriteHelper;
import com.linecorp.linemusic.android.helper.OfflineHelper;
import com.linecorp.linemusic.android.helper.PlayerHelper;
import com.linecorp.linemusic.android.helper.PurchaseHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.helper.ToolTipHelper;
import com.linecorp.linemusic.android.helper.TrackHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.DisplayType;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.coin.CoinUse;
import com.linecorp.linemusic.android.model.track.PlayerTrack;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.aidl.OnPlaybackUpdateListener;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;
import com.linecorp.linemusic.android.playback.aidl.data.PlaybackStatus;
import com.linecorp.linemusic.android.playback.aidl.data.SimpleTrack;
import com.linecorp.linemusic.android.playback.service.PlaybackManagerStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing OnPlaybackUpdateListener makes this layout a direct receiver of service callbacks.
 * Several of them (onConnected, onOperate, onSync and the foreground pair) are deliberately empty,
 * so only metadata, playing list, state, duration, position, error and completion change the UI.
 */
public class PlayerControllerLayout extends LinearLayout implements OnPlaybackUpdateListener {

    public static final String TAG = "PlayerControllerLayout";
    //==============================================================================================
    // for UI
    //==============================================================================================
    private Fragment fragment;

    private PlayerSeekBarLayout seekBarLayout;

    private TextSwitcher currentTimeSwitcher;
    private TextSwitcher durationSwitcher;
    private TextSwitcher titleSwitcher;
    private TextSwitcher artistSwitcher;
    private ImageView previousButton;
    private ImageView playButton;
    private ImageView nextButton;
    /**
     * Spinner shown in place of playButton while the service is buffering; showPlayButton and
     * showPauseButton hide it again.
     */
    public ProgressBar mPlayProgress;

    private ImageViewEx favoriteButton;
    private ImageViewEx saveButton;
    private TextView purchaseInfo;
    private ImageView menuButton;
    private View topGap, bottomGap;

    /**
     * Key of the entry the service last reported in onPlayingList. It is written back to
     * TrackContainerManager when purchase info changes and is handed to PlayerFragment.perform
     * when free play is confirmed.
     */
    private String playingKey = null;
    /**
     * Remembers the last positive duration per musicId, so a later zero or negative report for the
     * same music keeps the known length. It starts as (null, 0), which never matches a non-null
     * musicId.
     */
    private Pair<String, Integer> durationPair = new Pair<String, Integer>(null, 0);


    /**
     * Track resolved for playingKey. Most handlers return early while it is null, and onReceived
     * and toggleFavorite change its purchase and favorite fields in place.
     */
    private Track currentTrack = null;
    /**
     * Set from onMetaData and used only as the cache key for durationPair in onDuration.
     */
    private String musicId;

    /**
     * Menu currently shown, kept so hideTrackMenu can close it. The dismiss listener sets it back
     * to null.
     */
    private MenuDialogFragment menuDialog;

    /**
     * Optional observer told about purchase, favorite and offline changes. Every use checks it for
     * null first.
     */
    private PlayerFragment.OnPlayerStatusChangeListener statusChangeListener;


    //==============================================================================================
    // Constructor & Initialize method
    //==============================================================================================

    public PlayerControllerLayout(Context context) {
        super(context);
    }

    public PlayerControllerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerControllerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public PlayerControllerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Must be called before the view is attached and before any click, because the player-info
     * receiver and the click handlers call methods on this field without a null check.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Binds every child view, installs the text factories and listeners, and shows the current
     * container track's title and artist straight away, before any onMetaData arrives.
     */
    public void inflateView(final Context ctx) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // With attachToRoot true, inflate returns the root, which is this layout. As a result,
        // controller.findViewById and the plain findViewById calls further down search the same
        // tree.
        View controller = inflater.inflate(R.layout.v3_player_controller_layout, PlayerControllerLayout.this, true);

        // The seek listener acts only when a drag ends. A drag in progress also stops onPosition
        // from moving the bar, through isPositionSeeking.
        this.seekBarLayout = (PlayerSeekBarLayout) controller.findViewById(R.id.player_position_seekbar_layout);
        this.seekBarLayout.setOnSeekBarChangeListener(seekBarListener);
        this.currentTimeSwitcher = (TextSwitcher) controller.findViewById(R.id.player_current_time);
        this.durationSwitcher = (TextSwitcher) controller.findViewById(R.id.player_duration_time);

        this.titleSwitcher = (TextSwitcher) controller.findViewById(R.id.player_title);
        this.artistSwitcher = (TextSwitcher) controller.findViewById(R.id.player_artist_name);

        // A TextSwitcher needs a factory before setText or setCurrentText can be used, and
        // setFactory builds both of its children at once. updateTrackInfo casts getCurrentView to
        // TextViewEx, so the inflated layouts must have a TextViewEx root.
        ViewSwitcher.ViewFactory titleSwitcherFactory = new ViewSwitcher.ViewFactory() {
            public View makeView() {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;

                // The view is inflated without a parent, so layout attributes in the XML root are
                // dropped; this is why centered params are set by hand.
                View next = inflater.inflate(R.layout.v3_player_album_title_layout_text, null);
                next.setLayoutParams(params);

                return next;
            }
        };
        titleSwitcher.setFactory(titleSwitcherFactory);

        ViewSwitcher.ViewFactory artistSwitcherFactory = new ViewSwitcher.ViewFactory() {
            public View makeView() {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                TextView next = (TextView) inflater.inflate(R.layout.v3_player_album_name_layout_text, null);
                next.setLayoutParams(params);
                return next;
            }
        };
        artistSwitcher.setFactory(artistSwitcherFactory);

        // The switcher's id must be player_artist_name for this click to reach the artist branch
        // of handleOtherwiseClick.
        artistSwitcher.setOnClickListener(clickEventController);

        this.previousButton = (ImageView) controller.findViewById(R.id.player_previous_button);
        this.playButton = (ImageView) controller.findViewById(R.id.player_play_button);
        this.nextButton = (ImageView) controller.findViewById(R.id.player_next_button);
        this.mPlayProgress = (ProgressBar) controller.findViewById(R.id.player_play_progress);

        this.favoriteButton = (ImageViewEx) controller.findViewById(R.id.player_favorite);
        this.favoriteButton.setOnClickListener(clickEventController);

        this.saveButton = (ImageViewEx) controller.findViewById(R.id.player_save);
        this.saveButton.setOnClickListener(clickEventController);

        purchaseInfo = (TextView)controller.findViewById(R.id.purchase_info);
        purchaseInfo.setOnClickListener(clickEventController);

        this.menuButton = (ImageView) controller.findViewById(R.id.player_controller_menu_button);
        this.menuButton.setOnClickListener(clickEventController);

        // Both time switchers use the same text layout and differ only in gravity: the elapsed
        // time sits at the left and the remaining time at the right.
        ViewSwitcher.ViewFactory timeSwitcherFactory = new ViewSwitcher.ViewFactory() {
            public View makeView() {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.LEFT | Gravity.CENTER;

                TextView next = (TextView) inflater.inflate(R.layout.v3_player_time_layout_text, null);
                next.setLayoutParams(params);

                return next;
            }
        };
        currentTimeSwitcher.setFactory(timeSwitcherFactory);

        ViewSwitcher.ViewFactory dTimeSwitcherFactory = new ViewSwitcher.ViewFactory() {
            public View makeView() {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.RIGHT | Gravity.CENTER;
                TextView next = (TextView) inflater.inflate(R.layout.v3_player_time_layout_text, null);
                next.setLayoutParams(params);
                return next;
            }
        };
        durationSwitcher.setFactory(dTimeSwitcherFactory);

        this.previousButton.setOnClickListener(clickEventController);
        this.playButton.setOnClickListener(clickEventController);
        this.nextButton.setOnClickListener(clickEventController);

        // Gap views whose layout weights extendsGapView and removeGapView toggle.
        topGap = findViewById(R.id.player_controller_top_gap);
        bottomGap = findViewById(R.id.player_controller_bottom_gap);

        // Seeds the title and artist from the container's current refer key. If no track is found,
        // updateTrackInfo gets null and blanks both lines.
        TrackContainerManager manager = TrackContainerManager.getInstance();
        SimpleTrack simpleTrack = manager.getSimpleTrack(0, manager.getCurrentReferKey());
        updateTrackInfo(simpleTrack);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The receiver is registered only while attached and removed on detach, so player-info
        // results never reach a detached controller.
        PlayerInfoManager.getInstance().add(playerInfoReceiver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        PlayerInfoManager.getInstance().remove(playerInfoReceiver);
    }

    /**
     * Recomputes the controls without tooltips and requests player info with no type. onReceived
     * then handles it in the else branch, which only marks the current track as already checked
     * for download toasts.
     */
    public void restore() {
        updateControllerState(false);
        PlayerInfoManager.getInstance().requestPlayerInfo();
    }

    /**
     * Requests player info with type 5000, so onReceived may shake the favorite button and run the
     * download check as a resume. updateControllerState(true) may also shake the save button once
     * the cache lookup returns.
     */
    public void refresh() {
        PlayerInfoManager.getInstance().requestPlayerInfo(5000);

        updateControllerState(true);

        startMarquees();
    }

    /**
     * With weight 1 on both gaps, leftover height is split evenly above and below the controls.
     * removeGapView sets both weights back to 0.
     */
    public void extendsGapView() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topGap.getLayoutParams();
        lp.weight = 1;
        topGap.setLayoutParams(lp);

        lp = (LinearLayout.LayoutParams) bottomGap.getLayoutParams();
        lp.weight = 1;
        bottomGap.setLayoutParams(lp);
    }

    public void removeGapView() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topGap.getLayoutParams();
        lp.weight = 0;
        topGap.setLayoutParams(lp);

        lp = (LinearLayout.LayoutParams) bottomGap.getLayoutParams();
        lp.weight = 0;
        bottomGap.setLayoutParams(lp);
    }

    /**
     * In large mode the title block's current height is handed to the seek bar layout. Before the
     * first layout pass getHeight is 0, so nothing is subtracted then.
     */
    public void reviseProgressLayoutHeight(final boolean largeMode) {
        int subtractHeight = largeMode ? findViewById(R.id.player_controller_title_layout).getHeight() : 0;
        seekBarLayout.decideHeight(subtractHeight);
    }

    public Track getCurrentTrack() {
        return currentTrack;
    }


    /**
     * In-memory switches that turn off once a stored shake count of 2 or more is loaded. After
     * that, showToolTip and clearToolTip for that key do nothing for the life of this view.
     */
    private boolean favoriteTooltipEnabled = true;
    private boolean offlineTooltipEnabled = true;

    /**
     * Called when the user taps the favorite or save button. It stops the shake and stores a count
     * of 2, which the check in showToolTip treats as finished, so that button never shakes again.
     * Keys other than the two known ones leave the switch false and return.
     */
    private void clearToolTip(String key) {
        boolean isToolTipEnabled = false;
        View anchorView= null;
        if ("toolTipPlayerFavoriteButtonAnimation".equals(key)) {
            anchorView = favoriteButton;
            isToolTipEnabled = favoriteTooltipEnabled;
        } else if ("toolTipPlayerOfflineButtonAnimation".equals(key)) {
            anchorView = saveButton;
            isToolTipEnabled = offlineTooltipEnabled;
        }

        if (!isToolTipEnabled) return;

        if (anchorView == null) return;
        anchorView.clearAnimation();

        ToolTipHelper.save(getContext(), key, 2, Integer.class, null);
    }

    /**
     * Plays a short shake on the button tied to the key while its stored count is below 2, then
     * stores count + 1. For example, a stored 0 gives a shake and saves 1; the next call shakes
     * and saves 2; the call after that turns the switch off. A null or non-Integer result does
     * nothing and saves nothing.
     */
    private void showToolTip(final String key) {
        boolean isToolTipEnabled = false;
        View ach = null;
        if ("toolTipPlayerFavoriteButtonAnimation".equals(key)) {
            ach = favoriteButton;
            isToolTipEnabled = favoriteTooltipEnabled;
        } else if ("toolTipPlayerOfflineButtonAnimation".equals(key)) {
            ach = saveButton;
            isToolTipEnabled = offlineTooltipEnabled;
        }

        if (!isToolTipEnabled) return;

        final View anchorView = ach;
        if (anchorView == null) return;

        // Any running shake is stopped before the asynchronous load, even when the load then
        // decides not to play it again.
        anchorView.clearAnimation();

        ToolTipHelper.load(getContext(), key, Integer.class, new ToolTipHelper.OnResultListener() {
            @Override
            public void onSuccess(Object object) {

                if (!(object instanceof Integer)) {
                    return;
                }

                int value = (Integer) object;

                if (value >= 2) {
                    if ("toolTipPlayerFavoriteButtonAnimation".equals(key)) {
                        favoriteTooltipEnabled = false;
                    } else if ("toolTipPlayerOfflineButtonAnimation".equals(key)) {
                        offlineTooltipEnabled = false;
                    }

                    return;
                }

                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.palyer_shake_short);
                anchorView.startAnimation(animation);

                ToolTipHelper.save(getContext(), key, value + 1, Integer.class, null);
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onFinally() {

            }
        });

    }

    /**
     * Always makes the button visible, which undoes the INVISIBLE that onFailed sets for local
     * tracks. enabled is false while a favorite request or a player-info request is in flight.
     */
    private void setFavoriteState(boolean isFavorite, boolean enabled) {
        favoriteButton.setVisibility(View.VISIBLE);
        favoriteButton.setSelected(isFavorite);
        favoriteButton.setEnabled(enabled);
    }

    /**
     * Seeks only when the user lets go of the bar. Progress uses the same units as the max set in
     * onDuration. A max of 0 or less means no duration is known yet, so the drag is ignored.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(final SeekBar seekBar) {
        }

        public void onStopTrackingTouch(final SeekBar seekBar) {
            final int max = seekBar.getMax();
            if (max <= 0) {
                return;
            }

            final int progress = seekBar.getProgress();
            PlaybackUserInterfaceManager.getInstance().seekTo(0, progress);

            // The elapsed label is updated at once instead of waiting for the next onPosition.
            String time = PlayerHelper.getPlayerTime(progress);
            currentTimeSwitcher.setText(time);
        }

        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean formUser) {
            // Do nothing
        }
    };

    /**
     * A null track blanks both lines. Otherwise each line is replaced without animation, and its
     * marquee restarts only when the text really changed, so repeated metadata for the same track
     * does not reset the scrolling.
     */
    private void updateTrackInfo(SimpleTrack simpleTrack) {
        if (simpleTrack == null) {
            titleSwitcher.setCurrentText("");
            artistSwitcher.setCurrentText("");

            return;
        }

        {
            TextViewEx titleTextView = (TextViewEx) titleSwitcher.getCurrentView();
            CharSequence c = titleTextView.getText();
            String title = (c == null) ? "" : c.toString();
            String newTitle = simpleTrack.trackTitle;

            if (!title.equals(newTitle)) {
                titleSwitcher.setCurrentText(simpleTrack.trackTitle);

                titleTextView.startMarqueeWithDelay(true, true);

            }

            TextViewEx artistTextView = (TextViewEx) artistSwitcher.getCurrentView();
            c = artistTextView.getText();
            String artist = (c == null) ? "" : c.toString();
            String newArtist = simpleTrack.artistName;

            if (!artist.equals(newArtist)) {
                artistSwitcher.setCurrentText(simpleTrack.artistName);

                artistTextView.startMarqueeWithDelay(false, true);

            }
        }
    }

    /**
     * Restarts both marquees whatever the text, for refresh, where the text may be unchanged but
     * scrolling must start again.
     */
    private void startMarquees() {
        TextViewEx titleTextView = (TextViewEx) titleSwitcher.getCurrentView();
        titleTextView.startMarqueeWithDelay(true, true);

        TextViewEx artistTextView = (TextViewEx) artistSwitcher.getCurrentView();
        artistTextView.startMarqueeWithDelay(false, true);
    }

    public boolean isMenuButtonShowing() {
        return menuButton.getVisibility() == VISIBLE;
    }

    /**
     * Height of the whole controller minus the top title block. It is 0-based before layout,
     * because both heights are 0 until measured.
     */
    public int getHeightWithoutTitle() {
        View titleLayout = findViewById(R.id.player_controller_top_layout);
        return getHeight() - titleLayout.getHeight();
    }

    /**
     * Alpha falls linearly and reaches 0 once movePosition is 80% of panelHeight. For example,
     * panelHeight 1000 and movePosition 400 give 1 - 400 / 800 = 0.5.
     */
    public void setMoveEffect(final float panelHeight, final float movePosition) {
        setAlpha( 1f - (movePosition / (panelHeight * 0.8f)) );
    }

    public void updateOfflineMenu() {
        updateControllerState(false);
    }

    /**
     * Chooses one of three layouts for the save and purchase area. A local track hides both. A
     * download-only track that is not purchased shows the price label and removes the save button.
     * Any other track shows the save button and marks it selected if the cache holds the track.
     * isFirstTime only decides whether the save shake is tried after the cache lookup. The
     * purchase tutorial check runs in every case.
     */
    private void updateControllerState(final boolean isFirstTime) {
        if (currentTrack == null) return;

        if (currentTrack.isLocalTrack()) {
            saveButton.clearAnimation();
            saveButton.setVisibility(View.INVISIBLE);
            purchaseInfo.setVisibility(View.GONE);
        } else {
            DisplayType displayType = DisplayType.typeOf(currentTrack.displayType);
            boolean purchased = currentTrack.purchased;
            // Label text by price: a positive price shows the number (250 shows "250"), 0 shows
            // the free string, and any negative price shows the album-only purchase icon text.
            if(DisplayType.DOWNLOAD_ONLY == displayType && !purchased) {
                purchaseInfo.setVisibility(View.VISIBLE);
                if(currentTrack.price > 0) {
                    purchaseInfo.setText(String.valueOf(currentTrack.price));
                } else if (currentTrack.price == 0) {
                    purchaseInfo.setText(ResourceHelper.getString(R.string.free));
                } else {
                    purchaseInfo.setText(R.string.icon_album_pur_only);
                }
                saveButton.clearAnimation();
                saveButton.setVisibility(View.GONE);
            } else {
                purchaseInfo.setVisibility(View.GONE);
                purchaseInfo.setText(null);
                saveButton.setVisibility(View.VISIBLE);
                // Asynchronous cache lookup; a non-empty result means the track is stored offline.
                // The selected state it sets later decides between delete and save in
                // handleOfflineClick.
                CacheHelper.getTrack(0, currentTrack.id, fragment, new SimpleOnResultListener<MoreList<Track>>() {
                    @Override
                    public void onResult(DataParam param, @Nullable MoreList<Track> tracks) {
                        super.onResult(param, tracks);
                        final boolean isSaved = tracks != null && tracks.size() > 0;
                        PlayerControllerLayout.this.saveButton.setSelected(isSaved);
                        if (isFirstTime) {
                            showToolTip("toolTipPlayerOfflineButtonAnimation");
                        }
                    }
                });
            }
        }
        checkPurchaseTutorial();
    }

    /**
     * Runs only while the view is shown. The first time the price label is visible and the
     * settings flag is still false, it logs an analytics event and sets the flag, so that branch
     * happens once per install state. PlayerFragment is told in every case whether this was the
     * first time.
     */
    private void checkPurchaseTutorial() {
        if(!isShown()) {
            return;
        }
        boolean isNewFeature = false;
        if(!SettingsManager.isNewFeaturePurchase() && purchaseInfo.getVisibility() == VISIBLE) {
            isNewFeature = true;
        }
        if(isNewFeature) {
            AnalysisManager.event("v3_FullPlayer", "v3_DisplayTutorialPurOnly");
            SettingsManager.setNewFeaturePurchase(true);
        }
        if (fragment instanceof PlayerFragment) {
            ((PlayerFragment) fragment).performPurchaseTutorial(isNewFeature);
        }
    }

    /**
     * TrackHelper decides from currentTrack, which may be null here.
     */
    private void updateSeekBarEnabled() {
        boolean isSeekable = TrackHelper.isSeekable(currentTrack);
        seekBarLayout.setSeekBarEnabled(isSeekable);
    }

    /**
     * Last track the download toasts were considered for, so they show at most once per track. It
     * is cleared when the playing key changes, on completion and on a resume click, and is set by
     * the else branch of onReceived without any toast.
     */
    private Track lastRequestedTrack = null;

    /**
     * Shows at most one toast for currentTrack. If isResume is true, it continues only when the
     * service can pause or is waiting. The track is recorded before any lookup, so a repeat call
     * for the same track returns early. Unpurchased download-only tracks get the purchase-only
     * toast at once; other tracks go to an asynchronous cache lookup.
     */
    private void checkDownloadState(final boolean isResume) {
        if (currentTrack == null) return;

        if (lastRequestedTrack != null && lastRequestedTrack.equals(currentTrack)) return;

        if (isResume) {
            final PlaybackStatus status = PlaybackUserInterfaceManager.getInstance().getCurrentStatus();
            int ableState = status.ableState;
            if (!PlaybackStatus.isAbleToPause(ableState) && !PlaybackStatus.isAbleToWait(ableState)) {
                return;
            }
        }

        lastRequestedTrack = currentTrack;
        final Track target = currentTrack;
        final DisplayType displayType = DisplayType.typeOf(target.displayType);
        final boolean purchased = target.purchased;
        if (DisplayType.DOWNLOAD_ONLY == displayType && !purchased) {
            ToastHelper.show(R.string.toast_player_purchase_only);
        } else {
            CacheHelper.getTrack(1, target.id, fragment, new SimpleOnResultListener<MoreList<Track>>() {
                @Override
                public void onResult(DataParam param, @Nullable MoreList<Track> tracks) {
                    super.onResult(param, tracks);
                    final boolean isSave = tracks != null && tracks.size() > 0;
                    // Since && binds tighter than ||, the check reads: purchased and not cached,
                    // and either download-only, or both-type without an active ticket.
                    if (purchased && !isSave && (displayType == DisplayType.DOWNLOAD_ONLY || displayType == DisplayType.BOTH_ST_DL && !UserManager.getInstance().isAvailableActiveTicket())) {
                        ToastHelper.show(R.string.toast_player_purchase_not_download);
                    }
                }
            });
        }
    }

    /**
     * Logs under the current category and shows the track menu only when an activity and
     * currentTrack exist. A successful purchase from the menu re-requests player info and notifies
     * the listener; a purchase confirmation only recomputes the save and purchase controls.
     */
    public void showTrackMenu() {
        AnalysisManager.event(getCategory(), "v3_SongMenu");
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) return;

        final Track track = currentTrack;
        if (track != null) {
            MenuDialogFragment dialog = new MenuDialogFragment.Builder(activity, track)
                    .setTrack(track)
                    .setImage(track.album != null ? track.album.image : null)
                    .setAlbum(track.album)
                    .setArtistList(track.artistList)
                    .setOnEventListener(new MenuDialogFragment.OnEventListener() {
                        @Override
                        public void onEvent(MenuDialogFragment.OnEventListener.EventType eventType) {
                            if (eventType == MenuDialogFragment.OnEventListener.EventType.PURCHASE_EVENT && eventType.isSuccess()) {
                                PlayerInfoManager.getInstance().requestPlayerInfo();
                                if(statusChangeListener != null) {
                                    statusChangeListener.onChangePlayerStatus(PlayerFragment.OnPlayerStatusChangeListener.Type.PURCHASE);
                                }
                            } else if(eventType == MenuDialogFragment.OnEventListener.EventType.PURCHASE_CONFIRM_EVENT) {
                                updateOfflineMenu();
                            }
                        }
                    })
                    .setType(MenuDialogFragment.MenuType.TYPE_TRACK_PLAYER)
                    .setAnalysisInfo(PlayerFragment.SCREEN_NAME, "v3_PlayerMenu", null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            menuDialog = null;
                        }
                    })
                    .create();

            dialog.show(activity);
            // Stored after show so hideTrackMenu can close it when the playing track changes.
            menuDialog = dialog;
        }
    }

    public void hideTrackMenu() {
        if (menuDialog != null) menuDialog.dismiss();
    }

    /**
     * Receives player-info results for currentTrack. Every callback returns early when the
     * fragment is no longer added. onReadyToRequest shows the cached favorite state, disabled,
     * until the answer arrives.
     */
    private final PlayerInfoManager.OnDataReceiver playerInfoReceiver = new PlayerInfoManager.OnDataReceiver() {
        @Override
        public void onReadyToRequest(int type) {
            if (!fragment.isAdded()) return;

            if (currentTrack == null || currentTrack.isLocalTrack()) return;

            setFavoriteState(currentTrack.isFavorite(), false);
        }

        // Syncs server fields into the UI. It updates lyric menu visibility, copies changed
        // purchase fields into both the container (saved asynchronously) and currentTrack, then
        // recomputes the controls. It also applies the favorite state, runs type-specific
        // follow-ups and updates whether the seek bar can be used.
        @Override
        public void onReceived(int type, PlayerTrack track) {
            if (!fragment.isAdded()) return;

            if (currentTrack == null || currentTrack.isLocalTrack()) return;

            final boolean hasLyrics = track.lyricsPresent;
            if (fragment instanceof PlayerFragment) {
                ((PlayerFragment) fragment).updateLyricMenuVisibility(hasLyrics);
            }

            final String newDisplayType = track.displayType;
            final boolean newPurchase = track.purchased;
            final int newPrice = track.price;
            if (!currentTrack.equalsPurchaseInfo(newDisplayType, newPurchase, newPrice)) {
                final TrackContainerManager manager = TrackContainerManager.getInstance();
                manager.updatePurchaseStatus(playingKey, newDisplayType, newPurchase, newPrice);
                manager.saveAsync(0, null);

                currentTrack.displayType = newDisplayType;
                currentTrack.purchased = newPurchase;
                currentTrack.price = newPrice;
                updateControllerState(false);
            }

            final boolean isFavorite = track.favorite;
            currentTrack.setFavorite(isFavorite);
            setFavoriteState(isFavorite, true);
            // Only types 5000 and 5001 may shake the favorite button, and only while the
            // controller is visible.
            if (type == 5000 || type == 5001) {
                if (isShown()) {
                    showToolTip("toolTipPlayerFavoriteButtonAnimation");
                }
            }

            // Type 5000 runs the download check with the resume condition, and 5002 runs it
            // without it. Any other type marks the current track as already checked, so no toast
            // follows for it until lastRequestedTrack is cleared.
            if (type == 5000 || type == 5002) {
                checkDownloadState(type == 5000);
            } else {
                lastRequestedTrack = currentTrack;
            }

            updateSeekBarEnabled();
        }

        // On failure, a local track's favorite button is hidden; otherwise the cached favorite
        // state is shown again, enabled.
        @Override
        public void onFailed(int type, Exception e) {
            if (!fragment.isAdded()) return;

            if (currentTrack == null) return;

            if (currentTrack.isLocalTrack()) {
                favoriteButton.clearAnimation();
                favoriteButton.setVisibility(INVISIBLE);
                return;
            }

            setFavoriteState(currentTrack.isFavorite(), true);
        }
    };

    //==============================================================================================
    // for Event
    //==============================================================================================

    private final BasicClickEventController<Null> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<Null>() {
        // Every click listener in inflateView is this controller; ids not handled by the base
        // class arrive here and go on to handleOtherwiseClick.
        @Override
        public void onOtherwiseClick(View view, int viewId, int position, Null data, boolean isAbuse) {
            handleOtherwiseClick(view, viewId, position, data, isAbuse);
        }

        // Calls the base handler first and then ignores clicks flagged as abuse. Every action
        // needs the fragment to be a PlayerFragment.
        protected void handleOtherwiseClick(View view, int viewId, int position, Null data, boolean isAbuse) {
            super.onOtherwiseClick(view, viewId, position, data, isAbuse);

            if (isAbuse) return;

            if (!(fragment instanceof PlayerFragment)) return;

            final PlayerFragment playerFragment = (PlayerFragment) fragment;

            switch (viewId) {
                case R.id.player_next_button:
                    AnalysisManager.event(getCategory(), "v3_NextSong");
                    playerFragment.next();
                    break;

                // If the service reports it can start playing, the free-play confirmation decides
                // what happens next. Accepting turns free play on and performs with the key
                // captured at click time. Declining turns it off, performs with null and requests
                // player info of type 5002. In every other state, a resumable state first clears
                // lastRequestedTrack and runs the download check without the resume condition,
                // then performs with null.
                case R.id.player_play_button:
                    final int currentStatus = PlaybackUserInterfaceManager.getInstance().getCurrentStatus().ableState;

                    boolean fx = true;
                    if (PlaybackStatus.isAbleToPlay(currentStatus)) {
                        final AnalysisManager.ScreenName screenName = playerFragment.getScreenName();
                        // Captured now so the confirm callback uses the key that was playing when
                        // the popup opened, even if playingKey changes later.
                        final String playingKey = PlayerControllerLayout.this.playingKey;

                        FreePlayManager.getInstance()
                                .launchConfirmPopup(fragment.getActivity()
                                        , PlayerControllerLayout.this.currentTrack, new Runnable() {
                                            @Override
                                            public void run() {

                                                PlaybackManagerStatus.getInstance().setFreePlay(true);
                                                playerFragment.perform(playingKey);

                                            }
                                        }, new Runnable() {
                                            @Override
                                            public void run() {
                                                PlaybackManagerStatus.getInstance().setFreePlay(false);
                                                playerFragment.perform(null);

                                                PlayerInfoManager.getInstance().requestPlayerInfo(5002);
                                            }
                                        }, screenName != null ? screenName.name : "");

                        fx = false;
                    }

                    if (fx) {
                        if (PlaybackStatus.isAbleToResume(currentStatus)) {
                            lastRequestedTrack = null;
                            checkDownloadState(false);
                        }

                        playerFragment.perform(null);
                    }

                    break;

                case R.id.player_previous_button:
                    AnalysisManager.event(getCategory(), "v3_PreviousSong");
                    playerFragment.previous();
                    break;

                // Local tracks have no artist pages, so taps on their artist name are ignored.
                case R.id.player_artist_name:
                    if (currentTrack != null && !currentTrack.isLocalTrack()) {
                        AnalysisManager.event("v3_FullPlayer", "v3_ArtistName");
                        showArtistList();
                    }
                    break;

                case R.id.player_favorite:
                    clearToolTip("toolTipPlayerFavoriteButtonAnimation");
                    toggleFavorite();
                    break;

                case R.id.player_save:
                    clearToolTip("toolTipPlayerOfflineButtonAnimation");
                    handleOfflineClick();
                    break;

                case R.id.purchase_info:
                    if(currentTrack == null) {
                        return;
                    }
                    // A positive track purchase price means buying the song; otherwise the album
                    // is bought. The same choice picks the analytics label.
                    boolean purchaseTrack = currentTrack.getPurchasePrice() > 0;
                    AnalysisManager.event("v3_FullPlayer", purchaseTrack ? "v3_PurchaseSong" : "v3_PurchaseAlbum", currentTrack);
                    requestPurchase(purchaseTrack);
                    break;

                case R.id.player_controller_menu_button:
                    showTrackMenu();
                    break;
            }
        }

        // Opens the coin purchase dialog for currentTrack. Success always re-requests player info,
        // but notifies the listener only when the purchase actually succeeded. Confirming the
        // download afterwards recomputes the save and purchase controls.
        private void requestPurchase(boolean requestTrack) {
            if(currentTrack == null) {
                return;
            }
            CoinManager.getInstance().requestPurchaseWithDialog(fragment.getActivity(), currentTrack, requestTrack, new CoinManager.CoinPurchaseListener() {
                @Override
                public void onSuccess(@NonNull CoinUse coinUse) {
                    PlayerInfoManager.getInstance().requestPlayerInfo();
                    if(coinUse.success && statusChangeListener != null) {
                        statusChangeListener.onChangePlayerStatus(PlayerFragment.OnPlayerStatusChangeListener.Type.PURCHASE);
                    }
                }

                @Override
                public void onFail(Exception exception) {

                }
            }, new PurchaseMusicConfirmDialogFragment.DownloadConfirmListener() {
                @Override
                public void onDownloadStarted() {
                }

                @Override
                public void onDownloadConfirmed() {
                    updateControllerState(false);
                }
            });
        }

        // Opens artist pages after the full player has collapsed. An empty or null list shows an
        // alert instead. More than one artist opens the chooser; a single non-null artist opens
        // its detail page.
        private void showArtistList() {
            // skip while the artist text is not fully opaque
            if (artistSwitcher.getAlpha() < 1f) return;

            Track track = currentTrack;
            if (track == null) return;

            final ArrayList<Artist> artists = track.artistList;
            if (artists == null || artists.isEmpty()) {
                AlertDialogHelper.showDialog(AbstractFragmentActivity.getForegroundActivity(), R.string.alert_message_cannot_show_artist);
                return;
            }

            final FragmentActivity activity = fragment.getActivity();
            // Collapsing the player needs MainFragmentActivity; other activities make the tap do
            // nothing.
            if (!(activity instanceof MainFragmentActivity)) return;

            ((MainFragmentActivity) activity).showFullPlayer(false, new PlayerLayout.AnimationEndListener() {
                @Override
                public void onEnd() {
                    if (artists.size() > 1) {
                        ArtistChoiceFragment.startFragment(activity, artists);
                    } else {
                        Artist artist = artists.get(0);
                        if (artist == null) return;

                        ArtistDetailFragment.startFragment(activity, artist.id, new AnalysisManager.ScreenName("v3_ArtistEnd"));
                    }
                }
            });
        }

        // Unpurchased tracks are checked first. If the album can be bought directly, the track is
        // download-only and its price is -2, the album purchase flow starts instead of saving.
        // Otherwise, without an active ticket, the premium dialog is shown. Purchased tracks, and
        // unpurchased ones that pass these checks, toggle offline storage using the button's
        // selected state.
        private void handleOfflineClick() {
            if (currentTrack != null && !currentTrack.purchased) {
                final Album album = currentTrack.album;
                if (album != null && album.canPurchaseDirectly() && currentTrack.getDisplayType() == DisplayType.DOWNLOAD_ONLY && currentTrack.price == -2) {
                    PurchasedMusicManager.purchaseItem(fragment.getActivity(), currentTrack.album, false, new CoinManager.CoinPurchaseListener() {
                        @Override
                        public void onSuccess(@NonNull CoinUse coinUse) {
                            PlayerInfoManager.getInstance().requestPlayerInfo();
                            if(coinUse.success && statusChangeListener != null) {
                                statusChangeListener.onChangePlayerStatus(PlayerFragment.OnPlayerStatusChangeListener.Type.PURCHASE);
                            }
                        }

                        @Override
                        public void onFail(Exception exception) {

                        }
                    }, new PurchaseMusicConfirmDialogFragment.DownloadConfirmListener() {
                        @Override
                        public void onDownloadStarted() {
                            updateControllerState(false);
                        }

                        @Override
                        public void onDownloadConfirmed() {

                        }
                    });
                    return;
                }
                if (!UserManager.getInstance().isAvailableActiveTicket()) {
                    PurchaseHelper.showPremiumDialog(fragment.getActivity(), PremiumDialogFragment.Type.DOWNLOAD_MUSIC, false);
                    return;
                }
            }

            if (saveButton.isSelected()) {
                AnalysisManager.event("v3_FullPlayer", "v3_DeleteSongOffline");
                deleteOffline();
            } else {
                AnalysisManager.event("v3_FullPlayer", "v3_SaveSongOffline");
                saveOffline();
            }
        }

        // The button stays disabled until the delete finishes. onFinally re-enables it and
        // recomputes the controls, which re-queries the cache and clears the selected state if the
        // delete worked.
        private void deleteOffline() {
            if (currentTrack == null) return;

            saveButton.setEnabled(false);

            List<Track> tracks = new ArrayList<Track>();
            tracks.add(currentTrack);

            CacheHelper.deleteTrack(tracks, fragment, new SimpleOnResultListener<List<Void>>() {
                @Override
                public void onResult(DataParam param, @Nullable List<Void> dataList) {
                    super.onResult(param, dataList);

                    if (statusChangeListener != null) {
                        statusChangeListener.onChangePlayerStatus(PlayerFragment.OnPlayerStatusChangeListener.Type.OFFLINE_DELETE);
                    }
                    AlertDialogHelper.showNotificationDialog(fragment.getActivity(), NotificationDialogFragment.Type.OFFLINE_OFF, true);
                }

                @Override
                public void onFail(DataParam param, @NonNull Exception e) {
                    super.onFail(param, e);
                    ToastHelper.show(e);
                }

                @Override
                public void onFinally(DataParam param) {
                    super.onFinally(param);

                    PlayerControllerLayout.this.saveButton.setEnabled(true);
                    updateControllerState(false);
                }
            });
        }

        // Logs the save and starts the download for currentTrack alone. The button is disabled
        // during the call and re-enabled as soon as downloadTrack returns; onFinally only
        // recomputes the controls.
        private void saveOffline() {
            if (currentTrack == null) return;

            final FragmentActivity activity = fragment.getActivity();

            final List<Track> tracks = new ArrayList<Track>();
            tracks.add(currentTrack);

            saveButton.setEnabled(false);

            OfflineHelper.logOfflineCache(tracks, currentTrack);

            OfflineHelper.downloadTrack(activity, fragment, false, tracks, currentTrack, new SimpleOnResultListener<List<Void>>() {
                @Override
                public void onResult(DataParam param, @Nullable List<Void> dataList) {
                    super.onResult(param, dataList);

                    if (statusChangeListener != null) {
                        statusChangeListener.onChangePlayerStatus(PlayerFragment.OnPlayerStatusChangeListener.Type.OFFLINE_SAVE);
                    }
                }

                @Override
                public void onFail(DataParam param, @NonNull Exception e) {
                    super.onFail(param, e);

                    ToastHelper.show(e);
                }

                @Override
                public void onFinally(DataParam param) {
                    super.onFinally(param);
                    updateControllerState(false);
                }
            }, true, OfflineHelper.DownloadAlertMessageType.SAVE, true);

            PlayerControllerLayout.this.saveButton.setEnabled(true);
        }

        // Flips the favorite in the UI right away, disabled, then calls the add or remove API.
        // Results for a track that is no longer current are dropped by the trackId check. A false
        // result or an error restores the previous state; success commits it to currentTrack,
        // notifies, shows a dialog and reloads a visible My Music track tab.
        private void toggleFavorite() {
            if (currentTrack == null) return;

            final String trackId = currentTrack.id;
            final boolean changedFavorite = !currentTrack.isFavorite();

            setFavoriteState(changedFavorite, false);

            final FavoriteHelper.OnResult onResult = new FavoriteHelper.OnResult() {
                @Override
                public void onSuccess(Object object) {
                    handleFavoriteResult((Boolean) object);
                }

                public void handleFavoriteResult(Boolean result) {
                    if (currentTrack == null || !trackId.equals(currentTrack.id)) {
                        return;
                    }

                    // A false result restores the old state before the isAdded check, so the
                    // button is re-enabled even if the fragment has gone.
                    if (!result) {
                        setFavoriteState(!changedFavorite, true);
                        return;
                    }

                    if (!fragment.isAdded()) {
                        return;
                    }

                    if (statusChangeListener != null) {
                        statusChangeListener.onChangePlayerStatus(PlayerFragment.OnPlayerStatusChangeListener.Type.FAVORITE);
                    }

                    NotificationDialogFragment.Type type = changedFavorite ? NotificationDialogFragment.Type.FAVORITE_ON : NotificationDialogFragment.Type.FAVORITE_OFF;
                    AlertDialogHelper.showNotificationDialog(fragment.getActivity(), type, true);

                    currentTrack.setFavorite(changedFavorite);
                    setFavoriteState(changedFavorite, true);
                    refreshTrackList();
                }

                @Override
                public void onOfflineSave() {
                    updateControllerState(false);
                }

                // Reloads only when the top stacked fragment is the My Music pager showing its
                // track tab. The local fragment hides the field of the same name, and the activity
                // is cast to StackableAccessible without a check.
                public void refreshTrackList() {
                    final Stackable.StackableAccessible fragmentActivity = (Stackable.StackableAccessible) fragment.getActivity();

                    final Fragment fragment = AppHelper.getStackFragment(fragmentActivity, AppHelper.getStackCount(fragmentActivity) - 1);
                    if (!(fragment instanceof MyMusicPagerFragment)) {
                        return;
                    }

                    final AbstractModelViewController controller = ((MyMusicPagerFragment) fragment).getModelViewController();
                    if (!(controller instanceof MyMusicPagerModelViewController)) {
                        return;
                    }

                    final AbstractTabModelViewController tabController = ((MyMusicPagerModelViewController) controller).getCurrentTabModelViewController();
                    if (!(tabController instanceof MyMusicTrackTabModelViewController)) {
                        return;
                    }

                    tabController.requestApi(true);
                }

                @Override
                public void onApiFailed(Throwable throwable) {
                    handleFavoriteError(throwable);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    handleFavoriteError(throwable);
                }

                // Restores the state from before the tap. A failed remove shows a fixed message; a
                // failed add shows the error's own toast.
                private void handleFavoriteError(Throwable throwable) {
                    if (currentTrack == null || !trackId.equals(currentTrack.id)) return;

                    setFavoriteState(!changedFavorite, true);
                    if (!changedFavorite) {
                        ToastHelper.show(R.string.toast_favorite_error_delete);
                    } else {
                        ToastHelper.show(throwable);
                    }
                }

                // This class shows its own failure toasts in handleFavoriteError, and this false
                // is passed on to FavoriteHelper.
                @Override
                public boolean isShowToastWhenFailed() {
                    return false;
                }
            };

            AnalysisManager.event("v3_FullPlayer", changedFavorite ? "v3_FavoriteSong" : "v3_UnfavoriteSong");
            // changedFavorite is the new state, so true posts the favorite and false deletes it.
            final ApiRaw api = changedFavorite ? ApiRaw.POST_FAVORITE_TRACK_ID : ApiRaw.DELETE_FAVORITE_TRACK_ID;
            FavoriteHelper.performFavorite(fragment, api, currentTrack, currentTrack, onResult, false);
        }
    };

    /**
     * cursorOn true, used for the resumable state, lets TrackHelper decide whether seeking is
     * allowed; false disables the seek bar.
     */
    private void showPlayButton(final boolean cursorOn) {
        this.playButton.setImageResource(R.drawable.player_btn_play);
        this.playButton.setVisibility(VISIBLE);
        this.mPlayProgress.setVisibility(GONE);

        if (cursorOn) {
            updateSeekBarEnabled();
        } else {
            seekBarLayout.setSeekBarEnabled(cursorOn);
        }
    }

    /**
     * With foreground false, used from onPosition, the seek bar's enabled state is left as it is.
     */
    private void showPauseButton(final boolean foreground) {
        this.playButton.setImageResource(R.drawable.player_btn_pause);
        this.playButton.setVisibility(VISIBLE);
        this.mPlayProgress.setVisibility(GONE);

        if (foreground) {
            updateSeekBarEnabled();
        }
    }

    /**
     * The seek bar is disabled while buffering and enabled again by a later play or pause state.
     */
    private void showBuffering() {
        this.playButton.setVisibility(GONE);
        this.mPlayProgress.setVisibility(VISIBLE);

        seekBarLayout.setSeekBarEnabled(false);
    }

    public void setOnPlayerStatusChangeListener(PlayerFragment.OnPlayerStatusChangeListener listener) {
        this.statusChangeListener = listener;
    }

    /**
     * Analytics category: the now-playing label when PlayerFragment shows its playing list, the
     * full-player label otherwise, including when the fragment is not a PlayerFragment.
     */
    public String getCategory() {
        final boolean playingListShown = (fragment instanceof PlayerFragment) ? ((PlayerFragment) fragment).isPlayingListShown() : false;
        return !playingListShown ? "v3_FullPlayer" : "v3_NowPlaying";
    }

    //==============================================================================================
    // for Event listener implements
    //==============================================================================================

    public void onConnected(final boolean completed) {
        // Do nothing
    }

    /**
     * Null metadata is ignored. The menu is hidden for local tracks, the seek bar is reset, and
     * the text is refreshed. musicId is stored here for onDuration. Lyric view mode is left only
     * when the metadata differs from the previous one, so repeated metadata for the same track
     * keeps lyrics open.
     */
    public void onMetaData(SimpleTrack simpleTrack) {
        if (simpleTrack == null) {
            return;
        }

        boolean isLocalTrack = simpleTrack.isLocalTrack();
        menuButton.setVisibility(isLocalTrack ? View.GONE : View.VISIBLE);

        // reset seek bar state
        seekBarLayout.initStatus();

        updateTrackInfo(simpleTrack);

        musicId = simpleTrack.musicId;

        if (fragment instanceof PlayerFragment && !simpleTrack.equals(lastMetaTrack)) {
            final PlayerFragment playerFragment = (PlayerFragment) fragment;
            if (playerFragment.getViewMode() == PlayerFragment.ViewMode.LYRIC) {
                playerFragment.setViewMode(PlayerFragment.ViewMode.NORMAL, true);
            }
        }

        lastMetaTrack = simpleTrack;
    }

    private SimpleTrack lastMetaTrack = null;

    /**
     * A key change after the first report clears the download-toast record and requests player
     * info: 5001 when no track is known yet, 5000 otherwise. For example, keys a then b request
     * 5000 on b. The very first report requests nothing. An unknown or unchanged track stops here;
     * otherwise it becomes currentTrack, the controls are recomputed (with a shake only if shown),
     * and an open menu is closed.
     */
    public void onPlayingList(String playingKey, int duration) {
        final Track track = TrackContainerManager.getInstance().getTrack(0, playingKey);

        if (this.playingKey != null && !this.playingKey.equals(playingKey)) {
            lastRequestedTrack = null;
            PlayerInfoManager.getInstance().requestPlayerInfo(currentTrack == null ? 5001 : 5000);
        }
        this.playingKey = playingKey;

        if (track == null || track.equals(currentTrack)) return;
        currentTrack = track;

        updateControllerState(isShown());

        hideTrackMenu();
    }

    public void onOperate(final String operate, final String id) {
        // Do nothing
    }

    /**
     * Last state applied by onUpdateState. It starts at 0, so a first reported state of 0 is
     * treated as unchanged and skipped.
     */
    private int playbackState;

    /**
     * Repeated states are ignored. The checks run in priority order: waiting shows the spinner,
     * pause-able shows the pause button, resumable shows the play button with seeking decided per
     * track, and a playable or any other state shows the play button with seeking off.
     */
    public void onUpdateState(final int state) {
        if (playbackState == state) return;

        playbackState = state;

        if (PlaybackStatus.isAbleToWait(state)) {// 버퍼링
            showBuffering();

        } else if (PlaybackStatus.isAbleToPause(state)) {

            showPauseButton(true);

        } else if (PlaybackStatus.isAbleToResume(state)) {

            showPlayButton(true);

        } else if (PlaybackStatus.isAbleToPlay(state)) {

            showPlayButton(false);

        } else {

            showPlayButton(false);

        }

        final TrackContainerManager manager = TrackContainerManager.getInstance();
        if (manager.size(0) > 0) {
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
        } else {
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
        }

    }

    private int duration = 0;
    private int position = 0;

    /**
     * Converts the raw duration and keeps the last positive value per musicId. For the same
     * musicId, a converted 0 after an earlier value D reuses D; a new musicId stores whatever
     * arrives, even 0. Remaining time counts the saved position only when both the duration and
     * the position are positive.
     */
    public void onDuration(final int duration) {

        int playerDuration = PlayerHelper.getPlayerDuration(duration);
        if (musicId != null && musicId.equals(durationPair.first)) {
            if (playerDuration > 0) durationPair = Pair.create(musicId, Integer.valueOf(playerDuration));
            else {
                playerDuration = this.durationPair.second.intValue();
            }

        } else {
            durationPair = Pair.create(musicId, Integer.valueOf(playerDuration));
        }
        this.duration = playerDuration;

        seekBarLayout.setSeekBarMax(playerDuration);

        String time = PlayerHelper.getRemainedPlayTime(playerDuration, playerDuration > 0 && position > 0 ? position : 0);
        durationSwitcher.setText(time);
    }

    /**
     * Clamps the converted position to the known duration: with duration 200, a position of 205
     * shows 200, and before any onDuration it shows 0. The bar is left alone while the user drags.
     * When the service is neither resumable nor playable and the raw position is above 0, the
     * button switches to pause without waiting for onUpdateState.
     */
    public void onPosition(final int position) {
        final int playerPosition = PlayerHelper.getPlayerPosition(position);
        this.position = playerPosition;

        int clampedPosition = duration < playerPosition ? duration : playerPosition;
        if (!seekBarLayout.isPositionSeeking()) {
            seekBarLayout.setSeekBarProgress(clampedPosition);
        }

        String time = PlayerHelper.getPlayerTime(clampedPosition);
        currentTimeSwitcher.setText(time);

        time = PlayerHelper.getRemainedPlayTime(duration, clampedPosition);
        durationSwitcher.setText(time);

        final PlaybackStatus playbackStatus = PlaybackUserInterfaceManager.getInstance().getCurrentStatus();
        if (playbackStatus != null) {
            final int ableState = playbackStatus.ableState;
            if (!PlaybackStatus.isAbleToResume(ableState) && !PlaybackStatus.isAbleToPlay(ableState) && position > 0) {
                showPauseButton(false);
            }
        }
    }

    /**
     * Any error shows the play button and disables seeking, whatever the error code.
     */
    public void onError(final int error, String description, String metaInfo) {
        showPlayButton(false);
    }

    /**
     * Clearing the record lets the download toasts show again when the same track plays once more.
     */
    public void onCompletion() {
        lastRequestedTrack = null;
    }

    public void onSync() {
        // Do nothing
    }

    public void onStartForeground() {
        // Do nothing
    }

    public void onStopForeground() {
        // Do nothing
    }

    //==============================================================================================
    // Public method
    //==============================================================================================

    public void release() {
        // Do nothing
    }
}
