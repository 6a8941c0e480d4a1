/*
 * Sets a track as the account's background music through a server API and reports the outcome to
 * callers, with one-time setup dialogs and progress dialogs along the way. performLineBgm is the
 * main entry: it checks the activity and track, may first run the one-time privacy prompt, and
 * then dispatchLineBgm picks either a single set request (setLineBgm) or a sectioned request
 * (setSectionedBgm). The sectioned request returns an encode state, which
 * SectionedBgmResultListener polls through EncodeStatePoller and checkBgmEncodeState until the
 * state is Completed or the request fails. setUnSectionedBgm and applyUnSectionedBgm serve a
 * picker screen: they either finish the activity with an intent from
 * generateLineChatRoomResultIntent or go through performLineBgm. The one-time prompts are gated by
 * flags in SettingsManager, and each flag is set before its dialog appears.
 */
package com.linecorp.linemusic.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.ActivityResponsable;
import com.linecorp.linemusic.android.app.OnCallback;
import com.linecorp.linemusic.android.app.OnWorks;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.view.ProgressDialogEx;
import com.linecorp.linemusic.android.contents.dialog.LineMelodyDialogFragment;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.UserHelper;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.io.AccessCancelException;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.ResponseException;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.io.http.api.ApiResponseException;
import com.linecorp.linemusic.android.model.BgmEncodeState;
import com.linecorp.linemusic.android.model.BgmEncodeStateResponse;
import com.linecorp.linemusic.android.model.BooleanResponse;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.track.LineBgmTrack;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.AppUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

/**
 * Holds only static helpers and nested types, so all per-request state lives in the listener and
 * poller objects created for each call.
 */
public class LineBgmHelper {

    public static final String TAG = "LineBgmHelper";

    /**
     * dispatch to set the line bgm
     *
     * @param activity FragmentActivity
     * @param track LineBgmTrack, has Track Id
     * @param listener result listener
     */
    @SuppressWarnings("unchecked")
    public static void performLineBgm(final FragmentActivity activity, final LineBgmTrack track,
            final OnWorks<BgmResult> listener) {

        // Returns without calling the listener when the activity is unusable or the track has no
        // id, so a caller waiting on the listener gets no callback in these cases.
        if (!new ActivityResponsable(activity).isAvailable()
                || track == null || TextUtils.isEmpty(track.trackId)) {
            return;
        }

        // Chat-room tracks skip the privacy prompt, and every other type goes through
        // performPrivacySetting first.
        if (track.type == LineBgmTrack.Type.CHAT_ROOM) {
            dispatchLineBgm(activity, track, listener);
        } else {
            performPrivacySetting(activity, new OnWorks<Boolean>() {
                @Override
                public void onSuccess(@Nullable Boolean result) {
                    // Dispatches whether the privacy result is true or false, so only a failure or
                    // a cancel stops the request.
                    dispatchLineBgm(activity, track, listener);
                }

                @Override
                public void onFail(@NonNull Throwable e) {
                    if (listener != null) {
                        listener.onFail(e);
                    }
                }
            });
        }
    }

