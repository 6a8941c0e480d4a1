/*
 * Immutable input for SearchAccess, built through Builder: the query, the list to filter, and
 * whether normalization removes whitespace. The list is held by reference, so changes the caller
 * makes to it before the search runs are seen by the search.
 */
package com.linecorp.linemusic.android.io.http.api.search;

import android.support.annotation.NonNull;

import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.model.SearchableItem;

import java.util.List;

public class SearchParam implements DataParam {

    public final String search;
    public final List<? extends SearchableItem> searchList;
    public final boolean removeWhiteSpace;

    protected SearchParam(
            String search,
            List<? extends SearchableItem> searchList,
            boolean removeWhiteSpace
    ) {
        this.search = search;
        this.searchList = searchList;
        this.removeWhiteSpace = removeWhiteSpace;
    }

    public static class Builder {
        private String search;
        private List<? extends SearchableItem> searchList;
        /**
         * Whitespace removal stays on unless setRemoveWhiteSpace(false) is called.
         */
        private boolean removeWhiteSpace = true;

        public Builder() { }

        public Builder setSearch(
                @NonNull String text
        ) {
            this.search = text;
            return this;
        }

        public Builder setSearchList(
                @NonNull List<? extends SearchableItem> list
        ) {
            this.searchList = list;
            return this;
        }

        public Builder setRemoveWhiteSpace(
                boolean value
        ) {
            this.removeWhiteSpace = value;
            return this;
        }

        /**
         * Nothing is checked here. An unset list stays null and SearchAccess reports it as a
         * failure. An unset query returns the whole list.
         */
        public SearchParam create() {
            return new SearchParam(
                    search,
                    searchList,
                    removeWhiteSpace
            );
        }

    }

}
