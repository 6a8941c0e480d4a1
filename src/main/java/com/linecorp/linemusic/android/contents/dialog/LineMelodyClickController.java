/*
 * Handles taps on the track action dialog's buttons. Each tap logs an analytics event chosen by
 * dialog type and ticket state, then either sets whole-track background music or starts an edit
 * flow for sectioned background music, ringtone or ring back tone. Edit requests go from
 * dispatchEdit to editBgm or editRingTone, which run their checks in order: purchase-only track,
 * privacy setting, encodability, installed app and version, ringtone availability. Flows that pass
 * every check reach editOrSaveCache, which opens the editor at once for a cached track or first
 * offers a temporary download. Each flow reads its data from the owning dialog's fields.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.OnWorks;
import com.linecorp.linemusic.android.contents.PlayerLayout;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.linemelody.LineMelodyEditFragment;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ActivityStartHelper;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.LineBgmHelper;
import com.linecorp.linemusic.android.helper.PurchaseHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.RingToneHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiResponseException;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.AppUtils;

class LineMelodyClickController extends BasicClickEventController.SimpleBasicClickEventController {

    /**
     * Owning dialog; its package-private track, type and screenName are read directly, so they
     * must be set before the first tap, and dismiss is called on it when a flow ends or hands off
     * to another dialog.
     */
    final LineMelodyDialogFragment fragment;

    LineMelodyClickController(final LineMelodyDialogFragment fragment) {
        super();

        this.fragment = fragment;
    }

    /**
     * Casts the item model to Null because the dialog's controller is typed on Null; any other
     * model type fails here with a ClassCastException.
     */
    @Override
    public void onOtherwiseClick(final View view, final int viewId, final int position, final BaseModel data,
                                 final boolean isAbuse) {
        handleButtonClick(view, viewId, position, (Null) data, isAbuse);
    }

    /**
     * Routes by view id; an id not listed in the switch gets only the base handler's work.
     */
    protected void handleButtonClick(final View view, final int viewId, final int position, final Null data,
                                     final boolean isAbuse) {
        // The base handler runs first, even for repeated taps that are then ignored.
        super.onOtherwiseClick(view, viewId, position, data, isAbuse);

        // Only a first tap starts an action.
        if (isAbuse) {
            return;
        }

        switch (viewId) {
            // Whole-track background music. For the two BGM dialog types the event name depends on
            // ticket state, checked in this order: active ticket, then free trial purchasable,
            // then neither. All three use the v3_BGM label, and a MELODY dialog logs one generic
            // event.
            case R.id.bgm_button: {
                if (LineMelodyDialogFragment.Type.PROFILE_BGM == fragment.type) {
                    if (UserManager.getInstance().isAvailableActiveTicket()) {
                        AnalysisManager.event("v3_LINEBGMMenu_Ticket", "v3_BGM", fragment.screenName);
                    } else if (UserManager.getInstance().isFreeTrialPurchasable()) {
                        AnalysisManager.event("v3_LINEBGMMenu_NoTicket_RFT", "v3_BGM", fragment.screenName);
                    } else {
                        AnalysisManager.event("v3_LINEBGMMenu_NoTicket_NoRFT", "v3_BGM", fragment.screenName);
                    }
                } else if (LineMelodyDialogFragment.Type.CHAT_ROOM_BGM == fragment.type) {
                    if (UserManager.getInstance().isAvailableActiveTicket()) {
                        AnalysisManager.event("v3_ChatroomBGM_PremiumPopupTicket", "v3_BGM", fragment.screenName);
                    } else if (UserManager.getInstance().isFreeTrialPurchasable()) {
                        AnalysisManager.event("v3_ChatroomBGM_PremiumPopupNoticketRFT", "v3_BGM", fragment.screenName);
                    } else {
                        AnalysisManager.event("v3_ChatroomBGM_PremiumPopupNoticketNoRFT", "v3_BGM", fragment.screenName);
                    }
                } else {
                    AnalysisManager.event("v3_LINEBGMMelodyMenu", "v3_BGM", fragment.screenName);
                }
                // The dialog is dismissed from the completion callback, so it stays open while the
                // helper is still working.
                LineBgmHelper.setUnSectionedBgm(fragment.getActivity(), fragment.track, fragment.type, new LineBgmHelper.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        fragment.dismiss();
                    }
                });
                break;
            }

            // Sectioned background music logs the same event matrix with the v3_PremiumBGM label.
            // The edit target starts as PROFILE_BGM and switches only for CHAT_ROOM_BGM dialogs,
            // so a MELODY dialog edits as profile BGM.
            case R.id.sectioned_bgm_button: {
                LineMelodyEditFragment.TargetType targetType = LineMelodyEditFragment.TargetType.PROFILE_BGM;
                if (LineMelodyDialogFragment.Type.PROFILE_BGM == fragment.type) {
                    if (UserManager.getInstance().isAvailableActiveTicket()) {
                        AnalysisManager.event("v3_LINEBGMMenu_Ticket", "v3_PremiumBGM", fragment.screenName);
                    } else if (UserManager.getInstance().isFreeTrialPurchasable()) {
                        AnalysisManager.event("v3_LINEBGMMenu_NoTicket_RFT", "v3_PremiumBGM", fragment.screenName);
                    } else {
                        AnalysisManager.event("v3_LINEBGMMenu_NoTicket_NoRFT", "v3_PremiumBGM", fragment.screenName);
                    }
                } else if (LineMelodyDialogFragment.Type.CHAT_ROOM_BGM == fragment.type) {
                    if (UserManager.getInstance().isAvailableActiveTicket()) {
                        AnalysisManager.event("v3_ChatroomBGM_PremiumPopupTicket", "v3_PremiumBGM", fragment.screenName);
                    } else if (UserManager.getInstance().isFreeTrialPurchasable()) {
                        AnalysisManager.event("v3_ChatroomBGM_PremiumPopupNoticketRFT", "v3_PremiumBGM", fragment.screenName);
                    } else {
                        AnalysisManager.event("v3_ChatroomBGM_PremiumPopupNoticketNoRFT", "v3_PremiumBGM", fragment.screenName);
                    }
                    targetType = LineMelodyEditFragment.TargetType.CHAT_ROOM_BGM;
                } else {
                    AnalysisManager.event("v3_LINEBGMMelodyMenu", "v3_PremiumBGM", fragment.screenName);
                }
                dispatchEdit(targetType);
                break;
            }

            // Ringtone and ring back tone each log one event regardless of ticket state and go
            // straight to the edit dispatcher.
            case R.id.ring_tone_button: {
                AnalysisManager.event("v3_LINEBGMMelodyMenu", "v3_Ringtone", fragment.screenName);
                dispatchEdit(LineMelodyEditFragment.TargetType.RING_TONE);
                break;
            }

            case R.id.ring_back_tone_button: {
                AnalysisManager.event("v3_LINEBGMMelodyMenu", "v3_RingbackTone", fragment.screenName);
                dispatchEdit(LineMelodyEditFragment.TargetType.RING_BACK_TONE);
                break;
            }
        }
    }

    /**
     * Sends the two BGM targets to editBgm and the two ring targets to editRingTone; a null target
     * does nothing. The activity is read once here and captured by the callbacks further down.
     */
    private void dispatchEdit(final LineMelodyEditFragment.TargetType targetType) {
        if (null == targetType) {
            return;
        }

        final FragmentActivity activity = fragment.getActivity();

        switch (targetType) {
            case PROFILE_BGM:
            case CHAT_ROOM_BGM: {
                editBgm(activity, targetType);
                break;
            }

            case RING_TONE:
            case RING_BACK_TONE: {
                editRingTone(activity, targetType);
                break;
            }

            default:
                break;
        }
    }

    /**
     * A purchase-only track cannot be edited: an alert is shown and the dialog closes. A chat room
     * target goes straight to the encodability check. A profile target first runs the privacy
     * setting step and checks encodability only from its success callback.
     */
    private void editBgm(final FragmentActivity activity, final LineMelodyEditFragment.TargetType targetType) {
        if (fragment.track.isPurchaseOnly()) {
            final String message = ResourceHelper.getString(R.string.alert_message_bgm_not_editable);
            AlertDialogHelper.showConfirmDialog(activity, null, message, false);
            fragment.dismiss();
            return;
        }
        if (targetType == LineMelodyEditFragment.TargetType.CHAT_ROOM_BGM) {
            checkEncodable(activity, targetType);
        } else {
            LineBgmHelper.performPrivacySetting(activity, new OnWorks() {
                @Override
                public void onSuccess(@Nullable final Object result) {
                    // The result is cast to Boolean but not otherwise used; reaching onSuccess is
                    // what lets the flow continue.
                    onPrivacyChecked((Boolean) result);
                }

                public void onPrivacyChecked(@Nullable final Boolean result) {
                    checkEncodable(activity, targetType);
                }

                @Override
                public void onFail(@NonNull final Throwable tr) {

                }
            });
        }
    }

    /**
     * Runs the encodability check for the track id. On a result, the Boolean value is not
     * consulted: ticket state alone decides between editing and the premium dialog.
     */
    final void checkEncodable(final FragmentActivity activity, final LineMelodyEditFragment.TargetType targetType) {
        LineBgmHelper.checkEncodable(fragment.getContext(), fragment.track.getId(), new SimpleOnResultListener() {
            @Override
            public void onResult(final DataParam dataParam, @Nullable final Object result) {
                onEncodableResult(dataParam, (Boolean) result);
            }

            public void onEncodableResult(final DataParam dataParam, @Nullable final Boolean result) {
                final UserManager userManager = UserManager.getInstance();
                // Ticket state is read when the result arrives rather than at tap time.
                if (userManager.isAvailableActiveTicket()) { // active
                    editOrSaveCache(fragment.track, targetType);
                } else {
                    fragment.dismiss();
                    // The last argument is true only for BGM-type dialogs, so a MELODY dialog that
                    // reaches this path passes false.
                    PurchaseHelper.showPremiumDialog(activity, PremiumDialogFragment.Type.SECTIONED_BGM, LineMelodyDialogFragment.Type.isBgmType(fragment.type));
                }
            }

            @Override
            public void onFail(final DataParam dataParam, @NonNull final Exception e) {
                // A missing-ticket error is treated like having no ticket and shows the premium
                // dialog. Any other ApiResponseException shows the not-editable alert and closes
                // the dialog. Every remaining exception only shows a toast and leaves the dialog
                // open.
                final ErrorType errorType = ExceptionHelper.getErrorType(e);

                if (errorType == ErrorType.MY_TICKET_NOT_FOUND) { // no ticket
                    fragment.dismiss();
                    PurchaseHelper.showPremiumDialog(activity, PremiumDialogFragment.Type.SECTIONED_BGM, LineMelodyDialogFragment.Type.isBgmType(fragment.type));
                } else {
                    if (e instanceof ApiResponseException) {
                        final String message = ResourceHelper.getString(R.string.alert_message_bgm_not_editable);
                        AlertDialogHelper.showConfirmDialog(activity, null, message, false);
                        fragment.dismiss();
                    } else {
                        ToastHelper.show(e);
                    }
                }
            }
        });
    }

    /**
     * First requires the app behind the package name below to be installed at version 7.4.0 or
     * later; if not, the dialog closes, after an update prompt in the version case. The track is
     * then checked for ring use and, if allowed, passed to editOrSaveCache.
     */
    private void editRingTone(final FragmentActivity activity, final LineMelodyEditFragment.TargetType targetType) {
        if (!LineBgmHelper.checkLineInstalled(activity)) {
            fragment.dismiss();
            return;
        }

        // check line version
        final String lineVersion = AppUtils.getVersionName("jp.quatenex.line.android");
        // compareVersion is negative when the installed version is lower, for example 7.3.2
        // against 7.4.0. The prompt's positive button calls launchMarket for the same package.
        if (AppUtils.compareVersion(lineVersion, "7.4.0") < 0) {
            final String message = ResourceHelper.getString(R.string.alert_update_message);
            AlertDialogHelper.showChoiceDialog(activity,
                    new AlertDialogHelper.OnDialogButtonClickListener() {
                        @Override
                        public boolean onClickPositive(@NonNull final DialogInterface dialog) {
                            ActivityStartHelper.launchMarket(activity, "jp.quatenex.line.android");
                            return false;
                        }

                        @Override
                        public boolean onClickNegative(@NonNull final DialogInterface dialog) {
                            return false;
                        }
                    },
                    R.string.ok,
                    R.string.cancel,
                    null,
                    message);

            // The dialog closes right after the prompt is shown, without waiting for the user's
            // choice.
            fragment.dismiss();
            return;

        }

        // A null track stops here silently, after the install and version checks have already run.
        final Track track = fragment.track;
        if (null == track) {
            return;
        }

        RingToneHelper.checkRingToneAvailableTrack(fragment, track, targetType, new RingToneHelper.OnResultListener() {
            @Override
            public void onSuccess(final Object result) {
                onRingToneChecked((Boolean) result);
            }

            public void onRingToneChecked(final Boolean result) {
                // A false result ends the flow with the dialog still open; only true continues to
                // editing.
                if (!result) {
                    return;
                }

                editOrSaveCache(track, targetType);
            }

            // Authorization errors show the premium dialog for the matching kind, using
            // RING_BACK_TONE only for that target. Purchase-only errors show the error message in
            // a confirm dialog. Both count as handled and close this dialog; any other error only
            // shows a toast and keeps it open.
            @Override
            public void onFailed(final Throwable tr) {
                // The activity is fetched again for the confirm dialog, while the premium dialog
                // uses the one captured when the flow began.
                final FragmentActivity currentActivity = fragment.getActivity();
                final String message = ExceptionHelper.getMessage(tr);

                final ErrorType errorType = ExceptionHelper.getErrorType(tr);

                final boolean handled;
                if (errorType == ErrorType.RING_TONE_NOT_AUTHORIZED || errorType == ErrorType.RING_BACK_TONE_NOT_AUTHORIZED) {
                    PremiumDialogFragment.Type premiumType = targetType == LineMelodyEditFragment.TargetType.RING_BACK_TONE ?
                            PremiumDialogFragment.Type.RING_BACK_TONE : PremiumDialogFragment.Type.RING_TONE;
                    PurchaseHelper.showPremiumDialog(activity, premiumType, false);
                    handled = true;
                } else if (errorType == ErrorType.RING_TONE_PURCHASE_ONLY_TRACK || errorType == ErrorType.RING_BACK_TONE_NOT_AVAILABLE_PURCHASE_ONLY) {
                    AlertDialogHelper.showConfirmDialog(currentActivity, null, message, false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    });
                    handled = true;
                } else {
                    handled = false;
                }

                if (handled) {
                    fragment.dismiss();
                } else {
                    ToastHelper.show(tr);
                }
            }
        });
    }

    /**
     * Both callers pass the dialog's own track here. A cache type found for the track id means the
     * editor can open directly; with none, the user is asked to save a temporary copy first.
     */
    private void editOrSaveCache(final Track track, final LineMelodyEditFragment.TargetType targetType) {

        final LineMelodyEditFragment.CacheType foundType = LineMelodyEditFragment.CacheType.checkCacheType(track.id);

        final FragmentActivity activity;
        final int msg;
        // The full player is requested first and the editor starts from its animation-end
        // callback. isMelody is true only for a MELODY dialog. The dialog is dismissed right after
        // the request, not after the animation.
        if (foundType != null) { // already cached: open the edit page directly
            activity = fragment.getActivity();
            fragment.showFullPlayer(new PlayerLayout.AnimationEndListener() {
                @Override
                public void onEnd() {
                    final boolean isMelody = !LineMelodyDialogFragment.Type.isBgmType(fragment.type);
                    LineMelodyEditFragment.startFragment(activity, track, targetType, foundType, isMelody);
                }
            });
            fragment.dismiss();
            return;

        } else {
            activity = fragment.getActivity();
            // Picks the save prompt text; both BGM targets share one message. The default branch
            // returns without prompting or dismissing.
            switch (targetType) {
                case PROFILE_BGM:
                case CHAT_ROOM_BGM:
                    msg = R.string.edit_bgm_alert_save;
                    break;
                case RING_TONE:
                    msg = R.string.ringtone_alert_search_save;
                    break;
                case RING_BACK_TONE:
                    msg = R.string.ringbacktone_alert_search_save;
                    break;
                default:
                    return;
            }
        }

        // The dialog closes before the save prompt appears, so the prompt and download dialogs are
        // built on the activity captured above.
        fragment.dismiss();
        final AlertMessageDialogFragment dialogFragment = new AlertMessageDialogFragment.Builder(activity)
                .setType(6)
                .setMessage(msg)
                .setPositiveButton(R.string.edit_bgm_alert_btn_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();

                        // Saving opens a download dialog for the track. After a successful
                        // download the cache type is worked out again: PURCHASE_TEMP when
                        // CacheHelper reports a cache for the downloaded id, USER_TEMP otherwise.
                        // The editor then opens the same way as the cached path.
                        new TempTrackDownloadDialogFragment.Builder(track)
                                .setDownloadListener(new TempTrackDownloadDialogFragment.DownloadListener() {
                                    @Override
                                    public void onSucceed(final String trackId) {
                                        final LineMelodyEditFragment.CacheType recordType = CacheHelper.hasCache(6, trackId) ? LineMelodyEditFragment.CacheType.PURCHASE_TEMP : LineMelodyEditFragment.CacheType.USER_TEMP;

                                        fragment.showFullPlayer(new PlayerLayout.AnimationEndListener() {
                                            @Override
                                            public void onEnd() {
                                                final boolean isMelody = !LineMelodyDialogFragment.Type.isBgmType(fragment.type);
                                                LineMelodyEditFragment.startFragment(activity, fragment.track, targetType, recordType, isMelody);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailed(final int errorCode, final String errorMessage) {

                                    }
                                })
                                .create()
                                .show(activity);

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel closes the prompt and starts no download.
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        fragment.dismiss();
                    }
                })
                .create();
        dialogFragment.show(activity);
    }
}
