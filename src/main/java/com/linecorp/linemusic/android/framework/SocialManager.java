/*
 * Starts share flows to Facebook, Twitter and Instagram Stories from a FragmentActivity. Outcomes
 * go to a SocialShareListener as completed, canceled, or failed with a SocialFailType. One shared
 * instance, created lazily through a holder class, keeps the Facebook CallbackManager between
 * calls. Each share method reports failure through the listener at once when its inputs are
 * missing or the target app cannot take the request; otherwise it starts a dialog or activity
 * under its own request code. The host activity must pass the result back into onActivityResult,
 * which turns the Facebook and Twitter codes into listener calls.
 */
package com.linecorp.linemusic.android.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.internal.DialogPresenter;
import com.facebook.share.internal.ShareDialogFeature;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.linecorp.linemusic.android.helper.ActivityStartHelper;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.share.SocialParam;

import java.util.List;

public class SocialManager {

	/**
	 * Created on the first Facebook share and reused afterwards. onActivityResult needs this same
	 * instance to resolve the Facebook result, so the singleton keeps it.
	 */
	private CallbackManager callbackManager;

	/**
	 * The holder class is initialized on the first call, which creates the single instance once
	 * under the JVM's class-initialization locking.
	 */
	public static SocialManager getInstance() {
		return SocialManagerHolder.instance;
	}

	private SocialManager() {
	}

	public void shareFacebook(
					final FragmentActivity activity, final SocialShareListener listener, final SocialParam param) {
		// The listener may be null in every method; notifyFailed then drops the report.
		if (activity == null || param == null) {
			notifyFailed(listener, SocialFailType.UNKNOWN, null);
			return;
		}

		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.sdkInitialize(activity.getApplicationContext());
		}

		// 설치가 되어있는지 확인
		if (!DialogPresenter.canPresentNativeDialogWithFeature(ShareDialogFeature.SHARE_DIALOG)) {
			// No dialog is shown when the native share dialog is unavailable; the listener gets
			// NEED_TO_APP_INSTALL instead.
			notifyFailed(listener, SocialFailType.NEED_TO_APP_INSTALL, null);
			return;
		}

		Image image = param.image;
		// Without an image the URL is an empty string, which is parsed into an empty Uri below.
		// With an image, the URL comes from image.getObsUrl with 130.
		String imageUrl = image == null ? "" : image.getObsUrl(130);

