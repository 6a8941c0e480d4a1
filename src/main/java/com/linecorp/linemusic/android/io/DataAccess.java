/*
 * Base class for one data operation. Subclasses pick the Executor and implement operate(), then
 * report through the dispatch methods. These call each listener stage twice: first the at* method
 * on a worker thread, then the on* method posted to the main thread. Every call is skipped while
 * isInvalid(param) is true, and that check is repeated after each thread hop, so a request that
 * became invalid in between gets no further callbacks. The deprecated post* methods run the at*
 * step on whatever thread calls them.
 */
package com.linecorp.linemusic.android.io;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.concurrent.WorkThreadExecutor;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.concurrent.Executor;

public abstract class DataAccess<T> {

	/**
	 * Computed once per instance from this object's identity hash code.
	 */
	public final String IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);

	/**
	 * DataProvider.query runs operate() on this executor; a null executor makes query run
	 * operate() directly on the caller's thread.
	 */
	public abstract Executor executor();

	public abstract void operate(DataParam param, DataProvider.OnResultListener<T> onResult, DataProvider.OnCancelListener onCancel);

	/**
	 * Never invalidates by default; subclasses override it to suppress callbacks for a given
	 * param.
	 */
	public boolean isInvalid(DataParam param) {
		return false;
	}

	/**
	 * True only when a cancel listener was given and it reports cancellation.
	 */
	public boolean isCanceled(DataProvider.OnCancelListener onCancel) {
		return onCancel != null && onCancel.isCanceled();
	}

	/**
	 * Unlike dispatchTry, atTry runs on the calling thread even when that is the main thread.
	 */
	@Deprecated
	public void postOnTry(final DataProvider.OnResultListener<T> onResult, final DataParam param) {
		if (onResult == null) {
			return;
		}

		if (isInvalid(param) == false) {
			onResult.atTry(param);
		}

		MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
			@Override
			public void run() {
				if (isInvalid(param) == false) {
					onResult.onTry(param);
				}
			}
		}, null);
	}

	/**
	 * From a worker thread, atTry runs here at once and onTry is posted to the main thread. From
	 * the main thread, atTry is first moved to WorkThreadExecutor so it stays off the UI thread,
	 * and onTry is posted only after atTry returns. In both cases at* runs before on*.
	 */
	public void dispatchTry(final DataParam param, final DataProvider.OnResultListener<T> onResult) {
		if (onResult == null || isInvalid(param) == true) {
			return;
		}

		if (JavaUtils.isMainThread() == false) {
			onResult.atTry(param);

			MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
				@Override
				public void run() {
					if (isInvalid(param) == false) {
						onResult.onTry(param);
					}
				}
			}, null);
		} else {
			WorkThreadExecutor.dispatchRunnableOnExecutor(new Runnable() {
				@Override
				public void run() {
					if (isInvalid(param) == false) {
						onResult.atTry(param);

						MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
							@Override
							public void run() {
								if (isInvalid(param) == false) {
									onResult.onTry(param);
								}
							}
						}, null);
					}
				}
			}, null);
		}
	}

	/**
	 * Skips both stages when result is null, whereas dispatchResult passes a null result through.
	 */
	@Deprecated
	public void postOnResult(final DataProvider.OnResultListener<T> onResult, final T result, final DataParam param) {
		if (onResult == null) {
			return;
		}

		if (result != null && isInvalid(param) == false) {
			onResult.atResult(param, result);
		}

		MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {

			@Override
			public void run() {
				if (result != null && isInvalid(param) == false) {
					onResult.onResult(param, result);
				}
			}
		}, null);
	}

	/**
	 * Uses the same thread routing as dispatchTry; result may be null and is delivered as is.
	 */
	public void dispatchResult(final DataParam param, final DataProvider.OnResultListener<T> onResult, @Nullable final T result) {
		if (onResult == null || isInvalid(param) == true) {
			return;
		}

		if (JavaUtils.isMainThread() == false) {
			onResult.atResult(param, result);

			MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {

				@Override
				public void run() {
					if (isInvalid(param) == false) {
						onResult.onResult(param, result);
					}
				}
			}, null);
		} else {
			WorkThreadExecutor.dispatchRunnableOnExecutor(new Runnable() {

				@Override
				public void run() {
					// Rechecked on the worker because param may have become invalid while the task
					// waited.
					if (isInvalid(param) == false) {
						onResult.atResult(param, result);

						MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {

							@Override
							public void run() {
								if (isInvalid(param) == false) {
									onResult.onResult(param, result);
								}
							}
						}, null);
					}
				}
			}, null);
		}
	}

	@Deprecated
	public void postOnFail(final DataProvider.OnResultListener<T> onResult, final Exception exception, final DataParam param) {
		if (onResult == null) {
			return;
		}

		if (exception != null && isInvalid(param) == false) {
			onResult.atFail(param, exception);
		}

		MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
			@Override
			public void run() {
				if (exception != null && isInvalid(param) == false) {
					onResult.onFail(param, exception);
				}
			}
		}, null);
	}

	/**
	 * Uses the same routing as dispatchTry; the exception reaches atFail and then onFail.
	 */
	public void dispatchFail(final DataParam param, final DataProvider.OnResultListener<T> onResult, @NonNull final Exception exception) {
		if (onResult == null || isInvalid(param) == true) {
			return;
		}

		if (JavaUtils.isMainThread() == false) {
			onResult.atFail(param, exception);

			MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
				@Override
				public void run() {
					if (isInvalid(param) == false) {
						onResult.onFail(param, exception);
					}
				}
			}, null);
		} else {
			WorkThreadExecutor.dispatchRunnableOnExecutor(new Runnable() {
				@Override
				public void run() {
					if (isInvalid(param) == false) {
						onResult.atFail(param, exception);

						MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {

							@Override
							public void run() {
								if (isInvalid(param) == false) {
									onResult.onFail(param, exception);
								}
							}
						}, null);
					}
				}
			}, null);
		}
	}

	/**
	 * DataProvider.failAccess uses this; atFinally runs on the calling thread before onFinally is
	 * posted.
	 */
	@Deprecated
	public void postOnFinally(final DataProvider.OnResultListener<T> onResult, final DataParam param) {
		if (onResult == null) {
			return;
		}

		if (isInvalid(param) == false) {
			onResult.atFinally(param);
		}

		MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {

			@Override
			public void run() {
				if (isInvalid(param) == false) {
					onResult.onFinally(param);
				}
			}
		}, null);
	}

	/**
	 * Final stage, with the same routing as dispatchTry, so atFinally precedes onFinally.
	 */
	public void dispatchFinally(final DataParam param, final DataProvider.OnResultListener<T> onResult) {
		if (onResult == null || isInvalid(param) == true) {
			return;
		}

		if (JavaUtils.isMainThread() == false) {
			onResult.atFinally(param);

			MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {

				@Override
				public void run() {
					if (isInvalid(param) == false) {
						onResult.onFinally(param);
					}
				}
			}, null);
		} else {
			WorkThreadExecutor.dispatchRunnableOnExecutor(new Runnable() {
				@Override
				public void run() {
					if (isInvalid(param) == false) {
						onResult.atFinally(param);

						MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
							@Override
							public void run() {
								if (isInvalid(param) == false) {
									onResult.onFinally(param);
								}
							}
						}, null);
					}
				}
			}, null);
		}
	}
}
