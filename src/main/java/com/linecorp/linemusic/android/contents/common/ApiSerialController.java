/*
 * Runs API requests for one screen and keeps the latest response in a shared DataHolder.
 * requestApi first cancels the previous request through its cancel listener. It then builds an
 * ApiParam from the RequestParam (endpoint, path and query arguments, a paging cursor taken from
 * the held response, etag and cache-control), lets the callback adjust the builder, and queries
 * through an ApiAccess bound to ExecutorPool.NETWORK_SERIAL. ApiResultListener stores a successful
 * response in the holder and reports each stage to the RequestCallback, staying silent once its
 * own request was cancelled. The Simple classes give do-nothing defaults to override.
 */
package com.linecorp.linemusic.android.contents.common;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.MoreableList;
import com.linecorp.linemusic.android.model.Response;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.concurrent.Executor;

public final class ApiSerialController<T extends Response<?>> {
    public static final String TAG = "ApiController";

    /**
     * Describes one request. The refresh flag passed to the getters lets the first page differ
     * from later ones. isRefresh is separate and only adds a max-age=0 cache-control header, while
     * the refresh argument of requestApi decides cursor reset, etag use and clearing the holder.
     */
    public interface RequestParam {
        ApiRaw getApiParam(boolean refresh);

        Object[] getApiPathArgs(boolean refresh);

        Object[] getApiQueryArgs(boolean refresh);

        boolean isMoreable();

        boolean isRefresh();

        Object getApiContent();

        boolean useEtag();
    }

    /**
     * Lifecycle hooks for one request. onPrepare runs synchronously inside requestApi before the
     * builder becomes an ApiParam, so changes made to the builder there reach the query.
     */
    public interface RequestCallback<T extends BaseModel> {
        void onPrepare(boolean refresh, @NonNull ApiParam.Builder paramBuilder);

        @MainThread
        void onExecuteApi(boolean refresh);

        @MainThread
        void onSuccessResponse(boolean refresh, @Nullable T response);

        @MainThread
        void onSuccessApi(boolean refresh, @Nullable T response);

        @MainThread
        void onWorksApi(boolean refresh, @Nullable T response);

        @MainThread
        void onFailApi(boolean refresh, @NonNull Exception e);

        @MainThread
        void onNotWorksApi(boolean refresh, @NonNull Exception e);

        @MainThread
        void onCompleteApi();
    }

    //====================================================================================

