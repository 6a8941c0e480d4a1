/*
 * Base class for music cache managers. A subclass supplies the cache type, data access and request
 * parameters. downloadCache streams a track into a temp path through DataProvider.query and, on
 * success, renames it into the cache path. Every download event passes through a CallbackDelegate,
 * which calls the manager's protected hooks first and then the caller's OnCallback. Only the most
 * recent download's cancel listener is kept, so starting a new download cancels the previous one.
 * A SystemLock named by getTag() is held from the query's onTry to its onFinally. Deletions rename
 * the target first and then remove it on the DISK executor, swallowing errors.
 */
package com.linecorp.linemusic.android.cache;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.linecorp.linemusic.android.app.SystemLock;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.io.AccessCancelException;
import com.linecorp.linemusic.android.io.DataAccess;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.InternalResponseException;
import com.linecorp.linemusic.android.io.SimpleOnCancelListener;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.StorageUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The base class for cache manager.
 */
public abstract class AbstractCacheManager {
    
    /**
     * The callback for cache.
     * This class provides some methods which are called in the process of cache managing.
     */
    public static class OnCallback implements DataProvider.OnProgressListener {
        
        /**
         * Generic progress entry from DataProvider.OnProgressListener, keyed by an Object.
         * CallbackDelegate turns it into the typed onProgress.
         */
        @Deprecated @Override
        public void onChange(final Object key, final int max, final int progress) {
            
        }

        /**
         * Every hook here is a no-op by default, so a caller only overrides the events it needs.
         */
        public void onTry(final String musicId) {
            
        }

        public void onDownloaded(final String musicId, final String filePath) {

        }

        public void onDownloadCanceled(final String musicId) {

        }

        public void onDownloadFailed(final String musicId, final Exception e) {

        }

        public void onFinally(final String musicId) {

        }

        public void onProgress(final String musicId, final int max, final int progress) {
            
        }
        
        @Deprecated @Override
        public void onDismiss() {
            
        }
        
    }
    
    public interface OnDeleteCacheStatusListener {
        
        void onCompleted();
        void onFailed();
        
    }
    
    /**
     * An inner (non-static) class, so it can reach the enclosing manager's protected hooks. For
     * each event the manager hook runs before the caller's callback, and a null delegate is
     * allowed.
     */
    public class CallbackDelegate extends OnCallback {
        
        final OnCallback delegate;
        
        protected CallbackDelegate(OnCallback delegate) {
            this.delegate = delegate;
        }
        
        @Override
        public void onChange(final Object key, final int max, final int progress) {
            super.onChange(key, max, progress);
            
            // The key must be the String musicId. Any other key type throws ClassCastException
            // before either listener is notified.
            final String musicId;
            if (key instanceof String) {
                musicId = (String)key;
            } else {
                throw new ClassCastException();
            }
            AbstractCacheManager.this.onProgress(musicId, max, progress);
            if (null != delegate) {
                delegate.onProgress(musicId, max, progress);
            }
        }

        @Override
        public void onTry(final String musicId) {
            AbstractCacheManager.this.onTry(musicId);
            if (null != delegate) {
                delegate.onTry(musicId);
            }
        }

        @Override
        public void onDownloaded(final String musicId, final String filePath) {
            AbstractCacheManager.this.onDownloaded(musicId, filePath);
            if (null != delegate) {
                delegate.onDownloaded(musicId, filePath);
            }
        }

        @Override
        public void onDownloadCanceled(final String musicId) {
            AbstractCacheManager.this.onDownloadCanceled(musicId);
            if (null != delegate) {
                delegate.onDownloadCanceled(musicId);
            }
        }

        @Override
        public void onDownloadFailed(final String musicId, final Exception e) {
            AbstractCacheManager.this.onDownloadFailed(musicId, e);
            if (null != delegate) {
                delegate.onDownloadFailed(musicId, e);
            }
        }

        @Override
        public void onFinally(final String musicId) {
            AbstractCacheManager.this.onFinally(musicId);
            if (null != delegate) {
                delegate.onFinally(musicId);
            }
        }

