/*
 * Immutable friend-search query for LineFriendAccess, built through Builder. A null or empty
 * search, which is the value when setSearch is never called, returns the whole cached friend list.
 */
package com.linecorp.linemusic.android.io.http.api.friends;

import com.linecorp.linemusic.android.io.DataParam;

public class LineFriendParam implements DataParam {

    public final String search;

    protected LineFriendParam(String search) {
        this.search = search;
    }

    public static class Builder {
        private String search;

        public Builder() { }

        public Builder setSearch(String arg) {
            this.search = arg;
            return this;
        }

        public LineFriendParam create() {
            return new LineFriendParam(search);
        }

    }

}
