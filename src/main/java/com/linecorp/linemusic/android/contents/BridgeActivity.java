/*
 * Decides where each launch of the app goes. It shows a splash fragment, rejects a music link
 * whose country does not match, and then either shows the login fragment or continues as a
 * logged-on user. A logged-on user ends up in a share or ringtone fragment for a recognised link,
 * or is handed on to MainFragmentActivity together with the launch intent and any pending extras,
 * after which this activity finishes. A Line login result arrives through onActivityResult and
 * starts a chain of LoginProcessor actions. In that chain, each action's callback picks the next
 * step: clear garbage, then fetch profile, then proceedAfterLogin, with device-ID conflicts
 * handled by a dialog. The launch intent and pending extras live in fields, so a later
 * performLogin call from onNewIntent reuses them, and a static field lets each new instance finish
 * the one created before it.
 */
package com.linecorp.linemusic.android.contents;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragmentActivity;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.view.ProgressDialogEx;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.line.LineSharePagerFragment;
import com.linecorp.linemusic.android.contents.login.LoginFragment;
import com.linecorp.linemusic.android.contents.login.SplashScreenFragment;
import com.linecorp.linemusic.android.contents.mytaste.MyTasteArtistAddFragment;
import com.linecorp.linemusic.android.contents.ringtone.RingToneSelectPagerFragment;
import com.linecorp.linemusic.android.framework.ApplicationLaunchStateManager;
import com.linecorp.linemusic.android.framework.LoginProcessor;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.account.LineLoginHelper;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.FragmentMoveHelper;
import com.linecorp.linemusic.android.helper.IntentHelper;
import com.linecorp.linemusic.android.helper.LogoutHelper;
import com.linecorp.linemusic.android.helper.ManifestHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.SecurityHelper;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.sdl.LockScreenActivity;
import com.linecorp.linemusic.android.sdl.ProxyListener;
import com.linecorp.linemusic.android.sdl.SdlReceiver;
import com.linecorp.linemusic.android.util.EventUtils;
import com.linecorp.linemusic.android.util.JavaUtils;

public class BridgeActivity extends AbstractFragmentActivity {

	public static final String TAG = "BridgeActivity";

