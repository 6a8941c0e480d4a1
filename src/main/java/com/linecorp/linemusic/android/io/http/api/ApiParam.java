/*
 * Holds the fixed settings for one API call. These are the ready HttpParam the HTTP client sends,
 * the Gson type token and optional adapter factories used to parse the reply, the activity or
 * fragment whose availability decides whether a result is still wanted, and flags that decide
 * which errors are toasted or cause a logout. Builder starts from an ApiRaw, which supplies the
 * HTTP method, the path and query formats, and the response type. It then collects URL parts,
 * body, cache and header values, and those flags. create() joins host, path and query into the
 * URL, copies the remaining values into a new HttpParam, and returns the ApiParam.
 */
package com.linecorp.linemusic.android.io.http.api;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.http.HttpClientInterface;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApiParam implements DataParam {

    /**
     * These query templates hold a {0} placeholder for the cursor or the order.
     * MOREABLE_LIST_FIRST_CURSOR is the cursor value "0" for the first page.
     */
    public static final String MOREABLE_LIST_FETCH_ALL = "?cursor={0}&fetchAll=true";
    public static final String MOREABLE_LIST_FIRST_CURSOR = "0";
    public static final String MOREABLE_ORDER_LIST_FETCH_ALL = "?cursor=0&order={0}&fetchAll=true";

    public static final String CACHE_CONTROL_FORCE_NETWORK = "max-age=0";

    @NonNull
    public final TypeToken<?> gsonTypeToken;
    @NonNull
    public final HttpClientInterface.HttpParam httpParam;
    @Nullable
    public final List<GsonTypeAdapterFactory> gsonTypeAdapterFactoryList;
    @Nullable
    public final Activity activity;
    @Nullable
    public final Fragment fragment;
    /**
     * isAllErrorsSkip and skipShowApiErrors only decide whether ResponseHandler toasts a server
     * error. The error is thrown either way.
     */
    public final boolean isAllErrorsSkip;
    public final List<ErrorType> skipShowApiErrors;
    /**
     * isHandleLogoutErrors lets ApiAccess request a logout for logout-type errors.
     * isShowUnknownAndNetworkException lets it toast network and unknown failures.
     */
    public final boolean isHandleLogoutErrors;
    public final boolean isShowUnknownAndNetworkException;

    /**
     * This constructor is protected, so instances come from Builder.create(), which fills every
     * argument.
     */
    protected ApiParam(
        @NonNull HttpClientInterface.HttpParam httpParam,
        @NonNull TypeToken<?> gsonTypeToken,
        @Nullable List<GsonTypeAdapterFactory> gsonTypeAdapterFactoryList,
        @Nullable Activity activity,
        @Nullable Fragment fragment,
        boolean isAllErrorsSkip,
        List<ErrorType> skipShowApiErrors,
        boolean isHandleLogoutErrors,
        boolean isShowUnknownAndNetworkException)
    {
        this.httpParam = httpParam;
        this.gsonTypeToken = gsonTypeToken;
        this.gsonTypeAdapterFactoryList = gsonTypeAdapterFactoryList;
        this.activity = activity;
        this.fragment = fragment;
        this.isAllErrorsSkip = isAllErrorsSkip;
        this.skipShowApiErrors = skipShowApiErrors;
        this.isHandleLogoutErrors = isHandleLogoutErrors;
        this.isShowUnknownAndNetworkException = isShowUnknownAndNetworkException;
    }

    @Override
    public String toString() {
        return new StringBuffer("ApiParam{")
            .append("httpParam=").append(httpParam)
            .append(", gsonTypeToken=").append(gsonTypeToken)
            .append(", gsonTypeAdapterFactoryList=").append(gsonTypeAdapterFactoryList)
            .append(", activity=").append(activity)
            .append(", fragment=").append(fragment)
            .append(", isAllErrorsSkip=").append(isAllErrorsSkip)
            .append(", skipShowApiErrors=").append(skipShowApiErrors)
            .append(", isHandleLogoutErrors=").append(isHandleLogoutErrors)
            .append(", isShowUnknownAndNetworkException=").append(isShowUnknownAndNetworkException)
            .append('}')
            .toString();
    }

    //╔═════════════════════════════════════════
    //║ SUB_CLASSES
    //╚═════════════════════════════════════════
    static final public class GsonTypeAdapterFactory {

        /**
         * Held untyped and handed along in the factory list to GsonHelper.valueOf at parse time.
         */
        public final Object typeAdapterFactory;

        public GsonTypeAdapterFactory(Object typeAdapterFactory) {
            this.typeAdapterFactory = typeAdapterFactory;
        }

    }

    /**
     * Setters return the Builder for chaining and can be called in any order before create(). Each
     * set method overwrites its value, while the add methods append.
     */
    public static class Builder {

        private final ApiRaw raw;

        /**
         * The host defaults to the value of Environments.A_H when the Builder is created, not
         * when create() is called.
         */
        private String host = Environments.A_H;
        private String path;
        private String query;
        private String cookies;

        private Object content;
        private String contentType;

        private String cacheControl;
        private String etag;

        private Map<String, String> headers;

        private boolean allErrorsSkip;
        private List<ErrorType> skipShowApiErrors;
        /**
         * Logout handling is on by default, and the network and unknown-error toast is off.
         */
        private boolean handleLogoutErrors = true;
        private boolean showUnknownAndNetworkException = false;

        private List<GsonTypeAdapterFactory> gsonTypeAdapterFactoryList;
        private Activity activity;
        private Fragment fragment;

        public Builder(ApiRaw raw)
        {
            this.raw = raw;
            // The path starts as the raw, unformatted pathFormat, which create() uses as is when
            // setPath is never called.
            this.path = raw.pathFormat;
        }

        public Builder addGsonTypeAdapterFactory(GsonTypeAdapterFactory gsonTypeAdapterFactory)
        {
            if (gsonTypeAdapterFactoryList == null) {
                gsonTypeAdapterFactoryList = new ArrayList<GsonTypeAdapterFactory>();
            }
            gsonTypeAdapterFactoryList.add(gsonTypeAdapterFactory);
            return this;
        }

        public Builder setActivity(Activity activity)
        {
            this.activity = activity;
            return this;
        }

        public Builder setFragment(Fragment fragment)
        {
            this.fragment = fragment;
            return this;
        }

        //========================================
        // params for url

        public Builder setHost(String host)
        {
            this.host = host;
            return this;
        }

        public Builder setPath(Object... args)
        {
            // Formats from the raw's pathFormat rather than the current path, so a second call
            // replaces the first.
            this.path = MessageUtils.format(raw.pathFormat, args);
            return this;
        }

        public Builder setQuery(Object... args)
        {
            // Replaces any earlier query, including text added by appendQuery.
            this.query = MessageUtils.format(raw.queryFormat, args);
            return this;
        }

        public Builder appendQuery(String query)
        {
            // When no query has been set yet, the appended text becomes the whole query.
            this.query = this.query == null ? query : this.query + query;
            return this;
        }

        public Builder setFullQuery(String fullQuery)
        {
            // Takes the query verbatim, bypassing the raw's queryFormat.
            this.query = fullQuery;
            return this;
        }

        public Builder setCookies(String cookies)
        {
            this.cookies = cookies;
            return this;
        }

        //========================================
        // params for content

        public Builder setContent(Object content)
        {
            this.content = content;
            return this;
        }

        public Builder setContentType(String contentType)
        {
            this.contentType = contentType;
            return this;
        }

        //========================================
        // http params

        public Builder setCacheControl(String cacheControl)
        {
            this.cacheControl = cacheControl;
            return this;
        }

        public Builder setEtag(String eTag)
        {
            this.etag = eTag;
            return this;
        }


        public Builder setHeaders(Map<String, String> headers)
        {
            this.headers = headers;
            return this;
        }

        public Builder addSkipShowApiError(ErrorType skipShowApiError) {
            // Null entries are ignored, and duplicates are kept.
            if (skipShowApiError != null) {
                if (skipShowApiErrors == null) {
                    skipShowApiErrors = new ArrayList<>();
                }
                skipShowApiErrors.add(skipShowApiError);
            }
            return this;
        }

        public Builder setAllErrorSkip(boolean allErrorSkip) {
            this.allErrorsSkip = allErrorSkip;
            return this;
        }

        public Builder addSkipShowApiError(List<ErrorType> skipShowApiErrors) {
            // A null list is ignored. Entries are copied into the Builder's own list, so later
            // changes to the passed list do not reach it.
            if (skipShowApiErrors != null) {
                if (this.skipShowApiErrors == null) {
                    this.skipShowApiErrors = new ArrayList<>();
                }
                this.skipShowApiErrors.addAll(skipShowApiErrors);
            }
            return this;
        }

        public Builder setIsHandleLogoutError(boolean handleLogoutError) {
            handleLogoutErrors = handleLogoutError;
            return this;
        }

        public Builder setIsShowUnknownAndNetworkException(boolean showUnknownAndNetworkException) {
            this.showUnknownAndNetworkException = showUnknownAndNetworkException;
            return this;
        }

        //========================================
        // create

        public ApiParam create()
        {
            // The URL is plain concatenation with no separators added, so any "/" or "?" must
            // already be part of path or query. For example, host H, path "/p" and query "?q" give
            // "H/p?q"; an empty path or query is simply left out.
            StringBuilder sb = new StringBuilder(host);
            if (!TextUtils.isEmpty(path)) {
                sb.append(path);
            }
            if (!TextUtils.isEmpty(query)) {
                sb.append(query);
            }

            HttpClientInterface.HttpParam httpParam = new HttpClientInterface.HttpParam();
            httpParam.httpMethod = raw.httpMethod;
            httpParam.url = sb.toString();
            httpParam.cookies = cookies;

            httpParam.cacheControl = cacheControl;
            httpParam.etag = etag;

            httpParam.headers = headers;

            httpParam.contentType = contentType;
            httpParam.content = content;

            // The Builder's lists are passed as they are, not copied, so adding to them after
            // create() also changes this ApiParam.
            return new ApiParam(
                httpParam,
                raw.responseType,
                gsonTypeAdapterFactoryList,
                activity,
                fragment,
                allErrorsSkip,
                skipShowApiErrors,
                handleLogoutErrors,
                showUnknownAndNetworkException);
        }

    }

}
