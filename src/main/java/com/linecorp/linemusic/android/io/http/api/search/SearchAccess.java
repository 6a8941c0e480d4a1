/*
 * Filters a caller-supplied list of SearchableItem in memory on the TASK_SERIAL executor. Through
 * the listener it reports the start, then a result or a failure, then finally. operate checks the
 * parameter type and turns a missing list into a failure. search does the matching and may hand
 * back the source list unchanged.
 */
package com.linecorp.linemusic.android.io.http.api.search;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.io.DataAccess;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.model.SearchableItem;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

public class SearchAccess extends DataAccess {

    @Override
    public Executor executor() {
        return ExecutorPool.TASK_SERIAL;
    }

    @Override
    public void operate(final DataParam dataParam, final DataProvider.OnResultListener resultListener, final DataProvider.OnCancelListener cancelListener) {
        if (!(dataParam instanceof SearchParam)) {
            throw new IllegalArgumentException();
        }

        final SearchParam param = (SearchParam)dataParam;
        postOnTry(resultListener, param);

        final List<? extends SearchableItem> sourceList = param.searchList;

        // A null list is reported as a failure carrying a NullPointerException, not thrown.
        if (sourceList == null) {
            postOnFail(resultListener, new NullPointerException(), param);

        } else {
            List<? extends SearchableItem> resultList = search(param.search, sourceList, param.removeWhiteSpace);

            // search returns null for an empty source list; that case is reported as an empty
            // result.
            if (resultList == null) {
                resultList = new ArrayList<>();
            }

            postOnResult(resultListener, resultList, param);
        }

        postOnFinally(resultListener, param);
    }

    @Nullable
    public List<? extends SearchableItem> search(
            @Nullable final String search,
            @Nullable final List<? extends SearchableItem> sourceList,
            final boolean removeWhiteSpace
    ) {
        // A null or empty source gives null. An empty query, or one that normalizes to empty,
        // returns sourceList itself.
        if (sourceList == null || sourceList.isEmpty()) {
            return null;
        }

        if (TextUtils.isEmpty(search)) {
            return sourceList;
        }

        final String normalArg = MessageUtils.normalizeJp(search, removeWhiteSpace, true);

        if (TextUtils.isEmpty(normalArg)) {
            return sourceList;
        }

        // Only the query is lowercased. Each item's getNormalizedStr is compared exactly as
        // returned, so an uppercase character in it never matches. For example, the query "Ab"
        // becomes "ab" and matches "xaby" but not "xAby".
        final String lower = normalArg.toLowerCase(Locale.US);
        final List<SearchableItem> results = new ArrayList<>();

        for (final SearchableItem item : sourceList) {
            final String normalStr = item.getNormalizedStr();

            if (!TextUtils.isEmpty(normalStr)) {
                if (normalStr.contains(lower)) {
                    results.add(item);
                }
            }
        }

        return results;
    }

}
