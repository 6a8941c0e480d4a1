/*
 * Turns a subclass-supplied RequestParam into an ApiParam that the data-provider pipeline runs as
 * an HTTP API call. getDataParam fetches the RequestParam from getRequestParam, and buildApiParam
 * fills an ApiParam.Builder with host, etag, path and query arguments, cache control and body
 * content. onPrepared then lets the RequestParam adjust the builder before create() produces the
 * parameter. For moreable requests, a paging cursor is read from the result already in the
 * DataHolder and appended as the last query argument. Requests run on the NETWORK_SERIAL executor,
 * and each dispatch gets its own cancel flag.
 */
package com.linecorp.linemusic.android.contents.common.loader;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.io.DataAccess;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.MoreableList;
import com.linecorp.linemusic.android.model.Response;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.concurrent.Executor;

/**
 * API Request Controller
 *
 * @description Subclass of DataProviderRequestController
 *              An interface for API request. You generally pass the ApiRaw parameters for API request.
 */
public abstract class ApiRequestController<T extends Response<?>> extends DataProviderRequestController<T> {

    /**
     * Describes one API call. getApiParam, getApiPathArgs and getApiQueryArgs receive firstPage so
     * a subclass can vary them between the first load and later pages. getHost is queried twice
     * per build, so it should return the same value both times.
     */
    public interface RequestParam {

        /**
         * Return ApiRaw for API request.
         */
        ApiRaw getApiParam(boolean firstPage);

        /**
         * Return request Host
         *
         * @return host
         */
        String getHost();

        /**
         * Return path arguments for API request.
         */
        Object[] getApiPathArgs(boolean firstPage);

        /**
         * Return query string arguments for API request.
         */
        Object[] getApiQueryArgs(boolean firstPage);

        /**
         * Return data via HTTPbody of API request.
         */
        Object getApiContent();

        /**
         * Return is moreable request.
         * If true, api will contain cursor parameter from previous response.
         */
        boolean isMoreable();

        /**
         * Specify whether the request will be refresh or not
         */
        boolean isRefresh();

        /**
         * Specify whether the request use etag or not
         *
         * @return if true, use etag. false will not use etag
         */
        boolean useEtag();

        /**
         * This method will be invoked when ApiRequest is ready.
         * This method will be called after ApiBuilder created and before ApiRequest created.
         *
         */
        void onPrepared(boolean firstPage, ApiParam.Builder apiParamBuilder);
    }

    public ApiRequestController(@NonNull DataHolder<T> holder) {
        super(holder);
    }

    @Override
    @NonNull
    protected DataAccess<T> instantiateDataAccess(@NonNull DataHolder<T> holder) {
        // The anonymous ApiAccess overrides only executor(), so every request from this controller
        // runs on ExecutorPool.NETWORK_SERIAL.
        return new ApiAccess<T>() {
            @Override
            public Executor executor() {
                return ExecutorPool.NETWORK_SERIAL;
            }
        };
    }

    @Override
    protected DataProvider.OnCancelListener getOnCancelListener() {
        return new DataProvider.OnCancelListener() {

            // dispatchRequest calls getOnCancelListener for every request, so each request owns
            // its own flag and cancelling one leaves the others untouched.
            boolean cancelled = false;

            @Override
            public void setCancel(boolean cancel) {
                cancelled = cancel;
            }

            @Override
            public boolean isCanceled() {
                return cancelled;
            }
        };
    }

    @Override
    protected final DataParam getDataParam(boolean firstPage, @NonNull DataHolder<T> holder) {
        RequestParam requestParam = getRequestParam();
        // A missing RequestParam is treated as a programming error and thrown, unlike a missing
        // ApiRaw, which only abandons the request.
        if (requestParam == null) {
            throw new NullPointerException();
        }

        ApiParam.Builder builder = buildApiParam(requestParam, firstPage, holder);
        if (builder == null) {
            // A null ApiRaw from getApiParam ends here with a null DataParam, and dispatchRequest
            // still passes that null on to DataProvider.query.
            return null;
        }

        // Runs after every default has been set, so onPrepared can override any of them before
        // create() freezes the parameter.
        requestParam.onPrepared(firstPage, builder);
        return builder.create();
    }

