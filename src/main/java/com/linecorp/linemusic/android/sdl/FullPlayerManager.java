/*
 * Mirrors the phone's playback on a connected head unit's media screen and turns the head unit's
 * button presses into playback and favorite actions. start() registers a PlaybackCallback with the
 * playback service, draws the soft buttons, subscribes the hardware buttons and asks for the
 * current status. The status reply flows through onPlaybackStatus into updateTrack, which draws
 * title, artist and cover and then sets the media clock from the able state. The callback's fields
 * hold the last known track, position, duration and able state, and the clock and redraw methods
 * share them. When nothing is queued, a ranking request fills a playlist and the service's next
 * status report draws the screen. Soft button icons are rebuilt from the track container on each
 * draw, so a redraw after a toggle picks up the new mode.
 */
package com.linecorp.linemusic.android.sdl;

import android.content.Context;
import android.media.AudioManager;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.FavoriteHelper;
import com.linecorp.linemusic.android.helper.PlaybackHelper;
import com.linecorp.linemusic.android.helper.TrackHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.TrackPersonalMetadata;
import com.linecorp.linemusic.android.model.track.TrackPersonalMetadataResponse;
import com.linecorp.linemusic.android.model.track.TrackRank;
import com.linecorp.linemusic.android.model.track.TrackRankResponse;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback;
import com.linecorp.linemusic.android.playback.aidl.data.PlaybackStatus;
import com.linecorp.linemusic.android.playback.aidl.data.SimpleTrack;
import com.linecorp.linemusic.android.playback.service.PlaybackManager;
import com.linecorp.linemusic.android.sdl.io.SdlProxyAccess;
import com.linecorp.linemusic.android.sdl.io.SdlSetMediaClockTimerParam;
import com.linecorp.linemusic.android.sdl.io.SdlShowParam;
import com.linecorp.linemusic.android.sdl.io.SdlSubscribeButtonParam;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.velrario.proxy.rpc.Image;
import com.velrario.proxy.rpc.SoftButton;
import com.velrario.proxy.rpc.enums.ButtonName;
import com.velrario.proxy.rpc.enums.ImageType;
import com.velrario.proxy.rpc.enums.SoftButtonType;
import com.velrario.proxy.rpc.enums.UpdateMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the VelraRio head-unit player screen from playback service callbacks. Lifecycle is
 * start() then finish(); after finish() the context is null, so any show method that reads strings
 * would throw.
 */
public class FullPlayerManager {

    private static final String LOG_TAG = "FullPlayerManager";

    /**
     * Set in the constructor and cleared by finish(); the rank callbacks check it for null before
     * drawing.
     */
    private Context context;

    private SdlImageManager imageManager;
    private final AudioManager audioManager;

    /**
     * Created once per manager and registered and unregistered by start() and finish(); other
     * methods also read its fields directly for the last known track, position, duration and able
     * state.
     */
    private PlaybackCallback playbackCallback;