        /**
         * Left empty, so progress reaches the manager and the caller only through onChange. A
         * direct onProgress call on the delegate forwards nothing.
         */
        @Override
        public void onProgress(final String musicId, final int max, final int progress) {
            
        }

        @Override
        public void onDismiss() {
            
        }

    }
 
    /**
     * The cancel listener of the latest download only. It is volatile because
     * cancelLastDownloadCache may run on a different thread from the one that started the
     * download.
     */
    private volatile DataProvider.OnCancelListener downloadCancelListener = null;

    /**
     * Acquired when a query's onTry fires and released in that query's onFinally.
     */
    private final SystemLock cacheLock;
    
    /**
     * getTag() is abstract and is called here before the subclass constructor runs. A subclass
     * implementation must therefore not depend on its own instance fields.
     */
    public AbstractCacheManager() {
        final String tag = getTag();
        this.cacheLock = new SystemLock(tag);
    }
    
    public boolean deleteCacheAll() {
        onDeleteCacheAll();
        
        // The subclass hook runs on the calling thread before anything is deleted.
        return deleteCacheAll(getCacheType());
    }
    
    /**
     * Renames the root aside first, e.g. "/a/cache" becomes "/a/cache_del", and deletes that. If
     * the rename fails, the root is deleted in place. Any exception gives false, and the logged
     * path stays "" if the failure comes before a path is chosen.
     */
    protected boolean deleteCacheAll(final int cacheType) {
        String path = "";
        boolean result;
        try {
            final String pathRoot = CacheHelper.getPathRoot(cacheType);
            final String pathReadyToDel = pathRoot + "_del";
            if (true == StoreUtils.renameTo(pathRoot, pathReadyToDel, true)) {
                path = pathReadyToDel;
            } else {
                path = pathRoot;
            }
            result = StoreUtils.deleteAll(path);
            
        } catch (Exception e) {
            JavaUtils.eat(e);
            result = false;
        }
        JavaUtils.log(getTag(), "deleteCacheAll() - delete: {0}, {1} ", result, path);
        
        return result;
    }
    
    /**
     * The deletion and the listener callbacks run on the DISK executor thread, not on the caller's
     * thread. A null listener is allowed, and the result is then discarded.
     */
    public final void asyncDeleteCacheAll(final OnDeleteCacheStatusListener listener) {
        ExecutorPool.DISK.execute(new Runnable() {
            @Override
            public void run() {
                final boolean result = deleteCacheAll();
                if (null != listener) {
                    if (true == result) {
                        listener.onCompleted();
                    } else {
                        listener.onFailed();
                    }
                }
            }
        });
    }
    
    /**
     * The hook runs synchronously on the caller's thread. The deletion itself is only scheduled.
     */
    public void asyncDeleteCache(final String musicId, final boolean isUserInitiative) {
        onDeleteCache(musicId, isUserInitiative);
        
        final int cacheType = getCacheType();
        asyncDeleteCache(cacheType, musicId, isUserInitiative);
    }
    
