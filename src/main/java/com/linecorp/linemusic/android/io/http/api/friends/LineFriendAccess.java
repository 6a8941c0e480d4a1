/*
 * Serves a search over the user's LINE friend list, which is cached in a holder shared by every
 * instance. operate reports the start, then refreshes the list through the friend-list API. It
 * fetches directly when nothing is cached and on the NETWORK pool when a list is already cached.
 * It then filters the cached list by the query and reports a result or a failure, followed by
 * finally. A fetch writes its response back to the holder only when the fetch ends, and it records
 * failures for later reporting.
 */
package com.linecorp.linemusic.android.io.http.api.friends;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.io.DataAccess;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.friend.LineFriendEx;
import com.linecorp.linemusic.android.model.friend.LineFriendExList;
import com.linecorp.linemusic.android.model.friend.LineFriendExListResponse;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

public class LineFriendAccess extends DataAccess {

    public static final String TAG = "LineFriendAccess";

    /**
     * Static cache shared by all instances. It is null until a fetch ends with a non-null
     * response, and null again after release.
     */
    private static final DataHolder<LineFriendExListResponse> responseHolder = new DataHolder<>();

    private final ApiAccess<LineFriendExListResponse> api = new ApiAccess<>();

    /**
     * Clears the cache, so the next operate takes the direct-fetch path and sends no etag.
     */
    public static void release() {
        if (responseHolder.get() == null) {
            return;
        }
        responseHolder.set(null);
    }

    /**
     * Static, so a failure recorded by one instance's fetch is what any instance reports when no
     * list is cached.
     */
    private static Exception lastException = null;

    public synchronized void setLastException(final Exception arg) {
        lastException = arg;
    }

    public synchronized Exception getLastException() {
        return lastException;
    }

    @Override
    public Executor executor() {
        return ExecutorPool.NETWORK_SERIAL;
    }

    @Override
    public void operate(final DataParam dataParam, final DataProvider.OnResultListener resultListener, final DataProvider.OnCancelListener cancelListener) {
        if (!(dataParam instanceof LineFriendParam)) {
            throw new IllegalArgumentException();
        }

        JavaUtils.beginTrace(getClass(), "operate");

        final LineFriendParam param = (LineFriendParam)dataParam;
        postOnTry(resultListener, param);

        final LineFriendExListResponse response = responseHolder.get();

        // With no usable cache, fetch on this call. The search below reads the holder as soon as
        // that call returns, so it sees a list only if one was stored by then. Otherwise it
        // reports the last exception.
        if (response == null || response.result == null) {
            fetchFriendList();

        } else {
            // Cached list is available; refresh it without blocking
            fetchInBackground();
        }

        JavaUtils.endTrace();

        // Get search result
        resultOfSearch(param, resultListener);
    }

    /**
     * Posts a failure carrying the last recorded exception, which may be null, when nothing is
     * cached. Otherwise it posts the filtered list, never null. Finally is posted in both cases.
     */
    public void resultOfSearch(final LineFriendParam param, final DataProvider.OnResultListener resultListener) {
        // Get search result
        final LineFriendExListResponse response = responseHolder.get();

        if (response == null || response.result == null) {
            postOnFail(resultListener, getLastException(), param);

        } else {
            List<LineFriendEx> friendList = search(param.search);

            if (friendList == null) {
                friendList = new ArrayList<>();
            }

            postOnResult(resultListener, friendList, param);
        }

        postOnFinally(resultListener, param);
    }

    /**
     * Returns null when nothing is cached. For an empty query, or one that normalizes to empty, it
     * returns the cached list itself rather than a copy. Otherwise it returns a new list of the
     * matching friends.
     */
    @Nullable
    public List<LineFriendEx> search(@Nullable final String search) {
        final LineFriendExListResponse response = responseHolder.get();

        if (response == null || response.result == null) {
            return null;
        }

        final LineFriendExList result = response.result;

        if (result == null || result.friendList == null) {
            return null;
        }

        final List<LineFriendEx> friendList = result.friendList;

        if (TextUtils.isEmpty(search)) {
            return friendList;
        }

        final String normalText = MessageUtils.normalizeJp(search);

        if (TextUtils.isEmpty(normalText)) {
            return friendList;
        }

        // Both sides are lowercased with Locale.US. For example, a normalized query "Tan" becomes
        // "tan" and matches a friend whose normalizeName lowercases to "tanaka". A friend with an
        // empty normalizeName never matches.
        final String lower = normalText.toLowerCase(Locale.US);
        final List<LineFriendEx> results = new ArrayList<>();

        for (final LineFriendEx item : friendList) {
            if (!TextUtils.isEmpty(item.normalizeName)) {
                if (item.normalizeName.toLowerCase(Locale.US).contains(lower)) {
                    results.add(item);
                }
            }
        }

        return results;
    }

    private void fetchInBackground() {
        ExecutorPool.NETWORK.execute(new Runnable() {
            @Override
            public void run() {
                fetchFriendList();
            }
        });
    }

    /**
     * Attaches the cached response's etag whenever a response is cached.
     */
    private void fetchFriendList() {
        final ApiParam.Builder builder = new ApiParam.Builder(ApiRaw.GET_LINE_FRIEND_LIST);
        final LineFriendExListResponse response = responseHolder.get();

        if (response != null) {
            builder.setEtag(response.etag);
        }

        final ApiParam param = builder.create();

        final FriendListResultListener listener = new FriendListResultListener();
        api.operate(param, listener, null);
    }

    /**
     * Collects one fetch's outcome and commits it to the shared holder in atFinally. A failed or
     * null result therefore leaves the previous cached list in place.
     */
    class FriendListResultListener extends SimpleOnResultListener {

        private LineFriendExListResponse response = null;

        private FriendListResultListener() { }

        @Override
        public void atTry(
                @NonNull final  DataParam dataParam
        ) {
            // Cleared at the start of each attempt, so only a response delivered during this
            // attempt reaches the holder.
            response = null;
        }

        @Override
        public void atResult(
                @NonNull final DataParam   dataParam,
                @Nullable final Object result
        ) {
            if (result != null) {
                response = (LineFriendExListResponse)result;
            }
        }

        @Override
        public void atFail(
                @NonNull final DataParam dataParam,
                @NonNull final Exception  cause
        ) {
            setLastException(cause);
        }

        @Override
        public void atFinally(
                @NonNull final DataParam dataParam
        ) {
            if (response != null) {
                responseHolder.set(response);
            }
        }

    }

}
