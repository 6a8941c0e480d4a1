/*
 * Carries numbered commands between the app's processes as broadcasts. The static send overloads
 * pack an opcode plus an optional string, serializable or error code into an ACTION_IPC intent,
 * and onReceive reads the opcode back and routes it to one private handler. Each main opcode is
 * acted on only when AppUtils.isMainProcess() holds, and the single service opcode only when
 * AppUtils.isServiceProcess() holds, so one broadcast reaching receivers in more than one process
 * is handled on the intended side only. Several handlers work on the current foreground activity
 * and skip their UI work when there is none. The static dimmedObservers list is shared by all
 * instances and is notified after a track is dimmed.
 */
package com.linecorp.linemusic.android.framework.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragmentActivity;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BaseBroadcastReceiver;
import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.app.DataSetObservable;
import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.app.OnCallback;
import com.linecorp.linemusic.android.app.SimpleOnCallback;
import com.linecorp.linemusic.android.app.view.ProgressDialogEx;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.common.CountDownProgressDialog;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.player.MiniPlayerFragment;
import com.linecorp.linemusic.android.contents.playlist.PlaylistEndFragment;
import com.linecorp.linemusic.android.contents.playlist.PlaylistEndModelViewController;
import com.linecorp.linemusic.android.framework.account.UserHelper;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.gcm.GcmEventBroadcastReceiver;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.IntentHelper;
import com.linecorp.linemusic.android.helper.LogoutHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.SnackBarHelper;
import com.linecorp.linemusic.android.model.type.ErrorType;
import com.linecorp.linemusic.android.model.user.UserProfile;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;
import com.linecorp.linemusic.android.util.AppUtils;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Process control 기능을 위한 receiver
 */

@SuppressWarnings("deprecation")
public class InterprocessReceiver extends BaseBroadcastReceiver {
	
	// =========================================================
	// Constant
	// =========================================================
	
	public static final String TAG = "InterprocessReceiver";

	/**
	 * const. for service process opcode.
	 */
	
	public final static int SERVICE_OPCODE_ENVIRONMENT_API_HOST = 8;
	
	/**
	 *  const. for main process opcode.
	 */
	
	public final static int MAIN_OPCODE_ERROR_TO_TOAST = 1;
	public final static int MAIN_OPCODE_LOGOUT = 2;
	public final static int MAIN_OPCODE_SHOW_PLAY_RESTRICTION_DIALOG = 3;
	public final static int MAIN_OPCODE_TRACK_TO_DIMMED = 4;
	public final static int MAIN_OPCODE_SERVICE_INITIALIZED = 5;
	public final static int MAIN_OPCODE_RETRY_PROFILE = 6;
	public final static int MAIN_OPCODE_MOBILE_USING = 9;
	public final static int MAIN_OPCODE_REQUIRE_TICKET = 11;
	public final static int MAIN_OPCODE_PLAYBACK_SERVICE_UNBIND = 12;
	public final static int MAIN_OPCODE_USER_CACHE_SERVICE_UNBIND = 13;
	public final static int MAIN_OPCODE_TRACK_CONTAINER_LOAD = 14;
	public final static int MAIN_OPCODE_USER_CACHE_DELETED = 15;
	public final static int MAIN_OPCODE_UPDATE_PLAYLIST = 16;

	// =========================================================
	// Interface
	// =========================================================
	
	public static interface OnDispatch {
		
		// =========================================================
		// Abstract Method
		// =========================================================
		
		public void dispatch(int actionCode);
		
	}
	
	// =========================================================
	// Member Variable
	// =========================================================
	
