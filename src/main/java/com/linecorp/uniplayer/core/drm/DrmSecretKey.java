/*
 * Holds a content key buffer and its count of valid bytes.
 */
package com.linecorp.uniplayer.core.drm;

public class DrmSecretKey {
    public byte[] key;
    public int keyLen;

    public DrmSecretKey(byte[] key, int keyLen) {
        this.key = key;
        this.keyLen = keyLen;
    }
}
