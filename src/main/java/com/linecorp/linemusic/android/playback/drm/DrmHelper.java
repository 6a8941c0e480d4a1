/*
 * Static helpers shared by the DRM plugins. They classify a URI or a track as a MediaSpec media
 * type, recognise key URIs, fix the key length, and build an initialised Cipher. createCipher
 * chooses between two transformations taken from MessageUtils, depending on whether a second key
 * is given for use as the IV.
 */
package com.linecorp.linemusic.android.playback.drm;

import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.uniplayer.core.ITrack;
import com.linecorp.uniplayer.core.MediaSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class DrmHelper {
    public static boolean isLineMusicFileDrmContent(Uri dataUri) {
        return dataUri.getPath().contains(Constants.M3U8_LOCAL_FILE);
    }

    public static boolean isLineMusicHttpDrmContent(Uri dataUri) {
        return dataUri.getPath().startsWith("mt00");
    }

    /**
     * A null key, or one whose string is empty, returns false; otherwise the key matches if it
     * contains the M3U8_ID_FILE marker anywhere or starts with the custom key scheme.
     */
    public static boolean isLineMusicDrmKey(Uri key) {
        if (key == null) {
            return false;
        }
        final String keyUriString = key.toString();
        return !TextUtils.isEmpty(keyUriString) &&
                (keyUriString.contains(Constants.M3U8_ID_FILE) ||
                 keyUriString.startsWith("linemusickey://"));
    }

    /**
     * The key is 16 bytes long; both plugins use this value as the DrmSecretKey length and as the
     * start of the range they zero after it.
     */
    static int getKeyLength() {
        return 16;
    }

    @Deprecated
    public static MediaSpec.MediaType getMediatype(Uri dataUri) {
        if (dataUri == null) {
            return MediaSpec.MediaType.eNormal;
        }

        if (isLineMusicHttpDrmContent(dataUri)) {
            return MediaSpec.MediaType.eStreamDrm;
        } else if (isLineMusicFileDrmContent(dataUri)) {
            return MediaSpec.MediaType.eOfflineDrm;
        } else {
            return MediaSpec.MediaType.eNormal;
        }
    }

    /**
     * Any track with a non-null id is treated as streamed DRM content; only a null track or a null
     * id falls back to eNormal.
     */
    public static MediaSpec.MediaType getMediatype(ITrack currentTrack) {
        if (currentTrack == null || currentTrack.getId() == null) {
            return MediaSpec.MediaType.eNormal;
        }

        return MediaSpec.MediaType.eStreamDrm;
    }

    /**
     * With no salt, the cipher uses transformation 20 and the key alone. Otherwise it uses
     * transformation 19, with the salt key's encoded bytes as the IV. Failures are printed rather
     * than thrown, and result is returned as it stands at that point.
     */
    static Cipher createCipher(int mode, SecretKey key, SecretKey salt) {
        Cipher result = null;
        boolean noSalt = (salt == null) ? true : false;

        try {
            if (noSalt) {
                result = Cipher.getInstance(MessageUtils.get(20));
                result.init(mode, key);
            } else {
                result = Cipher.getInstance(MessageUtils.get(19));
                byte[] iv = salt.getEncoded();
                result.init(mode, key, new IvParameterSpec(iv));
            }
        } catch (NoSuchAlgorithmException | NoSuchPaddingException |
                InvalidAlgorithmParameterException |InvalidKeyException e) {
            e.printStackTrace();
        }

        return result;
    }
}
