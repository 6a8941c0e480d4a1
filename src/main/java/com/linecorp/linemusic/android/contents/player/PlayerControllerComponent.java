/*
 * Renders the player's control strip as a LinearLayout: seek bar, elapsed and total time, title
 * and artist text, previous/play/next, and the favorite, lyric, offline-save, repeat and shuffle
 * buttons. It keeps these controls in step with playback by handling OnPlaybackUpdateListener
 * callbacks. setFragment must be called before inflateView, and inflateView before any callback,
 * because the callbacks touch the child views and the button actions read the host fragment.
 * Playback callbacks write the shared fields currentTrack, musicId, referKey, duration and
 * seeking, and the button handlers read them. Every tap goes through clickEventController, which
 * calls the host PlayerFragment, TrackContainerManager, PlaybackUserInterfaceManager or the cache
 * and favorite helpers, then redraws the affected button.
 */
package com.linecorp.linemusic.android.contents.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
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

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragmentActivity;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.cache.CacheHelper;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.MainTabFragment;
import com.linecorp.linemusic.android.contents.artist.ArtistChoiceFragment;
import com.linecorp.linemusic.android.contents.artist.ArtistDetailFragment;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.dialog.NotificationDialogFragment;
import com.linecorp.linemusic.android.contents.mymusic.FavoriteMusicPagerFragment;
import com.linecorp.linemusic.android.contents.mymusic.FavoriteMusicPagerModelViewController;
import com.linecorp.linemusic.android.contents.mymusic.FavoriteMusicTabTrackModelViewController;
import com.linecorp.linemusic.android.contents.shop.ShopPagerFragment;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.FavoriteHelper;
import com.linecorp.linemusic.android.helper.OfflineHelper;
import com.linecorp.linemusic.android.helper.PurchaseHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.SnackBarHelper;
import com.linecorp.linemusic.android.helper.ToolTipHelper;
import com.linecorp.linemusic.android.helper.ViewTransitionHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.FavoritableItem;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.SimpleValue;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.playinfo.PlayInfoCache;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.UserCacheTrackInfo;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.aidl.OnPlaybackUpdateListener;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;
import com.linecorp.linemusic.android.playback.aidl.data.PlayInfoStatus;
import com.linecorp.linemusic.android.playback.aidl.data.PlaybackStatus;
import com.linecorp.linemusic.android.playback.aidl.data.SimpleTrack;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 플레이어 컨트롤러를 정의한다.
 */
public class PlayerControllerComponent extends LinearLayout implements OnPlaybackUpdateListener {
    /**
     * Log tag constant; ShuffleRunnable logs under the same literal instead of reading this field.
     */
    public static final String TAG = "PlayerControllerComponent";

    /**
     * Host fragment set by setFragment. Click handling and lyric state act only when it is a
     * PlayerFragment. The cache and favorite requests pass it as their owner and read getActivity
     * from it, so those paths need it set.
     */
    private Fragment fragment;

    /**
     * The delayed shuffle toggle that is still pending, kept so a later tap can cancel it with
     * removeCallbacks before a new one is posted.
     */
    private ShuffleRunnable shuffleRunnable;

    /**
     * True while the user drags the position seek bar during continuous play. onPosition skips
     * setProgress while it is set, so playback updates do not pull the thumb away from the finger.
     */
    private boolean seeking = false;

    /**
     * Playlist key copied from the playback status in onMetaData (null when there is no status);
     * ShuffleRunnable hands it to syncMode.
     */
    private String referKey;
    /**
     * Id of the track last reported by onMetaData; onDuration compares it with lastDurationPair to
     * tell whether a duration belongs to the same track.
     */
    private String musicId;

    /**
     * Spinner shown in place of the play button while playback waits; showPlayProgress and the
     * show*Button methods swap the two.
     */
    public ProgressBar mPlayProgress;

    /**
     * Remembers the track id with its last accepted duration. It starts as (null, 0), so the first
     * onDuration never matches and always stores what it receives.
     */
    private Pair<String, Integer> lastDurationPair = new Pair<>(null, 0);
    /**
     * Full Track for the current playlist item, replaced only in onPlayingList when the track
     * changes. The favorite, offline, artist and lyric-cache actions read it, and most of them do
     * nothing while it is null.
     */
    private Track currentTrack = null;

    /**
     * Hint-animation switches for the favorite and save buttons. showToolTip clears one once its
     * stored count reaches 2, and after that both showToolTip and hideToolTip return early for
     * that key.
     */
    private boolean favoriteToolTipEnabled = true;
    private boolean offlineToolTipEnabled = true;

    /**
     * SimpleTrack from the previous onMetaData call. It lets onMetaData reset the lyric view mode
     * once per new track instead of on every metadata update.
     */
    private SimpleTrack lastTrack = null;

    /**
     * These listener callbacks need no change to the controls, so their bodies are empty.
     */
    @Override
    public void onStartForeground() {
    }

    @Override
    public void onConnected(boolean id) {
    }

    @Override
    public void onStopForeground() {
    }

    /**
     * Any playback error returns the button to the play icon and hides the spinner, so the
     * controls do not stay in a waiting or pause look.
     */
    @Override
    public void onError(int errorCode, String errorType, String errorMessage) {
        showPlayButton();
    }

    /**
     * Deferred body of a shuffle tap. It flags the PlayerFragment that the coming page selection
     * comes from shuffle, toggles and persists the shuffle mode, and tells playback through
     * syncMode with the current referKey. Last, it redraws the shuffle button and sends the
     * matching event.
     */
    class ShuffleRunnable implements Runnable {
        private ShuffleRunnable() {
        }

        @Override
        public void run() {
            JavaUtils.log("PlayerControllerComponent", "mLastShuffleRunnable.run()");
            // The flag is raised before the shuffle mode changes, so it is already in place for
            // any page selection that the toggle leads to.
            if (fragment instanceof PlayerFragment) {
                ((PlayerFragment)fragment).setPageSelectionFromShuffle(true);
            }

            TrackContainerManager instance = TrackContainerManager.getInstance();

            // Toggle, save and sync run in this order, so playback is told only after the stored
            // mode has changed.
            instance.toggleShuffle(0);
            instance.save(0);
            PlaybackUserInterfaceManager.getInstance().syncMode(0, 1, referKey);

            // updateShuffleButton reads the new mode back from TrackContainerManager, so the alpha
            // and the event name match the toggled state.
            updateShuffleButton(true);
        }
    }