    private ApiParam.Builder buildApiParam(RequestParam requestParam, boolean firstPage, DataHolder<T> holder) {
        ApiRaw apiRaw = requestParam.getApiParam(firstPage);
        if (apiRaw == null) {
            JavaUtils.print("RequestController", "getApiParamBuilder({0}) - abort api. requestParam is null", IDENTITY_HASHCODE);
            return null;
        }

        final ApiParam.Builder builder = new ApiParam.Builder(apiRaw);
        {
            // Set Host
            if (requestParam.getHost() != null) {
                builder.setHost(requestParam.getHost());
            }

            // Set Etag
            if (firstPage && requestParam.useEtag() && "GET".equals(apiRaw.getHttpMethod())) {
                T response = holder.get();
                if (response != null) {
                    builder.setEtag(response.etag);
                }
            }

            // Path Arguments
            {
                final Object[] pathArgs = requestParam.getApiPathArgs(firstPage);
                // A null or empty array both mean no path arguments, so setPath is skipped.
                if (pathArgs != null && pathArgs.length > 0) {
                    builder.setPath(pathArgs);
                }
            }

            // Query Arguments
            {
                Object[] queryArgs = requestParam.getApiQueryArgs(firstPage);
                // The cursor always goes last, after the subclass's own query arguments. For
                // example, queryArgs {"rock", 20} with cursor "40" become {"rock", 20, "40"}, and
                // null queryArgs become {"40"}. This means a moreable request always reaches
                // setQuery.
                if (requestParam.isMoreable()) {
                    String cursor = getCursor(firstPage, holder);
                    int queryArgsLen = queryArgs == null ? 0 : queryArgs.length;
                    if (queryArgsLen > 0) {
                        int newLen = queryArgsLen + 1;
                        Object[] newQueryArgs = new Object[newLen];
                        final int cursorIndex = newQueryArgs.length - 1;
                        for (int index = 0; index < cursorIndex; index++) {
                            newQueryArgs[index] = queryArgs[index];
                        }
                        newQueryArgs[cursorIndex] = cursor;
                        queryArgs = newQueryArgs;
                    } else {
                        queryArgs = new Object[]{cursor};
                    }
                }

                if (queryArgs != null && queryArgs.length > 0) {
                    builder.setQuery(queryArgs);
                }

                // Cache-control max-age=0
                if (requestParam.isRefresh()) {
                    // "max-age=0" is the HTTP Cache-Control directive that stops a cached copy
                    // from being used without revalidation.
                    builder.setCacheControl("max-age=0");
                }
            }

            // Content Arguments
            {
                final Object content = requestParam.getApiContent();
                if (content != null) {
                    builder.setContent(content);
                }
            }
        }
        return builder;

    }

    /**
     * The first page always starts from "0". Later pages take getNextCursor from the held result.
     * The cursor also falls back to "0" when the holder is null, the response is null or the
     * result is not a MoreableList.
     */
    private String getCursor(boolean firstPage, DataHolder<T> holder) {
        String nextCursor = "0";

        if (!firstPage) {
            if (holder != null) {
                T response = holder.get();
                if (response != null && response.result instanceof MoreableList) {
                    nextCursor = ((MoreableList) response.result).getNextCursor();
                }
            }
        }

        return nextCursor;
    }

    /**
     * Return API request parameters
     */
    protected abstract RequestParam getRequestParam();

    /**
     * Simple implements for ApiRequestController.RequestParam
     */
    public static class SimpleRequestParam implements ApiRequestController.RequestParam {

        /**
         * Supplies defaults for every RequestParam method. getApiParam returns null, so a subclass
         * must override it for any request to be sent. useEtag defaults to true.
         */
        final Fragment fragment;

        /**
         * Constructor for SimpleRequestParam
         */
        public SimpleRequestParam(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public ApiRaw getApiParam(boolean firstPage) {
            return null;
        }

        @Override
        public String getHost() {
            return null;
        }

        @Override
        public Object[] getApiPathArgs(boolean firstPage) {
            return null;
        }

        @Override
        public Object[] getApiQueryArgs(boolean firstPage) {
            return null;
        }

        @Override
        public Object getApiContent() {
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
        public boolean useEtag() {
            return true;
        }

        @Override
        public void onPrepared(boolean firstPage, ApiParam.Builder apiParamBuilder) {
            // Attaches the fragment to every request. It also adds the error types in
            // sPopStackErrorTypes and sRetryErrorTypes to those whose API error is skipped rather
            // than shown.
            apiParamBuilder.setFragment(fragment);

            // Set default skipApiError
            {
                apiParamBuilder.addSkipShowApiError(ErrorType.sPopStackErrorTypes);
                apiParamBuilder.addSkipShowApiError(ErrorType.sRetryErrorTypes);
            }
        }
    }
}
