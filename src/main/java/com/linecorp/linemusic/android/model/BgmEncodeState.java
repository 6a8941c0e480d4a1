/*
 * Holds a background-music encoding job's id, wait time and status, read into @Key fields.
 * getState turns the status code into an EncodeState.
 */
package com.linecorp.linemusic.android.model;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.api.client.util.Key;

public class BgmEncodeState extends BaseModel {

    @Key
    public String id;
    @Key
    public long waitTime;
    @Key
    public String status;

    /**
     * Audio encoding states
     * unknown =u, queued =q, started =s, failed =f, completed =c, aborted =a, deleted =d
     **/
    public enum EncodeState {
        Unknown("u"),
        Queued("q"),
        Started("s"),
        Failed("f"),
        Completed("c"),
        Aborted("a"),
        Deleted("d");

        /**
         * Keyed by code.hashCode(). For these one-letter codes that is the character value, so "c"
         * is stored at 99 and typeOf("c") returns Completed.
         */
        private static final SparseArray<EncodeState> sLookup = new SparseArray<EncodeState>();

        static {
            EncodeState[] types = values();
            for (EncodeState state : types) {
                sLookup.append(state.code.hashCode(), state);
            }
        }

        public final String code;

        EncodeState(String code) {
            this.code = code;
        }

        public static EncodeState typeOf(String code) {
            // Null, empty or unmatched codes all return Unknown, never null.
            if (TextUtils.isEmpty(code)) {
                return Unknown;
            }
            EncodeState type = sLookup.get(code.hashCode());
            return type != null ? type : Unknown;
        }
    }

    public EncodeState getState() {
        return EncodeState.typeOf(status);
    }
}