		// Any exception while building or showing the dialog is reported as UNKNOWN together with
		// the exception. One example is Uri.parse receiving a null link.
		try {
			ShareLinkContent content = new ShareLinkContent.Builder()
							.setContentTitle(param.title)
							.setContentUrl(Uri.parse(param.link))
							.setContentDescription(param.description)
							.setImageUrl(Uri.parse(imageUrl))
							.build();

			if (callbackManager == null) {
				callbackManager = CallbackManager.Factory.create();
			}

			ShareDialog shareDialog = new ShareDialog(activity);
			// Request code 8008 sends the dialog's result to the Facebook branch of
			// onActivityResult.
			shareDialog.registerCallback(callbackManager, null, 8008);
			shareDialog.show(content);
		} catch (Exception e) {
			notifyFailed(listener, SocialFailType.UNKNOWN, e);
		}
	}

	public void shareTwitter(final FragmentActivity activity, final SocialShareListener listener, final String text) {
		if (activity == null) {
			notifyFailed(listener, SocialFailType.UNKNOWN, null);
			return;
		}

		// A plain-text send intent that the helper targets at the Twitter package under request
		// code 8009, which onActivityResult maps to listener calls. If the helper reports it could
		// not start, the app is treated as not installed.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (!ActivityStartHelper.startActivityForResultSafety(
						activity, intent, "com.twitter.android", 8009)) {
			notifyFailed(listener, SocialFailType.NEED_TO_APP_INSTALL, null);
		}
	}

	public void shareInstagramStories(final FragmentActivity activity, final SocialShareListener listener, final SocialParam param, final Uri stickerImage, final Uri backgroundImage) {
		if (activity == null) {
			notifyFailed(listener, SocialFailType.UNKNOWN, null);
			return;
		}

		// At least one of the two images is required. The background becomes the intent data and
		// the sticker becomes an extra, and the read-URI grant lets the receiving app open them.
		if (stickerImage == null && backgroundImage == null) {
			notifyFailed(listener, SocialFailType.UNKNOWN, null);
			return;
		}

		Intent intent = new Intent("com.instagram.share.ADD_TO_STORY");
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(backgroundImage, "image/*");
		intent.putExtra("interactive_asset_uri", stickerImage);
		intent.putExtra("content_url", param.link);

		// Started under request code 8011.
		if (!ActivityStartHelper.startActivityForResultSafety(
						activity, intent, "com.instagram.android", 8011)) {
			notifyFailed(listener, SocialFailType.NEED_TO_APP_INSTALL, null);
		}
	}

	/**
	 * The three notify helpers skip a null listener, so callers need not check for one.
	 */
	private void notifyFailed(final SocialShareListener listener, final SocialFailType type, final Throwable e) {
		if (listener == null) {
			return;
		}
		listener.onFailed(type, e);
	}

	private void notifyCompleted(final SocialShareListener listener) {
		if (listener == null) {
			return;
		}
		listener.onCompleted();
	}

	private void notifyCanceled(final SocialShareListener listener) {
		if (listener == null) {
			return;
		}
		listener.onCanceled();
	}

	/**
	 * Returns true only when the package is installed and at least one activity resolves for an
	 * intent limited to that package. An unknown package name yields false through the caught
	 * NameNotFoundException.
	 */
	public boolean isShareAvaliable(final Context context, final String pkgName) {
		Context appContext = context.getApplicationContext();
		boolean isAppInstalled = false;

		try {
			PackageInfo pInfo = appContext.getPackageManager()
							.getPackageInfo(pkgName, 0);
			if (pInfo != null) {
				isAppInstalled = true;
			}
		} catch (PackageManager.NameNotFoundException ignored) {
		}

		boolean isIntentAvailable = canResolveIntent(context, new Intent().setPackage(pkgName));

		return isAppInstalled && isIntentAvailable;
	}

	private boolean canResolveIntent(final Context context, final Intent intent) {
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> resolveInfo =
						packageManager.queryIntentActivities(intent, 0);
		// A null list is treated as nothing resolvable.
		if (resolveInfo == null) {
			return false;
		}

		return resolveInfo.size() > 0;
	}

	/**
	 * Routes results by request code. For 8008, the CallbackManager handles the Facebook result:
	 * true reports completion, and false reports SHARE_FAIL with a new NullPointerException as
	 * cause. For 8009, RESULT_OK means completed, RESULT_CANCELED means canceled, and any other
	 * code is SHARE_FAIL. Other request codes, and a null listener, produce no call.
	 */
	public void onActivityResult(final int requestCode, final int resultCode,
								 final Intent data, final SocialShareListener listener) {
		if (listener == null) {
			return;
		}

		switch (requestCode) {
			case 8008:
				// No Facebook share has run yet in this process, so there is nothing to resolve.
				if (callbackManager == null) {
					return;
				}

				boolean result = callbackManager.onActivityResult(requestCode, resultCode, data);
				if (result) {
					notifyCompleted(listener);
				} else {
					notifyFailed(listener, SocialFailType.SHARE_FAIL, new NullPointerException());
				}
				break;

			case 8009:
				if (resultCode == Activity.RESULT_OK) {
					notifyCompleted(listener);
				} else if (resultCode == Activity.RESULT_CANCELED) {
					notifyCanceled(listener);
				} else {
					notifyFailed(listener, SocialFailType.SHARE_FAIL, null);
				}
				break;
		}
	}

	static class SocialManagerHolder {
		private static final SocialManager instance = new SocialManager();
	}

	public enum SocialFailType {
		UNKNOWN,
		NEED_TO_APP_INSTALL,
		SHARE_FAIL
	}

	public interface SocialShareListener {
		void onCompleted();

		void onCanceled();

		void onFailed(final SocialFailType failType, final Throwable e);
	}
}
