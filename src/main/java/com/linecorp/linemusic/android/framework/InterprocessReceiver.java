/*
 * Carries numbered commands between the app's processes as broadcasts on Constants.ACTION_IPC and
 * acts on them in whichever process registers this receiver. The static send overloads pack an int
 * opcode, plus an optional string, error code or Serializable, into an intent and broadcast it
 * from the application context. onReceive drops other actions, reads the opcode and switches to
 * one private handler per code. Several handlers need a foreground AbstractFragmentActivity and
 * return quietly when there is none. A static observer list, filled through the add and remove
 * methods, is notified after a track is dimmed and its container saved.
 */
package com.linecorp.linemusic.android.framework;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragmentActivity;
import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.app.DataSetObservable;
import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.app.OnCallback;
import com.linecorp.linemusic.android.app.SimpleOnCallback;
import com.linecorp.linemusic.android.app.view.ProgressDialogEx;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.contents.common.CountDownProgressDialog;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.framework.account.DeviceIdManager;
import com.linecorp.linemusic.android.framework.account.UserHelper;
import com.linecorp.linemusic.android.framework.fcm.FcmEventBroadcastReceiver;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.IntentHelper;
import com.linecorp.linemusic.android.helper.LogoutHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.user.UserProfile;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InterprocessReceiver extends BroadcastReceiver {
    public static final String TAG = "InterprocessReceiver";

    /**
     * The identity hash of this receiver instance is put into every log line, so that logs from
     * different registered instances can be told apart.
     */
    protected final String IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);

    public interface OnDispatch {
        void dispatch(int opcode);
    }

    /**
     * Static, so every receiver instance shares the same observers. The copy-on-write list lets
     * the save callback iterate over a snapshot while observers are added or removed on other
     * threads.
     */
    private static final List<DataSetObservable> dimmedObservers
            = new CopyOnWriteArrayList<>();

    /**
     * Each send builds the intent through IntentHelper, sets the IPC action and the int opcode,
     * and broadcasts from the application context so no activity is needed. Extras use fixed keys
     * (opcode, string, errorcode, serializable), which onReceive and the handlers read back by the
     * same names.
     */
    public static void send(int opcode) {
        Intent intent = IntentHelper.build();
        intent.setAction(Constants.ACTION_IPC);
        intent.putExtra("opcode", opcode);
        MusicApplication.getContext().sendBroadcast(intent);
    }

    /**
     * The string goes under the key "string"; the dimming handler for opcode 4 reads it as a music
     * id.
     */
    public static void send(int opcode, String musicId) {
        Intent intent = IntentHelper.build();
        intent.setAction(Constants.ACTION_IPC);
        intent.putExtra("opcode", opcode);
        intent.putExtra("string", musicId);
        MusicApplication.getContext().sendBroadcast(intent);
    }

    /**
     * This pairs an error message with an error code. The handlers for opcodes 2 and 6 read both
     * back and turn the code into an ErrorType with ErrorType.typeOf.
     */
    public static void send(int opcode, String errorMsg, String errorCode) {
        Intent intent = IntentHelper.build();
        intent.setAction(Constants.ACTION_IPC);
        intent.putExtra("opcode", opcode);
        intent.putExtra("string", errorMsg);
        intent.putExtra("errorcode", errorCode);
        MusicApplication.getContext().sendBroadcast(intent);
    }

    public static void send(int opcode, Serializable data) {
        Intent intent = IntentHelper.build();
        intent.setAction(Constants.ACTION_IPC);
        intent.putExtra("opcode", opcode);
        intent.putExtra("serializable", data);
        MusicApplication.getContext().sendBroadcast(intent);
    }

    public static void send(int opcode, Serializable data, String errorCode) {
        Intent intent = IntentHelper.build();
        intent.setAction(Constants.ACTION_IPC);
        intent.putExtra("opcode", opcode);
        intent.putExtra("serializable", data);
        intent.putExtra("errorcode", errorCode);
        MusicApplication.getContext().sendBroadcast(intent);
    }

    /**
     * Removing first keeps one entry per observer. Adding the same observer twice leaves a single
     * entry, moved to the end of the list, so it is notified once and last.
     */
    public static void addDataSetObservableForDimmed(DataSetObservable observable) {
        dimmedObservers.remove(observable);
        dimmedObservers.add(observable);
    }

    /**
     * Removing an observer that was never added does nothing.
     */
    public static void removeDataSetObservableForDimmed(DataSetObservable observable) {
        if (!dimmedObservers.contains(observable)) {
            return;
        }
        dimmedObservers.remove(observable);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        JavaUtils.log(TAG, "onReceive({0}) - context: {1}, intent: {2}"
                , IDENTITY_HASHCODE, context, intent);

        String action = intent.getAction();
        // Intents with any other action, or with no action at all, are ignored. Calling equals on
        // the constant also handles a null action without throwing.
        if (!Constants.ACTION_IPC.equals(action)) {
            return;
        }

        // A missing opcode reads as 0, which matches no case below, so such an intent does
        // nothing. The same holds for any number the switch does not list.
        int opcode = intent.getIntExtra("opcode", 0);

        JavaUtils.log(TAG, "onReceive({0}) - opcode: {1,number,#}"
                , IDENTITY_HASHCODE, opcode);

        switch (opcode) {
            case 1:
                mainOpcodeErrorToToast(intent);
                break;

            case 2:
                mainOpcodeToLogout(context, intent);
                break;

            case 4:
                mainOpcodeTrackToDimmed(intent);
                break;

            case 5:
                serviceOpcodeServiceInitialized();
                break;

            case 6:
                // The message and the error code, converted to an ErrorType, go straight to the
                // retry dialog; no playback or profile state is read here.
                mainOpcodeRetryProfile(context, intent.getStringExtra("string"),
                        ErrorType.typeOf(intent.getStringExtra("errorcode")));
                break;

            case 3:
                mainOpcodePlayRestriction();
                break;

            case 9:
                mainOpcodeMobileUsing();
                break;

            case 8:
                serviceOpcodeEnvironmentApiHost(intent);
                break;

            case 11:
                mainOpcodeRequireTicket();
                break;

            case 12:
                mainOpcodePlaybackServiceUnbind();
                break;

            case 13:
                mainOpcodeUserCacheServiceUnbind();
                break;

            case 14:
                mainOpcodeTrackContainerLoad();
                break;

            case 15:
                mainOpcodeUserCacheDeleted();
                break;
        }
    }

    /**
     * Shows the message from the "string" extra as a toast. An empty or missing message shows
     * nothing and returns after logging.
     */
    private void mainOpcodeErrorToToast(Intent intent) {
        String message = intent.getStringExtra("string");

        JavaUtils.log(TAG, "mainOpcodeErrorToToast({0}) - message: {1}"
                , IDENTITY_HASHCODE, message);

        if (TextUtils.isEmpty(message)) {
            return;
        }

        ToastHelper.show(message);
    }

    /**
     * Turns the error code into an ErrorType, attaches the message to it, and hands both to
     * LogoutHelper together with the receiving context.
     */
    private void mainOpcodeToLogout(Context context, Intent intent) {
        String message = intent.getStringExtra("string");
        String errorCode = intent.getStringExtra("errorcode");
        ErrorType errorType = ErrorType.typeOf(errorCode);
        errorType.setMessage(message);

        JavaUtils.log(TAG, "mainOpcodeToLogout({0}) - context: {1}, errorType: {2}"
                , IDENTITY_HASHCODE, context, errorType);

        LogoutHelper.requestLogout(context, errorType);
    }

    /**
     * Package-private and final because the device registration callback's onFail calls it again.
     * A failed registration therefore shows the same restriction dialog, and the user can retry or
     * cancel. Confirming registers this device's id; on success a validation broadcast goes out
     * and play(0) is called on the playback manager.
     */
    final void mainOpcodePlayRestriction() {
        JavaUtils.log(TAG, "mainOpcodeUpdateDeviceId({0})", IDENTITY_HASHCODE);

        AbstractFragmentActivity foregroundActivity = AbstractFragmentActivity
                .getForegroundActivity();

        if (foregroundActivity == null) {
            return;
        }

        new AlertMessageDialogFragment
                .Builder(foregroundActivity, false)
                .setType(0)
                .setTitle(R.string.alert_title_play_restriction)
                .setMessage(R.string.alert_message_play_restriction)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // The device id is read when the user taps OK, not when the dialog is
                        // built.
                        final String deviceId = DeviceIdManager.getInstance().getDeviceId();
                        UserHelper.registerDevice(foregroundActivity, deviceId, new OnCallback<Boolean>() {
                            // This is set in onTry and dismissed in onFinally, so the dimmed
                            // progress dialog covers the registration call.
                            ProgressDialogEx progressDialog;

                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                sendValidationBroadcast();

                                PlaybackUserInterfaceManager
                                        .getInstance()
                                        .play(0);
                            }

                            @Override
                            public void onTry() {
                                progressDialog = ProgressDialogEx
                                        .generateDimmedProgressDialog(foregroundActivity, null);
                                progressDialog.show();
                            }

                            @Override
                            public void onFail(@NonNull Throwable t) {
                                mainOpcodePlayRestriction();
                            }

                            @Override
                            public void onFinally() {
                                progressDialog.dismiss();
                            }

                            // An explicit intent naming FcmEventBroadcastReceiver in this app's
                            // package, so the validation action is delivered to that component
                            // only.
                            private void sendValidationBroadcast() {
                                Intent intent = IntentHelper.buildExplicit(new ComponentName
                                        (MusicApplication.getContext().getPackageName(), FcmEventBroadcastReceiver.class.getName()));
                                intent.setAction(Constants.ACTION_VALIDATION);
                                foregroundActivity.sendBroadcast(intent);
                            }

                            @Override
                            public void onCancel() {
                                // nothing
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show(foregroundActivity);
    }

    /**
     * Flags the track with this music id as dimmed and saves asynchronously. Only after a
     * successful save does it sync the playback UI and notify every registered dimmed observer. An
     * empty id stops before anything changes, and a failed save leaves observers unnotified.
     */
    private void mainOpcodeTrackToDimmed(Intent intent) {
        final String musicId = intent.getStringExtra("string");

        JavaUtils.log(TAG, "mainOpcodeTrackToDimmed({0}) - musicId: {1}"
                , IDENTITY_HASHCODE, musicId);

        if (TextUtils.isEmpty(musicId)) {
            return;
        }

        TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();
        trackContainerManager.setDimmed(0, musicId);
        trackContainerManager.saveAsync(0, new TrackContainerManager.TrackContainerInterface.OnResultListener() {
            @Override
            public void onSuccess() {
                PlaybackUserInterfaceManager.getInstance().sync(0);
                if (!dimmedObservers.isEmpty()) {
                    for (DataSetObservable observable : dimmedObservers) {
                        observable.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailed(Throwable th) {
                // nothing
            }
        });
    }

    /**
     * Only logs; the service-initialized opcode triggers no other action in this receiver.
     */
    private void serviceOpcodeServiceInitialized() {
        JavaUtils.log(TAG, "mainOpcodeServiceInitialized({0})", IDENTITY_HASHCODE);
    }

    /**
     * Disposes playback first, then shows a retry dialog on the foreground activity. Retrying
     * requests the profile again behind a countdown progress dialog. If that request fails with an
     * error that does not call for logout, this method runs again with the new message and type.
     * The loop ends on success, on a logout-type error, or when the negative button finishes the
     * activity. With no foreground activity, playback is still disposed but no dialog appears.
     */
    private void mainOpcodeRetryProfile(final Context context, final String error, final ErrorType errorType) {
        JavaUtils.log(TAG, "mainOpcodeRetryProfile({0}) - context: {1}, error: {2}, errorType: {3}"
                , IDENTITY_HASHCODE, context, error, errorType);

        PlaybackUserInterfaceManager.getInstance().disposal(0);

        final AbstractFragmentActivity activity = AbstractFragmentActivity.getForegroundActivity();

        if (activity == null) {
            return;
        }

        // The title is the restricted-country string only for USER_IP_NOT_ACCESSIBLE; any other
        // type passes a null title. The message is always the error text passed in.
        AlertDialogHelper.showRetry(
                activity,
                new AlertDialogHelper.OnDialogClickListener() {
                    @Override
                    public boolean onClickPositive() {
                        CountDownProgressDialog dialog = new CountDownProgressDialog(context);
                        UserHelper.requestProfile(null, true,
                                new SimpleOnCallback<UserProfile>(dialog) {
                                    @Override
                                    public void onFail(@NonNull Throwable t) {
                                        super.onFail(t);

                                        final AbstractFragmentActivity fragmentActivity
                                                = AbstractFragmentActivity
                                                .getForegroundActivity();

                                        if (fragmentActivity == null) {
                                            return;
                                        }

                                        // Logout-type errors end the retry loop here without
                                        // showing another dialog.
                                        ErrorType errorType = ExceptionHelper.getErrorType(t);

                                        if (ErrorType.isNeedLogout(errorType)) {
                                            return;
                                        }

                                        String error = ExceptionHelper.getMessage(t);

                                        // Uses the activity found at failure time, which may
                                        // differ from the one that showed the first dialog.
                                        mainOpcodeRetryProfile(fragmentActivity, error, errorType);
                                    }
                                });

                        return false;
                    }

                    @Override
                    public boolean onClickNegative() {
                        activity.finish();
                        return false;
                    }
                },
                errorType == ErrorType.USER_IP_NOT_ACCESSIBLE
                        ? ResourceHelper.getString(R.string.alert_title_restrict_country)
                        : null,
                error);
    }

    /**
     * Skips to the next track only while an activity is in the foreground; otherwise the opcode is
     * dropped.
     */
    private void mainOpcodeMobileUsing() {
        JavaUtils.log(TAG, "mainOpcodeMobileUsing({0})", IDENTITY_HASHCODE);

        if (AbstractFragmentActivity.getForegroundActivity() == null) {
            return;
        }

        PlaybackUserInterfaceManager.getInstance().next(0, true);
    }

    /**
     * Asks the foreground activity to handle the ticket requirement with the flag set to true;
     * with no foreground activity nothing happens.
     */
    private void mainOpcodeRequireTicket() {
        JavaUtils.log(TAG, "mainOpcodeRequireTicket({0})", IDENTITY_HASHCODE);

        AbstractFragmentActivity foregroundActivity = AbstractFragmentActivity.getForegroundActivity();

        if (foregroundActivity == null) {
            return;
        }

        foregroundActivity.handleRequireTicket(true);
    }

    private void mainOpcodePlaybackServiceUnbind() {
        JavaUtils.log(TAG, "mainOpcodePlaybackServiceUnbind({0})", IDENTITY_HASHCODE);

        // Releases the binding held by the playback UI manager singleton in the receiving process.
        PlaybackUserInterfaceManager.getInstance().unbind();
    }

    private void mainOpcodeUserCacheServiceUnbind() {
        JavaUtils.log(TAG, "mainOpcodeUserCacheServiceUnbind({0})", IDENTITY_HASHCODE);

        // Releases the binding held by the cache service UI manager singleton in the receiving
        // process.
        CacheServiceUIManager.getInstance().unbind();
    }

    private void mainOpcodeTrackContainerLoad() {
        JavaUtils.log(TAG, "mainOpcodeTrackContainerLoad({0})", IDENTITY_HASHCODE);

        // Reloads the track container through the manager singleton; unlike the dialog handlers,
        // this needs no foreground activity.
        TrackContainerManager.getInstance().load(0);
    }

    private void mainOpcodeUserCacheDeleted() {
        JavaUtils.log(TAG, "mainOpcodeUserCacheDeleted({0})", IDENTITY_HASHCODE);

        AbstractFragmentActivity foregroundActivity = AbstractFragmentActivity.getForegroundActivity();

        if (foregroundActivity == null) {
            return;
        }

        // Forwards the same opcode value, 15, to the foreground activity's dispatch. With no
        // activity in the foreground, the event is lost.
        foregroundActivity.dispatch(15);
    }

    /**
     * Expects the "string" extra to hold exactly three values in order, and writes each one to a
     * static Environments field of this process. For example, "a$b$c" sets A_H to a, B_H to b and
     * B_C_H to c. Fewer than three parts make next() throw NoSuchElementException, and any extra
     * parts are ignored.
     */
    private void serviceOpcodeEnvironmentApiHost(Intent intent) {
        final String string = intent.getStringExtra("string");

        JavaUtils.log(TAG, "serviceOpcodeEnvironmentApiHost({0}) - hosts: {1}"
                , IDENTITY_HASHCODE, string);

        // the three hosts arrive joined by '$'
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('$');
        splitter.setString(string);

        Iterator<String> iterator = splitter.iterator();
        Environments.A_H = iterator.next();
        Environments.B_H = iterator.next();
        Environments.B_C_H = iterator.next();

        {
            // Rejoins the three stored values with '$' for logging, so the log line shows what was
            // applied in the same format it arrived in.
            String logMessage = String.format("%s$%s$%s",
                    Environments.A_H,
                    Environments.B_H,
                    Environments.B_C_H);
            JavaUtils.log(TAG, logMessage);
        }
    }
}