	private ProgressDialogEx progressDialog;
	/**
	 * Extras from the latest performLogin call; onNewIntent passes them back into performLogin,
	 * and startMainFragmentActivity merges them into the intent for MainFragmentActivity.
	 */
	private Bundle pendingExtras;
	/**
	 * Intent that created this activity or was last delivered to it; onNewIntent replaces it,
	 * every routing decision reads the newest one, and it may be null.
	 */
	private Intent launchIntent;
	/**
	 * Runs the clear-garbage, register-device and fetch-profile actions; onDestroy nulls it, and
	 * each method that starts an action returns early once it is null.
	 */
	private LoginProcessor loginProcessor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JavaUtils.log(TAG, "onCreate({0}) - savedInstanceState: {1}", IDENTITY_HASHCODE, savedInstanceState);
		// Captured first because cancelLaunchNotification and all later routing read this field.
		this.launchIntent = getIntent();
		this.clearPreviousActivity();
		this.cancelLaunchNotification();
		// Only an empty stack gets the splash, so a stack that already holds fragments is left as
		// it is.
		this.startSplash();
		this.loginProcessor = new LoginProcessor(this);
		SdlReceiver.queryForConnectedService(this);
	}

	/**
	 * Most recently created instance, shared across instances so a new launch can finish an older
	 * bridge screen still open.
	 */
	private static BridgeActivity currentActivity;

	private void clearPreviousActivity() {
		if (currentActivity != null) {
			JavaUtils.log(TAG, "clearPreviousActivity({0}) - sActivity: {1}", IDENTITY_HASHCODE, currentActivity);
			currentActivity.finish();
		}
		currentActivity = this;
	}

	private void cancelLaunchNotification() {
		// A missing "notificationId" extra or a null intent leaves 0, and 0 means nothing is
		// cancelled.
		int notificationId = 0;
		if (this.launchIntent != null) {
			notificationId = this.launchIntent.getIntExtra("notificationId", 0);
		}
		if (notificationId == 0) {
			return;
		}
		NotificationManagerCompat.from(this).cancel(notificationId);
	}

	private void startSplash() {
		JavaUtils.log(TAG, "startSplash({0})", IDENTITY_HASHCODE);
		Stackable stackable = this.getStackable();
		if (stackable == null) {
			return;
		}
		if (stackable.getStackCount() == 0) {
			stackable.pushStack("SplashScreenFragment", SplashScreenFragment.class,
					null, null, false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		JavaUtils.log(TAG, "onDestroy({0})", IDENTITY_HASHCODE);
		// Cleared only when it still points at this instance, so an older instance destroyed after
		// a newer one was created does not erase the newer record.
		if (currentActivity == this) {
			currentActivity = null;
		}
		// Dropping the intent and extras here leaves nothing for later routing to act on after
		// destruction.
		this.launchIntent = null;
		this.pendingExtras = null;
		if (this.loginProcessor != null) {
			this.loginProcessor.disposal();
			this.loginProcessor = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Rapid repeated presses reported by EventUtils are ignored before any fragment sees them.
		if (EventUtils.isAbuseRequest()) {
			return;
		}
		if (performBackKeyEvent()) {
			JavaUtils.log(TAG, "onBackPressed({0}) - backPressed is consumed.", IDENTITY_HASHCODE);
			return;
		}
		// Handle the Fragment stack
		if (AppHelper.getStackCount(this) > 1) {
			// Pops only while more than one fragment is stacked; with one or none left the
			// activity finishes instead of showing an empty container.
			AppHelper.popStack(this, false);
			return;
		}
		this.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Only this request code is routed to the Line login result handler; other codes go no
			// further than the superclass.
			case 9900:
				dispatchLineLoginResult(resultCode, data);
				break;
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		JavaUtils.log(TAG, "onNewIntent({0}) - intent: {1}({2,number,#})",
				IDENTITY_HASHCODE, intent,
				intent != null ? intent.hashCode() : 0);
		this.launchIntent = intent;
		// While the splash fragment is on top, only the new intent is stored; otherwise
		// performLogin runs again with the extras saved by its previous call.
		if (this.getStackable() != null &&
				AppHelper.getLastFragment(this) instanceof SplashScreenFragment) {
			return;
		}
		this.performLogin(this.pendingExtras);
	}

	@Override
	public boolean isInterruptedRequestProfile() {
		return true;
	}

	public void showProgress() {
		// Built on first use and reused; a call while it is already showing does nothing.
		if (this.progressDialog == null) {
			this.progressDialog = ProgressDialogEx.generateDimmedProgressDialog(this, false, null);
		}
		if (!this.progressDialog.isShowing()) {
			this.progressDialog.show();
		}
	}

	public void dismissProgress() {
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
			// The reference is dropped only when the dialog was showing, so the next showProgress
			// builds a fresh one; a created but hidden dialog is kept.
			this.progressDialog = null;
		}
	}

	public void performLogin(@Nullable Bundle bundle) {
		this.pendingExtras = bundle;
		Uri uri = FragmentMoveHelper.getMusicUri(this.launchIntent);
		// A launch without a music link skips the country check; a failed check leaves the dialog
		// from checkCountry on screen and stops here.
		if (uri != null && !checkCountry(uri)) {
			this.dismissProgress();
			return;
		}
		UserManager userManager = UserManager.getInstance();
		// Both a logon and a registered profile are required to skip the login screen.
		if (userManager.isLogon() && userManager.isRegisteredProfile()) {
			this.proceedAfterLogin();
			return;
		}
		this.showLoginFragment();
	}

	/**
	 * Passes when the manifest country is empty or equals the link's "cc" parameter ignoring case.
	 * For example, a manifest country "ab" with cc=AB passes, while a link without cc gives null
	 * and fails. On failure a dialog whose button finishes the activity is shown and false is
	 * returned.
	 */
	private boolean checkCountry(Uri uri) {
		String inputCountry = ManifestHelper.getCountry();
		if (TextUtils.isEmpty(inputCountry)) {
			return true;
		}
		String uriCountry = uri.getQueryParameter("cc");
		if (inputCountry.equalsIgnoreCase(uriCountry)) {
			return true;
		}
		AlertDialogHelper.showConfirmDialog(this,
				this.getString(R.string.alert_title_line_linemusic_account_error),
				this.getString(R.string.alert_message_line_linemusic_account_error),
				false, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		return false;
	}

	private void showLoginFragment() {
		Stackable stackable = this.getStackable();
		if (stackable == null) {
			return;
		}
		// An empty stack gets the login fragment pushed directly. A non-empty stack is cleared
		// first unless its top is already a LoginFragment, in which case nothing happens, so
		// repeated calls never stack duplicates.
		int stackCount = stackable.getStackCount();
		if (stackCount == 0) {
			LoginFragment.startFragment(this, needsAccountLogin(this.launchIntent));
		} else if (stackCount > 0 &&
				!(stackable.getFragment(stackCount - 1) instanceof LoginFragment)) {
			AppHelper.popStackAll(this);
			LoginFragment.startFragment(this, needsAccountLogin(this.launchIntent));
		}
	}

	/**
	 * Returns true for a null intent, for a "paramWithAccountLogin" extra set to true, or for an
	 * intent without a music link. A music link with that extra absent or false gives false.
	 */
	private boolean needsAccountLogin(Intent intent) {
		if (intent == null) {
			return true;
		}
		if (intent.hasExtra("paramWithAccountLogin")) {
			if (intent.getBooleanExtra("paramWithAccountLogin", false)) {
				return true;
			}
		}
		if (FragmentMoveHelper.getMusicUri(intent) != null) {
			return false;
		}
		return true;
	}

	private void proceedAfterLogin() {
		this.dismissProgress();
		// First run only. If the login fragment is on top it is popped and pushed again, then the
		// intro flag is set before the artist-add fragment is pushed, so every later call goes to
		// performMain.
		if (!SettingsManager.isNewFeatureIntro()) {
			if (AppHelper.getLastFragment(this) instanceof LoginFragment) {
				AppHelper.popStack(BridgeActivity.this, true);
				LoginFragment.startFragment(BridgeActivity.this, needsAccountLogin(this.launchIntent));
			}
			SettingsManager.setNewFeatureIntro(true);
			MyTasteArtistAddFragment.startFragment(BridgeActivity.this, true);
		} else {
			this.performMain();
		}
	}

	private void performMain() {
		JavaUtils.log(TAG, "performMain({0}) - intent: {1}({2})",
				IDENTITY_HASHCODE, this.launchIntent,
				JavaUtils.getIdentityHashCode(this.launchIntent));
		// While ProxyListener reports activation, the lock screen starts in a new task and no
		// routing happens, so this activity stays open.
		if (ProxyListener.isActivated()) {
			JavaUtils.log(TAG, "performMain()-show lock screen");
			Intent intent = new Intent(this, LockScreenActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(intent);
			return;
		}
		JavaUtils.log(TAG, "performMain()-didn't show lock screen");
		if (this.handleLaunchIntent(this.launchIntent)) {
			// A handled link has already pushed its own fragment or shown a dialog; this fetch
			// gets no progress and a null callback, so none of its outcomes drives a further step
			// here.
			this.fetchProfile(false);
		} else {
			this.startMainFragmentActivity();
		}
	}

	/**
	 * Find next fragment and start it.
	 *
	 * @param intent The launch intent which has just launched. Maybe 'null'.
	 * @return Whether the intent was handled here instead of starting MainFragmentActivity.
	 */
	private boolean handleLaunchIntent(Intent intent) {
		Uri uri = FragmentMoveHelper.getMusicUri(intent);
		if (uri == null) {
			return false;
		}
		// Each link kind is tested in its false form, checked against the plain "callermid" extra,
		// and its true form, checked after decryption. The first matching test wins. A match
		// returns true even when the caller check fails, because that check has already shown a
		// dialog that finishes the activity.
		if (FragmentMoveHelper.isShareForLineChat(this, uri, false)) {
			if (this.checkCallerLineId(intent)) {
				// Clearing the stack makes the share fragment the only screen, replacing the
				// splash or login fragment.
				AppHelper.popStackAll(this);
				String chatId = FragmentMoveHelper.getLineChatId(uri);
				this.startLineShareForChat(chatId);
			}
			return true;
		}
		if (FragmentMoveHelper.isShareForLineChat(this, uri, true)) {
			if (this.checkCallerLineIdEncrypted(intent)) {
				AppHelper.popStackAll(this);
				// The target chat comes from the "callerchatid" extra, decrypted with the current
				// user's line ID as key, not from the link.
				String callerLineId = SecurityHelper.decrypt(intent.getStringExtra("callerchatid"),
						UserManager.getInstance().getLineId());
				this.startLineShareForChat(callerLineId);
			}
			return true;
		}
		if (FragmentMoveHelper.isShareForLineTimeline(this, uri, false)) {
			if (this.checkCallerLineId(intent)) {
				AppHelper.popStackAll(this);
				this.startLineShareForTimeline();
			}
			return true;
		}
		if (FragmentMoveHelper.isShareForLineTimeline(this, uri, true)) {
			if (this.checkCallerLineIdEncrypted(intent)) {
				AppHelper.popStackAll(this);
				this.startLineShareForTimelineSecure();
			}
			return true;
		}
		if (FragmentMoveHelper.isLineProfile(this, uri, false)) {
			if (this.checkCallerLineId(intent)) {
				AppHelper.popStackAll(this);
				this.startLineShareForProfile();
			}
			return true;
		}
		if (FragmentMoveHelper.isLineProfile(this, uri, true)) {
			if (this.checkCallerLineIdEncrypted(intent)) {
				AppHelper.popStackAll(this);
				// Both forms of the profile link open the same PROFILE_SETTING mode; only the
				// caller check differs.
				this.startLineShareForProfile();
			}
			return true;
		}
		if (FragmentMoveHelper.isShareForLineChatBGM(this, uri)) {
			if (this.checkCallerLineIdEncrypted(intent)) {
				AppHelper.popStackAll(this);
				this.startLineShareForChatBgm();
			}
			return true;
		}
		if (FragmentMoveHelper.isRingTone(this, uri, false) ||
				FragmentMoveHelper.isRingbackTone(this, uri, false)) {
			if (this.checkCallerLineId(intent)) {
				AppHelper.popStackAll(this);
				// One fragment serves both tones; the flag is true only for a ringback-tone link,
				// so a plain ringtone link passes false.
				this.startRingTone(FragmentMoveHelper.isRingbackTone(this, uri, false));
			}
			return true;
		}
		if (FragmentMoveHelper.isRingTone(this, uri, true) ||
				FragmentMoveHelper.isRingbackTone(this, uri, true)) {
			if (this.checkCallerLineIdEncrypted(intent)) {
				AppHelper.popStackAll(this);
				this.startRingTone(FragmentMoveHelper.isRingbackTone(this, uri, true));
			}
			return true;
		}
		return false;
	}

	/**
	 * Passes only when a current line ID exists and equals the "callermid" extra exactly. In every
	 * other case, including a missing extra, a dialog whose button finishes the activity is shown
	 * and false is returned. The do/while(false) gives break a shared exit to that failure path.
	 */
	private boolean checkCallerLineId(Intent intent) {
		UserManager userManager = UserManager.getInstance();
		String currentLineId = userManager.getLineId();
		String callerLineId = null;
		do {
			if (TextUtils.isEmpty(currentLineId)) {
				break;
			}
			callerLineId = intent.getStringExtra("callermid");
			if (currentLineId.equals(callerLineId)) {
				return true;
			}
		} while (false);
		AlertDialogHelper.showConfirmDialog(this, null,
				this.getString(R.string.alert_different_user), false,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		return false;
	}

	/**
	 * Same contract as checkCallerLineId, but the extra is decrypted with the current line ID as
	 * key, and the result must equal that ID. An empty extra or a null decryption result fails.
	 */
	private boolean checkCallerLineIdEncrypted(Intent intent) {
		UserManager userManager = UserManager.getInstance();
		String currentLineId = userManager.getLineId();
		String encryptedCallerLineId = null;
		String decryptedCallerLineId = null;
		do {
			if (TextUtils.isEmpty(currentLineId)) {
				break;
			}
			encryptedCallerLineId = intent.getStringExtra("callermid");
			if (TextUtils.isEmpty(encryptedCallerLineId)) {
				break;
			}
			decryptedCallerLineId = SecurityHelper.decrypt(encryptedCallerLineId, currentLineId);
			if (decryptedCallerLineId != null &&
					decryptedCallerLineId.equals(currentLineId)) {
				return true;
			}
		} while (false);
		AlertDialogHelper.showConfirmDialog(this, null,
				this.getString(R.string.alert_different_user), false,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		return false;
	}

	private void startMainFragmentActivity() {
		JavaUtils.log(TAG, "startMainFragmentActivity({0}) - bundle: {1}",
				IDENTITY_HASHCODE, this.pendingExtras);
		// The launch intent, when present, is handed to the builder so its data carries over;
		// otherwise a bare explicit intent is built.
		Intent intent = (this.launchIntent == null) ?
				IntentHelper.buildExplicit(MainFragmentActivity.class) :
				IntentHelper.buildExplicit(MainFragmentActivity.class, this.launchIntent);
		if (this.pendingExtras != null) {
			intent.putExtras(this.pendingExtras);
		}
		// With CLEAR_TOP and SINGLE_TOP, an existing MainFragmentActivity in the task receives the
		// intent through onNewIntent instead of being recreated above the activities cleared.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_NEW_TASK);
		JavaUtils.log(TAG
				, "startMainFragmentActivity({0}) - intent: {1}({2,number,#})"
				, IDENTITY_HASHCODE
				, intent
				, intent.hashCode()
		);
		Uri hasUri = FragmentMoveHelper.getHasUri(this.launchIntent);
		// The launch state changes only when getHasUri finds a link: a home-scheme link sets it to
		// normal, any other link sets it to scheme.
		if (hasUri != null) {
			if (FragmentMoveHelper.isHomeScheme(this.launchIntent)) {
				ApplicationLaunchStateManager.getInstance().changeApplicationLaunchStateToNormal();
			} else {
				ApplicationLaunchStateManager.getInstance().changeApplicationLaunchStateToScheme();
			}
		}
		AbstractFragmentActivity.startActivity(this, intent);
		// Finishing removes this bridge from the back stack, so back from the main screen does not
		// return here.
		this.finish();
	}

	@Override
	public boolean isSupportServices() {
		return false;
	}

	private void startLineShareForChat(String chatId) {
		JavaUtils.log(TAG, "startLineShareForChat({0}) - chatId: {1}", IDENTITY_HASHCODE, chatId);
		LineSharePagerFragment.startFragment(this, chatId, LineSharePagerFragment.LaunchMode.CHAT_ROOM);
	}

	private void startLineShareForChatBgm() {
		JavaUtils.log(TAG, "startLineShareForChatBGM({0})", IDENTITY_HASHCODE);
		LineSharePagerFragment.startFragment(this,
				null, LineSharePagerFragment.LaunchMode.CHAT_ROOM_BGM);
	}

	private void startLineShareForTimeline() {
		JavaUtils.log(TAG, "startLineShareForTimeline({0})", IDENTITY_HASHCODE);
		LineSharePagerFragment.startFragment(this, null, LineSharePagerFragment.LaunchMode.TIMELINE_POST);
	}

	private void startLineShareForTimelineSecure() {
		JavaUtils.log(TAG, "startLineShareForTimeline({0})", IDENTITY_HASHCODE);
		LineSharePagerFragment.startFragment(this, null, LineSharePagerFragment.LaunchMode.TIMELINE_POST_SECURE);
	}

	private void startLineShareForProfile() {
		JavaUtils.log(TAG, "startLineShareForProfile({0})", IDENTITY_HASHCODE);
		LineSharePagerFragment.startFragment(this, null, LineSharePagerFragment.LaunchMode.PROFILE_SETTING);
	}

	private void startRingTone(boolean ringbackOnly) {
		JavaUtils.log(TAG, "startRingTone({0})", IDENTITY_HASHCODE);
		RingToneSelectPagerFragment.startFragment(this, ringbackOnly);
	}

	public void performLineLogin(boolean a2a) {
		// Does nothing after onDestroy has released the processor; a2a true selects Method.A2A,
		// false selects ACCOUNT.
		if (this.loginProcessor == null) {
			return;
		}
		this.dismissProgress();
		LineLoginHelper.Method method = a2a ? LineLoginHelper.Method.A2A :
				LineLoginHelper.Method.ACCOUNT;
		LineLoginHelper.performLogin(this, method);
	}

	private void dispatchLineLoginResult(int resultCode, Intent data) {
		JavaUtils.log(TAG, "dispatchLineLoginOnActivityResult({0}) - resultCode: {1}, intent: {2}",
				IDENTITY_HASHCODE, resultCode, data);
		LineLoginHelper.LoginModel loginModel =
				LineLoginHelper.dispatchOnActivityResult(resultCode, data);
		// On success the line ID and access token are stored before clear garbage starts, since
		// the following actions run for that user. On failure only a non-empty message is shown
		// and no further step starts.
		if (loginModel.isSuccess()) {
			UserManager userManager = UserManager.getInstance();
			userManager.putLineId(loginModel.getId());
			userManager.putAccessToken(loginModel.getAccessToken());
			this.performClearGarbage();
		} else {
			String exceptionMessage = loginModel.getExceptionMessage();
			if (!TextUtils.isEmpty(exceptionMessage)) {
				AlertDialogHelper.showConfirmDialog(this, null, exceptionMessage, true);
			}
		}
	}

	/**
	 * Maps each action's outcome to the next step. A clear-garbage failure still continues to the
	 * profile fetch. A register failure, or a fetch failing with DeviceIDConflictException, shows
	 * the duplicate-device dialog, and any other fetch failure goes to handleFetchProfileFail.
	 * Progress events are ignored.
	 */
	private final LoginProcessor.OnCallback loginCallback = new LoginProcessor.OnCallback() {
		@Override
		public void onProgress(@NonNull LoginProcessor.ProgressEvent event) {
		}

		@Override
		public void onSuccess(@NonNull LoginProcessor.Action action) {
			switch (action) {
				case CLEAR_GARBAGE:
					fetchProfile(true);
					break;
				case REGISTER_DEVICE_ID:
					fetchProfile(true);
					break;
				case FETCH_PROFILE:
					proceedAfterLogin();
					break;
			}
		}

		@Override
		public void onFail(@NonNull LoginProcessor.Action action, @NonNull Throwable t) {
			switch (action) {
				case CLEAR_GARBAGE:
					fetchProfile(true);
					break;
				case REGISTER_DEVICE_ID:
					showDuplicateDeviceDialog();
					break;
				case FETCH_PROFILE:
					if (t instanceof LoginProcessor.DeviceIDConflictException) {
						showDuplicateDeviceDialog();
					} else {
						handleFetchProfileFail(t);
					}
					break;
			}
		}
	};

	private void performClearGarbage() {
		if (this.loginProcessor == null) {
			return;
		}
		this.showProgress();
		// Shows progress first; the dialog stays up through the following actions until
		// proceedAfterLogin or a failure handler dismisses it.
		this.loginProcessor.performAction(LoginProcessor.Action.CLEAR_GARBAGE, this.loginCallback);
	}

	private void fetchProfile(boolean showProgress) {
		if (this.loginProcessor == null) {
			return;
		}
		if (showProgress) {
			this.showProgress();
		}
		// Only a fetch with progress gets the callback, so a fetch started with false leads to no
		// further step.
		LoginProcessor.OnCallback callback = showProgress ? this.loginCallback : null;
		this.loginProcessor.performAction(LoginProcessor.Action.FETCH_PROFILE, callback);
	}

	private void showDuplicateDeviceDialog() {
		this.dismissProgress();
		// Positive re-registers the device ID, whose success fetches the profile again; negative
		// logs out silently and returns to the login fragment.
		new AlertMessageDialogFragment.Builder(false)
				.setType(0)
				.setTitle(R.string.alert_title_check_for_duplicated_device_token)
				.setMessage(R.string.alert_message_check_for_duplicated_device_token)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						registerDeviceId();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						LogoutHelper.logoutSilent(BridgeActivity.this);
						showLoginFragment();
					}
				})
				.create()
				.show(this);
	}

	private void registerDeviceId() {
		if (this.loginProcessor == null) {
			return;
		}
		this.showProgress();
		this.loginProcessor.performAction(LoginProcessor.Action.REGISTER_DEVICE_ID, this.loginCallback);
	}

	public void handleFetchProfileFail(Throwable t) {
		this.dismissProgress();
		ErrorType errorType = ExceptionHelper.getErrorType(t);
		// Retry-type errors get a dialog titled only for USER_IP_NOT_ACCESSIBLE, otherwise a null
		// title, with the message taken from the exception.
		if (ErrorType.isNeedRetry(errorType)) {
			String title = null;
			switch (errorType) {
				case USER_IP_NOT_ACCESSIBLE:
					title = ResourceHelper.getString(R.string.alert_title_restrict_country);
					break;
			}
			String message = ExceptionHelper.getMessage(t);
			// Here the positive button is quit and the negative is retry, the reverse of the
			// network-error dialog below, so labels and listeners must be changed together.
			AlertDialogHelper.showRetry(this, new AlertDialogHelper.OnDialogClickListener() {
						@Override
						public boolean onClickPositive() {
							finish();
							return false;
						}

						@Override
						public boolean onClickNegative() {
							fetchProfile(true);
							return false;
						}
					},
					R.string.quit, R.string.retry, title, message);
		} else if (ErrorType.isNeedLogout(errorType)) {
			// Logout happens before the dialog, so closing it lands on a login fragment for a
			// logged-out user.
			LogoutHelper.logoutSilent(this);
			AlertDialogHelper.showException(BridgeActivity.this, t,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							showLoginFragment();
						}
					});
		} else {
			// Any error that is neither retry nor logout type is shown as a network error, with
			// retry as the positive button.
			String title = ResourceHelper.getString(R.string.alert_title_login_network_error);
			String message = ResourceHelper.getString(R.string.alert_message_login_network_error);
			AlertDialogHelper.showRetry(this, new AlertDialogHelper.OnDialogClickListener() {
				@Override
				public boolean onClickPositive() {
					fetchProfile(true);
					return false;
				}

				@Override
				public boolean onClickNegative() {
					finish();
					return false;
				}
			}, R.string.retry, R.string.quit, title, message);
		}
	}

	@Override
	public void restoreParam(@NonNull Intent restoreIntent) {
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.v3_bridge_fragmentactivity;
	}

	@Override
	public int getContainerId(@Nullable Stackable stackable) {
		// Every stackable, null included, uses the same container.
		return R.id.stack_container_layout;
	}
}
