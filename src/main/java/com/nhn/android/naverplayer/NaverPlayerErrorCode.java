/*
 * Maps the player's numeric result codes to named constants with a short description, and converts
 * a raw int back to its constant.
 */
package com.nhn.android.naverplayer;

public enum NaverPlayerErrorCode {
    NONE(0x01, "No error"),
    ERROR(0x8000000C, "Error"),
    CONNECTION_FAIL(0x82000006, "CONNECTION_FAIL"),
    DOWNLOAD_FAIL(0x82000007, "DOWNLOAD_FAIL"),
    DRM_FAIL(0x82000008, "DRM_FAIL"),
    PLAYLIST_PARSE_ERR(0x82000009, "PLAYLIST_PARSE_ERR"),
    CONNECTION_REJECTED(0x8200000A, "CONNECTION_REJECTED"),
    DRM_NOT_SECURE(0x0200000C, "DRM_NOT_SECURE"),
    DRM_AV_OUT_FAIL(0x8200000D, "DRM_AV_OUT_FAIL"),
    LICENSE_FAIL(0x8000001D, "LICENSE_FAIL"),

    OPEN_FAILED(0x02000010, "OPEN_FAILED"),

    CODEC_NOT_SUPPORTED(0x03E8, "CODEC_NOT_SUPPORTED"),

    UNKNOWN(0x1F, "Unknown Error"),;

    private int code;
    private String description;

    private NaverPlayerErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int code() {
        return code;
    }

    public String description() {
        return description;
    }

    /**
     * Overloads the built-in valueOf(String). It scans values() in declaration order and returns
     * the first equal code, else UNKNOWN; e.g. 0x82000007 gives DOWNLOAD_FAIL and 5 gives UNKNOWN.
     * Codes with the top bit set are negative ints, so callers must pass the same 32-bit pattern.
     */
    public static NaverPlayerErrorCode valueOf(int code) {
        for(int i=0; i<NaverPlayerErrorCode.values().length; i++){
            if(NaverPlayerErrorCode.values()[i].code == code){
                return NaverPlayerErrorCode.values()[i];
            }
        }
        return UNKNOWN;
    }
}