    /**
     * display the popup to set the privacy about bgm
     *
     * @param activity FragmentActivity
     * @param works result listener
     */
    public static void performPrivacySetting(final FragmentActivity activity, @Nullable final OnWorks<Boolean> works) {
        // When the flag is already set, the callback gets true at once, with no request and no
        // dialog.
        if (SettingsManager.isNewFeatureBgmPrivacy()) {
            if (works != null) {
                works.onSuccess(true);
            }
        } else {
            // The flag is set before the dialog is shown, so later calls skip the prompt even if
            // the user leaves without pressing either button.
            SettingsManager.setNewFeatureBgmPrivacy(true);

            AlertDialogHelper.showChoiceDialog(activity, new AlertDialogHelper.OnDialogButtonClickListener() {
                @Override
                public boolean onClickPositive(@NonNull DialogInterface dialog) {
                    AnalysisManager.event("v3_BGMMelodyPublicSettingPopup", "v3_SetPublic");
                    // Both buttons send the chosen setting to the server through applyPrivacy, and
                    // works hears nothing until that request ends.
                    applyPrivacy(true);
                    return false;
                }

                @Override
                public boolean onClickNegative(@NonNull DialogInterface dialog) {
                    AnalysisManager.event("v3_BGMMelodyPublicSettingPopup", "v3_SetPrivate");
                    applyPrivacy(false);
                    return false;
                }

                // Sends the choice with UserHelper.setPrivacy. The callback shows a progress
                // dialog in onTry, closes it in onFinally, and maps success, failure and cancel
                // onto works.
                private void applyPrivacy(boolean isPublic) {
                    UserHelper.setPrivacy(isPublic,
                            new OnCallback<BooleanResponse>() {
                                ProgressDialogEx progressDialog;

                                @Override
                                public void onSuccess(@Nullable BooleanResponse response) {
                                    handleResponse(response);
                                }

                                @Override
                                public void onTry() {
                                    showProgress();
                                }

                                public void handleResponse(@Nullable BooleanResponse response) {
                                    if (works != null) {
                                        // Passes the server's boolean through, so works can get
                                        // false on a successful request; performLineBgm still
                                        // continues in that case.
                                        works.onSuccess(response.result);
                                    }
                                }

                                @Override
                                public void onFail(@NonNull Throwable e) {
                                    if (works != null) {
                                        works.onFail(e);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    if (works != null) {
                                        // A cancel becomes an AccessCancelException failure, so
                                        // works has no separate cancel path.
                                        works.onFail(new AccessCancelException(null));
                                    }
                                }

                                @Override
                                public void onFinally() {
                                    dismissProgress();
                                }

                                private void showProgress() {
                                    // The dialog is created on the first try and reused while it
                                    // is showing, so repeated onTry calls do not stack dialogs.
                                    if (progressDialog == null) {
                                        progressDialog = ProgressDialogEx.generateDimmedProgressDialog(activity, false, null);
                                    }
                                    if (!progressDialog.isShowing()) {
                                        progressDialog.show();
                                    }
                                }

                                private void dismissProgress() {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                        // Clearing the field lets a later showProgress build a new
                                        // dialog.
                                        progressDialog = null;
                                    }
                                }
                            });
                }
            }, R.string.button_yes, R.string.button_no,
            ResourceHelper.getString(R.string.popup_title_bgm_setting),
            ResourceHelper.getString(R.string.popup_message_bgm_setting));
        }
    }