    /**
     * When the rename to the deletion path succeeds, the background task removes the temp file and
     * the renamed entry. Otherwise it removes the temp file and the original cache path directly.
     * Either way, errors are swallowed and no result reaches the caller.
     */
    public void asyncDeleteCache(final int cacheType, final String musicId, final boolean isUserInitiative) {
        final boolean readyToDelCache = markCacheForDeletion(cacheType, musicId);
        if (true == readyToDelCache) {
            ExecutorPool.DISK.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        deleteTempCache(cacheType, musicId);
                        deleteMarkedCache(cacheType, musicId);
                        
                    } catch (Exception e) {
                        JavaUtils.eat(e);
                    }
                }
            });
            
        } else {
            ExecutorPool.DISK.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        deleteTempCache(cacheType, musicId);
                        
                        final String pathCache = CacheHelper.getPathCache(cacheType, musicId);
                        StoreUtils.deleteAll(pathCache);
                        
                    } catch (Exception e) {
                        JavaUtils.eat(e);
                    }
                }
            });
        }
    }
    
    protected boolean deleteTempCache(final int cacheType, final String musicId) {
        // 임시 파일 삭제
        boolean result;
        // Gives false if the path lookup or the delete throws, so callers can ignore it without a
        // try block.
        try {
            final String cacheTempPath = CacheHelper.getPathCacheTemp(cacheType, musicId);
            result = StoreUtils.deleteAll(cacheTempPath);
            
        } catch (Exception e) {
            JavaUtils.eat(e);
            result = false;
        }
        
        return result;
    }
    
    /**
     * Gives true only if renameTo moved the cache entry to its deletion path, which selects the
     * branch taken in asyncDeleteCache.
     */
    private boolean markCacheForDeletion(final int cacheType, final String musicId) {
        // 실제 파일 삭제 준비
        boolean result;
        try {
            final String cachePathFrom = CacheHelper.getPathCache(cacheType, musicId);
            final String cachePathTo = CacheHelper.getPathCacheDel(cacheType, musicId);
            result = StoreUtils.renameTo(cachePathFrom, cachePathTo, true);
            JavaUtils.log(getTag(), "readyDelCache() - readyToDelCache: {0}, {1} -> {2}",
                    result, cachePathFrom, cachePathTo);
            
        } catch (Exception e) {
            JavaUtils.eat(e);
            result = false;
        }
        
        return result;
    }
    
    /**
     * Deletes only the renamed entry at the getPathCacheDel path, never the original cache path.
     */
    private boolean deleteMarkedCache(final int cacheType, final String musicId) {
        // 파일 삭제
        final String cachePath = CacheHelper.getPathCacheDel(cacheType, musicId);
        boolean result;
        try {
            result = StoreUtils.deleteAll(cachePath);
            
        } catch (Exception e) {
            JavaUtils.eat(e);
            result = false;
        }
        JavaUtils.log(getTag(), "goDelCache() - delete: {0}, {1} ", result, cachePath);
        
        return result;
    }
    
    protected void onDeleteCacheAll() {
        
    }
    
    protected void onDeleteCache(final String musicId, final boolean isUserInitiative) {
        
    }

    protected void onTry(String musicId) {
        
    }
    
    protected void onDownloaded(String musicId, String filePath) {
        
    }
    
    protected void onDownloadCanceled(String musicId) {
        
    }

    protected void onDownloadFailed(String musicId, Exception e) {
        
    }
    
    protected void onFinally(String musicId) {

    }

    protected void onProgress(String musicId, int max, int progress) {

    }
    
    /**
     * Flags the stored listener as canceled and clears the slot. It does nothing when no download
     * has been started, or after a previous cancel.
     */
    public void cancelLastDownloadCache() {
        if (null != downloadCancelListener) {
            downloadCancelListener.setCancel(true);
            downloadCancelListener = null;
        }
    }
    
    /**
     * Both early exits still emit onTry, onDownloadFailed and onFinally in that order, so callers
     * see the same event sequence as for a real failure. An empty akey is accepted only when
     * ignoreAkey is true.
     */
    protected void downloadCache(final String musicId, final String url,
                                 final String akey, final OnCallback callback, final boolean ignoreAkey) {
        final CallbackDelegate delegate = new CallbackDelegate(callback);

        // check validation
        if (TextUtils.isEmpty(musicId) ||
            TextUtils.isEmpty(url) || (!ignoreAkey && TextUtils.isEmpty(akey))) {
            // Example: musicId "42" with an empty url fails here with INTERNAL_ILLEGAL_ARGUMENT,
            // and no query is issued.
            JavaUtils.log(getTag(), "downloadCache() - Invalid parameters. musicId: {0}, url: {1}, akey: {2}", musicId, url, akey);
            
            delegate.onTry(musicId);
            delegate.onDownloadFailed(musicId, new InternalResponseException(ErrorType.INTERNAL_ILLEGAL_ARGUMENT.code));
            delegate.onFinally(musicId);
            
            return;
        }
        
        // 외부 저장소 접근 불가능한 상태이면 실패 처리
        boolean isExternalStorageValid = StorageUtils.isExternalStorageValid();
        // Checked before any previous download is canceled, so a storage failure leaves a running
        // download untouched.
        if (false == isExternalStorageValid) {
            delegate.onTry(musicId);
            delegate.onDownloadFailed(musicId, new InternalResponseException(ErrorType.INTERNAL_INVALID_EXTERNAL_STORAGE.code));
            delegate.onFinally(musicId);
            
            return;
        }
        
        // 이전 다운로드 취소
        cancelLastDownloadCache();
        
        // 다운로드
        downloadCancelListener = new SimpleOnCancelListener();
        
        // By this point the earlier download has been canceled and a fresh cancel listener stored.
        // That listener is passed to the query, so the next call to cancelLastDownloadCache stops
        // this download.
        final DataAccess daTarget = getDataAccess();
        
        final int cacheType = getCacheType();
        final String cachePath = CacheHelper.getPathCache(cacheType, musicId);
        final String tempPath = CacheHelper.getPathCacheTemp(cacheType, musicId);
        
        final Map<String, String> headerParams = new LinkedHashMap<String, String>();
        // When ignoreAkey is true the header is still added, possibly with an empty or null value;
        // LinkedHashMap accepts null.
        headerParams.put("x-lm-akey", akey);
        // The delegate is passed to the subclass so progress it reports through onChange reaches
        // both the hooks and the caller. The data is written to tempPath, not the final cache
        // path.
        final DataParam dParams = getDataParam(musicId, url, headerParams, tempPath, delegate);
        DataProvider.query(daTarget, dParams, new SimpleOnResultListener() {
            
            public void onTry(DataParam dataParam) {
                // The lock is taken before any listener sees onTry. It is released in onFinally.
                cacheLock.acquireLock();
                
                delegate.onTry(musicId);
            }

            public void onResult(DataParam dataParam, Object output) {
                boolean result;
                // Only a Boolean true output counts as success. The temp file is then renamed into
                // the cache path, and a failed rename is reported as INTERNAL_RESULT_ERROR.
                if ((output instanceof Boolean) && ((Boolean)output).booleanValue()) {
                    result = StoreUtils.renameTo(tempPath, cachePath, true);
                    JavaUtils.log(getTag(), "downloadCache().onResultListener.onResult() - renamed: {0}, cached : {1}", result, cachePath);

                    if (result) {
                        delegate.onDownloaded(musicId, cachePath);
                    } else {
                        delegate.onDownloadFailed(musicId, new InternalResponseException(ErrorType.INTERNAL_RESULT_ERROR.code));
                    }
                    
                } else {
                    delegate.onDownloadFailed(musicId, new InternalResponseException(ErrorType.INTERNAL_RESULT_ERROR.code));
                }
                
            }

            public void onFail(DataParam dataParam, @NonNull Exception e) {
                JavaUtils.log(getTag(), "downloadCache().onResultListener.onFail() - url: {0}", url);
                
                // A cancel, whether from this manager or from elsewhere, is reported as
                // onDownloadCanceled rather than as a failure.
                if (e instanceof AccessCancelException) {
                    delegate.onDownloadCanceled(musicId);
                } else {
                    delegate.onDownloadFailed(musicId, e);
                }
            }
            
            // Listeners are told the download is finished before the lock is released.
            public void onFinally(DataParam dataParam) {
                delegate.onFinally(musicId);
                cacheLock.releaseLock();
            }
            
        }, null, downloadCancelListener);
    }
    
    /**
     * Used as the lock name and the log tag. It is called from the constructor.
     */
    public abstract String getTag();
    
    /**
     * Selects the CacheHelper root, cache, temp and deletion paths for every operation here.
     */
    public abstract int getCacheType();
    
    public abstract DataAccess getDataAccess();
    
    public abstract void makeCache(final String musicId, final String url,
                                    final String akey, final OnCallback callback);
    
    /**
     * Must build the request so the data is written to tempPath and progress is reported through
     * the given callback's onChange, keyed by the musicId.
     */
    public abstract DataParam getDataParam(final String musicId, final String url,
                                            final Map<String, String> headerParams, final String tempPath, final OnCallback callback);
    
}