	/**
	 * 클래스의 인스턴스 해시코드
	 */
	protected final String IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);
	
	/**
	 * Track semi-observable object.
	 */
	
	private static List<DataSetObservable> dimmedObservers = new CopyOnWriteArrayList<DataSetObservable>();
	
	// =========================================================
	// Method
	// =========================================================
	
	public static void send(int opcode)
	{
		// Every send overload builds the same ACTION_IPC intent with an int "opcode" extra; the
		// extra keys "opcode", "string", "serializable" and "errorcode" must match the keys
		// onReceive reads.
		Intent intent = IntentHelper.build();
		intent.setAction(Constants.ACTION_IPC);
		intent.putExtra("opcode", opcode);
		
		// Sent through the application context so no activity is needed; each receiver registered
		// for ACTION_IPC whose filter matches gets the intent.
		MusicApplication.getContext().sendBroadcast(intent);
	}
	
	public static void send(int opcode, String string)
	{
		Intent intent = IntentHelper.build();
		intent.setAction(Constants.ACTION_IPC);
		intent.putExtra("opcode", opcode);
		intent.putExtra("string", string);
		
		MusicApplication.getContext().sendBroadcast(intent);
	}

	public static void send(int opcode, String string, String errorCode)
	{
		Intent intent = IntentHelper.build();
		intent.setAction(Constants.ACTION_IPC);
		intent.putExtra("opcode", opcode);
		intent.putExtra("string", string);
		// onReceive turns this error code into an ErrorType for the logout and retry-profile
		// opcodes.
		intent.putExtra("errorcode", errorCode);

		MusicApplication.getContext().sendBroadcast(intent);
	}
	
	public static void send(int opcode, Serializable serializable)
	{
		Intent intent = IntentHelper.build();
		intent.setAction(Constants.ACTION_IPC);
		intent.putExtra("opcode", opcode);
		intent.putExtra("serializable", serializable);
		
		MusicApplication.getContext().sendBroadcast(intent);
	}
	
	public static void send(int opcode, Serializable serializable, String errorCode)
	{
		Intent intent = IntentHelper.build();
		intent.setAction(Constants.ACTION_IPC);
		intent.putExtra("opcode", opcode);
		intent.putExtra("serializable", serializable);
		intent.putExtra("errorcode", errorCode);
		
		MusicApplication.getContext().sendBroadcast(intent);
	}
	
	public static void addDataSetObservableForDimmed(DataSetObservable observable) {
		// Removing first keeps at most one equal entry per observer, so adding the same observer
		// twice does not cause double notifications.
		dimmedObservers.remove(observable);
		dimmedObservers.add(observable);
	}
	
	public static void removeDataSetObservableForDimmed(DataSetObservable observable) {
		if (dimmedObservers.contains(observable)) {
			dimmedObservers.remove(observable);
		}
	}

	/**
	 * Only ACTION_IPC intents are handled; any other action is logged and ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		
		JavaUtils.log(TAG, "onReceive({0}) - context: {1}, intent: {2}", IDENTITY_HASHCODE, context, intent);
		
		String action = intent.getAction();
		
		if (Constants.ACTION_IPC.equals(action)) {
			
			// A missing opcode extra reads as 0, which matches no case and falls through to
			// default.
			int opcode = intent.getIntExtra("opcode", 0);
			JavaUtils.log(TAG, "onReceive({0}) - opcode: {1,number,#}", IDENTITY_HASHCODE, opcode);

			// Each case checks the process before acting: main opcodes run only in the main
			// process and SERVICE_OPCODE_ENVIRONMENT_API_HOST only in the service process.
			switch (opcode) {
				case MAIN_OPCODE_ERROR_TO_TOAST: {
					if (AppUtils.isMainProcess()) {
						String message = intent.getStringExtra("string");
						showErrorToast(message);
					}

					break;
				}

				case MAIN_OPCODE_LOGOUT: {
					if (AppUtils.isMainProcess()) {
						String message = intent.getStringExtra("string");
						String errorCode = intent.getStringExtra("errorcode");
						// typeOf maps the sender's error code to an ErrorType, and the sender's
						// message is set on that object before logout is requested.
						ErrorType errorType = ErrorType.typeOf(errorCode);
						errorType.setMessage(message);
						handleLogout(context, errorType);
					}

					break;
				}

				case MAIN_OPCODE_SHOW_PLAY_RESTRICTION_DIALOG: {
					if (AppUtils.isMainProcess()) {
						showPlayRestrictionDialog();
					}
					break;
				}

				case MAIN_OPCODE_TRACK_TO_DIMMED: {
					if (AppUtils.isMainProcess()) {
						// For this opcode the "string" extra carries the track id.
						String trackId = intent.getStringExtra("string");
						markTrackDimmed(trackId);
					}
					break;
				}

				case MAIN_OPCODE_UPDATE_PLAYLIST: {
					if (AppUtils.isMainProcess()) {
						String message = intent.getStringExtra("string");
						showPlaylistUpdateDialog(message);
					}
					break;
				}
				
				case MAIN_OPCODE_SERVICE_INITIALIZED: {
					if (AppUtils.isMainProcess()) {
						syncServices();
					}
					break;
				}
				
				case MAIN_OPCODE_RETRY_PROFILE: {
					if (AppUtils.isMainProcess()) {
						String message = intent.getStringExtra("string");
						String errorCode = intent.getStringExtra("errorcode");
						ErrorType errorType = ErrorType.typeOf(errorCode);
						showRetryDialog(context, message, errorType);
					}
					break;
				}
				
				case MAIN_OPCODE_MOBILE_USING: {
					if (AppUtils.isMainProcess()) {
						playNextOnMobile();
					}
					break;
				}
				
				case MAIN_OPCODE_REQUIRE_TICKET: {
					if (AppUtils.isMainProcess()) {
						handleRequireTicket();
					}
					break;
				}
				
				case MAIN_OPCODE_USER_CACHE_DELETED: {
					if (AppUtils.isMainProcess()) {
						handleUserCacheDeleted();
					}
					break;
				}

				case MAIN_OPCODE_PLAYBACK_SERVICE_UNBIND: {
					if (AppUtils.isMainProcess()) {
						unbindPlaybackService();
					}
					break;
				}

				case MAIN_OPCODE_USER_CACHE_SERVICE_UNBIND: {
					if (AppUtils.isMainProcess()) {
						stopUserCacheService();
					}
					break;
				}

				case MAIN_OPCODE_TRACK_CONTAINER_LOAD: {
					if (AppUtils.isMainProcess()) {
						loadTrackContainer();
					}
					break;
				}

				case SERVICE_OPCODE_ENVIRONMENT_API_HOST: {
					if (AppUtils.isServiceProcess()) {
						String message = intent.getStringExtra("string");
						// For this opcode the "string" extra carries the '$'-joined values that
						// applyApiHosts splits apart.
						applyApiHosts(message);
					}
					break;
				}

				default: {
					break;
				}
			}
		}
	}
	
	// =========================================================
	// Private Method
	// =========================================================
	
	private void showErrorToast(String message) {
		JavaUtils.log(TAG, "mainOpcodeErrorToToast({0}) - message: {1}", IDENTITY_HASHCODE, message);
		
		// Null or empty messages are dropped; otherwise the snack bar goes to whatever activity
		// getForegroundActivity returns.
		if (!TextUtils.isEmpty(message)) {
			AbstractFragmentActivity activity = AbstractFragmentActivity.getForegroundActivity();
			SnackBarHelper.show(activity, message);
		}
	}

	private void handleLogout(Context context, ErrorType errorType) {
		JavaUtils.log(TAG, "mainOpcodeToLogout({0}) - context: {1}, errorType: {2}", IDENTITY_HASHCODE, context, errorType);

		LogoutHelper.requestLogout(context, errorType);
	}

	/**
	 * Shows a two-button restriction alert; OK registers the device again and resumes playback,
	 * and because onFail calls this method again, each failed registration brings the alert back.
	 */
	final void showPlayRestrictionDialog() {
		JavaUtils.log(TAG, "mainOpcodeUpdateDeviceId({0})", IDENTITY_HASHCODE);
		
		// Final so the dialog listeners and the registration callback keep using this same
		// activity even if the foreground changes later.
		final AbstractFragmentActivity foregroundActivity = AbstractFragmentActivity.getForegroundActivity();
		
		// With no foreground activity nothing is built and the opcode is dropped.
		if (foregroundActivity != null) {
			AlertMessageDialogFragment clearCacheStorageDialog = new AlertMessageDialogFragment.Builder(foregroundActivity, false)
			.setType(0)
			.setTitle(R.string.alert_title_play_restriction)
			.setMessage(R.string.alert_message_play_restriction)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				// Registers the device with the id UserManager already holds; onTry shows a dimmed
				// progress dialog while the request runs and onFinally dismisses it.
				String randomGuid = UserManager.getInstance().getDeviceId();
				UserHelper.registerDevice(foregroundActivity, randomGuid, new OnCallback<Boolean>() {
					
					ProgressDialogEx progressDialog = null;
					
					@Override
					public void onSuccess(Boolean result) {
						playAfterRegister(result);
					}

					@Override
					public void onTry() {
						progressDialog = ProgressDialogEx.generateDimmedProgressDialog(foregroundActivity, null);
						progressDialog.show();
					}

					public void playAfterRegister(Boolean result) {
						// The Boolean result is not checked: any success sends the validation
						// broadcast and then starts playback with play(0).
						sendValidationBroadcast();
						
						PlaybackUserInterfaceManager.getInstance().play(0);
					}

					@Override
					public void onFail(@NonNull Throwable e) {
						// A failed registration shows the same restriction alert again so the user
						// can retry or cancel.
						showPlayRestrictionDialog();
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onFinally() {
						progressDialog.dismiss();
					}

					private void sendValidationBroadcast() {
						// Explicit intent aimed at GcmEventBroadcastReceiver in this package, so
						// only that receiver gets ACTION_VALIDATION.
						Intent intent = IntentHelper.buildExplicit(new ComponentName(MusicApplication.getContext().getPackageName(), GcmEventBroadcastReceiver.class.getName()));
						intent.setAction(Constants.ACTION_VALIDATION);

						foregroundActivity.sendBroadcast(intent);
					}
				});
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			// Cancel only closes the dialog; no registration or playback follows.
			dialog.dismiss();
			}
		})
		.create();

			if (clearCacheStorageDialog != null) {
				clearCacheStorageDialog.show(foregroundActivity);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void showPlaylistUpdateDialog(String message)
	{
		JavaUtils.log(TAG, "mainOpcodeUpdatePlaylist({0})", IDENTITY_HASHCODE);

		final AbstractFragmentActivity foregroundActivity = AbstractFragmentActivity.getForegroundActivity();

		// Without a foreground activity no confirm dialog is shown and the message is lost.
		if (foregroundActivity != null) {
			AlertDialogHelper.showConfirmDialog(
					foregroundActivity,
					null,
					message,
					false,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
								// Only a MainFragmentActivity gets the player, back stack and mini
								// player steps; on any other activity the button just closes the
								// dialog.
								if (foregroundActivity instanceof MainFragmentActivity) {
									MainFragmentActivity mainActivity = (MainFragmentActivity) foregroundActivity;
									mainActivity.showFullPlayer(false);

									// The top of the back stack sits at index count - 1; with
									// three stacked fragments, index 2 is the one checked.
									Fragment fragment = AppHelper.getStackFragment(mainActivity, AppHelper.getStackCount(mainActivity) - 1);
									if (fragment instanceof PlaylistEndFragment) {
										AbstractModelViewController controller = ((PlaylistEndFragment) fragment).getModelViewController();
										// popSecretPlaylist runs only when the top screen is a
										// PlaylistEndFragment whose controller is a
										// PlaylistEndModelViewController.
										if (controller instanceof PlaylistEndModelViewController) {
											((PlaylistEndModelViewController) controller).popSecretPlaylist();
										}
									}

									// The mini player is reinitialised in every
									// MainFragmentActivity case, whatever fragment was on top.
									MiniPlayerFragment miniPlayerFragment = (MiniPlayerFragment) mainActivity.getSupportFragmentManager().findFragmentById(R.id.miniplayer_fragment);
									miniPlayerFragment.requestInit();
								}
						}
					});
		}
	}

	private void markTrackDimmed(String musicId) {
		JavaUtils.log(TAG, "mainOpcodeTrackToDimmed({0}) - musicId: {1}", IDENTITY_HASHCODE, musicId);

		// A null or empty id does nothing, and observers are not notified.
		if (!TextUtils.isEmpty(musicId)) {
			TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();
			// The dimmed mark is set, saved and then synced to the playback UI, each called with
			// 0, before any observer is told to refresh.
			trackContainerManager.setDimmed(0, musicId);
			trackContainerManager.save(0);
			PlaybackUserInterfaceManager.getInstance().sync(0);

			// CopyOnWriteArrayList iterates over a snapshot, so an observer may add or remove
			// itself inside notifyDataSetChanged without disturbing this loop.
			if (!dimmedObservers.isEmpty()) {
				for (DataSetObservable observable : dimmedObservers) {
					observable.notifyDataSetChanged();
				}
			}
		}
	}

	private void syncServices()
	{
		JavaUtils.log(TAG, "mainOpcodeServiceInitialized({0})", IDENTITY_HASHCODE);
		
		ProcessSyncManager.getInstance().syncAll();
	}
	
	/**
	 * Called from onReceive and again from its own profile-request failure callback.
	 */
	private void showRetryDialog(final Context context, String message, ErrorType errorType) {
		JavaUtils.log(TAG, "mainOpcodeRetryProfile({0}) - context: {1}, error: {2}, errorType: {3}", IDENTITY_HASHCODE, context, message, errorType);
		
		// dispose playback.
		
		PlaybackUserInterfaceManager playbackUIManager = PlaybackUserInterfaceManager.getInstance();
		// Playback is disposed first and unconditionally, even when there is no foreground
		// activity to show the retry dialog on.
		playbackUIManager.disposal(0);
		
		// retry.
		
		final AbstractFragmentActivity foregroundActivity = AbstractFragmentActivity.getForegroundActivity();
		
		if (foregroundActivity != null) {
			// A title is passed only for USER_IP_NOT_ACCESSIBLE; every other error type shows the
			// message with a null title.
			AlertDialogHelper.showRetry(foregroundActivity, new AlertDialogHelper.OnDialogClickListener() {
				@Override
				public boolean onClickPositive() {
					CountDownProgressDialog progressDialog = new CountDownProgressDialog(context);
					// Requests the profile again with a CountDownProgressDialog handed to
					// SimpleOnCallback; super.onFail runs that class's own failure handling before
					// the steps below.
					UserHelper.requestProfile(null, true, true,
							new SimpleOnCallback<UserProfile>(progressDialog) {

								@Override
								public void onFail(@NonNull Throwable e) {
									super.onFail(e);
									
									AbstractFragmentActivity foregroundActivity = AbstractFragmentActivity.getForegroundActivity();
									
									if (foregroundActivity != null) {
										ErrorType errorType = ExceptionHelper.getErrorType(e);
										
										// A failure that does not need logout reopens this retry
										// dialog with the new message on the activity then in the
										// foreground; this repeats until the request succeeds, the
										// user declines, no activity is in the foreground, or
										// ErrorType.isNeedLogout is true.
										if (!ErrorType.isNeedLogout(errorType)) {
											String message = ExceptionHelper.getMessage(e);
											
											showRetryDialog(foregroundActivity, message, errorType);
										}
									}
								}
							});
					
					return false;
				}
				
				@Override
				public boolean onClickNegative() {
					// Declining finishes the activity that was in the foreground when the dialog
					// was opened, not the current one.
					foregroundActivity.finish();
					return false;
				}
			}, errorType == ErrorType.USER_IP_NOT_ACCESSIBLE ? ResourceHelper.getString(R.string.alert_title_restrict_country) : null, message);
		}
	}
	
	private void playNextOnMobile() {
		JavaUtils.log(TAG, "mainOpcodeMobileUsing({0})", IDENTITY_HASHCODE);
		
		AbstractFragmentActivity foregroundActivity = AbstractFragmentActivity.getForegroundActivity();
		
		// The skip to the next track with next(0, true) happens only while some activity is in the
		// foreground.
		if (foregroundActivity != null) {
			PlaybackUserInterfaceManager playbackUIManager = PlaybackUserInterfaceManager.getInstance();
			playbackUIManager.next(0, true);
		}
	}
	
	private void handleRequireTicket() {
		JavaUtils.log(TAG, "mainOpcodeRequireTicket({0})", IDENTITY_HASHCODE);
		
		AbstractFragmentActivity foregroundActivity = AbstractFragmentActivity.getForegroundActivity();
		
		if (foregroundActivity != null) {
			// How a required ticket is handled is left entirely to the foreground activity.
			foregroundActivity.handleRequireTicket();
		}
	}

	private void handleUserCacheDeleted() {
		JavaUtils.log(TAG, "mainOpcodeUserCacheDeleted({0})", IDENTITY_HASHCODE);
		
		AbstractFragmentActivity fragmentActivity = AbstractFragmentActivity.getForegroundActivity();
		
		// A null foreground activity fails the instanceof test, so the opcode is dropped; an
		// activity that implements OnDispatch receives MAIN_OPCODE_USER_CACHE_DELETED.
		if (fragmentActivity instanceof OnDispatch) {
			((OnDispatch)fragmentActivity).dispatch(MAIN_OPCODE_USER_CACHE_DELETED);
		}
	}

	private void unbindPlaybackService() {
		JavaUtils.log(TAG, "mainOpcodePlaybackServiceUnbind({0})", IDENTITY_HASHCODE);

		PlaybackUserInterfaceManager playbackUIManager = PlaybackUserInterfaceManager.getInstance();
		// This handler and the two after it run whether or not an activity is in the foreground.
		playbackUIManager.unbind();
	}

	private void stopUserCacheService() {
		JavaUtils.log(TAG, "mainOpcodeUserCacheServiceUnbind({0})", IDENTITY_HASHCODE);

		CacheServiceUIManager cacheServiceUIManager = CacheServiceUIManager.getInstance();
		cacheServiceUIManager.stopSelf();
	}

	private void loadTrackContainer() {
		JavaUtils.log(TAG, "mainOpcodeTrackContainerLoad({0})", IDENTITY_HASHCODE);

		TrackContainerManager trackContainerManager = TrackContainerManager.getInstance();
		trackContainerManager.load(0);
	}

	private void applyApiHosts(String message) {
		JavaUtils.log(TAG, "serviceOpcodeEnvironmentApiHost({0}) - hosts: {1}", IDENTITY_HASHCODE, message);

		// The message needs at least three '$'-separated parts: each next() takes one in order,
		// parts after the third are ignored, and fewer than three makes next() throw
		// NoSuchElementException. For "a$b$c", A_H gets "a", B_H "b" and B_C_H "c".
		TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter('$');
		splitter.setString(message);
		
		Iterator<String> iterator = splitter.iterator();
		Environments.A_H = iterator.next();
		Environments.B_H = iterator.next();
		Environments.B_C_H = iterator.next();
		
		// Logs the three stored values joined back with '$'.
		JavaUtils.log(TAG, String.format("%s$%s$%s", Environments.A_H, Environments.B_H, Environments.B_C_H));
	}
}
