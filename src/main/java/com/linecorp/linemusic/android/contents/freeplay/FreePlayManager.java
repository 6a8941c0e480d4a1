/*
 * Keeps one process-wide record of the user's free plays: the server's FreePlayState (maximum and
 * remaining counts, listened tracks, popup limit) and a local activation flag. updateFreePlayState
 * fetches the state and copies it in through setFreePlayState. Consuming a play takes two steps:
 * tryConsume records a pending track when Play is chosen in the confirm dialog, and consumed()
 * later moves it into the listened list and lowers the remaining count. launchConfirmPopup ties
 * these together: it checks the track, refreshes the state, then shows the dialog or runs the
 * close callback. The count of marketing popups seen is stored through SettingsManager.
 */
package com.linecorp.linemusic.android.contents.freeplay;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.DisplayType;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.freeplay.FreePlayState;
import com.linecorp.linemusic.android.model.freeplay.FreePlayStateResponse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.service.PlaybackManagerStatus;

import java.util.ArrayList;
import java.util.List;

public class FreePlayManager {
    /**
     * Holder-class singleton: INSTANCE is created when getInstance first touches the class, and
     * class initialisation makes that creation thread-safe.
     */
    static final class SingletonHolder {
        public static final FreePlayManager INSTANCE = new FreePlayManager();
    }

    public static FreePlayManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The state field is never reassigned; responses are copied into this same object, so
     * references returned by getFreePlayState stay current.
     */
    private FreePlayState state = new FreePlayState();

    /**
     * Set true by any non-null state from setFreePlayState and cleared by setActivated(false),
     * including on a FREE_PLAY_INVALID error; isActivated also needs the user to be a free-play
     * user.
     */
    private boolean activated;

    private FreePlayManager() {
        state.freePlayListenedTracks = new ArrayList<>();

        // Init for default
        state.maxFreePlayCount = 0;
        state.remainingFreePlayCount = 0;
    }

    /**
     * Needs activation, not a local or purchase-only track, and either a remaining free play or a
     * marketing popup still allowed, so the dialog can still open once the plays run out. The
     * track must not be null.
     */
    public boolean canLaunchFreePlay(Track track) {
        return isActivated()
                && (getAvailableTrackNum() > 0 || canShowMarketingPopup())
                && !track.isLocalTrack()
                && !track.isPurchaseOnly();
    }

    /**
     * Ignored when the listened list is already full; for example with a maximum of 3 and 3
     * listened tracks nothing is recorded. A second call before consumed() replaces the pending
     * track.
     */
    public void tryConsume(Track track) {
        if (track == null) {
            return;
        }
        if ((state.freePlayListenedTracks == null) || (state.freePlayListenedTracks.size() >= state.maxFreePlayCount)) {
            return;
        }

        // Remember the track until its consumption is confirmed.
        state.mTriedTrack = track;
    }

    /**
     * Checks the list limit again before moving the pending track into the list, then clears it so
     * a repeated call has no effect.
     */
    public void consumed() {
        if ((state == null) || (state.mTriedTrack == null)) {
            return;
        }

        if ((state.freePlayListenedTracks == null) || (state.freePlayListenedTracks.size() >= state.maxFreePlayCount)) {
            return;
        }

        state.freePlayListenedTracks.add(state.mTriedTrack);
        state.mTriedTrack = null;

        // Consumed
        state.remainingFreePlayCount--;
    }

    /**
     * Clears the listened tracks and the stored popup count; the remaining count and any pending
     * track are left unchanged.
     */
    public void reset() {
        if (state.freePlayListenedTracks != null) {
            state.freePlayListenedTracks.clear();
        }
        SettingsManager.setFreePlayTicketPopupCount(0);
    }

    public boolean isActivated() {
        return UserManager.getInstance().isFreePlay() && activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;

        if (!activated) {
            // Deactivating also clears the free-play flag on the playback status.
            PlaybackManagerStatus.getInstance().setFreePlay(false);
        }
    }

    /**
     * Returns the live list held in the state, so changes made by the caller change the manager's
     * data.
     */
    public List<Track> getConsumedTracks() {
        return state.freePlayListenedTracks;
    }