    FullPlayerManager(Context context) {
        this.context = context;
        playbackCallback = new PlaybackCallback();
        imageManager = SdlImageManager.getsInstance();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The callback is registered before the status request so that the reply to getPlaybackStatus
     * reaches onPlaybackStatus. showPlayer draws the soft buttons before any track info exists,
     * and a logged-out user gets the login message instead of a status request.
     */
    public void start() {
        PlaybackManager.getInstance().register(playbackCallback);

        showPlayer();

        subscribeButtons();

        if (UserManager.getInstance().isLogon()) {
            PlaybackManager.getInstance().getPlaybackStatus(0);
        } else {
            // redirect to login again
            showNeedLogin();
        }
    }

    public void finish() {
        // The callback is unregistered before the context is dropped, because show methods reached
        // from it read strings through the context.
        PlaybackManager.getInstance().unregister(playbackCallback);
        context = null;
    }

    /**
     * OK, SEEKLEFT and SEEKRIGHT are the hardware buttons subscribed here; onButtonPress handles
     * these plus CUSTOM_BUTTON, which carries soft button ids.
     */
    private static final ButtonName[] BUTTON_NAMES = {ButtonName.OK, ButtonName.SEEKLEFT, ButtonName.SEEKRIGHT};

    private void subscribeButtons() {
        SdlProxyAccess sdlProxyAccess = SdlProxyAccess.getInstance();
        // One subscribe request is sent per name, with no result listener, so the outcome of each
        // subscription is not observed.
        for (ButtonName buttonName : BUTTON_NAMES) {
            SdlSubscribeButtonParam buttonParam = new SdlSubscribeButtonParam(buttonName);
            DataProvider.query(sdlProxyAccess, buttonParam, null);
        }
    }

    /**
     * Each constant's ordinal doubles as the soft button id sent to the head unit, so reordering
     * the constants changes the ids. A press comes back as CUSTOM_BUTTON with that id and
     * fromOrdinal maps it back: SHUFFLE has ordinal 1, is sent as id 1, and a press with id 1 runs
     * toggleShuffle.
     */
    enum ButtonAction {
        FAVORITE,
        SHUFFLE,
        REPEAT;

        /**
         * An enum constructor may not touch the enum's own static fields, which are not yet
         * initialized while the constants are built, so the lookup table lives in the nested
         * ActionRegistry class. That class is initialized on first access, inside the first
         * constructor call, so the table exists before any append.
         */
        ButtonAction() {
            ActionRegistry.buttonsByOrdinal.append(ordinal(), this);
        }

        /**
         * Returns null for an id that no constant registered.
         */
        public static ButtonAction fromOrdinal(int ordinal) {
            return ActionRegistry.buttonsByOrdinal.get(ordinal);
        }

        static class ActionRegistry {
            private static final SparseArray<ButtonAction> buttonsByOrdinal = new SparseArray<>();
        }
    }

    private SoftButton createFavoriteButton() {
        TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();
        Track track = trackContainerManager.getTrack(0, trackContainerManager.getCurrentReferKey());
        // With no current track the favorite icon shows as off.
        SdlImageManager.PresetImage presetImage = (track != null ? track.isFavorite() : false)?
                SdlImageManager.PresetImage.BUTTON_FAVORITE_ON :
                SdlImageManager.PresetImage.BUTTON_FAVORITE_OFF;
        Image image = new Image();
        image.setImageType(ImageType.DYNAMIC);
        image.setValue(presetImage.sdlFilename);
        SoftButton softButton = new SoftButton();
        softButton.setType(SoftButtonType.SBT_IMAGE);
        softButton.setImage(image);
        softButton.setSoftButtonID(ButtonAction.FAVORITE.ordinal());
        return softButton;
    }

    private SoftButton createShuffleButton() {
        TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();
        // Any nonzero shuffle mode shows the on icon.
        SdlImageManager.PresetImage presetImage = (trackContainerManager.getShuffleMode(0) != 0)?
                SdlImageManager.PresetImage.BUTTON_SHUFFLE_ON :
                SdlImageManager.PresetImage.BUTTON_SHUFFLE_OFF;
        Image image = new Image();
        image.setImageType(ImageType.DYNAMIC);
        image.setValue(presetImage.sdlFilename);
        SoftButton softButton = new SoftButton();
        softButton.setType(SoftButtonType.SBT_IMAGE);
        softButton.setImage(image);
        softButton.setSoftButtonID(ButtonAction.SHUFFLE.ordinal());
        return softButton;
    }

    private SoftButton createRepeatButton() {
        TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();
        SdlImageManager.PresetImage presetImage;
        // Mode 0 shows repeat off, 1 shows repeat all, and every other value shows repeat one.
        switch (trackContainerManager.getRepeatMode(0)) {
            case 0:
                presetImage = SdlImageManager.PresetImage.BUTTON_REPEAT_OFF;
                break;
            case 1:
                presetImage = SdlImageManager.PresetImage.BUTTON_REPEAT_ALL;
                break;
            default:
                presetImage = SdlImageManager.PresetImage.BUTTON_REPEAT_ONE;
                break;
        }
        Image image = new Image();
        image.setImageType(ImageType.DYNAMIC);
        image.setValue(presetImage.sdlFilename);
        SoftButton softButton = new SoftButton();
        softButton.setType(SoftButtonType.SBT_IMAGE);
        softButton.setImage(image);
        softButton.setSoftButtonID(ButtonAction.REPEAT.ordinal());
        return softButton;
    }

    /**
     * Builds the three buttons fresh from the current track and the container's modes on each
     * call, so every show request that includes them reflects the latest state.
     */
    private List<SoftButton> createSoftButtons() {
        List<SoftButton> buttons = new ArrayList<>();
        buttons.add(createFavoriteButton());
        buttons.add(createShuffleButton());
        buttons.add(createRepeatButton());
        return buttons;
    }

    /**
     * Sends a show request carrying only the soft buttons; it is the redraw used after favorite,
     * shuffle and repeat changes.
     */
    private void showPlayer() {
        SdlProxyAccess sdlProxyAccess = SdlProxyAccess.getInstance();
        SdlShowParam showParam = new SdlShowParam(createSoftButtons());
        DataProvider.query(sdlProxyAccess, showParam, null);
    }

    /**
     * Does nothing when there is no current track. The new state is the inverse of the local flag:
     * a track not yet favorite is sent with POST_FAVORITE_TRACK_ID, otherwise
     * DELETE_FAVORITE_TRACK_ID is used. The local flag and icon change only after the helper
     * reports success with true; on failure both stay as they were and no toast is shown.
     */
    private void toggleFavorite() {
        TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();
        final Track track = trackContainerManager.getTrack(0, trackContainerManager.getCurrentReferKey());
        if (track != null) {
            final boolean favorite = !track.isFavorite();
            final FavoriteHelper.OnResult listener = new FavoriteHelper.OnResult() {
                @Override
                public void onSuccess(Object result) {
                    handleFavoriteResult((Boolean) result);
                }

                public void handleFavoriteResult(Boolean result) {
                    if (true == result) {
                        track.setFavorite(favorite);
                        showPlayer();
                    }
                }

                @Override
                public void onFailed(Throwable throwable) {
                    handleFailure(throwable);
                }

                @Override
                public void onApiFailed(Throwable throwable) {
                    handleFailure(throwable);
                }

                private void handleFailure(Throwable throwable) {
                }

                @Override
                public boolean isShowToastWhenFailed() {
                    return false;
                }

                @Override
                public void onOfflineSave() {
                }
            };
            ApiRaw api = (favorite)? ApiRaw.POST_FAVORITE_TRACK_ID : ApiRaw.DELETE_FAVORITE_TRACK_ID;
            FavoriteHelper.performFavorite(null, api, track, track, listener, false);
        }
    }

    /**
     * The shuffle mode is toggled locally first and then saved. Nothing is redrawn until the save
     * succeeds and the favorite metadata request returns; if the save fails, the service is not
     * synced and no redraw follows.
     */
    private void toggleShuffle() {
        final TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();
        trackContainerManager.toggleShuffle(0);
        trackContainerManager.saveAsync(0, new TrackContainerManager.TrackContainerInterface.OnResultListener() {
            @Override
            public void onSuccess() {
                // After the mode is saved, the service is synced and favorite metadata is fetched
                // again with forceRefresh. That redraws the buttons with the new shuffle icon.
                PlaybackManager.getInstance().syncMode(0, 1, trackContainerManager.getCurrentReferKey());
                Track track = trackContainerManager.getTrack(0, trackContainerManager.getCurrentReferKey());
                if (track != null) {
                    TrackHelper.getPopupTrack(track.id, new TrackFavoriteListener(true));
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
            }
        });
    }

    /**
     * Same sequence as toggleShuffle, except the service is updated with sync(0) rather than
     * syncMode; the forced metadata refresh then redraws the repeat icon.
     */
    private void toggleRepeat() {
        final TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();
        trackContainerManager.toggleRepeat(0);
        trackContainerManager.saveAsync(0, new TrackContainerManager.TrackContainerInterface.OnResultListener() {
            @Override
            public void onSuccess() {
                PlaybackManager.getInstance().sync(0);
                Track track = trackContainerManager.getTrack(0, trackContainerManager.getCurrentReferKey());
                if (track != null) {
                    TrackHelper.getPopupTrack(track.id, new TrackFavoriteListener(true));
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
            }
        });
    }

    /**
     * The id is the ButtonAction ordinal set when the button was built.
     */
    private void handleSoftButtonPress(Integer buttonId) {
        ButtonAction buttonAction = ButtonAction.fromOrdinal(buttonId);
        JavaUtils.log(LOG_TAG, "onSoftButtonPress: " + buttonAction.toString());
        switch (buttonAction) {
            case FAVORITE:
                toggleFavorite();
                break;
            case SHUFFLE:
                toggleShuffle();
                break;
            case REPEAT:
                toggleRepeat();
                break;
        }
    }

    /**
     * buttonId matters only for CUSTOM_BUTTON; the hardware button cases ignore it.
     */
    public void onButtonPress(ButtonName buttonName, Integer buttonId) {
        JavaUtils.log(LOG_TAG, "onButtonPress: " + buttonName + ": " + buttonId);
        switch (buttonName) {
            case OK:
                PlaybackManager.getInstance().perform(0);
                break;
            case SEEKLEFT:
                // Clearing the stored status before skipping makes currentTrack null, so the next
                // onPlaybackStatus treats its track as new and redraws even if the same track
                // comes back. The reset able state also lets the next nonzero onAvailableState be
                // applied.
                playbackCallback.clearStatus();
                PlaybackManager.getInstance().previous(0, true);
                break;
            case SEEKRIGHT:
                playbackCallback.clearStatus();
                PlaybackManager.getInstance().next(0, true);
                break;
            case CUSTOM_BUTTON:
                handleSoftButtonPress(buttonId);
                break;
            default:
                JavaUtils.log(LOG_TAG, "unexpected button: " + buttonName + " id " + buttonId);
                break;
        }
    }

    /**
     * Focus is abandoned with a null listener, and playback is then paused.
     */
    public void abandonAudioFocus() {
        audioManager.abandonAudioFocus(null);
        PlaybackManager.getInstance().pause(0);
    }

    /**
     * Shows the loading text and clears the media clock, so no earlier time stays on screen.
     */
    public void showLoading() {
        SdlProxyAccess sdlProxyAccess = SdlProxyAccess.getInstance();
        SdlShowParam showParam = new SdlShowParam(context.getString(R.string.sdl_loading));
        DataProvider.query(sdlProxyAccess, showParam, null);
        SdlSetMediaClockTimerParam clearParam = new SdlSetMediaClockTimerParam(UpdateMode.CLEAR);
        DataProvider.query(sdlProxyAccess, clearParam, null);
    }

    /**
     * The clock counts up from the stored position toward the stored duration. onPositionUpdate
     * only changes the stored value, so a moved position reaches the screen only when the clock is
     * set again.
     */
    private void startClockCountUp() {
        SdlProxyAccess sdlProxyAccess = SdlProxyAccess.getInstance();
        SdlSetMediaClockTimerParam countUpParam = new SdlSetMediaClockTimerParam(UpdateMode.COUNTUP);
        countUpParam.setStartTime(playbackCallback.position).setEndTime(playbackCallback.duration);
        DataProvider.query(sdlProxyAccess, countUpParam, null);
    }

    /**
     * Freezes the clock at the stored position with the same end time.
     */
    private void pauseClock() {
        SdlProxyAccess sdlProxyAccess = SdlProxyAccess.getInstance();
        SdlSetMediaClockTimerParam pauseParam = new SdlSetMediaClockTimerParam(UpdateMode.PAUSE);
        pauseParam.setStartTime(playbackCallback.position).setEndTime(playbackCallback.duration);
        DataProvider.query(sdlProxyAccess, pauseParam, null);
    }

    /**
     * The soft buttons are rebuilt here too, so a track change also refreshes the favorite icon
     * for the new track.
     */
    private void showTrackInfo(SimpleTrack track, String filename) {
        JavaUtils.log(LOG_TAG, "showTrackInfo() " + track.trackTitle);
        SdlProxyAccess sdlProxyAccess = SdlProxyAccess.getInstance();
        SdlShowParam showParam = new SdlShowParam(track.trackTitle, track.artistName);
        showParam.setGraphic(filename).setSoftButtons(createSoftButtons());
        DataProvider.query(sdlProxyAccess, showParam, null);
    }

    /**
     * Shown when no playable track could be queued; the graphic is replaced with the empty image
     * and the soft buttons are kept.
     */
    private void showNoTrack() {
        JavaUtils.log(LOG_TAG, "showNoTrack()");
        SdlProxyAccess sdlProxyAccess = SdlProxyAccess.getInstance();
        SdlShowParam showParam = new SdlShowParam(context.getString(R.string.sdl_player_zero_title), context.getString(R.string.sdl_player_zero_description));
        showParam.setGraphicImage(SdlImageManager.EMPTY).setSoftButtons(createSoftButtons());
        DataProvider.query(sdlProxyAccess, showParam, null);
    }

    /**
     * Drawn for onError code 1.
     */
    private void showNetworkError() {
        JavaUtils.log(LOG_TAG, "showNetworkError()");
        SdlProxyAccess sdlProxyAccess = SdlProxyAccess.getInstance();
        SdlShowParam showParam = new SdlShowParam(context.getString(R.string.sdl_error_network));
        showParam.setGraphicImage(SdlImageManager.EMPTY).setSoftButtons(createSoftButtons());
        DataProvider.query(sdlProxyAccess, showParam, null);
    }

    /**
     * Drawn for onError code 4, when the user is not logged in at start(), and when the rank
     * request fails while logged out.
     */
    private void showNeedLogin() {
        JavaUtils.log(LOG_TAG, "showNeedLogin()");
        SdlProxyAccess sdlProxyAccess = SdlProxyAccess.getInstance();
        SdlShowParam showParam = new SdlShowParam(context.getString(R.string.sdl_alert_message_login));
        showParam.setGraphicImage(SdlImageManager.EMPTY).setSoftButtons(createSoftButtons());
        DataProvider.query(sdlProxyAccess, showParam, null);
    }

    /**
     * The checks run in this order, so a state that allows waiting is handled as waiting even if
     * other bits are set. Loading is shown only when no track is displayed yet, so buffering in
     * the middle of a track keeps its info on screen. Able to pause means playback is running, so
     * the clock counts up; able to resume or play means it is stopped, so the clock is frozen. A
     * state matching none of these changes nothing.
     */
    private void applyAbleState(int ableState) {
        if (PlaybackStatus.isAbleToWait(ableState)) {
            if (playbackCallback.currentTrack == null) {
                showLoading();
            }
        } else if (PlaybackStatus.isAbleToPause(ableState)) {
            startClockCountUp();
        } else if (PlaybackStatus.isAbleToResume(ableState)) {
            pauseClock();
        } else if (PlaybackStatus.isAbleToPlay(ableState)) {
            pauseClock();
        }
    }

    /**
     * Receives the playback service's callbacks through the AIDL stub and keeps the last reported
     * status.
     */
    class PlaybackCallback extends IPlaybackServiceCallback.Stub {

        /**
         * The last reported status, read by the clock methods, refreshPlayerState and the change
         * test in onPlaybackStatus, and reset by clearStatus.
         */
        SimpleTrack currentTrack;
        int position;
        int duration;
        int ableState;
        // Counts track updates, so a cover that arrives after a later update is not shown.
        int updates;

        private final String logTag = PlaybackCallback.class.getSimpleName();

        private PlaybackCallback() {
        }

        private void updateFromStatus(@NonNull PlaybackStatus status) {
            currentTrack = status.simpleTrack;
            position = status.position;
            duration = status.duration;
            ableState = status.ableState;
        }

        private void clearStatus() {
            currentTrack = null;
            position = 0;
            duration = 0;
            ableState = 0;
        }

        /**
         * The update is counted before anything else, so a later call makes any earlier pending
         * cover download obsolete. Without a cover URL, the default album image is drawn at once
         * with the status position. With a URL, the fields and screen stay on the previous track
         * until the image is ready. Another status for the same new track in the meantime still
         * looks new and starts another update, which discards the first one's result. Example:
         * track A gets update 1 and starts a download; track B arrives as update 2 and is drawn;
         * when A's image is ready, 1 differs from 2 and it is dropped.
         */
        void updateTrack(final Track track, final PlaybackStatus status) {
            final String url = track.album.image.getObsUrl(185);
            final SimpleTrack simpleTrack = TrackHelper.getSimpleTrack(track);
            final int update = ++updates;
            if (TextUtils.isEmpty(url)) {
                JavaUtils.log(logTag, "updateTrack() invalid url: " + url);
                updateFromStatus(status);
                showTrackInfo(simpleTrack, SdlImageManager.PresetImage.ALBUM_DEFAULT.sdlFilename);
                applyAbleState(status.ableState);
            } else {
                JavaUtils.log(logTag, "updateTrack() with Image: " + url);
                imageManager.prepareImage(url, new SdlImageManager.ImagePrepareListener() {
                    @Override
                    public void onImagePrepared(String filename) {
                        JavaUtils.log(logTag, "updateTrack() after download: " + url);
                        if (update != updates) {
                            return;
                        }
                        updateFromStatus(status);
                        // After a download the clock starts from zero instead of the status
                        // position.
                        position = 0;
                        showTrackInfo(simpleTrack, filename);
                        applyAbleState(status.ableState);
                    }
                });
            }
        }

        @Override
        public void onAvailableState(int state) throws RemoteException {
            JavaUtils.log(logTag, "onAvailableState() " +  String.format("0x%X", state));
            // Repeated reports of the same state are ignored.
            if (ableState != state) {
                ableState = state;
                applyAbleState(state);
            }
        }

        @Override
        public void onPositionUpdate(int position) throws RemoteException {
            JavaUtils.log(logTag, "onPositionUpdate() " + position);
            // Stored without sending the clock again.
            this.position = position;
        }

        @Override
        public void onBufferingUpdate(int percent) throws RemoteException {

        }

        @Override
        public void onDownloadUpdate(int percent) throws RemoteException {

        }

        @Override
        public void onCompletion() throws RemoteException {
            JavaUtils.log(logTag, "onCompletion()");
            // With currentTrack cleared, the next status for any track counts as a change and is
            // drawn.
            clearStatus();
        }

        @Override
        public void onStartForeground() throws RemoteException {

        }

        @Override
        public void onStopForeground() throws RemoteException {

        }

        @Override
        public void onError(int what, String errorMessage, String playerName)
                throws RemoteException {
            JavaUtils.log(logTag, "onError() " + what + ": " + errorMessage + " - " + playerName);
            // Other codes are only logged.
            switch (what) {
                case 1:
                    showNetworkError();
                    break;
                case 4:
                    showNeedLogin();
                    break;
            }
        }

        @Override
        public void onOperate(String what, String params) throws RemoteException {

        }

        @Override
        public void onSync() throws RemoteException {

        }

        @Override
        public void onEcho(String what) throws RemoteException {

        }

        @Override
        public void onReserved(String what) throws RemoteException {

        }

        @Override
        public void onPlaybackStatus(PlaybackStatus status) throws RemoteException {
            // A status with no track means nothing is queued, so a ranking playlist is requested
            // and started.
            if (status.simpleTrack == null) {
                // start our own playlist
                JavaUtils.log(logTag, "onPlaybackStatus() no track");
                loadRankingTrack();
            } else {
                JavaUtils.log(logTag, "onPlaybackStatus() state " + String.format("0x%X", status.ableState) + "(" + status.position + " / " + status.duration + ") " + status.simpleTrack.trackTitle);
                // refresh when the track changed or its duration arrived late
                if (!status.simpleTrack.equals(currentTrack) || status.duration != 0 && duration != status.duration) {
                    TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();
                    // The drawn track is taken from the track container's current entry, not from
                    // the status; when the container has none, nothing is drawn.
                    Track track = trackContainerManager.getTrack(0, trackContainerManager.getCurrentReferKey());
                    if (track != null) {
                        updateTrack(track, status);
                        // Without forceRefresh, this metadata fetch redraws the buttons only when
                        // the server's favorite flag differs from the local one.
                        TrackHelper.getPopupTrack(track.id, new TrackFavoriteListener(false));
                    }
                }
            }
        }

        @Override
        public void onPrepared() throws RemoteException {

        }

        @Override
        public void onDuration(int duration) throws RemoteException {
            // Re-applying the able state sends a running or paused clock again with the new end
            // time.
            this.duration = duration;
            applyAbleState(ableState);
        }

        @Override
        public void onVersionCode(int versionCode) throws RemoteException {

        }
    }

    /**
     * With forceRefresh true, the buttons are redrawn even when the favorite flag is unchanged,
     * which the shuffle and repeat toggles need for their new icons.
     */
    class TrackFavoriteListener extends SimpleOnResultListener {
        private boolean forceRefresh;

        TrackFavoriteListener(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
        }

        @Override
        public void onResult(DataParam dataParam, @Nullable Object result) {
            handleResult(dataParam, (TrackPersonalMetadataResponse) result);
        }

        public void handleResult(DataParam dataParam, @Nullable TrackPersonalMetadataResponse result) {
            // The base handling runs before the early return, so it also happens for empty
            // responses.
            super.onResult(dataParam, result);
            if (result == null || result.result == null) {
                return;
            }

            TrackPersonalMetadata metadata = result.result;

            TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();
            Track track = trackContainerManager.getTrack(0, trackContainerManager.getCurrentReferKey());

            boolean needRefresh = false;
            // The difference is computed before the flag is overwritten, because afterwards the
            // two always match. Example: local false and server true give needRefresh true; the
            // flag is set to true and the buttons are redrawn.
            if (track != null && track.isFavorite() != metadata.isFavorite()) {
                needRefresh = true;
            }

            if (track != null) {
                track.setFavorite(metadata.isFavorite());
                JavaUtils.log(LOG_TAG, "trackFavoriteListener: set " + metadata.isFavorite() + ": " + track.title);
            }
            if (needRefresh || forceRefresh) {
                showPlayer();
            }
        }
    }

    /**
     * Requests the track ranking with GET_TRACK_RANK and path argument "R", and hands the response
     * to a TrackRankCallback.
     */
    class TrackRankRequestController extends ApiRequestController<TrackRankResponse> {

        TrackRankRequestController(DataHolder<TrackRankResponse> dataHolder) {
            super(dataHolder);
        }

        @NonNull
        @Override
        public RequestParam getRequestParam() {
            return new SdlSimpleRequestParam() {
                @Override
                public ApiRaw getApiParam(boolean initial) {
                    return ApiRaw.GET_TRACK_RANK;
                }

                @Override
                public Object[] getApiPathArgs(boolean initial) {
                    return new String[]{ "R" };
                }
            };
        }

        @Nullable
        @Override
        public RequestCallback<TrackRankResponse> instantiateRequestCallback(@NonNull DataHolder<TrackRankResponse> dataHolder) {
            return new TrackRankCallback();
        }
    }

    class TrackRankCallback extends RequestCallback.SimpleRequestCallback {

        private TrackRankCallback() {
        }

        @Override
        public void onSuccess(boolean refresh, @Nullable Object response) {
            handleRankResponse(refresh, (TrackRankResponse) response);
        }

        @Override
        public final void onFail(boolean refresh, @NonNull Exception exception) {
            // A finished manager has no context to read strings from, so nothing is drawn.
            if (context == null) {
                return;
            }
            if (UserManager.getInstance().isLogon()) {
                showNoTrack();
            } else {
                showNeedLogin();
            }
        }

        /**
         * show_no_track stays true unless a playlist was started. A missing response, a missing
         * result, a missing list or a list with no playable tracks therefore all end on the
         * no-track screen, unless the manager is already finished.
         */
        public final void handleRankResponse(boolean refresh, @Nullable TrackRankResponse response) {
            boolean show_no_track = true;
            TrackRank result = null;
            if (response != null && response.result != null) {
                result = response.result;

                if (result.lineRankList != null) {
                    PlaybackHelper.PlayableTrackList trackList = PlaybackHelper.getPlayableTrackList(0, result.lineRankList);

                    if (trackList != null && trackList.list.size() > 0) {
                        // The playlist starts later on the main thread; the service then reports
                        // its status, which fills the screen through onPlaybackStatus (a status
                        // asked now finds the queue empty and loads the ranking again).
                        PlaybackHelper.playlist(null, 0, trackList.list, false, false, 0, false, false);
                        show_no_track = false;
                    } else {
                        JavaUtils.log(LOG_TAG, "Ranking:onSuccess() no playable track!");
                    }
                } else {
                    JavaUtils.log(LOG_TAG, "Ranking:onSuccess() entire " + refresh + " no data!");
                }
            } else {
                JavaUtils.log(LOG_TAG, "Ranking:onSuccess() entire " + refresh + " no data!");
            }

            if (show_no_track && context != null) {
                showNoTrack();
            }
        }
    }

    /**
     * A new DataHolder is created for each call, so each call starts its own ranking request.
     */
    private void loadRankingTrack() {
        DataHolder<TrackRankResponse> dataHolder = new DataHolder<>();
        new TrackRankRequestController(dataHolder).performRequest(true);
    }

    /**
     * Redraws from the stored status without downloading the cover again, passing a null graphic
     * filename, then re-applies the clock for the stored able state.
     */
    public void refreshPlayerState() {
        if (playbackCallback.currentTrack != null) {
            showTrackInfo(playbackCallback.currentTrack, null);
        } else {
            showNoTrack();
        }
        applyAbleState(playbackCallback.ableState);
    }
}