    /**
     * <strong>위젯의 리스너</strong><br />
     * 위젯에 이벤트가 발생시 호출된다.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Only the position seek bar is handled. seeking is raised only during continuous play, so
        // a drag at other times does not stop onPosition from moving the thumb.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            switch(seekBar.getId()) {
                case R.id.player_position_seekbar:
                    if(PlaybackStatus.isContinuousPlay(PlaybackUserInterfaceManager.getInstance().getCurrentStatus().currentState)) {
                        seeking = true;
                    }
                    break;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // On release during continuous play this clears seeking and seeks to the thumb's
            // progress, which is in the same units as the duration set through setMax. It also
            // writes the elapsed time at once instead of waiting for the next onPosition. If
            // playback is not continuous at release, no seek is issued.
            switch(seekBar.getId()) {
                case R.id.player_position_seekbar:
                    if(PlaybackStatus.isContinuousPlay(PlaybackUserInterfaceManager.getInstance().getCurrentStatus().currentState)) {
                        seeking = false;
                        int progress = seekBar.getProgress();
                        PlaybackUserInterfaceManager.getInstance().seekTo(0, progress);
                        currentTimeSwitcher.setText(MessageUtils.getPlayerTime(progress));
                    }
                    break;
            }
        }

        // Progress changes during a drag are ignored; the seek is issued only when the touch ends.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    /**
     * Application-wide Handler. The shuffle delay is posted to it, and removeCallbacks only
     * cancels runnables posted to this same handler.
     */
    private Handler handler = MusicApplication.getHandler();

    /**
     * Its max is the current duration and its progress is the clamped position. It is enabled only
     * during continuous play with an active ticket.
     */
    private SeekBar positionSeekBar;

    /**
     * Container of the two time switchers; setMoveEffect fades it together with the seek bar, and
     * getTimerHeight reports its height.
     */
    private View timerLayout;
    private TextSwitcher currentTimeSwitcher;
    private TextSwitcher durationSwitcher;

    private TextSwitcher titleSwitcher;
    private TextSwitcher artistSwitcher;

    private ImageView previousButton;
    private ImageView playButton;
    private ImageView nextButton;

    /**
     * These ImageViewEx buttons use their selected state as data. Favorite selection shows the
     * favorite flag, save selection shows whether the track is cached, and lyric selection shows
     * LYRIC view mode.
     */
    private ImageViewEx favoriteButton;
    private ImageViewEx lyricButton;
    private ImageViewEx saveButton;

    /**
     * Repeat and shuffle show their mode only through the icon and the normal and pressed alpha
     * values set on these ImageViewEx buttons.
     */
    private ImageViewEx repeatButton;
    private ImageViewEx shuffleButton;

    /**
     * Clickable container that opens the playing list and also holds the repeat and shuffle
     * buttons. cacheIndicator is shown only when Environments.D is set.
     */
    private View playingListLayout;
    private ImageView cacheIndicator;

    /**
     * Duration last applied to the seek bar. onPosition clamps positions to it, and it stays 0
     * until the first onDuration.
     */
    private int duration = 0;

    /**
     * Single click listener shared by every button and by the artist switcher. The base controller
     * calls onOtherwiseClick with an isAbuse flag, and handleClick ignores taps when that flag is
     * set.
     */
    private final BasicClickEventController<Null> clickEventController = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        protected void onOtherwiseClick(View sourceView, int viewId, int viewPosition,
                                        BaseModel baseModel, boolean isAbuse) {
            // The model is cast to Null, the controller's type parameter, before it is handed to
            // handleClick.
            handleClick(sourceView, viewId, viewPosition, (Null) baseModel, isAbuse);
        }

        // Handles only first taps and only when hosted by PlayerFragment. Any other host
        // ignores every button here.
        protected void handleClick(View sourceView, int viewId, int viewPosition, Null model, boolean isAbuse) {
            // The base handling runs first, for every tap, including taps that the checks below
            // then ignore.
            super.onOtherwiseClick(sourceView, viewId, viewPosition, model, isAbuse);

            if (!isAbuse && fragment instanceof PlayerFragment) {
                PlayerFragment playerFragment = (PlayerFragment) fragment;

                // The view id picks the action. Most cases send their event through
                // PlayerFragment.sendGaEvent before acting, but the play button sends none here.
                switch (viewId) {
                    case R.id.playing_list_layout:
                    {
                        PlayerFragment.sendGaEvent("v3_NowPlayingByButton");
                        playerFragment.performPlayingList();
                    }
                    break;

                    case R.id.player_previous_button:
                    {
                        PlayerFragment.sendGaEvent("v3_PreviousSong");
                        playerFragment.previous();
                    }
                    break;

                    case R.id.player_play_button:
                    {
                        playerFragment.perform();
                    }
                    break;

                    case R.id.player_next_button:
                    {
                        PlayerFragment.sendGaEvent("v3_NextSong");
                        playerFragment.next();
                    }
                    break;

                    case R.id.player_favorite:
                    {
                        // Tapping favorite stops the button's hint animation and marks the hint as
                        // used up before the favorite flag is toggled.
                        hideToolTip("toolTipPlayerFavoriteButtonAnimation");
                        toggleFavorite();
                    }
                    break;

                    case R.id.player_artist_name:
                    {
                        PlayerFragment.sendGaEvent("v3_ArtistName");
                        showArtist();
                    }
                    break;

                    case R.id.player_lyric:
                    {
                        PlayerFragment.sendGaEvent("v3_LyricsButton");

                        PlayerFragment.ViewMode viewMode = playerFragment.getViewMode();
                        // Only LYRIC leads back to NORMAL; any other view mode switches to LYRIC.
                        viewMode = viewMode == PlayerFragment.ViewMode.LYRIC? PlayerFragment.ViewMode.NORMAL : PlayerFragment.ViewMode.LYRIC;
                        playerFragment.setViewMode(viewMode);

                        // The lyric button's selected state is read back from the fragment after
                        // the mode change, so it follows whatever mode the fragment now holds.
                        setLyricMenuStatus();
                    }
                    break;

                    case R.id.player_save:
                    {
                        // Like the favorite case, this ends the save button's hint animation
                        // before the offline state is toggled.
                        hideToolTip("toolTipPlayerOfflineButtonAnimation");
                        toggleOffline();
                    }
                    break;

                    case R.id.player_repeat:
                    {
                        toggleRepeat();
                    }
                        break;

                    case R.id.player_shuffle:
                    {
                        // Shuffle is not toggled here. scheduleShuffle delays it by 300 ms so that
                        // quick repeated taps collapse into one toggle.
                        scheduleShuffle();
                    }
                    break;
                }
            }
        }

