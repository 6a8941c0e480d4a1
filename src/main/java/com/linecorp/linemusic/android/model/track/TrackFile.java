/*
 * Describes one streamable file of a track as parsed from JSON: its id, m3u8 URL, key data with an
 * expiry time, a free flag and a bit-rate code. The code string is private and read only through
 * getBitRateType, which maps it once through BitRateType.typeOf and caches the enum.
 */
package com.linecorp.linemusic.android.model.track;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.io.Serializable;
import java.util.Locale;

public class TrackFile extends BaseModel implements Serializable {
    private static final long serialVersionUID = -3989506452158141798L;

    @Key
    private String bitRateType;
    @Key
    public String id;
    @Key
    public String m3u8Url;
    @Key
    public Akey akey;
    @Key
    public boolean free;

    /**
     * Cache for getBitRateType; once it is set, later changes to bitRateType are not reflected.
     */
    private BitRateType bitRateTypeEnum = null;

    public TrackFile() {
        // A new instance always has a non-null akey, with an empty Akey in place.
        akey = new Akey();
    }

    public BitRateType getBitRateType() {
        if (bitRateTypeEnum == null) {
            bitRateTypeEnum = BitRateType.typeOf(bitRateType);
        }

        return bitRateTypeEnum;
    }

    @Override
    public String toString() {
        // Any exception while formatting yields an empty string instead of propagating.
        String str = null;
        try {
            str = MessageUtils.format(Locale.US, "id({0}), m3u8Url({1}), AKey({2}), free({3}), bitRateType({4}), ",
                    id,
                    m3u8Url,
                    akey,
                    free,
                    bitRateType);
        } catch (Exception e) {
            str = "";
            JavaUtils.eat(e);
        }
        return str;
    }

    public static class Akey implements Serializable {
        private static final long serialVersionUID = -3270736417180167657L;

        @Key
        public String encryptedKey;
        @Key
        public long expiredTime;
    }

    public static enum BitRateType {
        BITRATE_ADAPTIVE_WIFI("adt"),
        BITRATE_ADAPTIVE_MOBILE("adt3g"),
        BITRATE_MAX("max"),
        BITRATE_MID("mid"),
        BITRATE_MIN("min"),
        ;

        public final String code;

        BitRateType(String code) {
            this.code = code;
        }

        /**
         * Keyed by the hashCode of each code, and filled once when the enum class loads.
         */
        private final static SparseArray<BitRateType> sLookup = new SparseArray<>();

        static {
            for (BitRateType type : values()) {
                sLookup.append(type.code.hashCode(), type);
            }
        }

        /**
         * Null, empty or unrecognized codes fall back to BITRATE_ADAPTIVE_WIFI; e.g. "mid" gives
         * BITRATE_MID and "hd" gives BITRATE_ADAPTIVE_WIFI.
         */
        public static BitRateType typeOf(String name) {
            if (TextUtils.isEmpty(name)) {
                return BITRATE_ADAPTIVE_WIFI;
            }

            BitRateType type = sLookup.get(name.hashCode());
            if (type == null) {
                return BITRATE_ADAPTIVE_WIFI;
            }

            return type;
        }
    }
}
