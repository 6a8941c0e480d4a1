/*
 * Signs the current user out and wipes per-user local state. It can do this silently, through an
 * interactive flow that first calls the logout API, or later when an error type calls for it.
 * requestLogout decides whether a logout is due. With a foreground activity it runs logoutSilent
 * and then a dialog that finishes that activity; without one it stores the error type on
 * AbstractFragmentActivity. logoutSilent and logout share saveLogoutUser,
 * LineLoginHelper.performLogout, FCM unregistration and clearUserData, so both record the outgoing
 * id under the "logoutMid" preference. requestClearPreviousLogonUser reads that id at the next
 * login, wipes local data only for a different user, then deletes the stored id.
 */
package com.linecorp.linemusic.android.helper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.MainThread;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragmentActivity;
import com.linecorp.linemusic.android.app.SimpleOnCallback;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.contents.common.CountDownProgressDialog;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.framework.AlarmBroadcastReceiver;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.DeviceIdManager;
import com.linecorp.linemusic.android.framework.account.LineLoginHelper;
import com.linecorp.linemusic.android.framework.account.UserHelper;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.io.http.api.friends.LineFriendAccess;
import com.linecorp.linemusic.android.io.preference.PreferenceAccess;
import com.linecorp.linemusic.android.io.preference.PreferenceParam;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;
import com.linecorp.linemusic.android.playback.service.AbstractPlaybackService;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.io.File;
import java.util.Map;

public final class LogoutHelper {
    public static final String TAG = "LogoutHelper";

    /**
     * Returns without any effect when context is null, when ErrorType.isNeedLogout rejects the
     * error type, or when UserManager reports no logged-on user.
     */
    public static void requestLogout(final Context context, ErrorType errorType) {
        JavaUtils.log(TAG, "requestLogout() - context: {0}, errorType: {1}", context, errorType);

        if (context == null || !ErrorType.isNeedLogout(errorType)) {
            JavaUtils.log(TAG, "requestLogout() - abort.");
            return;
        }

        if (!UserManager.getInstance().isLogon()) {
            JavaUtils.log(TAG, "requestLogout() - already logout");
            return;
        }

        // Whether a foreground activity exists decides the path: with one, data is cleared now and
        // a dialog is shown on it; without one, the error type is only reserved and nothing is
        // cleared here.
        final FragmentActivity activity = AbstractFragmentActivity.getForegroundActivity();
        if (activity != null) {
            JavaUtils.log(TAG, "requestLogout() - foreground logout. activity: {0}", activity);

            String defaultLaunchClassName = MusicApplication.defaultLaunchActivityClassName;
            String mainClassName = MusicApplication.mainActivityClassName;
            String currentClassName = activity.getClass().getName();
            // Matching is by exact class name, so a subclass of the launch or main activity counts
            // as neither.
            final boolean isDefaultLaunch = (defaultLaunchClassName.equals(currentClassName));
            final boolean isMain = (mainClassName.equals(currentClassName));

            // DefaultLaunch, Main 화면이 아닌 경우 Intent Extra 를 통해서 task clear flag 를 전달함.
            if (!isDefaultLaunch && !isMain) {
                // Other screens set RESULT_CANCELED with activityTaskClear=true as their result,
                // which reaches the activity that started them once this one finishes from the
                // dialog's OK button.
                Intent result = new Intent();
                result.putExtra("activityTaskClear", true);
                activity.setResult(Activity.RESULT_CANCELED, result);
            }

            // Clearing runs before the dialog is shown, so the logout does not wait for the user
            // to press OK.
            logoutSilent(context);
            showLogoutDialog(activity, errorType.getMessage());
        } else {
            // 포그라운드 Activity 가 없으면 로그아웃을 예약함.
            JavaUtils.log(TAG, "requestLogout() - reserve logout");
            AbstractFragmentActivity.setReserveErrorType(errorType);
        }
    }

