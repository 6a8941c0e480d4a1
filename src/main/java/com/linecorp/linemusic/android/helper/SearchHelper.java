/*
 * Supports search in four ways: it sends selection scores to the server, saves and restores the
 * recent-keyword list in an internal file, trims that list when a keyword is added, and shows a
 * filter dialog whose choice is stored in SettingsManager. The filter state lives in settings.
 * ExcludeFilter copies it in isNeedExcludeFilter and turns the copy into query parameters in
 * getExcludeParameter, so the first call must come before the second. ExcludeFilterType maps
 * dialog rows to filter kinds and supplies the label ids the dialog shows.
 */
package com.linecorp.linemusic.android.helper;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.contents.dialog.MultiChoiceDialogFragment;
import com.linecorp.linemusic.android.framework.SettingsManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.file.FileAccess;
import com.linecorp.linemusic.android.io.file.FileParam;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.DisplayType;
import com.linecorp.linemusic.android.model.search.Search;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchHelper {
    public static final String ENTITY_TYPE_PLAYLIST_BY_TRACK = "uk";

    /**
     * Holds a snapshot of the filter settings. Both fields stay false until isNeedExcludeFilter is
     * called.
     */
    public static final class ExcludeFilter {
        private boolean downloadOnly;
        private boolean excludeEnabled;

        public ExcludeFilter() {
            downloadOnly = false;
            excludeEnabled = false;
        }

        public boolean isNeedExcludeFilter() {
            // Re-reads the setting on every call. Only download-only feeds excludeEnabled.
            downloadOnly = SettingsManager.isSearchExcludeDownloadOnly();

            excludeEnabled = downloadOnly;

            return excludeEnabled;
        }

        /**
         * @return the exclusion query parameters, or null if no filter is active
         */
        @Nullable public String getExcludeParameter() {
            // Returns null while the last snapshot had no filter on, including when
            // isNeedExcludeFilter was never called.
            if (!excludeEnabled) {
                return null;
            }

            // With download-only on, the result is "&exclude=true&display=" followed by the
            // DOWNLOAD_ONLY type. The leading "&" lets it be appended to a query string that
            // already has parameters.
            final StringBuilder builder = new StringBuilder();
            builder.append("&exclude=true");

            if (downloadOnly) {
                builder.append("&display=").append(DisplayType.DOWNLOAD_ONLY.type);
            }

            return builder.toString();
        }
    }

    /**
     * The dialog shows labels in declaration order, while indexOf resolves clicks by position.
     * Each position must therefore equal its constant's declaration index, or clicks will map to
     * the wrong type.
     */
    public static enum ExcludeFilterType {
        DOWNLOAD_ONLY(0, R.string.filter_except_pur_only, "v3_SelectPopularity"),
        ;

        public final int position;
        public final int stringResId;
        public final String gaAction;

        private static final SparseArray<ExcludeFilterType> positionMap;
        private static final int[] stringResIds;
        static {
            final ExcludeFilterType[] items = values();
            positionMap = new SparseArray<>();
            stringResIds = new int[items.length];
            for (int i = 0; i < items.length; ++i) {
                final ExcludeFilterType item = items[i];
                positionMap.append(item.position, item);
                stringResIds[i] = item.stringResId;
            }
        }

        /**
         * Returns null for a position with no type.
         */
        @Nullable public static ExcludeFilterType indexOf(final int position) {
            return positionMap.get(position, null);
        }

        /**
         * Returns the shared array itself, so writing into it changes the labels for every later
         * caller.
         */
        @NonNull public static int[] getItems() {
            return stringResIds;
        }

        private ExcludeFilterType(final int position, final int stringResId, final String gaAction) {
            this.position = position;
            this.stringResId = stringResId;
            this.gaAction = gaAction;
        }
    }

    /**
     * Sends nothing if the type or id is empty. The entity type and id go into the path and the
     * index goes into the body as a string. The call is fire-and-forget.
     */
    public static void increaseSearchScore(final String entityType, final String entityId, final int index) {
        if (TextUtils.isEmpty(entityType) || TextUtils.isEmpty(entityId)) {
            return;
        }

        final Map<String, String> contents = new HashMap<>();
        contents.put("index", String.valueOf(index));
        queryApi(new ApiParam.Builder(ApiRaw.PUT_SEARCH_SCORE)
                        .setPath(entityType, entityId)
                        .setContent(contents)
                        .create()
        );
    }

    public static void increaseSearchScore(final String entityType, final String entityId) {
        // -1 is passed as the index when the caller has none.
        increaseSearchScore(entityType, entityId, -1);
    }

    private static void queryApi(final ApiParam param) {
        // No result listener and no progress are given, so outcomes are not reported.
        DataProvider.query(new ApiAccess(), param, null, null, null);
    }

    @Deprecated
    public static void delayKeywordRunnable(final String keyword, final Handler handler, final Runnable runnable) {
        if (MessageUtils.isBlank(keyword) || handler == null) {
            return;
        }

        final int indexOfLastItem = keyword.length() - 1;
        if (indexOfLastItem >= 0) {
            handler.postDelayed(runnable, Math.max(2000 - (indexOfLastItem * 300), 500));
        }
    }

    public static void restoreHistory(final DataProvider.OnResultListener listener) {
        final FileAccess<ArrayList<Search>> fileAccess = new FileAccess<>();
        // The path must match storeHistory. This call differs from it only in the short code given
        // to FileParam.Builder and in passing no object.
        final String filePath = DataProvider.getInternalFilesDir() + "/.se" + File.separator + "recentlyRecommend.list";
        DataProvider.query(fileAccess, new FileParam.Builder((short) 1, filePath).create(), listener);
    }

    public static void storeHistory(final ArrayList<Search> searchList, final DataProvider.OnResultListener listener) {
        final FileAccess<ArrayList<Search>> fileAccess = new FileAccess<>();
        final String filePath = DataProvider.getInternalFilesDir() + "/.se" + File.separator + "recentlyRecommend.list";
        // Writes searchList to the same file restoreHistory reads.
        DataProvider.query(fileAccess, new FileParam.Builder((short) 0, filePath).setObject(searchList).create(), listener);
    }

    /**
     * Returns a new list with keyword first, and mutates originalList by removing an earlier
     * match. An empty keyword yields an empty list rather than the original.
     */
    public static List<Search> truncateHistory(final List<Search> originalList, final String keyword, final int listLimit) {
        final List<Search> newList = new ArrayList<>();
        if (TextUtils.isEmpty(keyword)) {
            return newList;
        }

        boolean keywordExists = false;
        for (final Iterator<Search> iterator = originalList.iterator(); iterator.hasNext(); /* EMPTY */) {
            final Search search = iterator.next();
            // Only the first case-insensitive match is removed, and null entries are skipped. The
            // match is replaced at the front by a new Search carrying the new casing.
            if (search != null && keyword.equalsIgnoreCase(search.searchStr)) {
                iterator.remove();
                keywordExists = true;
                break;
            }
        }

        final int size = originalList.size();
        // Trace with listLimit 10 and 12 entries: for a new keyword the limit is 9 and
        // truncateList gets 9. If the keyword was already there, 11 entries remain and
        // truncateList gets 10. A limit of 0 or less is raised to 1.
        final int limit = (keywordExists ? listLimit : (listLimit - 1));
        if (size > limit) {
            newList.addAll(ModelHelper.truncateList(originalList, limit <= 0 ? 1 : limit));
        } else {
            newList.addAll(originalList);
        }
        newList.add(0, new Search(keyword));
        return newList;
    }

    /**
     * Logs the open event, preselects rows from the saved setting, and shows a multi-choice
     * dialog. Each click updates the setting and is then forwarded to listener.
     */
    public static void showExcludeFilter(final FragmentActivity activity, final MultiChoiceDialogFragment.OnItemClickListener listener) {
        if (activity == null) {
            return;
        }

        AnalysisManager.event("v3_Search_Input", "v3_Filter");

        final Set<ExcludeFilterType> selectedTypes = new HashSet<>();
        if (SettingsManager.isSearchExcludeDownloadOnly()) {
            selectedTypes.add(ExcludeFilterType.DOWNLOAD_ONLY);
        }

        final int[] items = ExcludeFilterType.getItems();

        // Holds one position per selected type. With a single filter type there is at most one
        // entry, so the HashSet's order does not matter.
        final int[] defaultPositions = new int[selectedTypes.size()];
        if (defaultPositions.length > 0) {
            final ExcludeFilterType[] array = selectedTypes.toArray(new ExcludeFilterType[0]);
            for (int i = 0, l = array.length; i < l; ++i) {
                defaultPositions[i] = array[i].position;
            }
        }

        final MultiChoiceDialogFragment dialog = new MultiChoiceDialogFragment.Builder()
                .setTitle(R.string.filter)
                .setItem(items)
                .setClose(R.string.filter_close)
                .setDefaultPositions(defaultPositions)
                .setOnItemClickListener(new MultiChoiceDialogFragment.OnItemClickListener() {
                    @Override
                    public boolean onItemClick(final int position, final boolean checked) {
                        final ExcludeFilterType type = ExcludeFilterType.indexOf(position);
                        if (type != null) {
                            // Toggles by membership in the local set rather than by the dialog's
                            // checked flag. The set starts from the saved setting, so the two stay
                            // in step.
                            final boolean selected = !selectedTypes.contains(type);
                            if (selected) {
                                selectedTypes.add(type);
                            } else {
                                selectedTypes.remove(type);
                            }

                            switch (type) {
                                case DOWNLOAD_ONLY:
                                    if (selected) {
                                        AnalysisManager.event(
                                                "v3_Search_Filter_ExceptPurchase",
                                                "v3_FilterOn"
                                        );
                                    } else {
                                        AnalysisManager.event(
                                                "v3_Search_Filter_ExceptPurchase",
                                                "v3_FilterOff"
                                        );
                                    }
                                    // Persists the new state, and the next isNeedExcludeFilter
                                    // call reads it.
                                    SettingsManager.setSearchExcludeDownloadOnly(selected);
                                    break;
                            }
                        }

                        if (listener != null) {
                            listener.onItemClick(position, checked);
                        }
                        // The dialog's checked value is returned unchanged, and the click is
                        // forwarded even for unknown positions.
                        return checked;
                    }
                })
                .create();

        dialog.show(activity);
    }
}