    public Track getLastTrack() {
        if ((state.freePlayListenedTracks == null) || state.freePlayListenedTracks.isEmpty()) {
            return null;
        }
        int index = state.freePlayListenedTracks.size();
        return state.freePlayListenedTracks.get(index - 1);
    }

    /**
     * Checks the pending track first, then the last listened one; IDs are compared ignoring case,
     * so a pending "ab12" matches a track "AB12", and empty IDs never match.
     */
    public boolean isLastConsumedTrack(Track track) {
        if (track == null) {
            return false;
        }

        String triedTrackId = (state.mTriedTrack != null) ? state.mTriedTrack.getId() : "";
        if (!TextUtils.isEmpty(triedTrackId) && triedTrackId.equalsIgnoreCase(track.getId())) {
            return true;
        }

        Track lastTrack = getLastTrack();
        if ((lastTrack == null) || TextUtils.isEmpty(lastTrack.getId()) || TextUtils.isEmpty(track.getId())) {
            return false;
        }
        return lastTrack.getId().equalsIgnoreCase(track.getId());
    }

    public int getMaxFreeTrack() {
        return state.maxFreePlayCount;
    }

    /**
     * A marketing popup is allowed while the stored seen count is below the server's
     * maxPopupCount.
     */
    public boolean canShowMarketingPopup() {
        return SettingsManager.getFreePlayTicketPopupCount() < state.maxPopupCount;
    }

    public void seenMarketingPopupCount() {
        SettingsManager.setFreePlayTicketPopupCount(SettingsManager.getFreePlayTicketPopupCount() + 1);
    }

    public void resetMarketingPopupCount(int count) {
        SettingsManager.setFreePlayTicketPopupCount(count);
    }

    public int getAvailableTrackNum() {
        return state.remainingFreePlayCount;
    }

    public FreePlayState getFreePlayState() {
        return state;
    }

    /**
     * Asks for GET_FREE_PLAY_STATE without the default error display for FREE_PLAY_INVALID, which
     * deactivates free play instead. A missing response or result goes to onFail as a
     * NullPointerException, so the caller's onFail runs. Results, failures and onFinally are all
     * passed to the optional listener.
     */
    public void updateFreePlayState(final DataProvider.OnResultListener<FreePlayStateResponse> onResultListener) {
        ApiParam param = new ApiParam.Builder(ApiRaw.GET_FREE_PLAY_STATE)
                .addSkipShowApiError(ErrorType.FREE_PLAY_INVALID)
                .create();
        SimpleOnResultListener listener = new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam param, @Nullable Object data) {
                handleResult(param, (FreePlayStateResponse) data);
            }

            public void handleResult(DataParam param, @Nullable FreePlayStateResponse response) {
                if ((response == null) || (response.result == null)) {
                    onFail(param, new NullPointerException("Invalid result"));
                } else {
                    FreePlayManager.this.setFreePlayState(response.result);
                    if (onResultListener != null) {
                        onResultListener.onResult(param, response);
                    }
                }
            }

            @Override
            public void onFail(DataParam param, @NonNull Exception e) {
                if (ExceptionHelper.getErrorType(e) == ErrorType.FREE_PLAY_INVALID) {
                    // Invalid free play state
                    setActivated(false);
                }

                if (onResultListener != null) {
                    onResultListener.onFail(param, e);
                }
            }