    /**
     * The dialog has only a positive button. OK dismisses it and finishes the activity, and
     * relaunches the default launch screen in a cleared task only when that activity is the
     * default launch or main screen.
     */
    private static void showLogoutDialog(final FragmentActivity activity, final String message) {
        new AlertMessageDialogFragment.Builder(activity, false)
                .setType(3)
                .setTitle(R.string.setting_login_info_logout)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        activity.finish();

                        String defaultLaunchClassName = MusicApplication.defaultLaunchActivityClassName;
                        String mainClassName = MusicApplication.mainActivityClassName;
                        String currentClassName = activity.getClass().getName();
                        final boolean isDefaultLaunch = (defaultLaunchClassName.equals(currentClassName));
                        final boolean isMain = mainClassName.equals(currentClassName);

                        // MainActivity 인 경우 로그아웃 이후에 DefaultLaunch 화면으로 전환.
                        if (isDefaultLaunch || isMain) {
                            // These two screens got no activityTaskClear result in requestLogout,
                            // so the task is reset here instead.
                            ActivityStartHelper.launchDefaultClearTask(activity, null);
                        }
                    }
                })
                .create()
                .show(activity);
    }

    /**
     * 즉시 로컬내용 Clear 및 LINE 로그아웃을 실시함. 단,
     * LM Backend logout API 연동 없이 진행한다는 점에 차이가 있음.
     */
    public static void logoutSilent(final Context context) {
        JavaUtils.print(TAG, "logoutSilent() - context: {0}", context);

        UserManager userManager = UserManager.getInstance();
        if (!userManager.isLogon()) {
            // 이미 로그아웃 상태면 패스.
            JavaUtils.print(TAG, "logoutSilent() - already logout");
            return;
        }

        // MID 를 Preference 에 저장함.
        saveLogoutUser(userManager.getLineId());

        // LINE 로그아웃
        LineLoginHelper.performLogout(context, null);

        // FCM 등록 해제 및 로컬 내용 Clear 작업 수행
        UserHelper.unregisterFcm(context, null);
        // No listener, no progress UI and false for isDroidKnight: file deletion runs with no
        // completion callback, so logoutSilent returns without waiting for it.
        clearUserData(context, null, null, false);
    }

    /**
     * Stores mid as the logoutMid list value through PreferenceAccess with no result listener, so
     * the write is not awaited. A null or empty mid stores nothing and leaves any earlier stored
     * id in place.
     */
    private static void saveLogoutUser(String mid) {
        JavaUtils.print(TAG, "setLogoutUser() - lineId: {0}", mid);
        if (TextUtils.isEmpty(mid)) {
            return;
        }

        Context context = MusicApplication.getContext();
        PreferenceParam param = new PreferenceParam.Builder(context, 2)
                .addListValue("logoutMid", mid, String.class)
                .create();
        DataProvider.query(new PreferenceAccess(), param, null);
    }

    /**
     * Interactive logout: shows a countdown progress dialog and calls GET_LOGOUT with all errors
     * skipped and its logout-error handling turned off. All local teardown happens in the
     * onFinally callback of that request. Does nothing for a null activity.
     */
    public static void logout(final FragmentActivity activity) {
        JavaUtils.print(TAG, "logout() - activity: {0}", activity);
        if (activity == null) {
            return;
        }

        final CountDownProgressDialog progressDialog = new CountDownProgressDialog(activity);
        // show() is posted through MainThreadExecutor.dispatchRunnableOnActivity rather than
        // called directly.
        MainThreadExecutor.dispatchRunnableOnActivity(activity,
                new Runnable() {
                    @Override
                    public void run() {

                        progressDialog.show();
                    }
                });

        ApiParam param = new ApiParam.Builder(ApiRaw.GET_LOGOUT)
                .setAllErrorSkip(true)
                .setIsHandleLogoutError(false)
                .create();
        DataProvider.query(new ApiAccess(), param, new SimpleOnResultListener() {
            @Override
            public void onTry(DataParam param) {
                super.onTry(param);
                // The id is saved here, ahead of the ejectUser call that clearUserData makes in
                // onFinally, so it is read while the user is still loaded in UserManager.
                saveLogoutUser(UserManager.getInstance().getLineId());
            }

            @Override
            public void onFinally(DataParam param) {
                LineLoginHelper.performLogout(activity, null);

                // The progress dialog is handed to the FCM callback wrapper. The file-clear
                // listener below is what clears it and leaves the screen.
                UserHelper.unregisterFcm(activity, new SimpleOnCallback<>(progressDialog));

                // Runs when file deletion finishes: clears the progress dialog, finishes the
                // activity and starts the default launch screen in a cleared task.
                SimpleOnResultListener listener = new SimpleOnResultListener() {
                    @Override
                    public void onFinally(DataParam param) {
                        progressDialog.clear();
                        activity.finish();
                        ActivityStartHelper.launchDefaultClearTask(activity, null);
                    }
                };

                DataProvider.ProgressParam progressParam =
                        new DataProvider.ProgressParam(activity, null,
                                false, R.style.MusicProgressTheme);
                // Unlike logoutSilent, passes true for isDroidKnight, a completion listener and a
                // progress param styled with MusicProgressTheme.
                clearUserData(activity, listener, progressParam, true);
            }
        });
    }

    /**
     * 디바이스내 이전에 로그했던 유저의 데이터가 있으면 클리어함.
     * 클리어 이후에 callback 이 있으면 실행함.
     */
    @MainThread
    public static void requestClearPreviousLogonUser(String mid, Runnable callback) {
        JavaUtils.log(TAG, "requestClearPreviousLogonUser() - mid: {0}", mid);
        // An empty or null mid returns before any query, and in that case the callback is not run.
        if (TextUtils.isEmpty(mid)) {
            return;
        }

        Context context = MusicApplication.getContext();
        PreferenceParam param = new PreferenceParam.Builder(context, 3)
                .addListKey("logoutMid", String.class)
                .create();
        DataProvider.query(new PreferenceAccess(), param, new SimpleOnResultListener() {
            @Override
            public void onResult(DataParam param, Object result) {
                super.onResult(param, result);
                // A non-map result or an empty stored id means no earlier logout was recorded, so
                // nothing is wiped; onFinally still removes the key and runs the callback.
                if (!(result instanceof Map)) {
                    return;
                }

                String previousMid = ((Map<String, String>) result).get("logoutMid");
                if (TextUtils.isEmpty(previousMid)) {
                    return;
                }

                // 이전에 로그인한 MID 와 현재 로그인한 MID 가 다를 경우 cache 삭제한다.
                if (!mid.equals(previousMid)) {
                    // Example: stored id "A" with a new login "B" wipes local data; stored "A"
                    // with login "A" keeps it.
                    clearLocalData(null, null, false);
                }
            }

            @Override
            public void onFinally(DataParam param) {
                super.onFinally(param);
                // The stored id is removed on every path through this listener, so the next login
                // has nothing to compare against until another logout saves one.
                clearLogoutUser();

                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    /**
     * Removes the logoutMid key through PreferenceAccess, without a result listener.
     */
    private static void clearLogoutUser() {
        Context context = MusicApplication.getContext();
        PreferenceParam param = new PreferenceParam.Builder(context, 5)
                .addListKey("logoutMid", String.class)
                .create();
        DataProvider.query(new PreferenceAccess(), param, null);
    }

    /**
     * Teardown shared by both logout paths, in this order: cancel the sleep timer, save the track
     * list and end playback, clear caches and end the cache service, release friend access, eject
     * the user, then delete files. The listener and progressParam apply only to the final file
     * deletion.
     */
    private static void clearUserData(Context context,
                                      DataProvider.OnResultListener listener,
                                      DataProvider.ProgressParam progressParam,
                                      boolean isDroidKnight) {
        // Sleep Timer 취소
        cancelSleepTimer(context);

        // Track List 저장 및 playback service 종료.
        TrackContainerManager.getInstance().save(0);
        AbstractPlaybackService.endOfService(true);

        // 캐시 Clear 함.
        CacheService.requestClearCaches(false);
        CacheService.endOfService();

        // LineFriend Service 종료.
        LineFriendAccess.release();

        // UserManager Clear
        UserManager.getInstance().ejectUser();

        // File 삭제
        DataProvider.clearFiles(listener, progressParam, isDroidKnight);
    }

    /**
     * To cancel, the PendingIntent must match the one the alarm was set with. Android compares the
     * target component and request code but not extras, so the receiver class and 8005 here must
     * stay in step with the scheduling code. FLAG_CANCEL_CURRENT also cancels any existing
     * matching PendingIntent. The stored sleep time is then reset to 0.
     */
    private static void cancelSleepTimer(Context context) {
        AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = IntentHelper.buildExplicit(AlarmBroadcastReceiver.class);
        intent.putExtra("paramStopMusic", true);

        PendingIntent pending =
                PendingIntent.getBroadcast(context,
                        8005,
                        intent, PendingIntent.FLAG_CANCEL_CURRENT);

        alarmManager.cancel(pending);
        SettingsManager.setSleepTime(0);
    }

    /**
     * Wipes the previous user's data when another user logs in: settings, the playback queue,
     * caches, the cache database file, search list, playlists, push registration and the device
     * id.
     */
    private static void clearLocalData(final DataProvider.OnResultListener listener,
                                       final DataProvider.ProgressParam progressParam,
                                       final boolean isDroidKnight) {
        JavaUtils.log(TAG, "clear()");

        SettingsManager.getInstance().clear();

        // Playback 초기화
        PlaybackUserInterfaceManager.getInstance().operate(0, String.valueOf(2), "");

        // Track Container 초기화
        TrackContainerManager manager = TrackContainerManager.getInstance();
        // reset runs before saveAsync, so the saved container is the emptied one.
        manager.reset();
        manager.saveAsync(0, null);

        // Track Container 초기화 요청
        AbstractPlaybackService.requestClearTrackContainer();

        // Cache 초기화 요청
        CacheService.requestClearCaches(true);

        // Cache DB 파일 삭제
        File databaseFile = MusicApplication.getContext().getDatabasePath("cache.db");
        if (databaseFile.exists()) {
            databaseFile.delete();
        }

        DataProvider.clearSearchList(listener, progressParam, isDroidKnight);
        DataProvider.clearPlaylist(listener, progressParam, isDroidKnight);

        // Push 등록 해제
        UserHelper.unregisterPush(null, new SimpleOnCallback<Boolean>(null) {
            @Override
            public void onFinally() {
                super.onFinally();
                // Push settings are cleared in the callback's onFinally rather than on success
                // only.
                SettingsManager.clearPush();
            }
        });

        // 디바이스 아이디 새로 재생성
        final DeviceIdManager deviceIdManager = DeviceIdManager.getInstance();
        // Removing before prepare() makes prepare start from no stored id.
        deviceIdManager.removeDeviceId();
        deviceIdManager.prepare();
    }
}
