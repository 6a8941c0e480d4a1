/*
 * Holds one click on a search result as a serializable log record, whose @Key fields are what
 * SearchClickLogHelper sends as the request content. CategoryType gives each result section a
 * short code string, and typeOf maps a code back to its constant, falling back to UNKNOWN.
 */
package com.linecorp.linemusic.android.contents.search;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.log.BaseLogModel;

import java.io.Serializable;

public class SearchClickLog extends BaseLogModel implements Serializable {
    private static final long serialVersionUID = 1823670892277997495L;

    @Key public String category;
    @Key public String keyword;
    @Key public int position;
    @Key public String entityId;
    @Key public String cookie;
    @Key public long sessionId;
    /**
     * Stamped once, when the object is built, so it records when the click log was created rather
     * than when it is sent.
     */
    @Key public long date = System.currentTimeMillis();

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public enum CategoryType {
        UNKNOWN(""),
        TOP("t"),
        ARTIST("a"),
        SONG("s"),
        ALBUM("b"),
        PLAYLIST("p"),
        PLAYLIST_BY_TRACKS("i");

        CategoryType(String code) {
            this.code = code;
        }

        public final String code;

        /**
         * Keyed by each code's hashCode() because SparseArray only accepts int keys, so lookups go
         * through the hash rather than the string itself.
         */
        private static final SparseArray<CategoryType> typesByCode;

        static {
            typesByCode = new SparseArray<>();
            CategoryType[] types = values();
            for (CategoryType type : types) {
                typesByCode.append(type.code.hashCode(), type);
            }
        }

        public static CategoryType typeOf(@NonNull String code) {
            // For example, typeOf("s") finds SONG through the hash of "s", while a code that no
            // constant uses, such as "x", finds nothing and yields UNKNOWN; a null code would
            // throw on hashCode().
            CategoryType type = typesByCode.get(code.hashCode());
            return (type == null) ? UNKNOWN : type;
        }
    }
}
