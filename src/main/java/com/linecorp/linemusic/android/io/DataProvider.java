/*
 * Runs DataAccess operations and manages the app's on-disk storage folders. query() can show a
 * progress dialog, then runs operate() on the access's executor or inline, and dismisses the
 * dialog once operate() returns. A task the executor rejects is reported through onFail and
 * onFinally instead. The directory getters build paths under a ".v1" folder in each storage area
 * and let StoreUtils ensure them. The clear methods hand lists of (parent, name) pairs to
 * deleteFilesAsync. On the disk executor it passes each target to StoreUtils.ensureRenameTo,
 * deletes what that returns, and reports the start and finish of the work through
 * OnResultListener.
 */
package com.linecorp.linemusic.android.io;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.concurrent.RejectableThreadPoolExecutor;
import com.linecorp.linemusic.android.app.view.ProgressDialogEx;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.StorageUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class DataProvider {
	/**
	 * Each stage has a pair of callbacks: the at* method runs on a worker thread and the matching
	 * on* method on the main thread, and DataAccess calls at* first.
	 */
	public static interface OnResultListener<T> {

		@MainThread
		void onTry(DataParam param);

		@WorkerThread
		void atTry(DataParam param);

		@MainThread
		void onResult(DataParam param, @Nullable T result);

		@WorkerThread
		void atResult(DataParam param, @Nullable T result);

		@MainThread
		void onFail(DataParam param, @NonNull Exception exception);

		@WorkerThread
		void atFail(DataParam param, @NonNull Exception exception);

		@MainThread
		void onFinally(DataParam param);

		@WorkerThread
		void atFinally(DataParam param);
	}

	/**
	 * Cancellation flag handed to operate(); DataAccess.isCanceled reads it.
	 */
	public static interface OnCancelListener {
		void setCancel(boolean cancel);
		boolean isCanceled();
	}

	public static final String TAG = "DataProvider";

	public static <T> void query(DataAccess<T> access, DataParam param, OnResultListener<T> onResult) {
		query(access, param, onResult, null, null);
	}

	/**
	 * The dialog is created and shown on the calling thread before any work starts. With no
	 * executor, operate() runs synchronously here. Otherwise it is wrapped in a RejectRunnable, so
	 * an executor that refuses the task triggers onRejected. That reports a RejectException, whose
	 * message is the access's class name followed by " rejected.", through failAccess.
	 */
	public static <T> void query(final DataAccess<T> access, final DataParam param, final OnResultListener<T> onResult,
															 ProgressParam progressParam, final OnCancelListener onCancel) {
		final ProgressDialogEx progressDialog = createProgressDialog(progressParam);

		Executor executor = access.executor();
		if (executor == null) {
			operateAccess(access, param, onResult, progressDialog, onCancel);
		} else {
			executor.execute(new RejectableThreadPoolExecutor.RejectRunnable() {
				@Override
				public void run() {
					operateAccess(access, param, onResult, progressDialog, onCancel);
				}

				@Override
				public void onRejected() {
					String abClassName = JavaUtils.getClassName(access.getClass());
					failAccess(access, param, onResult, progressDialog,
							new RejectableThreadPoolExecutor.RejectException(abClassName + " rejected."));
				}
			});
		}
	}

	/**
	 * Returns null and shows nothing when there is no ProgressParam or its context is null. That
	 * happens with the Fragment constructors when the fragment has no activity, and with
	 * ProgressParam(OnProgressListener).
	 */
	private static ProgressDialogEx createProgressDialog(ProgressParam progressParam) {
		if (progressParam == null || progressParam.context == null) {
			return null;
		}

		ProgressDialogEx progressDialog = new ProgressDialogEx(progressParam.context,
				progressParam.style, progressParam.progressListener);

		progressDialog.setMessage(progressParam.message);
		progressDialog.setCancelable(progressParam.cancelable);
		progressDialog.show();

		return progressDialog;
	}

	// Operation을 수행한다.
	private static <T> void operateAccess(DataAccess<T> access, DataParam param,
																				OnResultListener<T> onResult,
																				ProgressDialogEx progressDialog,
																				OnCancelListener onCancel) {
		// Any Throwable from operate() goes to JavaUtils.eat, not to the listener. The dialog is
		// dismissed as soon as operate() returns, which can be before an operation that finishes
		// asynchronously has delivered its result.
		try {
			access.operate(param, onResult, onCancel);
		} catch (Throwable t) {
			JavaUtils.eat(t);
		} finally {
			dismissProgressDialog(progressDialog);
		}
	}

	// Executor가 Operation을 거부했을 경우
	private static <T> void failAccess(DataAccess<T> access, DataParam param,
																		 OnResultListener<T> onResult,
																		 ProgressDialogEx progressDialog, Exception e) {
		// operate() never ran, so the listener gets only the failure and finally stages, through
		// the deprecated post* methods.
		dismissProgressDialog(progressDialog);

		access.postOnFail(onResult, e, param);
		access.postOnFinally(onResult, param);
	}

	private static void dismissProgressDialog(final ProgressDialogEx progressDialog) {
		if (progressDialog == null) {
			return;
		}

		// Dismissal is posted to the main thread because operateAccess may call this from an
		// executor thread; errors while dismissing are swallowed.
		MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
			@Override
			public void run() {
				try {
					if (progressDialog.isShowing() == true) {
						progressDialog.dismiss();
					}
				} catch (Throwable t) {
					JavaUtils.eat(t);
				}
			}
		}, null);
	}
	
	/**
	 * Each getter appends "/.v1" to the chosen storage root and returns StoreUtils.ensurePath of
	 * the result; only getExternalRootFilesDir uses the root itself, without the suffix.
	 */
	public static String getAvailableCacheDir() {
		File cacheDir = StorageUtils.getAvailableCacheDir();
		String path = cacheDir.getAbsolutePath() + "/.v1";
		return StoreUtils.ensurePath(path);
	}
	
	public static String getExternalCacheDir() {
		File cacheDir = StorageUtils.getExternalCacheDir();
		String path = cacheDir.getAbsolutePath() + "/.v1";
		return StoreUtils.ensurePath(path);
	}
	
	public static String getExternalFilesDir() {
		File filesDir = StorageUtils.getExternalFilesDir();
		String path = filesDir.getAbsolutePath() + "/.v1";
		return StoreUtils.ensurePath(path);
	}

	public static String getExternalRootFilesDir() {
		File filesDir = StorageUtils.getExternalFilesDir();
		String path = filesDir.getAbsolutePath();
		return StoreUtils.ensurePath(path);
	}

	public static String getInternalCacheDir() {
		File cacheDir = StorageUtils.getInternalCacheDir();
		String path = cacheDir.getAbsolutePath() + "/.v1";
		return StoreUtils.ensurePath(path);
	}
	
	public static String getInternalFilesDir() {
		return getInternalFilesDir(null);
	}
	
	/**
	 * A null or empty option gives the base ".v1" folder. Otherwise option is appended, with a
	 * separator added only when option does not already start with one: on a "/" platform, "/.ac"
	 * and ".ac" both give "<files>/.v1/.ac".
	 */
	public static String getInternalFilesDir(@Nullable String option) {
		if (TextUtils.isEmpty(option) == true) {
			File filesDir = StorageUtils.getInternalFilesDir();
			String path = filesDir.getAbsolutePath() + "/.v1";
			return StoreUtils.ensurePath(path);
		} else {
			File filesDir = StorageUtils.getInternalFilesDir();
			String path = filesDir.getAbsolutePath() + "/.v1";
			if (option.indexOf(File.separator) != 0) {
				path += (File.separator + option);
			} else {
				path += option;
			}
			
			return StoreUtils.ensurePath(path);
		}
	}

	/**
	 * 캐시 및 저장된 파일을 삭제한다.
	 */
	public static void clearFiles(final OnResultListener onResult, ProgressParam progressParam,
																final boolean clearGarbage) {
		// Targets the ".ht" entry of the internal cache folder and the "am", "at" and "nbm"
		// entries of the internal ".ac" files folder; each pair is (parent path, name with a
		// leading separator).
		List<Pair<String, String>> paths = new ArrayList<Pair<String, String>>();
		paths.add(new Pair<String, String>(getInternalCacheDir(), "/.ht"));
		paths.add(new Pair<String, String>(getInternalFilesDir("/.ac"), File.separator + "am"));
		paths.add(new Pair<String, String>(getInternalFilesDir("/.ac"), File.separator + "at"));
		paths.add(new Pair<String, String>(getInternalFilesDir("/.ac"), File.separator + "nbm"));

		deleteFilesAsync(paths, onResult, progressParam, clearGarbage);
	}

	public static void clearSearchList(final OnResultListener onResult, final ProgressParam progressParam,
																	 final boolean clearGarbage) {
		List<Pair<String, String>> paths = new ArrayList<Pair<String, String>>();
		paths.add(new Pair<String, String>(getInternalFilesDir(), "/.se"));

		deleteFilesAsync(paths, onResult, progressParam, clearGarbage);
	}

	public static void clearPlaylist(final OnResultListener onResult, ProgressParam progressParam,
																	 final boolean clearGarbage) {
		List<Pair<String, String>> paths = new ArrayList<Pair<String, String>>();
		paths.add(new Pair<String, String>(getInternalFilesDir(), "/.pl"));

		deleteFilesAsync(paths, onResult, progressParam, clearGarbage);
	}

	private static void deleteFilesAsync(final List<Pair<String, String>> paths,
																			 final OnResultListener onResult,
																			 ProgressParam progressParam,
																			 final boolean clearGarbage) {
		// An empty or null list returns before any dialog is shown or listener called.
		if (paths == null || paths.isEmpty() == true) {
			return;
		}

		final ProgressDialogEx progressDialog = createProgressDialog(progressParam);
		ExecutorPool.DISK.execute(new Runnable() {
			@Override
			public void run() {
				// Only the try and finally stages are reported here, both with a null param;
				// onResult and onFail are not called by this method.
				if (onResult != null) {
					onResult.atTry(null);

					MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
						@Override
						public void run() {
							onResult.onTry(null);
						}
					}, null);
				}

				List<File> files = new ArrayList<File>();
				// All targets are renamed first and only then deleted; a pair whose handleRename
				// result is null is skipped.
				for (Pair<String, String> path : paths) {
					File file = handleRename(path.first, path.second);
					if (file == null) {
						continue;
					}

					JavaUtils.log(TAG, "run() - {0}{1} -> {2}", path.first, path.second, file);
					files.add(file);
				}

				for (File file : files) {
					JavaUtils.log(TAG, "run() - delete file: {0}", file);

					if (file.isFile() == true) {
						file.delete();
					} else if (file.isDirectory() == true) {
						StoreUtils.deleteAll(file);
					}
				}

				// With clearGarbage, handleDeleteGarbage also removes the entries left in each
				// parent folder that match that pair's name filter.
				if (clearGarbage == true) {
					for (Pair<String, String> path : paths) {
						JavaUtils.log(TAG, "run() - clear garbage: {0}{1}", path.first, path.second);
						handleDeleteGarbage(path.first, path.second);
					}
				}

				// Runs after every deletion, so onFinally signals that the disk work has ended.
				MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null && progressDialog.isShowing() == true) {
							progressDialog.dismiss();
						}

						if (onResult != null) {
							onResult.onFinally(null);
						}
					}
				}, null);
			}
		});
	}

	/**
	 * Passes the full path plus its parent and name to StoreUtils.ensureRenameTo and returns the
	 * File it yields; deleteFilesAsync then deletes that File.
	 */
	public static File handleRename(String rootPath, String fileName) {
		JavaUtils.log(TAG, "handleRenameAndDelete() - parentPath: {0}, dirOrFile: {1}", rootPath, fileName);
		return StoreUtils.ensureRenameTo(rootPath + fileName, rootPath, fileName);
	}

	/**
	 * Rename 후 지우지 않은 파일을 삭제한다.
	 */
	public static void handleDeleteGarbage(String parentPath, String startsWith) {
		JavaUtils.log(TAG, "handleDeleteGarbage() - parentPath: {0}, startsWith: {1}", parentPath, startsWith);
		File parent = new File(parentPath);
		// Lists the parent's children through a filter built from startsWith. listFiles gives null
		// for a missing or unreadable folder, and that case returns early, as does an empty
		// listing.
		File[] body = parent.listFiles(new StoreUtils.RemoveFileSeparatorFilenameFilter(startsWith));
		if (body == null || body.length == 0) {
			return;
		}

		for (File file : body) {
			if (file == null) {
				continue;
			}

			if (file.isFile() == true) {
				file.delete();
			} else if (file.isDirectory() == true) {
				StoreUtils.deleteAll(file);
			}
		}
	}

	/**
	 * The AtomicBoolean makes a cancel set on one thread visible to checks made on another.
	 */
	public static final class DefaultCancelListener implements OnCancelListener {
		private AtomicBoolean canceled = new AtomicBoolean(false);
		@Override
		public void setCancel(boolean cancel) {
			canceled.set(cancel);
		}

		@Override
		public boolean isCanceled() {
			return canceled.get();
		}
	}

	public static interface OnDismiss {
		void onDismiss();
	}

	public static interface OnProgressListener extends OnDismiss {
		void onChange(Object result, int contentLength, int progress);
	}

	/**
	 * Settings for the optional progress dialog. The three-argument constructors use the
	 * MusicDialogNoDimmedTheme style. The Fragment constructors take the fragment's activity, so a
	 * fragment with no activity gives a null context and no dialog.
	 */
	public static class ProgressParam {
		public final Context context;
		public final String message;
		public final boolean cancelable;
		public final int style;
		public final OnProgressListener progressListener;

		public ProgressParam(Fragment fragment, String message, boolean cancelable) {
			this(fragment == null ? null : fragment.getActivity(), message, cancelable);
		}

		public ProgressParam(Activity activity, String message, boolean cancelable) {
			this(activity, message, cancelable, R.style.MusicDialogNoDimmedTheme, null);
		}

		public ProgressParam(Activity activity, String message, boolean cancelable, int style) {
			this(activity, message, cancelable, style, null);
		}

		public ProgressParam(Fragment fragment, String message, boolean cancelable, int style) {
			this(fragment == null ? null : fragment.getActivity(), message, cancelable, style, null);
		}

		public ProgressParam(Fragment fragment, String message, boolean cancelable, int style,
												 OnProgressListener progressListener) {
			this(fragment == null ? null : fragment.getActivity(), message, cancelable, style, progressListener);
		}

		/**
		 * With a null context, createProgressDialog shows nothing for this form, so it only
		 * carries the listener.
		 */
		public ProgressParam(OnProgressListener progressListener) {
			this((Activity) null, null, false, 0, progressListener);
		}

		public ProgressParam(Context context, String message, boolean cancelable, int style,
												 OnProgressListener progressListener) {
			this.context = context;
			this.message = message;
			this.cancelable = cancelable;
			this.style = style;
			this.progressListener = progressListener;
		}
	}
}
