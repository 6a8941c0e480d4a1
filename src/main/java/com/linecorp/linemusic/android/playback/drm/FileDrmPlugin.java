/*
 * Recovers the content key for an offline file. A passphrase is built from the device id,
 * getLineId and the name of the file's parent directory. Two keys are derived from it by PBE with
 * a fixed salt, the file is decrypted in place, and the first 16 bytes are returned as the
 * DrmSecretKey.
 */
package com.linecorp.linemusic.android.playback.drm;

import android.net.Uri;

import com.linecorp.linemusic.android.playback.PlaybackProperties;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.uniplayer.core.MediaSpec;
import com.linecorp.uniplayer.core.drm.DrmPlugin;
import com.linecorp.uniplayer.core.drm.DrmSecretKey;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class FileDrmPlugin implements DrmPlugin {
    private final PlaybackProperties playbackProperties;

    public FileDrmPlugin(PlaybackProperties playbackProperties) {
        this.playbackProperties = playbackProperties;
    }

    @Override
    public DrmSecretKey getContentKey(Uri dataUri, MediaSpec mediaSpec) throws IOException {
        // Both arguments are required; an IOException is how the player learns that the key lookup
        // failed.
        if (dataUri == null || mediaSpec == null) {
            throw new IOException("uri == null || mediaSpec == null");
        }

        // made passphrase
        final String salt;
        {
            // The salt is the second-to-last path segment: for /a/123/key the segments are [a,
            // 123, key], so the salt is "123". With fewer than two segments it is null, and string
            // concatenation then puts the text "null" into the passphrase.
            List<String> pathSegmentList = dataUri.getPathSegments();
            if (pathSegmentList.size() >= 2) {
                salt = pathSegmentList.get(pathSegmentList.size() - 2);
            } else {
                salt = null;
            }
        }
        String passphrase = playbackProperties.getDeviceId() + playbackProperties.getLineId() + salt;

        String keySalt = MessageUtils.get(28);
        int keyLength = DrmHelper.getKeyLength();
        byte[] key = null;

        try {
            File file = new File(dataUri.getPath());
            int fileSize = (int)file.length();
            // The buffer is at least 64 bytes even for a smaller file. readFully fills exactly
            // fileSize bytes and throws EOFException if the file ends sooner.
            int dataSize = Math.max(64, fileSize);
            key = new byte[dataSize];
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            DataInputStream dis = new DataInputStream(bis);
            dis.readFully(key, 0, fileSize);

            // skey comes from the full passphrase and salt2 from the path segment alone;
            // createCipher then uses salt2's bytes as the IV.
            SecretKey skey = deriveKey(passphrase, keySalt);
            SecretKey salt2 = deriveKey(salt, keySalt);
            Cipher cipher = DrmHelper.createCipher(Cipher.DECRYPT_MODE, skey, salt2);
            // Decrypts in place, so the plaintext overwrites the ciphertext from index 0.
            cipher.update(key, 0, fileSize, key);
            cipher.doFinal();

            // Zeroes the indices from keyLength up to, but not including, keyLength*2-1; with a
            // length of 16, that is bytes 16 through 30.
            Arrays.fill(key, keyLength, keyLength*2-1, (byte)0x00);

            dis.close();
            bis.close();
        } catch (IllegalBlockSizeException | BadPaddingException | ShortBufferException | IOException e) {
            e.printStackTrace();
        }

        return new DrmSecretKey(key, keyLength);
    }

    /**
     * PBE with 100 iterations and a 128-bit (16-byte) output, with the salt encoded as UTF-8. The
     * factory algorithm comes from entry 0 and the resulting key is tagged with entry 19's name.
     * The method returns null on an unknown algorithm or a bad key spec.
     */
    private SecretKeySpec deriveKey(String passphrase, String salt) throws UnsupportedEncodingException {
        SecretKeySpec secret = null;
        try {
            int iterations = 100;
            int keysize = 128;
            SecretKeyFactory kf = SecretKeyFactory.getInstance(MessageUtils.get(0));
            PBEKeySpec pbks = new PBEKeySpec(passphrase.toCharArray(), salt.getBytes("UTF8"), iterations, keysize);
            SecretKey key = kf.generateSecret(pbks);
            byte[] temp = key.getEncoded();
            secret = new SecretKeySpec(temp, MessageUtils.get(19));
        } catch (NoSuchAlgorithmException |  InvalidKeySpecException e) {
            e.printStackTrace();
        }

        return secret;
    }
}
