/*
 * Reports an album or playlist offline save to the mission stamp API and, when the server marks it
 * a success, offers the stamp in a dialog. checkMissionStampOnOfflineSave picks the PUT endpoint
 * by content type. Its result listener passes the response's popup data to
 * performMissionStampDialog, then notifies the caller's listener. performMissionStampDialog posts
 * the dialog one second later on the main handler. Its download button opens the stamp's scheme
 * URL, falling back to ActivityStartHelper.launchMarket when no activity can be started.
 */
package com.linecorp.linemusic.android.helper;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.contents.dialog.MessageDialogFragment;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.missionstamp.MissionStamp;
import com.linecorp.linemusic.android.model.missionstamp.OfflineSaveMissionStamp;
import com.linecorp.linemusic.android.model.missionstamp.OfflineSaveMissionStampResponse;

public class MissionStampHelper {

    /**
     * NONE returns without sending any request, as does any type other than ALBUM or PLAYLIST.
     * contentId is passed to setPath on either endpoint.
     */
    public static void checkMissionStampOnOfflineSave(final FragmentActivity activity,
                                               OfflineSaveMissionStampType type,
                                               String contentId,
                                               final MissionStampListener listener) {
        ApiParam param;
        switch (type) {
            case ALBUM:
                param = new ApiParam.Builder(ApiRaw.PUT_ALBUM_OFFLINE_SAVE_MISSION_STAMP)
                        .setPath(contentId).create();
                break;
            case PLAYLIST:
                param = new ApiParam.Builder(ApiRaw.PUT_PLAYLIST_OFFLINE_SAVE_MISSION_STAMP)
                        .setPath(contentId).create();
                break;
            default:
                return;
        }

        DataProvider.OnResultListener resultListener = new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam param, Object result) {
                // Results from both endpoints are read as OfflineSaveMissionStampResponse.
                handleOfflineSaveResult(param, (OfflineSaveMissionStampResponse) result);
            }

            private void handleOfflineSaveResult(DataParam param, OfflineSaveMissionStampResponse response) {
                OfflineSaveMissionStamp result = response.result;
                // Only a successful result shows the dialog and calls onSuccess, and onSuccess
                // runs right away although the dialog appears a second later. An unsuccessful
                // result produces no dialog, toast or callback.
                if (result.success) {
                    MissionStampHelper.performMissionStampDialog(activity, result.missionStampPopupView);
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }
            }

            @Override
            public void onFail(DataParam param, @NonNull Exception ex) {
                super.onFail(param, ex);
                // Failures show the exception's message as a toast; the caller's listener is not
                // called.
                ToastHelper.show(ExceptionHelper.getMessage(ex));
            }
        };

        DataProvider.query(new ApiAccess(), param, resultListener, null, null);
    }

    /**
     * Returns at once when schemeUrl is empty, since the download button opens that URL. The other
     * stamp fields are read only when the posted runnable runs.
     */
    public static void performMissionStampDialog(final FragmentActivity activity, final MissionStamp missionStamp) {
        if (TextUtils.isEmpty(missionStamp.schemeUrl)) {
            return;
        }
        // Posted on the main handler with a delay of DateUtils.SECOND_IN_MILLIS, i.e. 1000 ms.
        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
            @Override
            public void run() {
                AnalysisManager.event("v3_PurchaseMissionStampPopup", "v3_DisplayPopup");
                final String title = ResourceHelper.getString(R.string.popup_title_stamp);
                // The message format receives the mission title first and the stamp name second.
                String message = ResourceHelper.getString(R.string.popup_message_stamp, missionStamp.missionTitle, missionStamp.stampName);

                new MessageDialogFragment.Builder(activity)
                        .setText(title, message, R.string.button_message_stamp_download, 0)
                        .setButtonClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                AnalysisManager.event("v3_PurchaseMissionStampPopup", "v3_DownloadStamp");
                                Intent intent = IntentHelper.build(Intent.ACTION_VIEW, Uri.parse(missionStamp.schemeUrl));
                                // When startActivityForResultSafety returns false, launchMarket is
                                // called for the same package name.
                                if (!ActivityStartHelper.startActivityForResultSafety(activity, intent, "jp.quatenex.line.android", 0)) {
                                    ActivityStartHelper.launchMarket(activity, "jp.quatenex.line.android");
                                }
                            }
                        }, null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing only logs v3_Close and dismisses the dialog.
                        AnalysisManager.event("v3_PurchaseMissionStampPopup", "v3_Close");
                        dialog.dismiss();
                    }
                })
                        .create()
                        .show(activity);
            }
        }, null, DateUtils.SECOND_IN_MILLIS);
    }

    /**
     * Passing NONE makes checkMissionStampOnOfflineSave return without a request.
     */
    public enum OfflineSaveMissionStampType {
        NONE, ALBUM, PLAYLIST
    }

    /**
     * Called only after a successful offline-save result.
     */
    public interface MissionStampListener {
        void onSuccess();
    }
}