    protected final String IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);

    //====================================================================================

    private DataProvider.OnCancelListener cancelListener;

    /**
     * Every query made by this controller goes through this ApiAccess, whose executor is
     * ExecutorPool.NETWORK_SERIAL.
     */
    private final ApiAccess<T> apiAccess = new ApiAccess<T>() {
        @Override
        public Executor executor() {
            return ExecutorPool.NETWORK_SERIAL;
        }
    };

    /**
     * May be null, and every read and write below checks for that. It holds the latest response,
     * which supplies both the etag and the paging cursor for the next request.
     */
    private final DataHolder<T> dataHolder;

    //====================================================================================

    public ApiSerialController(final DataHolder<T> dataHolder) {
        this.dataHolder = dataHolder;
    }

    //====================================================================================

    public void requestApi(final boolean refresh,
                           @NonNull final RequestParam requestParam,
                           @Nullable final RequestCallback<T> requestCallback,
                           @Nullable final DataProvider.OnCancelListener cancelListener) {
        // Cancels the previous request first, so its late result cannot overwrite the holder or
        // reach the callback. This only takes effect when that request was given a cancel
        // listener; with null there is nothing to flag.
        cancelLastRequestApi();

        // Stored before the builder is checked, so it is kept even when no query is made.
        this.cancelListener = cancelListener;

        final ApiParam.Builder paramBuilder = createApiParamBuilder(refresh, requestParam);
        // A null builder means no endpoint was given; the call ends here without any callback.
        if (paramBuilder == null)
            return;

        if (requestCallback != null) {
            requestCallback.onPrepare(refresh, paramBuilder);
        }

        final ApiParam apiParam = paramBuilder.create();

        final DataProvider.OnResultListener resultListener = new ApiResultListener(
                refresh, requestCallback, cancelListener);

        DataProvider.query(apiAccess, apiParam, resultListener, null, cancelListener);
    }

    /**
     * Flags the tracked listener once and then forgets it, so a second call, or a call with
     * nothing pending, does nothing.
     */
    public void cancelLastRequestApi() {
        if (cancelListener != null) {
            cancelListener.setCancel(true);
            cancelListener = null;
        }
    }

    //====================================================================================

    final class ApiResultListener implements DataProvider.OnResultListener {
        /**
         * Each listener keeps its own request's cancel listener, not the controller's field, which
         * a newer request may already have replaced. So only this request's cancellation silences
         * it.
         */
        final boolean refresh;
        final RequestCallback<T> callback;
        final DataProvider.OnCancelListener cancelListener;

        ApiResultListener(final boolean refresh, final RequestCallback<T> callback,
                          final DataProvider.OnCancelListener cancelListener) {
            this.refresh = refresh;
            this.callback = callback;
            this.cancelListener = cancelListener;
        }

        /**
         * Without a cancel listener, the request can never count as cancelled.
         */
        private boolean isCancelled() {
            return cancelListener == null ? false : cancelListener.isCanceled();
        }

        /**
         * The at* hooks do nothing. All reporting happens in the on* hooks below, each of which
         * returns early once this request is cancelled.
         */
        @Override
        public void atTry(DataParam param) {
        }

        @Override
        public void onTry(DataParam param) {
            if (isCancelled())
                return;

            if (callback != null) {
                callback.onExecuteApi(refresh);
            }
        }

        @Override
        public void atResult(DataParam param, @Nullable Object result) {
        }

        @Override
        public void onResult(DataParam param, @Nullable Object result) {
            if (isCancelled())
                return;

            // A null result becomes a null response; the cast to T is unchecked.
            T response = null;
            if (result != null) {
                response = (T) result;
            }

            if (callback != null) {
                callback.onSuccessResponse(refresh, response);
            }

            // Order matters: onSuccessResponse sees the response before the holder changes, while
            // onSuccessApi and onWorksApi run after it. On refresh the holder is set to null
            // first, then to the new response.
            if (dataHolder != null) {
                if (refresh) {
                    dataHolder.set(null);
                }
                dataHolder.set(response);
            }

            if (callback != null) {
                callback.onSuccessApi(refresh, response);
                callback.onWorksApi(refresh, response);
            }
        }

        @Override
        public void atFail(DataParam param, @NonNull Exception e) {
        }

        @Override
        public void onFail(DataParam param, @NonNull Exception e) {
            if (isCancelled())
                return;

            // Failures never touch the holder, so the last good response stays there.
            if (callback != null) {
                callback.onFailApi(refresh, e);
                callback.onNotWorksApi(refresh, e);
            }
        }

        @Override
        public void atFinally(DataParam param) {
        }

        @Override
        public void onFinally(DataParam param) {
            if (isCancelled())
                return;

            if (callback != null) {
                callback.onCompleteApi();
            }
        }
    }

    //====================================================================================

    private ApiParam.Builder createApiParamBuilder(final boolean refresh,
                                                   final RequestParam requestParam) {
        // Aborts with a log line and a null builder when requestParam or its endpoint is null;
        // IDENTITY_HASHCODE tells controller instances apart in that log.
        final ApiRaw apiParam = requestParam == null ? null : requestParam.getApiParam(refresh);
        if (apiParam == null) {
            JavaUtils.print(TAG, "getApiParamBuilder({0}) - abort api. apiParam is null", IDENTITY_HASHCODE);
            return null;
        }

        final ApiParam.Builder paramBuilder = new ApiParam.Builder(apiParam);

        // set etag from the cached response
        if (dataHolder != null && refresh && requestParam.useEtag()) {
            // The etag is added only when all of these hold: a holder exists, this is a refresh,
            // useEtag is true, the endpoint uses GET and the holder already has a response.
            if ("GET".equals(apiParam.getHttpMethod())) {
                T peekData = dataHolder.get();
                if (peekData != null) {
                    paramBuilder.setEtag(peekData.etag);
                }
            }
        }

        final Object[] pathArgs = requestParam.getApiPathArgs(refresh);
        // Null or empty path arguments leave the builder's path unset.
        if (pathArgs != null && pathArgs.length > 0) {
            paramBuilder.setPath(pathArgs);
        }

        Object[] queryArgs = requestParam.getApiQueryArgs(refresh);

        // Paged lists get the cursor appended as the last query argument. For example, queryArgs
        // {"a", 20} gives lastIndex 2, then 3, a new array of length 3, then lastIndex 2. Indices
        // 0 and 1 are copied and the cursor goes at index 2, giving {"a", 20, cursor}. Null or
        // empty queryArgs become {cursor}.
        if (requestParam.isMoreable()) {
            final String nextCursor = getNextCursor(refresh);

            int lastIndex;
            if (queryArgs == null) {
                lastIndex = 0;
            } else {
                lastIndex = queryArgs.length;
            }
            if (lastIndex > 0) {
                lastIndex++;

                Object[] newQueryArgs = new Object[lastIndex];

                lastIndex = newQueryArgs.length - 1;
                for (int i = 0; i < lastIndex; i++) {
                    newQueryArgs[i] = queryArgs[i];
                }
                newQueryArgs[lastIndex] = nextCursor;

                queryArgs = newQueryArgs;
            } else {
                queryArgs = new Object[]{nextCursor};
            }
        }

        // Without paging, null or empty query arguments leave the query unset.
        if (queryArgs != null && queryArgs.length > 0) {
            paramBuilder.setQuery(queryArgs);
        }

        // max-age=0 is added whenever isRefresh is true, whatever the refresh argument says.
        if (requestParam.isRefresh()) {
            paramBuilder.setCacheControl("max-age=0");
        }

        final Object content = requestParam.getApiContent();
        if (content != null) {
            paramBuilder.setContent(content);
        }

        return paramBuilder;
    }

    /**
     * Returns "0" on refresh, when there is no holder or no held response, or when the result is
     * not a MoreableList. Otherwise it returns the held list's own next cursor as is.
     */
    private String getNextCursor(final boolean refresh) {
        if (refresh)
            return "0";

        if (dataHolder == null)
            return "0";

        final Response<?> response = dataHolder.get();
        if (response == null)
            return "0";

        if (!(response.result instanceof MoreableList)) {
            return "0";
        }

        final MoreableList moreableList = (MoreableList) response.result;

        final String nextCursor = moreableList.getNextCursor();
        return nextCursor;
    }

    //====================================================================================

    public static class SimpleRequestParam implements RequestParam {

        /**
         * Defaults for callers to override. Left unchanged, getApiParam returns null, so
         * requestApi aborts; useEtag defaults to true and the other flags to false.
         */
        @Override
        public ApiRaw getApiParam(boolean refresh) {
            return null;
        }

        @Override
        public Object[] getApiPathArgs(boolean refresh) {
            return null;
        }

        @Override
        public Object[] getApiQueryArgs(boolean refresh) {
            return null;
        }

        @Override
        public boolean isMoreable() {
            return false;
        }

        @Override
        public boolean isRefresh() {
            return false;
        }

        @Override
        public Object getApiContent() {
            return null;
        }

        @Override
        public boolean useEtag() {
            return true;
        }

    }

    /**
     * Do-nothing implementations of every hook, so callers override only the ones they need.
     */
    public static class SimpleRequestCallback<T extends BaseModel>
            implements RequestCallback<T> {
        @Override
        public void onPrepare(boolean refresh, @NonNull ApiParam.Builder paramBuilder) {

        }

        @Override
        public void onExecuteApi(boolean refresh) {

        }

        @Override
        public void onSuccessResponse(boolean refresh, @Nullable T response) {

        }

        @Override
        public void onSuccessApi(boolean refresh, @Nullable T response) {

        }

        @Override
        public void onWorksApi(boolean refresh, @Nullable T response) {

        }

        @Override
        public void onFailApi(boolean refresh, @NonNull Exception e) {

        }

        @Override
        public void onNotWorksApi(boolean refresh, @NonNull Exception e) {

        }

        @Override
        public void onCompleteApi() {

        }
    }

}
