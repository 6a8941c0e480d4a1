/*
 * Models a push notification message whose fields carry the same key names for both the Google
 * client parser (Key) and Gson (SerializedName), so either library binds them alike. The private
 * local-image string is exposed only through getType, which maps it to a LocalImageType holding a
 * drawable resource ID; an empty or unknown value becomes NONE.
 */
package com.linecorp.linemusic.android.model.push;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.api.client.util.Key;
import com.google.gson.annotations.SerializedName;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

public class NotificationMessage extends BaseModel implements Serializable {
    private static final long serialVersionUID = 2405203399316003882L;

    public static final String KEY_CONTENT = "content";

    @Key("obs-url")
    @SerializedName("obs-url")
    public String obsUrl;

    /**
     * registrationId is bound to the key deviceId rather than to its own field name.
     */
    @Key("deviceId")
    @SerializedName("deviceId")
    public String registrationId;

    @Key
    public String link;

    @Key
    public String content;

    @Key("local-image")
    @SerializedName("local-image")
    private String localImage;

    @NonNull
    public LocalImageType getType() {
        return LocalImageType.typeOf(localImage);
    }

    public static enum LocalImageType {
        /**
         * NONE carries 0 where the other entries carry a drawable resource ID.
         */
        NONE("none", 0),
        GENERAL("general", R.drawable.music),
        GIFT("gift", R.drawable.gift),
        TICKET("ticket", R.drawable.ticket);

        private static final SparseArray<LocalImageType> sLookup = new SparseArray<>();

        static {
            for (LocalImageType t : LocalImageType.values()) {
                // SparseArray takes int keys, so each entry is stored under the hash of its type
                // string.
                sLookup.append(t.type.hashCode(), t);
            }
        }
        public final String type;
        public final int drawableResId;

        LocalImageType(String type, int drawableResId) {
            this.type = type;
            this.drawableResId = drawableResId;
        }

        @NonNull
        public static LocalImageType typeOf(String type) {
            if (!TextUtils.isEmpty(type)) {
                // Looks up the string's hash and falls back to NONE; for example "gift" gives GIFT
                // with the gift drawable, while null or "" returns NONE before any lookup.
                return sLookup.get(type.hashCode(), LocalImageType.NONE);
            }
            return LocalImageType.NONE;
        }
    }

}