        // Does nothing when currentTrack is null. With artists present it closes the full player,
        // then opens a choice screen for two or more artists or the detail screen for one. A null
        // or empty artist list shows an alert on the foreground activity instead.
        private void showArtist() {
            if (currentTrack != null) {
                ArrayList<Artist> artistList = currentTrack.artistList;
                if (artistList != null && !artistList.isEmpty()) {
                    // 모달 플레이어를 닫는다.
                    FragmentActivity activity = fragment.getActivity();
                    // Only MainFragmentActivity can close the full player. In any other activity
                    // the next screen still starts, but the player is not closed first.
                    if (activity instanceof MainFragmentActivity) {
                        ((MainFragmentActivity) activity).showFullPlayer(false);
                    }

                    if (artistList.size() > 1) {
                        ArtistChoiceFragment.startFragment(activity, artistList);
                    } else {
                        Artist artist = artistList.get(0);
                        if (artist != null) {
                            ArtistDetailFragment.startFragment(activity, artist.id, "v3_ArtistEnd");
                        }
                    }
                } else {
                    AlertDialogHelper.showDialog(
                            AbstractFragmentActivity.getForegroundActivity(),
                            R.string.alert_message_cannot_show_artist);
                }
            }
        }

        // Without an active ticket this shows the purchase dialog and returns. Otherwise the save
        // button's selected state, which setOfflineMenuStatus keeps in line with the cache,
        // decides between deleting and saving.
        private void toggleOffline() {
            if (UserManager.getInstance().getActiveTicket() == null) {
                // 구매 화면으로 이동하기 전에 모달 플레이어를 닫는다.
                final FragmentActivity activity = fragment.getActivity();
                PurchaseHelper.showPurchaseDialog(activity, new PurchaseHelper.OnClickListener() {
                    @Override
                    public boolean onClick(@NonNull PurchaseHelper.PurchaseType type, boolean isOk) {
                        // Confirming closes the full player, switches to the MY_MUSIC tab, then
                        // posts the shop start to the main handler. That start therefore runs on a
                        // later loop pass, after the tab switch has been handled.
                        if (isOk) {
                            if (activity instanceof MainFragmentActivity) {
                                ((MainFragmentActivity) activity).showFullPlayer(false);
                            }
                            AppHelper.selectGnbTab(activity,
                                    MainTabFragment.GnbTab.MY_MUSIC);
                            MusicApplication.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ShopPagerFragment.startFragment(activity, null);
                                }
                            });
                        }
                        return false;
                    }
                });

                return;
            }

            if (saveButton.isSelected()) {
                PlayerFragment.sendGaEvent("v3_DeleteSongOffline");
                deleteOffline();
            } else {
                PlayerFragment.sendGaEvent("v3_SaveSongOffline");
                saveOffline();
            }
        }

        // Deletes the current track from the offline cache. The save button stays disabled while
        // the request runs. onFinally re-enables it and queries the cache again, so its selected
        // state matches the store after success and after failure alike.
        private void deleteOffline() {
            if (currentTrack != null) {
                saveButton.setEnabled(false);

                final List<Track> trackList = new ArrayList<>();
                trackList.add(currentTrack);

                CacheHelper.deleteTrackList(trackList, fragment, new SimpleOnResultListener<List<Track>>() {
                    @Override
                    public void onResult(@SuppressWarnings("unused") DataParam param, @Nullable List<Track> track) {
                        super.onResult(param, track);

                        // A successful delete shows the offline-off notification dialog on the
                        // fragment's activity.
                        AlertDialogHelper.showNotificationDialog(fragment.getActivity(), NotificationDialogFragment.Type.OFFLINE_OFF, true);
                    }

                    @Override
                    public void onFail(@SuppressWarnings("unused") DataParam param, @NonNull Exception e) {
                        super.onFail(param, e);

                        SnackBarHelper.show(PlayerControllerComponent.this, ExceptionHelper.getMessage(e));
                    }

                    @Override
                    public void onFinally(@SuppressWarnings("unused") DataParam param) {
                        super.onFinally(param);

                        saveButton.setEnabled(true);
                        setOfflineMenuStatus(false);
                    }
                });
            }
        }

        // Saving takes two requests: first the number of tracks already cached, then, if the total
        // stays within the 500-track cap, logging and putCache. The button is disabled for the
        // count request and re-enabled in the outer onFinally.
        private void saveOffline() {
            if (currentTrack != null) {
                final FragmentActivity activity = fragment.getActivity();

                final List<Track> tracks = new ArrayList<>();
                tracks.add(currentTrack);

                // The list always holds only currentTrack here, so addCount is 1.
                final int addCount = tracks.size();

                saveButton.setEnabled(false);

                CacheHelper.getTrackCount(fragment, new SimpleOnResultListener<List<SimpleValue>>() {
                    @Override
                    public void onResult(@SuppressWarnings("unused") DataParam param, @Nullable List<SimpleValue> result) {
                        super.onResult(param, result);

                        if (result == null) {
                            // A null count result is treated as a failure, and the snack bar shows
                            // the message of that bare Exception.
                            onFail(param, new Exception());
                            return;
                        }

                        SimpleValue value = result.isEmpty()? new SimpleValue("0") : result.get(0);
                        // An empty result counts as 0. With a stored count of "499" the total is
                        // 500 and the save goes ahead; with "500" the total is 501, which shows
                        // the max-cache dialog and saves nothing. Integer.parseInt throws
                        // NumberFormatException if the stored value is not a number.
                        int currentCount = Integer.parseInt(value.value);
                        int total = currentCount + addCount;

                        // 오프라인 저장은 최대 500곡까지 가능하다.
                        if (total > 500) {
                            String title = ResourceHelper.getString(R.string.alert_title_max_cache);
                            String message = ResourceHelper.getString(R.string.alert_message_cache_track_total_max);
                            AlertDialogHelper.showConfirmDialog(activity, title, message, true);
                        } else {
                            OfflineHelper.logOfflineCache(tracks, ListMetadata.generateNowPlayingMetadataAccessible());

                            CacheHelper.putCache(tracks, true, fragment, new SimpleOnResultListener<List<Track>>() {
                                @Override
                                public void onResult(@SuppressWarnings("unused") DataParam param, @Nullable List<Track> tracks) {
                                    // onResult delegates to handleCached, which calls
                                    // super.onResult, so the base listener's result handling still
                                    // runs before the notification dialog.
                                    handleCached(param, tracks);
                                }

                                @Override
                                public void onTry(@SuppressWarnings("unused") DataParam param) {
                                    super.onTry(param);
                                }

                                public void handleCached(@SuppressWarnings("unused") DataParam param, @Nullable List<Track> track) {
                                    super.onResult(param, track);

                                    AlertDialogHelper.showNotificationDialog(fragment.getActivity(), NotificationDialogFragment.Type.OFFLINE_ON, true);
                                }

                                @Override
                                public void onFail(@SuppressWarnings("unused") DataParam param, @NonNull Exception e) {
                                    super.onFail(param, e);

                                    SnackBarHelper.show(PlayerControllerComponent.this, ExceptionHelper.getMessage(e));
                                }

                                @Override
                                public void onFinally(@SuppressWarnings("unused") DataParam param) {
                                    super.onFinally(param);

                                    // After the put finishes, the cache is queried again, so the
                                    // save button's selected state follows what was actually
                                    // stored.
                                    setOfflineMenuStatus(false);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(@SuppressWarnings("unused") DataParam param, @NonNull Exception e) {
                        super.onFail(param, e);

                        SnackBarHelper.show(PlayerControllerComponent.this, ExceptionHelper.getMessage(e));
                    }

                    @Override
                    public void onFinally(@SuppressWarnings("unused") DataParam param) {
                        super.onFinally(param);

                        saveButton.setEnabled(true);
                    }
                });
            }
        }

        // Updates optimistically: the button shows the target state at once but stays disabled
        // while performFavorite runs. POST adds the favorite and DELETE removes it. The callbacks
        // then confirm or revert the button. Nothing happens while currentTrack is null.
        private void toggleFavorite() {
            if (currentTrack != null) {
                final String trackId = currentTrack.id;
                final boolean targetFavorite = !currentTrack.isFavorite();

                setFavoriteButtonState(targetFavorite, false);

                FavoriteHelper.OnResult onResult = new FavoriteHelper.OnResult() {
                    @Override
                    public void onSuccess(Object result) {
                        onFavoriteResult((Boolean) result);
                    }

                    // Called with the Boolean result flag. False reverts the button to the old
                    // state and re-enables it. True, while the fragment is attached, shows the on
                    // or off notification, stores the new flag on currentTrack, re-enables the
                    // button and reloads the favorites list underneath.
                    public void onFavoriteResult(Boolean result) {
                        // Guard
                        if (currentTrack == null ||
                            !trackId.equals(currentTrack.id)) {
                            // A result that arrives after the track changed is dropped, because
                            // the button now shows the new track's state and must not be
                            // overwritten.
                            return;
                        }

                        if (!result) {
                            setFavoriteButtonState(!targetFavorite, true);
                        } else {
                            if (fragment.isAdded()) {
                                NotificationDialogFragment.Type type = targetFavorite?
                                        NotificationDialogFragment.Type.FAVORITE_ON : NotificationDialogFragment.Type.FAVORITE_OFF;
                                AlertDialogHelper.showNotificationDialog(fragment.getActivity(), type, true);

                                currentTrack.setFavorite(targetFavorite);

                                setFavoriteButtonState(targetFavorite, true);

                                refreshFavoriteList();
                            }
                        }
                    }

                    @Override
                    public void onOfflineSave() {
                        setOfflineMenuStatus(false);
                    }

                    // Reads the fragment at index stackCount - 1 of the activity's stack. Only
                    // when that fragment is the favorites pager and its current tab is the track
                    // tab is the tab asked to reload through requestApi(true); anything else is
                    // left alone.
                    public void refreshFavoriteList() {
                        FragmentActivity activity = fragment.getActivity();
                        int stackCount = AppHelper.getStackCount((Stackable.StackableAccessible) activity);
                        Fragment backFragment = AppHelper.getStackFragment((Stackable.StackableAccessible) activity, stackCount - 1);
                        if (backFragment instanceof FavoriteMusicPagerFragment) {
                            AbstractModelViewController modelViewController =
                                    ((FavoriteMusicPagerFragment) backFragment).getModelViewController();
                            if (modelViewController instanceof FavoriteMusicPagerModelViewController) {
                                AbstractTabModelViewController tabModelViewController =
                                        ((FavoriteMusicPagerModelViewController) modelViewController).getCurrentTabModelViewController();
                                if (tabModelViewController instanceof FavoriteMusicTabTrackModelViewController) {
                                    tabModelViewController.requestApi(true);
                                }
                            }
                        }
                    }

                    @Override
                    public boolean isShowToastWhenFailed() {
                        return false;
                    }

                    @Override
                    public void onApiFailed(Throwable e) {
                        handleFavoriteError(e);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        handleFavoriteError(e);
                    }

                    // Failure path shared by onApiFailed and onFailed. It uses the same
                    // stale-track guard, then reverts and re-enables the button. A failed removal
                    // shows a fixed message; a failed add shows the exception's message.
                    private void handleFavoriteError(Throwable e) {
                        // Guard
                        if (currentTrack == null ||
                            !trackId.equals(currentTrack.id)) {
                            return;
                        }

                        setFavoriteButtonState(!targetFavorite, true);

                        if (!targetFavorite) {
                            SnackBarHelper.show(PlayerControllerComponent.this, R.string.toast_favorite_error_delete);
                        } else {
                            SnackBarHelper.show(PlayerControllerComponent.this, ExceptionHelper.getMessage(e));
                        }
                    }
                };

                PlayerFragment.sendGaEvent(targetFavorite ? "v3_FavoriteSong" : "v3_UnfavoriteSong");

                ApiRaw apiRaw = targetFavorite ? ApiRaw.POST_FAVORITE_TRACK : ApiRaw.DELETE_FAVORITE_TRACK;
                FavoriteHelper.performFavorite(fragment, apiRaw, currentTrack, ListMetadata.generateNowPlayingMetadataAccessible(), onResult, false);
            }
        }
    };

    /**
     * The constructors only pass through to LinearLayout; no child view exists until inflateView
     * runs.
     */
    public PlayerControllerComponent(Context context) {
        super(context);
    }

    public PlayerControllerComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerControllerComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlayerControllerComponent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Must be called before inflateView and before any tap or playback callback, since those read
     * this field.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Inflates the layout directly into this view, looks up the child widgets, installs the
     * TextSwitcher factories and attaches the listeners. Last, it shows the current track's title
     * and artist. The factories must be set before updateTrackInfo, because a TextSwitcher has no
     * child views until setFactory has run.
     */
    public void inflateView(Context context) {
        // 레이아웃을 생성한다.
        final LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.v3_player_controller_layout, this, true);

        // 레이아웃 하위 위젯을 설정한다.
        positionSeekBar = (SeekBar)layout.findViewById(R.id.player_position_seekbar);
        timerLayout = layout.findViewById(R.id.player_timer_layout);
        currentTimeSwitcher = (TextSwitcher) layout.findViewById(R.id.player_current_time);
        durationSwitcher = (TextSwitcher) layout.findViewById(R.id.player_duration_time);

        titleSwitcher = (TextSwitcher) layout.findViewById(R.id.player_title);
        artistSwitcher = (TextSwitcher) layout.findViewById(R.id.player_artist_name);

        // updateTrackInfo and startMarquee cast this switcher's current view to TextViewEx, so the
        // root of the inflated title layout has to be a TextViewEx.
        ViewSwitcher.ViewFactory titleViewFactory = new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // The root view will be added as this textSwitcher's container.
                // So you don't need to assign itself as container
                View textView = inflater.inflate(R.layout.v3_player_album_title_layout_text, null);
                // Full width and centered, so titles shorter than the strip sit in the middle.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                textView.setLayoutParams(params);
                return textView;
            }
        };
        titleSwitcher.setFactory(titleViewFactory);

        ViewSwitcher.ViewFactory artistViewFactory = new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // The root view will be added as this textSwitcher's container.
                // So you don't need to assign itself as container
                TextView textView = (TextView)inflater.inflate(R.layout.v3_player_album_name_layout_text, null);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                textView.setLayoutParams(params);
                return textView;
            }
        };
        artistSwitcher.setFactory(artistViewFactory);
        // The artist name is clickable and leads to showArtist through clickEventController.
        artistSwitcher.setOnClickListener(clickEventController);


        previousButton = (ImageView) layout.findViewById(R.id.player_previous_button);
        playButton = (ImageView) layout.findViewById(R.id.player_play_button);
        nextButton = (ImageView) layout.findViewById(R.id.player_next_button);
        mPlayProgress = (ProgressBar) layout.findViewById(R.id.player_play_progress);

        favoriteButton = (ImageViewEx) layout.findViewById(R.id.player_favorite);
        favoriteButton.setOnClickListener(clickEventController);
        lyricButton = (ImageViewEx) layout.findViewById(R.id.player_lyric);
        lyricButton.setOnClickListener(clickEventController);
        saveButton = (ImageViewEx) layout.findViewById(R.id.player_save);
        saveButton.setOnClickListener(clickEventController);
        cacheIndicator = (ImageView)layout.findViewById(R.id.player_cache_indicator);

        ViewSwitcher.ViewFactory currentTimeViewFactory = new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // The root view will be added as this textSwitcher's container.
                // So you don't need to assign itself as container
                TextView textView = (TextView)inflater.inflate(R.layout.v3_player_time_layout_text, null);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // Elapsed time hugs the left edge and the duration switcher below hugs the right;
                // both wrap their content.
                params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                textView.setLayoutParams(params);
                return textView;
            }
        };
        currentTimeSwitcher.setFactory(currentTimeViewFactory);
        ViewSwitcher.ViewFactory durationTimeViewFactory = new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // The root view will be added as this textSwitcher's container.
                // So you don't need to assign itself as container
                TextView textView = (TextView)inflater.inflate(R.layout.v3_player_time_layout_text, null);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                textView.setLayoutParams(params);
                return textView;
            }
        };
        durationSwitcher.setFactory(durationTimeViewFactory);

        // 레이아웃 하위 위젯의 기본 리스너를 설정한다.
        previousButton.setOnClickListener(clickEventController);
        playButton.setOnClickListener(clickEventController);
        nextButton.setOnClickListener(clickEventController);
        // 레이아웃 하위 위젯의 시크 리스너를 설정한다.
        positionSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // The playing-list container takes clicks itself, and the repeat and shuffle buttons are
        // looked up inside it.
        playingListLayout = layout.findViewById(R.id.playing_list_layout);
        playingListLayout.setOnClickListener(clickEventController);

        repeatButton = (ImageViewEx)playingListLayout.findViewById(R.id.player_repeat);
        repeatButton.setOnClickListener(clickEventController);

        shuffleButton = (ImageViewEx)playingListLayout.findViewById(R.id.player_shuffle);
        shuffleButton.setOnClickListener(clickEventController);

        TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();
        String referKey = trackContainerManager.getCurrentReferKey();
        // If TrackContainerManager has no track for the current key, updateTrackInfo receives null
        // and clears both texts.
        updateTrackInfo(trackContainerManager.getSimpleTrack(0, referKey));
    }

    /**
     * Has no body; calling it has no effect.
     */
    public void release() {
    }

    /**
     * Restores state without hint animations: favorite and offline state are queried with
     * isAnimated false, and the lyric, shuffle and repeat buttons are redrawn without sending
     * events.
     */
    public void restore() {
        checkFavoriteStatus(false);
        setOfflineMenuStatus(false);
        setLyricMenuStatus();

        updateShuffleButton(false);
        updateRepeatButton(false);
    }

    /**
     * Same refresh as restore, but the favorite and offline queries may play the button hints, and
     * the title and artist marquees restart.
     */
    public void refresh() {
        checkFavoriteStatus(true);
        setOfflineMenuStatus(true);
        setLyricMenuStatus();

        updateShuffleButton(false);
        updateRepeatButton(false);
        startMarquee();
    }

    /**
     * Gives the top and bottom spacer views weight 1 each, so they split the leftover height
     * equally. Both must sit in a LinearLayout, since their layout params are cast to
     * LinearLayout.LayoutParams.
     */
    public void extendsGapView() {
        View topView = findViewById(R.id.player_controller_top_gap);
        View bottomView = findViewById(R.id.player_controller_bottom_gap);

        LinearLayout.LayoutParams topLayoutParams = (LinearLayout.LayoutParams)topView.getLayoutParams();
        topLayoutParams.weight = 1;
        topView.setLayoutParams(topLayoutParams);

        LinearLayout.LayoutParams bottomLayoutParams = (LinearLayout.LayoutParams)bottomView.getLayoutParams();
        bottomLayoutParams.weight = 1;
        bottomView.setLayoutParams(bottomLayoutParams);
    }

    /**
     * Measured height minus bottom padding: a seek bar 48 px high with 16 px bottom padding gives
     * 32. Like the two getters below, it returns 0 before the first layout pass.
     */
    public int getPositionSeekBarHeight() {
        return positionSeekBar.getHeight() - positionSeekBar.getPaddingBottom();
    }

    public int getTimerHeight() {
        return timerLayout.getHeight();
    }

    public int getTrackTitleHeight() {
        return titleSwitcher.getHeight();
    }

    public Track getCurrentTrack() {
        return currentTrack;
    }

    /**
     * For the two known keys this returns early once the hint is disabled. Otherwise it stops the
     * running animation and stores the count 2, the limit at which showToolTip stops animating.
     * Any other key does nothing.
     */
    private void hideToolTip(String key) {
        View view = null;

        if ("toolTipPlayerFavoriteButtonAnimation".equals(key)) {
            if (!favoriteToolTipEnabled) {
                return;
            }
            view = favoriteButton;
        } else if ("toolTipPlayerOfflineButtonAnimation".equals(key)) {
            if (!offlineToolTipEnabled) {
                return;
            }
            view = saveButton;
        }

        if (view != null) {
            view.clearAnimation();

            // 최대 표시 횟수(2)로 저장해 더 이상 애니메이션하지 않게 한다.
            ToolTipHelper.save(getContext(), key, 2, Integer.class, null);
        }
    }

    /**
     * Loads the stored show count asynchronously. Below 2 it plays the short shake on the button
     * and stores count + 1; at 2 or more it turns that hint off for the life of this view. Stored
     * counts of 0 and 1 therefore give two shakes in total. A result that is not an Integer leaves
     * the hint untouched.
     */
    private void showToolTip(final String key) {
        View anchor = null;

        if ("toolTipPlayerFavoriteButtonAnimation".equals(key)) {
            if (!favoriteToolTipEnabled) {
                return;
            }
            anchor = favoriteButton;
        } else if ("toolTipPlayerOfflineButtonAnimation".equals(key)) {
            if (!offlineToolTipEnabled) {
                return;
            }
            anchor = saveButton;
        }

        if (anchor != null) {
            // Any running shake stops before the count is read, so a button already at the limit
            // does not keep animating.
            anchor.clearAnimation();

            final View fAnchor = anchor;

            ToolTipHelper.load(getContext(), key, Integer.class, new ToolTipHelper.OnResultListener() {
                @Override
                public void onSuccess(Object result) {
                    if (result instanceof Integer) {
                        int integer = (int)result;
                        if (integer >= 2) {
                            if ("toolTipPlayerFavoriteButtonAnimation".equals(key)) {
                                favoriteToolTipEnabled = false;
                            } else if ("toolTipPlayerOfflineButtonAnimation".equals(key)) {
                                offlineToolTipEnabled = false;
                            }
                        } else {
                            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.palyer_shake_short);
                            fAnchor.startAnimation(animation);

                            integer++;
                            ToolTipHelper.save(getContext(), key, integer, Integer.class, null);
                        }
                    }
                }

                @Override
                public void onFail() {
                }

                @Override
                public void onFinally() {
                }
            });
        }
    }

    /**
     * Shows the favorite flag cached on currentTrack, with the button disabled, while the server
     * is asked. On success, with the fragment attached, the server's flag is copied onto the
     * current track and the button is re-enabled, and the hint plays when isAnimated is set. On
     * failure the button is re-enabled with the cached flag.
     */
    private void checkFavoriteStatus(final boolean isAnimated) {
        // Guard
        if (currentTrack != null) {
            ApiRaw api = ApiRaw.GET_POPUP_FAVORITE_TRACK;

            setFavoriteButtonState(currentTrack.isFavorite(), false);

            FavoriteHelper.checkPopupFavoriteStatus(
                    fragment, api, currentTrack.id, new FavoriteHelper.OnResult() {
                        @Override
                        public void onSuccess(Object result) {
                            onFavoriteItem((FavoritableItem) result);
                        }

                        public void onFavoriteItem(FavoritableItem result) {
                            // Guard
                            FavoritableItem favoritableItem = currentTrack;
                            if (favoritableItem != null && fragment.isAdded()) {
                                favoritableItem.setFavorite(result.isFavorite());

                                setFavoriteButtonState(result.isFavorite(), true);

                                if (isAnimated) {
                                    showToolTip("toolTipPlayerFavoriteButtonAnimation");
                                }
                            }
                        }

                        @Override
                        public void onApiFailed(Throwable e) {
                            setFavoriteButtonState(currentTrack.isFavorite(), true);
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            setFavoriteButtonState(currentTrack.isFavorite(), true);
                        }

                        @Override
                        public void onOfflineSave() {
                        }

                        @Override
                        public boolean isShowToastWhenFailed() {
                            return false;
                        }
                    });
        }
    }

    /**
     * Selected shows the favorite flag. Enabled is false while a request for that flag is still
     * running.
     */
    private void setFavoriteButtonState(boolean show, boolean enable) {
        favoriteButton.setSelected(show);
        favoriteButton.setEnabled(enable);
    }

    /**
     * Cycles the repeat mode and persists it, then syncs playback before redrawing the button and
     * sending the event for the new mode.
     */
    private void toggleRepeat() {
        TrackContainerManager instance = TrackContainerManager.getInstance();

        instance.toggleRepeat(0);
        instance.save(0);
        PlaybackUserInterfaceManager.getInstance().sync(0);

        updateRepeatButton(true);
    }

    /**
     * Defaults to the plain repeat icon with the dimmer _2 alpha values. Mode 1 keeps that icon at
     * normal alpha, and mode 2 switches to the repeat-one icon at normal alpha. Any other mode
     * keeps the defaults. The event is sent only when isRecord is true, that is, after a tap.
     */
    private void updateRepeatButton(boolean isRecord) {
        int iconId = R.drawable.ic_player_repeat;
        String forGaAction = "v3_NoRepeat";
        int alphaNormal = ResourceHelper.getInteger(R.integer.v3_alpha_normal_2);
        int alphPressed = ResourceHelper.getInteger(R.integer.v3_alpha_pressed_2);
        TrackContainerManager instance = TrackContainerManager.getInstance();
        switch(instance.getRepeatMode(0)) {
            case 1: // 전체 반복
                forGaAction = "v3_RepeatAll";
                alphaNormal = ResourceHelper.getInteger(R.integer.v3_alpha_normal);
                alphPressed = ResourceHelper.getInteger(R.integer.v3_alpha_pressed);
                break;
            case 2: // 한 곡 반복
                iconId = R.drawable.ic_player_repeat_1;
                forGaAction = "v3_Repeat1";
                alphaNormal = ResourceHelper.getInteger(R.integer.v3_alpha_normal);
                alphPressed = ResourceHelper.getInteger(R.integer.v3_alpha_pressed);
                break;
            default:
                break;
        }
        repeatButton.setImageResource(iconId);
        repeatButton.setAlphaNormal(alphaNormal);
        repeatButton.setAlphaPressed(alphPressed);

        if (isRecord) {
            PlayerFragment.sendGaEvent(forGaAction);
        }
    }

    /**
     * Debounces shuffle taps. Taps at 0 ms and 200 ms: the first runnable is removed, and a single
     * toggle runs at 500 ms. Taps 400 ms apart give two toggles, because the first has already
     * run.
     */
    private void scheduleShuffle() {
        if (shuffleRunnable != null) {
            handler.removeCallbacks(shuffleRunnable);
        }

        shuffleRunnable = new ShuffleRunnable();
        handler.postDelayed(shuffleRunnable, 300);
    }

    /**
     * Shuffle mode 1 gets the normal alpha pair and every other mode gets the dimmer _2 pair. The
     * icon never changes, and the button is invalidated so it redraws with the new alphas. The
     * event is sent only when isRecord is true.
     */
    private void updateShuffleButton(boolean isRecord) {
        String forGaAction = "v3_NoShuffle";
        int alphaNormal = ResourceHelper.getInteger(R.integer.v3_alpha_normal_2);
        int alphPressed = ResourceHelper.getInteger(R.integer.v3_alpha_pressed_2);
        TrackContainerManager instance = TrackContainerManager.getInstance();
        switch(instance.getShuffleMode(0)) {
            case 1: // 셔플
                forGaAction = "v3_Shuffle";
                alphaNormal = ResourceHelper.getInteger(R.integer.v3_alpha_normal);
                alphPressed = ResourceHelper.getInteger(R.integer.v3_alpha_pressed);
                break;
            default:
                break;
        }

        shuffleButton.setAlphaNormal(alphaNormal);
        shuffleButton.setAlphaPressed(alphPressed);
        shuffleButton.invalidate();

        if (isRecord) {
            PlayerFragment.sendGaEvent(forGaAction);
        }
    }

    /**
     * Null clears both texts. Otherwise each switcher gets new text only when its text differs,
     * using setCurrentText so no switch animation plays, and its marquee restarts. An equal text
     * leaves the running marquee alone.
     */
    private void updateTrackInfo(SimpleTrack simpleTrack) {
        if (simpleTrack == null) {
            titleSwitcher.setCurrentText("");
            artistSwitcher.setCurrentText("");
        } else {
            TextViewEx trackTitleTextView = (TextViewEx) titleSwitcher.getCurrentView();
            CharSequence trackTitle = trackTitleTextView.getText();
            if (trackTitle == null) {
                trackTitle = "";
            } else {
                // The text is turned into a String so equals compares characters; a styled
                // CharSequence would never equal the track's String even with the same content.
                trackTitle = trackTitle.toString();
            }

            if (!trackTitle.equals(simpleTrack.trackTitle)) {
                titleSwitcher.setCurrentText(simpleTrack.trackTitle);

                trackTitleTextView.startMarqueeWithDelay(true, true);
            }

            TextViewEx artistNameTextView = (TextViewEx) artistSwitcher.getCurrentView();
            CharSequence artistName = artistNameTextView.getText();
            if (artistName == null) {
                artistName = "";
            } else {
                artistName = artistName.toString();
            }

            if (!artistName.equals(simpleTrack.artistName)) {
                artistSwitcher.setCurrentText(simpleTrack.artistName);

                artistNameTextView.startMarqueeWithDelay(false, true);
            }
        }
    }

    private void startMarquee() {
        ((TextViewEx)titleSwitcher.getCurrentView()).startMarqueeWithDelay(true, true);
        ((TextViewEx)artistSwitcher.getCurrentView()).startMarqueeWithDelay(false, true);
    }

    /**
     * Scales the title by 1 - (titleSize/defaultSize - 1) * min(moveValue/moveRange, 1). With
     * sizes 24 and 18 it shrinks to about 0.667 at full range. The controls fade to 0 at 95% of
     * the range and the time bar at 85%. With range 100 and move 50, the controls alpha is about
     * 0.47 and the time bar about 0.41.
     */
    public void setMoveEffect(float moveRange, float moveValue) {
        float titleScaleXYValue = 1 - ((float) ResourceHelper.getDimen(R.dimen.v3_player_track_title_text_size) / (float)ResourceHelper.getDimen(R.dimen.v3_title_default_text_size) - 1) * Math.min(moveValue / moveRange, 1);
        titleSwitcher.setScaleX(titleScaleXYValue);
        titleSwitcher.setScaleY(titleScaleXYValue);

        float controllerAlphaValue =  1 - moveValue / (moveRange * 0.95F);
        titleSwitcher.setAlpha(controllerAlphaValue);
        artistSwitcher.setAlpha(controllerAlphaValue);
        favoriteButton.setAlpha(controllerAlphaValue);
        lyricButton.setAlpha(controllerAlphaValue);
        saveButton.setAlpha(controllerAlphaValue);

        float timeBarAlphaValue = 1 - moveValue / (moveRange * 0.85F);
        positionSeekBar.setAlpha(timeBarAlphaValue);
        timerLayout.setAlpha(timeBarAlphaValue);
    }

    /**
     * Asks the cache whether currentTrack is stored offline and selects the save button to match.
     * It also copies the stored track's primary key onto currentTrack. A null or empty result
     * marks the track as not cached.
     */
    private void setOfflineMenuStatus(final boolean isAnimated) {
        // Guard
        if (currentTrack != null) {
            CacheHelper.checkTrack(currentTrack, fragment, new SimpleOnResultListener<List<UserCacheTrackInfo>>() {
                @Override
                public void onResult(@SuppressWarnings("unused") DataParam param, @Nullable List<UserCacheTrackInfo> userCaches) {
                    handleCacheInfo(param, userCaches);
                }

                public void handleCacheInfo(@SuppressWarnings("unused") DataParam param, @Nullable List<UserCacheTrackInfo> userCaches) {
                    super.onResult(param, userCaches);

                    boolean hasCached = false;
                    if (userCaches != null && !userCaches.isEmpty()) {
                        UserCacheTrackInfo userCache = userCaches.get(0);
                        hasCached = userCache.hasCache;
                        currentTrack.setPrimaryKey(userCache.track.getPrimaryKey());
                    } else {
                        hasCached = false;
                    }

                    // toggleOffline reads this selection to choose between delete and save.
                    saveButton.setSelected(hasCached);

                    if (isAnimated) {
                        showToolTip("toolTipPlayerOfflineButtonAnimation");
                    }
                }
            });
        }
    }

    /**
     * The lyric button is selected only in LYRIC mode. With a host other than PlayerFragment the
     * button is left unchanged.
     */
    public void setLyricMenuStatus() {
        if (fragment instanceof PlayerFragment) {
            PlayerFragment playerFragment = (PlayerFragment) fragment;
            PlayerFragment.ViewMode viewMode = playerFragment.getViewMode();

            lyricButton.setSelected(viewMode == PlayerFragment.ViewMode.LYRIC);
        }
    }

    @Override
    public void onMetaData(SimpleTrack track) {
        if (track != null) {
            updateTrackInfo(track);

            musicId = track.musicId;
            referKey = null;
            PlaybackStatus status = PlaybackUserInterfaceManager.getInstance().getCurrentStatus();
            if (status != null) {
                referKey = status.referKey;
            }

            // lastTrack is null on the first call, so the first metadata always counts as a track
            // change.
            if (fragment instanceof PlayerFragment && !track.equals(lastTrack)) {
                PlayerFragment playerFragment = (PlayerFragment)fragment;
                if (playerFragment.getViewMode() == PlayerFragment.ViewMode.LYRIC) {
                    playerFragment.setViewMode(PlayerFragment.ViewMode.NORMAL, true);
                }
            }

            if (Environments.D) {
                if (CacheHelper.isLocalCache(status.cacheType)) {
                    cacheIndicator.setImageResource(status.cacheType == 1 ? R.drawable.gnb05on : R.drawable.gnb07on);
                    ViewTransitionHelper.setVisibility(cacheIndicator, View.VISIBLE, null);
                } else {
                    ViewTransitionHelper.setVisibility(cacheIndicator, View.GONE, null);
                }
            }

            lastTrack = track;
        }
    }

    @Override
    public void onPlayingList(final String referKey, int position) {
        Track track = TrackContainerManager.getInstance().getTrack(0, referKey);
        if (track != null && !track.equals(currentTrack)) {
            currentTrack = track;

            boolean isShowToolTipOnView = isShown();

            checkFavoriteStatus(isShowToolTipOnView);
            setOfflineMenuStatus(isShowToolTipOnView);
            setLyricMenuStatus();
            updateShuffleButton(false);

            loadLyricVisibility();
        }
    }

    /**
     * The cached lyric metadata is read on the DISK executor, and the visibility change is posted
     * back to the main handler, because views may only be touched on the main thread. With no
     * cached metadata the lyric button's visibility stays as it was.
     */
    private void loadLyricVisibility() {
        ExecutorPool.DISK.execute(new Runnable() {
            @Override
            public void run() {
                final PlayInfoCache.CacheTrack cacheTrack =
                        CacheHelper.loadTrackUserCacheMeta(currentTrack.id);
                MusicApplication.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (cacheTrack != null) {
                            boolean hasLyric = !TextUtils.isEmpty(cacheTrack.lyrics);

                            // INVISIBLE rather than GONE keeps the lyric button's space, so the
                            // neighbouring buttons do not shift.
                            lyricButton.setVisibility(hasLyric? VISIBLE : INVISIBLE);
                        }
                    }
                });
            }
        });
    }

    private void showPlayProgress() {
        playButton.setVisibility(GONE);
        mPlayProgress.setVisibility(VISIBLE);
    }

    private void showPauseButton() {
        playButton.setImageResource(R.drawable.ic_player_pause);
        playButton.setVisibility(VISIBLE);
        mPlayProgress.setVisibility(GONE);
    }

    private void showPlayButton() {
        playButton.setImageResource(R.drawable.ic_player_play);
        playButton.setVisibility(VISIBLE);
        mPlayProgress.setVisibility(GONE);
    }

    @Override
    public void onUpdateState(int ableState) {
        // Play Button 관련 처리부분
        if (PlaybackStatus.isAbleToWait(ableState)) {
            showPlayProgress();
        } else if (PlaybackStatus.isAbleToPause(ableState)) {
            showPauseButton();
        } else if (PlaybackStatus.isAbleToResume(ableState)) {
            showPlayButton();
        } else if (PlaybackStatus.isAbleToPlay(ableState)) {
            showPlayButton();
        } else {
            showPlayButton();
        }

        PlaybackUserInterfaceManager instance = PlaybackUserInterfaceManager.getInstance();
        PlaybackStatus status = instance.getCurrentStatus();

        if (PlaybackStatus.isContinuousPlay(status.currentState)) {
            if (TrackContainerManager.getInstance().size(0) > 0) {
                previousButton.setEnabled(true);
                nextButton.setEnabled(true);
            } else {
                previousButton.setEnabled(false);
                nextButton.setEnabled(false);
            }

            boolean enable = true;

            if (UserManager.getInstance().getActiveTicket() == null) {
                enable = false;
            }

            positionSeekBar.setEnabled(enable);
        } else {
            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
            positionSeekBar.setEnabled(false);
        }
    }

    @Override
    public void onDuration(int duration) {
        // 같은 곡에서 0 이하의 길이가 오면 이전 길이를 사용한다.
        if (musicId != null && musicId.equals(lastDurationPair.first)) {
            if (duration > 0) {
                lastDurationPair = Pair.create(musicId, duration);
            } else {
                duration = lastDurationPair.second;
            }
        } else {
            lastDurationPair = Pair.create(musicId, duration);
        }
        this.duration = duration;

        // The seek bar's max uses the same units as the positions from onPosition, which keeps
        // setProgress and seekTo consistent.
        positionSeekBar.setMax(duration);

        durationSwitcher.setText(MessageUtils.getPlayerTime(duration));
    }

    @Override
    public void onPosition(int position) {
        // 위치는 곡 길이를 넘지 않게 한다.
        int tempPosition = position;
        if (duration < position) {
            tempPosition = duration;
        }
        if (!seeking) {
            positionSeekBar.setProgress(tempPosition);
        }

        currentTimeSwitcher.setText(MessageUtils.getPlayerTime(tempPosition));

        // 재개가 불가능한 상태에서 Progress 값이 넘어오면 플레이버튼을 Pause 버튼으로 변경한다.
        PlaybackStatus status = PlaybackUserInterfaceManager.getInstance().getCurrentStatus();
        // The pause check uses the raw position, so any position above 0 in a state that cannot
        // resume switches to the pause icon. A null status skips the check.
        if (status != null && !PlaybackStatus.isAbleToResume(status.ableState) && position > 0) {
            showPauseButton();
        }
    }

    @Override
    public void onOperate(String operation, String userAction) {
    }

    @Override
    public void onUpdatePlayInfo(PlayInfoStatus playInfoStatus) {
        if (playInfoStatus != null) {
            boolean present = playInfoStatus.lyricPresent;
            lyricButton.setVisibility(present? VISIBLE : INVISIBLE);
        }
    }
}
