/*
 * Receives per-transaction callbacks (try, result, catch, finally) through the
 * ICacheCommandCallback binder stub and forwards each one to the DataProvider.OnResultListener
 * registered with put under the same transaction id. Every forward is posted to the handler from
 * MusicApplication.getHandler() rather than run on the calling thread. The listener is looked up
 * through ResultListenerWrapper, which withholds it once its fragment is detached or destroyed. A
 * result delivered as a file is loaded on the disk executor while its id sits in pendingIds, which
 * makes an incoming onFinally a no-op until the result has reached the listener. onFinally then
 * removes the registration, and release drops them all.
 */
package com.linecorp.linemusic.android.cache.aidl;

import android.os.Handler;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.AbstractFragmentActivity;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CacheCommandCallback extends ICacheCommandCallback.Stub {

    /**
     * Computed once per instance and used only to tell apart the log lines of different callback
     * objects.
     */
    private final String identityHash = JavaUtils.getIdentityHashCode(this);

    public static final String TAG = "CacheCommandCallback";

    /**
     * Keyed by transaction id; a concurrent map because binder callbacks and callers of put and
     * release can reach it from different threads.
     */
    private final Map<String, ResultListenerWrapper> resultListenerWrappers = new ConcurrentHashMap<>();
    // transaction ids whose result is still being loaded; onFinally is deferred for them
    private final Set<String> pendingIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Handler handler = MusicApplication.getHandler();

    @Override
    public void onTry(final String transactionId) throws RemoteException {
        JavaUtils.log(TAG, "onTry({0}) - transactionId: {1}", identityHash, transactionId);

        final Map<String, ResultListenerWrapper> resultListenerWrappers = this.resultListenerWrappers;
        // Ids never registered, or already finished and removed by onFinally, are ignored.
        if (resultListenerWrappers.containsKey(transactionId) == false) {
            return;
        }

        // The wrapper is asked again on every callback, so a fragment torn down mid-transaction
        // stops receiving calls at the next one.
        final DataProvider.OnResultListener resultListener = resultListenerWrappers.get(transactionId).getResultListener();
        if (resultListener == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                resultListener.onTry(null);
            }
        });
    }

    @Override
    public void onResult(final String transactionId, final CacheServiceFileWrapper fileWrapper) throws RemoteException {
        JavaUtils.log(TAG, "onResult({0}) - transactionId: {1}, fileWrapper: {2}", identityHash, transactionId, fileWrapper);

        final Map<String, ResultListenerWrapper> resultListenerWrappers = this.resultListenerWrappers;
        if (resultListenerWrappers.containsKey(transactionId) == false) {
            return;
        }

        final DataProvider.OnResultListener resultListener = resultListenerWrappers.get(transactionId).getResultListener();
        if (resultListener == null) {
            // With no usable listener nothing is posted and pendingIds is not touched, so the
            // service's own onFinally can still remove the registration.
            JavaUtils.log(TAG, "onResult({0}) - resultListener is null. transactionId: {1}", identityHash, transactionId);
        } else if (fileWrapper != null && fileWrapper.file != null) {
            // Added before the disk task starts, so an onFinally arriving on a binder thread
            // during the load is skipped rather than finishing the transaction before the result
            // is delivered.
            pendingIds.add(transactionId);
            ExecutorPool.DISK.execute(new Runnable() {
                @Override
                public void run() {
                    // The file read runs on the disk executor, never on the handler thread.
                    final Object result = StoreUtils.loadObject(fileWrapper.file);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            resultListener.onResult(null, result);
                            try {
                                // The id is removed first so the pending check in onFinally
                                // passes; this local call then posts listener.onFinally and
                                // removes the registration. The RemoteException in onFinally's
                                // signature cannot come from a local call and is swallowed.
                                pendingIds.remove(transactionId);
                                onFinally(transactionId);
                            } catch (RemoteException e) {
                                JavaUtils.eat(e);
                            }
                        }
                    });
                    // Runs on the disk thread right after posting; loadObject has already
                    // returned, so the posted runnable needs only the loaded object, not the file.
                    fileWrapper.file.delete();
                }
            });
        } else {
            // Without a file the listener still receives onResult, with a null result.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    resultListener.onResult(null, null);
                }
            });
        }

    }

    @Override
    public void onCatch(final String transactionId, final CacheServiceExceptionWrapper exceptionWrapper) throws RemoteException {
        JavaUtils.log(TAG, "onCatch({0}) - transactionId: {1}, exceptionWrapper: {2}", identityHash, transactionId, exceptionWrapper);

        final Map<String, ResultListenerWrapper> resultListenerWrappers = this.resultListenerWrappers;
        if (resultListenerWrappers.containsKey(transactionId) == false) {
            return;
        }

        final DataProvider.OnResultListener resultListener = resultListenerWrappers.get(transactionId).getResultListener();
        if (resultListener == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The exception is taken out of the wrapper only when the posted runnable runs.
                resultListener.onFail(null, exceptionWrapper.exception);
            }
        });
    }

    @Override
    public void onFinally(final String transactionId) throws RemoteException {
        JavaUtils.log(TAG, "onFinally({0}) - transactionId: {1}", identityHash, transactionId);

        // For example, onResult with a file adds the id; if the service's onFinally arrives while
        // the file is still loading, it returns here; after listener.onResult runs, the local
        // onFinally call no longer finds the id and proceeds.
        if (pendingIds.contains(transactionId)) {
            JavaUtils.log(TAG, "onFinally({0}) - skip finally.", identityHash);
            return;
        }

        final Map<String, ResultListenerWrapper> resultListenerWrappers = this.resultListenerWrappers;
        if (resultListenerWrappers.containsKey(transactionId) == false) {
            return;
        }

        final ResultListenerWrapper resultListenerWrapper = resultListenerWrappers.get(transactionId);
        if (resultListenerWrapper == null) {
            return;
        }

        final DataProvider.OnResultListener resultListener = resultListenerWrapper.getResultListener();
        JavaUtils.log(TAG, "onFinally({0}) - removed resultListener. transactionId: {1}", identityHash, transactionId);
        // Removed even when the listener is withheld, so no registration outlives its transaction;
        // any later callback for this id hits the containsKey check and is ignored.
        resultListenerWrappers.remove(transactionId);

        if (resultListener == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                resultListener.onFinally(null);
            }
        });
    }

    /**
     * Pairs a listener with an optional fragment whose state decides whether the listener may
     * still be called.
     */
    public static class ResultListenerWrapper {
        final Fragment fragment;
        final DataProvider.OnResultListener resultListener;

        protected ResultListenerWrapper(@Nullable Fragment fragment, @NonNull DataProvider.OnResultListener resultListener) {
            this.fragment = fragment;
            this.resultListener = resultListener;
        }

        /**
         * Checks in order: no fragment returns the listener; a fragment that is not added returns
         * null; an AbstractFragment reporting itself destroyed returns null; an
         * AbstractFragmentActivity host reporting destroyed returns null; otherwise the listener.
         */
        protected DataProvider.OnResultListener getResultListener() {
            if (fragment == null) {
                JavaUtils.log(TAG, "getResultListener() - fragment is null. resultListener: {0}", resultListener);
                return resultListener;
            }

            if (fragment.isAdded() == false) {
                JavaUtils.log(TAG, "getResultListener() - fragment is not add.");
                return null;
            }

            boolean isFragmentDestroyed = false;
            if (fragment instanceof AbstractFragment) {
                isFragmentDestroyed |= ((AbstractFragment) fragment).isFragmentDestroyed();
            }

            if (isFragmentDestroyed) {
                JavaUtils.log(TAG, "getResultListener() - fragment is destroyed.");
                return null;
            }

            FragmentActivity activity = fragment.getActivity();
            if (activity instanceof AbstractFragmentActivity && ((AbstractFragmentActivity) activity).isDestroyed()) {
                JavaUtils.log(TAG, "getResultListener() - fragmentActivity is destroyed.");
                return null;
            }

            return resultListener;
        }

        /**
         * Two wrappers are equal when both fragment and listener are equal, with two nulls
         * counting as equal; hashCode combines the same two fields.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ResultListenerWrapper)) return false;

            ResultListenerWrapper that = (ResultListenerWrapper) o;

            if (fragment != null ? !fragment.equals(that.fragment) : that.fragment != null)
                return false;
            return !(resultListener != null ? !resultListener.equals(that.resultListener) : that.resultListener != null);

        }

        @Override
        public int hashCode() {
            int result = fragment != null ? fragment.hashCode() : 0;
            result = 31 * result + (resultListener != null ? resultListener.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ResultListenerWrapper{");
            sb.append("fragment=").append(fragment);
            sb.append(", resultListener=").append(resultListener);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * An empty id or null listener is silently ignored; otherwise any earlier registration under
     * the same id is replaced by a new wrapper.
     */
    public void put(String transactionId, Fragment fragment, DataProvider.OnResultListener resultListener) {
        if (TextUtils.isEmpty(transactionId) || resultListener == null) {
            return;
        }

        final Map<String, ResultListenerWrapper> resultListenerWrappers = this.resultListenerWrappers;
        if (resultListenerWrappers.containsKey(transactionId)) {
            resultListenerWrappers.remove(transactionId);
        }

        resultListenerWrappers.put(transactionId, new ResultListenerWrapper(fragment, resultListener));
    }

    /**
     * Later callbacks for every id are ignored, but pendingIds is left as is, so a file load
     * already running still delivers its result to the listener it captured; its closing onFinally
     * then finds no registration and posts nothing.
     */
    public void release() {
        resultListenerWrappers.clear();
    }
}