    /*
     * API request and handle line bgm's result
     *
     * @param activity FragmentActivity
     * @param track LineBgmTrack
     * @param listener listener
     */
    private static void dispatchLineBgm(final FragmentActivity activity, final LineBgmTrack track,
            final OnWorks<BgmResult> listener) {
        // Wraps the caller's listener with a progress dialog and turns DataProvider callbacks into
        // OnWorks success or failure. On the sectioned path, SectionedBgmResultListener never
        // forwards onTry, so this dialog is not shown there and only that listener's own dialog
        // appears.
        SimpleOnResultListener resultListener = new SimpleOnResultListener() {
            ProgressDialogEx progressDialog;

            @Override
            public void onResult(DataParam dataParam, @Nullable Object object) {
                // The cast holds because both setLineBgm and SectionedBgmResultListener report
                // BgmResult values to this listener.
                handleResult(dataParam, (BgmResult) object);
            }

            @Override
            public void onTry(DataParam dataParam) {
                super.onTry(dataParam);
                showProgress();
            }

            public void handleResult(DataParam dataParam, @Nullable BgmResult result) {
                // Calls the base handler before it dismisses the dialog and notifies the listener.
                // A null result is passed on as it is.
                super.onResult(dataParam, result);
                dismissProgress();
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onFail(DataParam dataParam, @NonNull Exception exception) {
                super.onFail(dataParam, exception);
                dismissProgress();
                if (listener != null) {
                    listener.onFail(exception);
                }
            }

            private void showProgress() {
                if (progressDialog == null) {
                    progressDialog = ProgressDialogEx.generateDimmedProgressDialog(activity, false, null);
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            private void dismissProgress() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

        };
        // A sectioned track goes to the encode-and-poll request, and any other track needs only
        // one set request.
        if (track.isSectionedTrack()) {
            setSectionedBgm(activity, track, resultListener);
        } else {
            setLineBgm(track, resultListener);
        }
    }

    /*
     * API request
     * set line profile, chatroom's bgm
     *
     * @param track LineBgmTrack
     * @param listener listener
     */
    private static void setLineBgm(final LineBgmTrack track, @Nullable final DataProvider.OnResultListener<BgmResult> listener) {
        // Returns silently, with no listener callback, when the track or its id is missing.
        if (track == null || TextUtils.isEmpty(track.trackId)) {
            return;
        }

        // The track id is sent as the path of the SET_LINE_BGM request.
        ApiParam apiParam = new ApiParam.Builder(ApiRaw.SET_LINE_BGM)
                .setPath(track.trackId)
                .setIsShowUnknownAndNetworkException(true)
                .create();

        // Converts the BooleanResponse from the API into a BgmResult and forwards try, fail and
        // finally to the caller's listener.
        SimpleOnResultListener resultListener = new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam dataParam, @Nullable Object object) {
                handleResponse(dataParam, (BooleanResponse) object);
            }

            @Override
            public void onTry(DataParam dataParam) {
                super.onTry(dataParam);
                if (listener != null) {
                    listener.onTry(dataParam);
                }
            }

            public void handleResponse(DataParam dataParam, @Nullable BooleanResponse response) {
                super.onResult(dataParam, response);
                // A missing body or result goes through this wrapper's own onFail, so the caller
                // sees a failure carrying a NullPointerException instead of a result.
                if (response == null || response.result == null) {
                    onFail(dataParam, new NullPointerException("Invalid result"));
                    return;
                }
                if (listener != null) {
                    // For example, a response with result false yields a BgmResult with isSuccess
                    // false, and that is delivered as a result, not as a failure.
                    BgmResult model = new BgmResult(response.result);
                    listener.onResult(dataParam, model);
                }
            }

            @Override
            public void onFail(DataParam dataParam, @NonNull Exception exception) {
                super.onFail(dataParam, exception);
                if (listener != null) {
                    listener.onFail(dataParam, exception);
                }
            }

            @Override
            public void onFinally(DataParam dataParam) {
                super.onFinally(dataParam);
                if (listener != null) {
                    listener.onFinally(dataParam);
                }
            }
        };

        DataProvider.query(new ApiAccess(), apiParam, resultListener, null, null);
    }

    /**
     * set line profile music/melody's bgm
     *
     * @param context Activity
     * @param track Track
     * @param type LineMelodyDialogFragment.Type
     * @param listener listener
     */
    public static void setUnSectionedBgm(final FragmentActivity context, final Track track,
            final LineMelodyDialogFragment.Type type, final OnCompleteListener listener) {
        // A null track returns without any callback.
        if (track == null) {
            return;
        }

        // Worked case: the purchase-only dialog appears only when the track is purchase-only, the
        // purchased-music flag is still unset, and the bgm privacy flag is already set. If the
        // privacy flag is unset, isPrivacySet is true and the dialog is skipped.
        boolean isFirstFlow = !SettingsManager.isNewFeatureBgmPurchasedMusic();
        boolean isPrivacySet = !SettingsManager.isNewFeatureBgmPrivacy();
        if (track.isPurchaseOnly() && isFirstFlow && !isPrivacySet) {
            showPurchaseOnlyDialog(context, track, type, listener);
        } else {
            applyUnSectionedBgm(context, track, type, listener);
        }
    }

    /**
     * display the popup for purchase only
     *
     * @param context Activity
     * @param track Track
     * @param type LineMelodyDialogFragment.Type
     * @param listener listener
     */
    private static void showPurchaseOnlyDialog(final FragmentActivity context, final Track track,
            final LineMelodyDialogFragment.Type type, final OnCompleteListener listener) {
        // The flag is set before the notice, so the notice is shown once, and applying goes on
        // only after the user confirms.
        SettingsManager.setNewFeatureBgmPurchasedMusic(true);
        AlertDialogHelper.showConfirmDialog(context,
                ResourceHelper.getString(R.string.popup_title_purchase_only),
                ResourceHelper.getString(R.string.popup_message_purchase_only),
                true, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        applyUnSectionedBgm(context, track, type, listener);
                    }
                });
    }

    /**
     * pass result to set profile,chatroom bgm
     *
     * @param context Activity
     * @param track Track
     * @param type LineMelodyDialogFragment.Type
     * @param listener listener
     */
    private static void applyUnSectionedBgm(final FragmentActivity context, final Track track,
            final LineMelodyDialogFragment.Type type, final OnCompleteListener listener) {
        // Stops when the required app is missing, because checkLineInstalled has already shown the
        // install prompt.
        if (!checkLineInstalled(context)) {
            return;
        }
        // A chat-room pick makes no request. The track goes back to the calling activity in an
        // intent built with a null mid, which selects the melody form, and the activity finishes.
        if (type == LineMelodyDialogFragment.Type.CHAT_ROOM_BGM) {
            context.setResult(Activity.RESULT_OK, generateLineChatRoomResultIntent(null, track));
            context.finish();
        } else {
            // Any other type becomes a PROFILE LineBgmTrack, so performLineBgm runs the privacy
            // prompt before the set request.
            LineBgmTrack bgmTrack = new LineBgmTrack(track.getId(), LineBgmTrack.Type.PROFILE);
            performLineBgm(context, bgmTrack, new OnWorks<LineBgmHelper.BgmResult>() {
                @Override
                public void onSuccess(@Nullable LineBgmHelper.BgmResult result) {
                    handleResult(result);
                }

                public void handleResult(@Nullable LineBgmHelper.BgmResult result) {
                    // A null result or isSuccess false shows a failure toast and skips onComplete.
                    if (result != null && result.isSuccess) {
                        // PROFILE_BGM returns RESULT_OK with no data and closes the screen. Other
                        // types stay open and show a completion dialog.
                        if (type == LineMelodyDialogFragment.Type.PROFILE_BGM) {
                            context.setResult(Activity.RESULT_OK, null);
                            context.finish();
                        } else {
                            AlertDialogHelper.showConfirmDialog(context,
                                    ResourceHelper.getString(R.string.alert_title_complete_bgm),
                                    ResourceHelper.getString(R.string.alert_message_complete_bgm),
                                    false);
                        }
                        if (listener != null) {
                            listener.onComplete();
                        }
                    } else {
                        ToastHelper.show(R.string.toast_fail_set_bgm);
                    }
                }

                // A failure ends the flow here, with no toast and no onComplete call.
                @Override
                public void onFail(@NonNull Throwable e) {
                    // Do Nothing
                }
            });
        }
    }

    /**
     * check for installed line app
     *
     * @param context Activity
     * @return boolean, is installed line app
     */
    public static boolean checkLineInstalled(FragmentActivity context) {
        // Returns false right after showing the dialog, without waiting for the user's choice. The
        // positive button calls launchMarket with the same package name.
        if (!AppUtils.isInstalledPackage("jp.quatenex.line.android")) {
            String message = ResourceHelper.getString(R.string.alert_install_message);
            AlertDialogHelper.showChoiceDialog(context, new AlertDialogHelper.OnDialogButtonClickListener() {
                public boolean onClickPositive(@NonNull DialogInterface dialog) {
                    ActivityStartHelper.launchMarket(context, "jp.quatenex.line.android");
                    return false;
                }

                public boolean onClickNegative(@NonNull DialogInterface dialog) {
                    // Do Nothing
                    return false;
                }
            }, R.string.ok, R.string.cancel, null, message);
            return false;
        }
        return true;
    }

    /**
     * API request
     * set line chat room's sectioned bgm
     *
     * @param context Activity
     * @param track LineBgmTrack
     * @param listener listener
     */
    public static void setSectionedBgm(Context context, LineBgmTrack track,
            @Nullable DataProvider.OnResultListener<BgmResult> listener) {
        // Returns silently, with no callback, when the track or its id is missing.
        if (track == null || TextUtils.isEmpty(track.trackId)) {
            return;
        }

        // The listener builds its progress dialog in its constructor, so context must be able to
        // host a dialog at this point.
        SectionedBgmResultListener resultListener = new SectionedBgmResultListener(context, listener);

        // The track id goes in the path, and startMs, durationMs and the type code go in the query
        // in that order. For example, startMs 30000 and durationMs 15000 are sent as the strings
        // "30000" and "15000".
        ApiParam apiParam = new ApiParam.Builder(ApiRaw.SET_LINE_SECTIONED_BGM)
                .setPath(track.trackId)
                .setQuery(Long.toString(track.startMs), Long.toString(track.durationMs), track.getTypeCode())
                .setAllErrorSkip(true)
                .create();
        // The reply is an encode state, not a final result, and the listener decides whether to
        // poll again.
        DataProvider.query(new ApiAccess(), apiParam, resultListener, null, null);
    }

    /**
     * API request
     * check the encode state
     *
     * @param encodeId String
     * @param listener listener
     */
    public static void checkBgmEncodeState(String encodeId,
            @Nullable DataProvider.OnResultListener<BgmEncodeStateResponse> listener) {
        // An empty encode id returns without any callback.
        if (TextUtils.isEmpty(encodeId)) {
            return;
        }

        ApiParam apiParam = new ApiParam.Builder(ApiRaw.CHECK_ENCODE_STATE)
                .setPath(encodeId)
                .setAllErrorSkip(true)
                .create();

        // Forwards each callback to the listener and turns a missing body or result into a
        // failure. The whole response is forwarded, not just the state.
        SimpleOnResultListener resultListener = new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam dataParam, @Nullable Object object) {
                handleResponse(dataParam, (BgmEncodeStateResponse) object);
            }

            @Override
            public void onTry(DataParam dataParam) {
                super.onTry(dataParam);
                if (listener != null) {
                    listener.onTry(dataParam);
                }
            }

            public void handleResponse(DataParam dataParam, @Nullable BgmEncodeStateResponse response) {
                super.onResult(dataParam, response);
                if (response == null || response.result == null) {
                    // Goes through this wrapper's onFail, so the listener's onFail receives the
                    // NullPointerException.
                    onFail(dataParam, new NullPointerException("Invalid result"));
                    return;
                }
                if (listener != null) {
                    listener.onResult(dataParam, response);
                }
            }

            @Override
            public void onFail(DataParam dataParam, @NonNull Exception exception) {
                super.onFail(dataParam, exception);
                if (listener != null) {
                    listener.onFail(dataParam, exception);
                }
            }

            @Override
            public void onFinally(DataParam dataParam) {
                super.onFinally(dataParam);
                if (listener != null) {
                    listener.onFinally(dataParam);
                }
            }
        };
        DataProvider.query(new ApiAccess(), apiParam, resultListener, null, null);
    }

    /**
     * API request
     * check the possible encoding for profile music/melody
     *
     * @param context Activity
     * @param encodableStreamUrl String
     * @param listener listener
     */
    public static void checkEncodable(Context context, String encodableStreamUrl,
            @Nullable DataProvider.OnResultListener<Boolean> listener) {
        // A null context or an empty URL returns without any callback.
        if (context == null || TextUtils.isEmpty(encodableStreamUrl)) {
            return;
        }

        ApiParam apiParam = new ApiParam.Builder(ApiRaw.CHECK_ENCODABLE)
                .setPath(encodableStreamUrl)
                .setAllErrorSkip(true)
                .create();

        SimpleOnResultListener resultListener = new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam dataParam, @Nullable Object object) {
                handleResponse(dataParam, (BooleanResponse) object);
            }

            @Override
            public void onTry(DataParam dataParam) {
                super.onTry(dataParam);
                if (listener != null) {
                    listener.onTry(dataParam);
                }
            }

            public void handleResponse(DataParam dataParam, @Nullable BooleanResponse response) {
                super.onResult(dataParam, response);
                if (response == null || response.result == null) {
                    onFail(dataParam, new NullPointerException("Invalid result"));
                    return;
                }
                // A false result is reported as a failure with INTERNAL_RESULT_ERROR, so
                // listener.onResult is only ever called with true.
                if (!response.result) {
                    onFail(dataParam,
                            new ApiResponseException(ErrorType.INTERNAL_RESULT_ERROR.code,
                                    "Invalid value"));
                    return;
                }
                if (listener != null) {
                    listener.onResult(dataParam, response.result);
                }
            }

            @Override
            public void onFail(DataParam dataParam, @NonNull Exception exception) {
                super.onFail(dataParam, exception);
                if (listener != null) {
                    listener.onFail(dataParam, exception);
                }
            }

            @Override
            public void onFinally(DataParam dataParam) {
                super.onFinally(dataParam);
                if (listener != null) {
                    listener.onFinally(dataParam);
                }
            }
        };

        // Unlike the other requests here, this one gives DataProvider a ProgressParam with the
        // context and dialog theme, so DataProvider handles the progress display.
        DataProvider.ProgressParam progressParam =
                new DataProvider.ProgressParam(context, null, false,
                        R.style.MusicDialogTheme, null);
        DataProvider.query(new ApiAccess(), apiParam, resultListener, progressParam, null);
    }

    /**
     * create LINE resource-intent for extends link message
     *
     * @param mid String
     * @param track Track
     * @return Intent
     */
    public static Intent generateLineChatRoomResultIntent(String mid, Track track) {
        // Each early return gives null, and applyUnSectionedBgm passes that value straight to
        // setResult.
        if (track == null) {
            return null;
        }
        // A fresh random key encrypts every text extra. The key derived from it and the user's id
        // is put into plain extras together with its salt, iteration count and salt length.
        byte[] randomKey = SecurityHelper.getRandomKey();
        if (randomKey == null) {
            return null;
        }

        SecurityHelper.Key key = SecurityHelper.generateEncryptionKey(randomKey,
                UserManager.getInstance().getLineId());
        if (key == null) {
            return null;
        }

        // A null or empty mid selects the melody form, which uses type "mt" and the track id.
        // Otherwise the type is "ue" and mid is used as the id.
        boolean isUseMelody = TextUtils.isEmpty(mid);
        Intent intent = new Intent();
        intent.putExtra("linkkey", key.mKey);
        intent.putExtra("linksalt", key.mSalt);
        intent.putExtra("linksaltiteration", key.mSaltIteration);
        intent.putExtra("linksaltlength", key.mSaltLength);
        String id = isUseMelody ? track.getId() : mid;
        String trackName = track.title;
        String artist = ModelHelper.getAllArtistName(track.artistList);
        String type = isUseMelody ? "mt" : "ue";
        Album album = track.album;
        // Without an album there is no stream URL and no artwork, so encrypt gets a null URL and
        // the image extra is left out.
        String streamUrl = album == null ? null : MessageUtils.getMusicUri("track", album.id, track.getId()).toString();
        intent.putExtra("linktype", SecurityHelper.encrypt(randomKey, type));
        intent.putExtra("linkid", SecurityHelper.encrypt(randomKey, id));
        intent.putExtra("linkname", SecurityHelper.encrypt(randomKey, trackName));
        intent.putExtra("linkurl", SecurityHelper.encrypt(randomKey, streamUrl));
        intent.putExtra("linkartistname", SecurityHelper.encrypt(randomKey, artist));
        Image artwork = album == null ? null : album.image;
        if (artwork != null) {
            // The size suffix is added to the raw artwork URL before encryption.
            String imageUrl = artwork.getRawUrl() + "/v705x705";
            intent.putExtra("linkimageurl", SecurityHelper.encrypt(randomKey, imageUrl));
        }
        return intent;
    }

    /**
     * applyUnSectionedBgm calls this only after a successful set, once it has finished the
     * activity or shown the completion dialog.
     */
    public interface OnCompleteListener {
        public void onComplete();
    }

    /**
     * Carries the outcome to listeners. sectionedBgmId is set only on the sectioned path, from the
     * completed encode state's id, and stays null for results from setLineBgm.
     */
    public static class BgmResult {
        public boolean isSuccess;
        public String sectionedBgmId;

        public BgmResult(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        public BgmResult(boolean isSuccess, String sectionedBgmId) {
            this.isSuccess = isSuccess;
            this.sectionedBgmId = sectionedBgmId;
        }
    }

    /**
     * this handles the done result and poll about not done result
     */
    static class SectionedBgmResultListener implements DataProvider.OnResultListener<BgmEncodeStateResponse> {
        /**
         * One dialog is created per request and shown again on each poll's onTry. It is dismissed
         * only on Completed or on a failure.
         */
        private final ProgressDialogEx progressDialog;
        private final DataProvider.OnResultListener<BgmResult> listener;
        /**
         * One poller per request is reused for every poll, and its encode id is refreshed from
         * each state.
         */
        private final EncodeStatePoller poller;

        public SectionedBgmResultListener(Context context, DataProvider.OnResultListener<BgmResult> listener) {
            this.progressDialog = ProgressDialogEx.generateDimmedProgressDialog(context, false, null);
            this.poller = new EncodeStatePoller();
            this.listener = listener;
        }

        @Override
        public void onResult(DataParam dataParam, @Nullable BgmEncodeStateResponse result) {
            // Handles the first response and every polled one, because the poller sends
            // checkBgmEncodeState's results back into this listener.
            if (result == null || result.result == null) {
                onFail(dataParam, new Exception("No result"));
                return;
            }
            BgmEncodeState bgmEncodeState = result.result;
            switch (bgmEncodeState.getState()) {
                // Queued and Started schedule another state check through MainThreadExecutor,
                // passing along the state's waitTime. For example, a Started state with id A
                // schedules a check of A, and its reply comes back here and repeats the cycle
                // until a different state arrives.
                case Queued:
                case Started:
                    poller.setEncodeId(bgmEncodeState.id);
                    poller.setListener(this);
                    MainThreadExecutor.dispatchRunnableOnHandler(poller, null, bgmEncodeState.waitTime);
                    break;
                // Completed ends the loop and reports success with the encode id as
                // sectionedBgmId.
                case Completed:
                    progressDialog.dismiss();
                    if (listener != null) {
                        listener.onResult(dataParam, new BgmResult(true, bgmEncodeState.id));
                    }
                    break;
                // Any other state is a failure with ErrorType.UNKNOWN and the set-bgm failure
                // text.
                default:
                    onFail(dataParam, new ResponseException(ErrorType.UNKNOWN.code,
                            ResourceHelper.getString(R.string.toast_fail_set_bgm)));
                    break;
            }
        }

        @Override
        public void onFail(DataParam dataParam, @NonNull Exception exception) {
            // Polling failures forwarded by checkBgmEncodeState also land here, so every failure
            // path closes the dialog and informs the listener.
            progressDialog.dismiss();
            if (listener != null) {
                listener.onFail(dataParam, exception);
            }
        }

        @Override
        public void onTry(DataParam dataParam) {
            // Called for the first request and again for each poll, because the poll wrapper
            // forwards onTry to this listener.
            progressDialog.show();
        }

        /**
         * The at* callbacks and onFinally do nothing, and onEncodeStateResponse is an empty hook,
         * so atResult has no effect.
         */
        @Override
        public void atResult(DataParam dataParam, @Nullable BgmEncodeStateResponse response) {
            onEncodeStateResponse(dataParam, response);
        }

        @Override
        public void atTry(DataParam dataParam) {
            // Do Nothing
        }

        @Override
        public void atFail(DataParam dataParam, @NonNull Exception exception) {
            // Do Nothing
        }

        @Override
        public void onFinally(DataParam dataParam) {
            // Do Nothing
        }

        @Override
        public void atFinally(DataParam dataParam) {
            // Do Nothing
        }

        public void onEncodeStateResponse(DataParam dataParam, @Nullable BgmEncodeStateResponse response) {
            // Do Nothing
        }

    }

    /**
     * Holds the id and listener for one delayed state check. Both setters must be called before
     * the runnable is dispatched, as onResult does.
     */
    static class EncodeStatePoller implements Runnable {
        private String encodeId;
        private DataProvider.OnResultListener<BgmEncodeStateResponse> listener;

        void setEncodeId(String encodeId) {
            this.encodeId = encodeId;
        }

        public void setListener(DataProvider.OnResultListener<BgmEncodeStateResponse> listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // Each run sends a new CHECK_ENCODE_STATE request, and its reply goes to the stored
            // listener, which may schedule this same poller again.
            LineBgmHelper.checkBgmEncodeState(encodeId, listener);
        }
    }
}
