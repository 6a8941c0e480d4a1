/*
 * Keeps two "new" flags, one for notices and one for the app version, in a Container. The
 * Container is loaded from a file under the app's internal files directory when the singleton is
 * first used, and written back after each check. checkNewBadge starts the requested checks through
 * the notice manager, and a background task waits on a two-count latch before saving the flags and
 * calling OnResult.onWorks on the main thread. isNewBadge only reads the cached flags and starts
 * no request.
 */
package com.linecorp.linemusic.android.helper;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.framework.notice.LineNoticeManager;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.file.FileAccess;
import com.linecorp.linemusic.android.io.file.FileParam;
import com.linecorp.linemusic.android.util.AppUtils;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public final class NewBadgeManager {

	public static final String TAG = "NewBadgeManager";

	public static final String FILE_NAME = "nbm";

	/**
	 * The holder class defers construction, and with it the file read, until the first call.
	 */
	public static NewBadgeManager getInstance() {
		return InstanceHolder.instance;
	}

	public static final int METHOD_LAN_ALL = 0;
	public static final int METHOD_LAN_NOTICE = 1;
	public static final int METHOD_LAN_VERSION = 2;

	private Container badges;

	private NewBadgeManager() {
		File dir = getBadgeDir();
		String filePath = new File(dir, FILE_NAME).getAbsolutePath();
		JavaUtils.log(TAG, "NewBadgeManager() - filePath: {0}", filePath);
		Object fileData = StoreUtils.loadObject(filePath);
		// Anything other than a Container, including a failed load, falls back to both flags
		// false.
		if (fileData instanceof Container) {
			JavaUtils.log(TAG, "NewBadgeManager() - file loaded");
			this.badges = (Container) fileData;
		} else {
			JavaUtils.log(TAG, "NewBadgeManager() - file load failed");
			this.badges = new Container();
		}
	}

	static final class InstanceHolder {
		static final NewBadgeManager instance = new NewBadgeManager();
	}

	private File getBadgeDir() {
		// Creates the directory if absent; the result of mkdirs is not checked.
		String dirPath = DataProvider.getInternalFilesDir() + "/.ac";
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		return dir;
	}

	public boolean isNewBadge(int method) {
		switch (method) {
			case METHOD_LAN_ALL:
				// ALL is true if either flag is set; an unrecognised method returns false.
				return badges.notice || badges.version;
			case METHOD_LAN_NOTICE:
				return badges.notice;
			case METHOD_LAN_VERSION:
				return badges.version;
		}
		return false;
	}

	public void checkNewBadge(final int method, final OnResult listener) {
		JavaUtils.log(TAG, "checkNewBadge() - methdo: {0}, listener: {1}", method, listener);
		// Two counts are needed. With METHOD_LAN_ALL each check supplies one; otherwise one check
		// and the loop below supply one each.
		final CountDownLatch latch = new CountDownLatch(2);
		ExecutorPool.TASK.execute(new Runnable() {
			@Override
			public void run() {
				JavaUtils.log(TAG, "checkNewBadge() - [await] {0}", this);
				// Blocks a pool thread, not the caller, until both counts arrive; an interrupt
				// skips the wait and goes on to save.
				try { latch.await(); } catch (InterruptedException e) { JavaUtils.eat(e); }
				JavaUtils.log(TAG, "checkNewBadge() - [works] {0}", this);
				saveBadgesAsync();
				if (listener == null) {
					return;
				}
				// The listener runs on the main thread after the save has been queued.
				MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
					@Override
					public void run() {
						listener.onWorks();
					}
				}, null);
			}
		});

		switch (method) {
			case METHOD_LAN_ALL:
				checkNotices(latch);
				checkAppVersion(latch);
				break;
			case METHOD_LAN_NOTICE:
				checkNotices(latch);
				break;
			case METHOD_LAN_VERSION:
				checkAppVersion(latch);
				break;
		}

		if (method == METHOD_LAN_ALL) {
			return;
		}

		// 하나만 확인하는 경우 나머지 latch 를 해제
		for (int i = 1; i < 2; i++) {
			latch.countDown();
		}
	}

	private void saveBadgesAsync() {
		File dir = getBadgeDir();
		String filePath = new File(dir, FILE_NAME).getAbsolutePath();
		JavaUtils.log(TAG, "writeNewBadgeAsync() - filePath: {0}", filePath);
		// Writes the same Container instance to the file the constructor reads; no listener is
		// passed, so completion is not reported.
		FileParam param = new FileParam.Builder((short) 0, filePath)
				.setObject(badges)
				.create();
		DataProvider.query(new FileAccess(), param, null);
	}

	public static final class Container implements Serializable {

		/**
		 * A fixed UID keeps previously saved files deserialisable as long as it is not changed.
		 */
		private static final long serialVersionUID = -4578130908374206369L;

		public boolean version;
		public boolean notice;

		protected Container() {
			super();
		}

		// Debug용
		@Override
		public String toString() {
			// Returns an empty string if formatting throws.
			String message = "";
			try {
				message = MessageUtils.format(Locale.US, "version({0}), notice({1})",
						version, notice);
			} catch (Exception e) {
				JavaUtils.eat(e);
			}
			return message;
		}
	}

	public interface OnResult {
		void onWorks();
	}

	private void checkNotices(final CountDownLatch latch) {
		LineNoticeManager.getInstance().checkBoardNewCount(new LineNoticeManager.OnResult<Integer>() {
			@Override
			public void onWorks(@Nullable Integer result) {
				JavaUtils.log(TAG, "requestBoardNewCount() - result: {0}", result);
				// A null count leaves the previous notice flag unchanged; the latch is counted
				// down either way, so the waiting task proceeds whatever the result.
				if (result != null) {
					badges.notice = result > 0;
				}
				latch.countDown();
			}
		});
	}

	private void checkAppVersion(final CountDownLatch latch) {
		LineNoticeManager.getInstance().checkAppInfo(new LineNoticeManager.OnResult<String[]>() {
			@Override
			public void onWorks(@Nullable String[] result) {
				JavaUtils.log(TAG, "requestAppInfo() - result: {0}", Arrays.toString(result));
				if (result != null) {
					applyAppInfo(result);
				}
				latch.countDown();
			}

			private void applyAppInfo(String[] result) {
				// Expects the server's version name at index 0 and its version code at index 1; an
				// empty value counts as not newer.
				String version = result[0];
				boolean newVersionName = !TextUtils.isEmpty(version) && AppUtils.compareVersion(AppUtils.getVersionName(), version) < 0;
				String versionCodeStr = result[1];
				boolean newVersionCode = !TextUtils.isEmpty(versionCodeStr) && AppUtils.getVersionCode() < Integer.valueOf(versionCodeStr);
				// The badge is on if either server value is ahead, e.g. local code 120 against
				// "121" sets it even when the names match.
				badges.version = newVersionCode || newVersionName;
			}
		});
	}
}