            @Override
            public void onFinally(DataParam param) {
                if (onResultListener != null) {
                    onResultListener.onFinally(param);
                }
            }
        };
        ApiAccess access = new ApiAccess();
        DataProvider.query(access, param, listener, null, null);
    }

    /**
     * Null is ignored. Copies into the existing state, makes sure the listened list exists so
     * tryConsume and consumed can use it, and resets the seen-popup count while plays remain, so
     * popups can appear again once they run out.
     */
    public void setFreePlayState(FreePlayState data) {
        if (data == null) {
            return;
        }

        // If free play api responses, the user is free play.
        this.activated = true;
        this.state.copy(data);

        if (state.freePlayListenedTracks == null) {
            state.freePlayListenedTracks = new ArrayList<>();
        }

        // Reset seen count
        if (state.remainingFreePlayCount > 0) {
            resetMarketingPopupCount(0);
        }
    }

    public void launchConfirmPopup(final FragmentActivity activity,
                                   final Track track,
                                   final Runnable onPlay,
                                   final Runnable onClose,
                                   final String eventLabel) {
        // Without an activity or both callbacks the call returns silently and no callback runs.
        if ((activity == null) || (onPlay == null) || (onClose == null)) {
            return;
        }
        // A null track, an inactive manager or an existing cache entry for the track's ID closes
        // at once without asking the server.
        if ((track == null) || !isActivated() || CacheHelper.hasCache(5, track.getId())) {
            onClose.run();
            return;
        }

        // If 'display_type' is null for a purchased track, set it as DOWNLOAD_ONLY.
        if (track.isPurchased() && (track.displayType == null)) {
            track.displayType = DisplayType.DOWNLOAD_ONLY.type;
        }

        // Purchase-only track: show a notice and close while free tracks remain.
        if (track.isPurchaseOnly() && (getAvailableTrackNum() > 0)) {
            AlertDialogHelper.showConfirmDialog(activity,
                    null,
                    ResourceHelper.getString(R.string.alert_message_freeplay_pur_only),
                    false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onClose.run();
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
            return;
        }

        updateFreePlayState(new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam param, @Nullable Object data) {
                handleResult(param, (FreePlayStateResponse) data);
            }

            public void handleResult(DataParam param,
                                     @Nullable FreePlayStateResponse response) {
                // Runs after the state has been refreshed, so the counts here are the server's
                // latest; a failed or empty response goes to onFail and closes instead.
                if (canLaunchFreePlay(track)) {
                    final String categoryName = FreePlayManager.this.getCategoryName(true);
                    AnalysisManager.event(categoryName, "v3_DisplayPopup", eventLabel);
                    FreePlayDialogFragment.startFragment(activity, track, new FreePlayDialogFragment.ButtonActionListener() {
                        @Override
                        public void onButtonPressed(FreePlayDialogFragment.ButtonAction action) {
                            switch (action) {
                                case Play:
                                    AnalysisManager.event(categoryName, "v3_FreeFullPlay");
                                    // The pending track is recorded before playback starts, so
                                    // consumed() can confirm it later.
                                    tryConsume(track);
                                    onPlay.run();
                                    break;
                                case Close:
                                    AnalysisManager.event(categoryName, "v3_Close");
                                    onClose.run();
                                    break;
                                // The ticket buttons are only logged; neither onPlay nor onClose
                                // runs for them.
                                case TicketRegular:
                                    AnalysisManager.event(categoryName, "v3_GetTicket_General");
                                    break;
                                case TicketStudent:
                                    AnalysisManager.event(categoryName, "v3_GetTicket_Student");
                                    break;
                            }
                        }
                    });
                } else {
                    onClose.run();
                }
            }

            @Override
            public void onFail(DataParam param, @NonNull Exception e) {
                onClose.run();
            }
        });
    }

    /**
     * Picks the analytics category. For the confirm dialog with no plays left, the ticket-popup
     * name depends on trial purchasability and student status: confirm true, 0 remaining, trial
     * purchasable and student gives "v3_FreePlay_TicketPopup_Student". With plays left it is the
     * confirm-popup name, and without confirm it is one of the three banner names.
     */
    public String getCategoryName(boolean confirm) {
        UserManager userManager = UserManager.getInstance();
        if (confirm) {
            if (getAvailableTrackNum() == 0) {
                if (userManager.isFreeTrialPurchasable()) {
                    return userManager.isStudentConfirmed() ? "v3_FreePlay_TicketPopup_Student" : "v3_FreePlay_TicketPopup";
                }
                return "v3_FreePlay_TicketPopup_nonRFT";
            }
            return "v3_FreePlay_ConfirmPopup";
        }
        if (userManager.isFreeTrialPurchasable()) {
            return userManager.isStudentConfirmed() ? "v3_Banner_FreePlay_Student" : "v3_Banner_FreePlay";
        }
        return "v3_Banner_FreePlay_nonRFT";
    }
}
