/*
 * Fetches the key for streamed content from a server. The key URI is rewritten to https, and a
 * random 32-byte session key is made whose leading bytes are replaced by fixed bytes. That session
 * key is encrypted with the public key held by HttpRequestFactoryManager and sent in Base64 as
 * x-lm-key. Up to 64 response bytes are then decrypted in place with the session key, and the
 * first 16 bytes are returned. An AKEY-ERR-CODE header is stored in lastAkeyErrCode.
 */
package com.linecorp.linemusic.android.playback.drm;

import android.net.Uri;
import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.util.Base64;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpResponse;
import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.io.http.HttpRequestFactoryManager;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.uniplayer.core.MediaSpec;
import com.linecorp.uniplayer.core.UniPlayer;
import com.linecorp.uniplayer.core.drm.DrmPlugin;
import com.linecorp.uniplayer.core.drm.DrmSecretKey;

import java.io.IOException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public class HttpDrmPlugin implements DrmPlugin {
    private String serverUrl;

    /**
     * Holds the most recent non-empty AKEY-ERR-CODE. Nothing shown here clears it, so it persists
     * after later successful calls.
     */
    private String lastAkeyErrCode = null;

    public HttpDrmPlugin(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    @Override
    public DrmSecretKey getContentKey(Uri dataUri, MediaSpec mediaSpec) throws IOException {
        // Any URI that is not a recognised key URI, or a spec without properties, fails with error
        // message -7.
        if (dataUri == null || !DrmHelper.isLineMusicDrmKey(dataUri) ||
                mediaSpec == null || mediaSpec.properties == null) {
            throw new IOException(UniPlayer.getErrorMessage(-7));
        }

        // Swaps only the custom key scheme for https and keeps the host and path.
        String urlString = dataUri.toString().replace("linemusickey://", "https://");

        if(Environments.BuildType.get() == Environments.BuildType.RC) {
            String urlPath = urlString.replaceFirst("https://", "");
            int index = urlPath.indexOf("/");
            if (index != -1) {
                urlPath = urlPath.substring(index);
                urlString = Environments.A_H + urlPath;
            }
        }
        Uri uri = Uri.parse(urlString);

        // The session key is the 32-byte SHA-256 of the hex form of a random long. If hashing
        // fails, the bytes of a random long's binary string are copied into a zeroed 32-byte array
        // instead.
        byte[] aeskey = digestSha256(Long.toHexString(generateRandom()));
        if (aeskey == null) {
            aeskey = new byte[32];
            byte[] tempKey = Long.toBinaryString(generateRandom()).getBytes("UTF-8");
            System.arraycopy(tempKey, 0, aeskey, 0, Math.min(aeskey.length, tempKey.length));
        }

        // Overwrites the first min(32, salt length) bytes of the session key with the fixed bytes
        // from entry 21.
        byte[] salt = MessageUtils.get(21).getBytes("UTF-8");
        System.arraycopy(salt, 0, aeskey, 0, Math.min(aeskey.length, salt.length));

        Object publicKeyObject = HttpRequestFactoryManager.getInstance().getCertificateData();
        // Any certificate object that is not a PublicKey becomes null; cipherWithKey then fails
        // and returns null, leaving authKey null.
        PublicKey publicKey = publicKeyObject instanceof PublicKey ? (PublicKey)publicKeyObject : null;
        byte[] cipheredKey = cipherWithKey(Cipher.ENCRYPT_MODE, publicKey, aeskey);

        String authKey = null;
        if (cipheredKey != null) {
            if (cipheredKey.length > 0) {
                authKey = Base64.encodeToString(cipheredKey, Base64.NO_WRAP);
            }
        }
        Map<String, String> params = mediaSpec.properties;
        // Writes into mediaSpec.properties itself, so the caller's map keeps x-lm-key after the
        // call; these entries are passed to HttpClient.send.
        params.put("x-lm-key", authKey);

        // The response is read into a fixed 64-byte buffer, so at most 64 bytes are used.
        byte[] outData = new byte[64];
        HttpResponse httpResponse = HttpClient.send(serverUrl, uri, "GET", params, null);

        if (httpResponse == null) {
            throw new IOException("httpResponse == null");
        }

        HttpHeaders responseHeaders = httpResponse.getHeaders();
        if (responseHeaders != null) {
            // Every non-empty code is recorded. Only GENERAL_WRONG_PARAMETER reloads the
            // certificate, so the next call encrypts with fresh public-key data, and then aborts;
            // other codes let the read go ahead.
            String errCode = responseHeaders.getFirstHeaderStringValue("AKEY-ERR-CODE");
            if (!TextUtils.isEmpty(errCode)) {
                setLastAkeyErrCode(errCode);
                if (ErrorType.typeOf(errCode) == ErrorType.GENERAL_WRONG_PARAMETER) {
                    HttpRequestFactoryManager.getInstance().loadCertificateData();
                    throw new IOException("AKEY-ERR: " + errCode);
                }
            }
        }

        int readBytes = HttpClient.readRawData(httpResponse, outData, 0, outData.length);

        // Decryption uses the session key with no IV. On success the reported length becomes 16
        // whatever was read. If nothing was read, the buffer is returned undecrypted with that
        // count.
        if (readBytes > 0 && aeskey != null) {
            Cipher cipher = DrmHelper.createCipher(Cipher.DECRYPT_MODE, new SecretKeySpec(aeskey, MessageUtils.get(20)), null);
            try {
                cipher.update(outData, 0, readBytes, outData);
                cipher.doFinal();

                int keyLength = DrmHelper.getKeyLength();
                readBytes = keyLength;
                // Clears indices 16 through 30 after the decrypted key, as the file plugin does.
                Arrays.fill(outData, keyLength, keyLength * 2 - 1, (byte) 0x00);
            } catch (ShortBufferException | BadPaddingException | IllegalBlockSizeException e) {
                e.printStackTrace();
                // Decryption failures surface as an IOException carrying message -4, with the
                // cause attached.
                throw new IOException(UniPlayer.getErrorMessage(-4), e);
            }
        }

        return new DrmSecretKey(outData, readBytes);
    }

    @MainThread
    public String getLastAkeyErrCode() {
        return lastAkeyErrCode;
    }

    @MainThread
    private void setLastAkeyErrCode(String errCode) {
        lastAkeyErrCode = errCode;
    }

    /**
     * Uses the transformation from entry 4; any exception is printed and yields null.
     */
    private static byte[] cipherWithKey(int opmode, Key key, byte[] input) {
        byte[] result = null;
        try {
            Cipher cipher = Cipher.getInstance(MessageUtils.get(4));
            cipher.init(opmode, key);
            result = cipher.doFinal(input);
        } catch (Exception e) {
           e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null on any failure, which triggers the fallback key path in getContentKey.
     */
    private byte[] digestSha256(final String text) {
        byte[] result = null;
        try {
            final MessageDigest msgDigest = MessageDigest.getInstance("SHA-256");
            msgDigest.update(text.getBytes("UTF8"));
            result = msgDigest.digest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A new SecureRandom is created for each call, and each call returns a single random long.
     */
    private long generateRandom() {
        SecureRandom numberGenerator = new SecureRandom();
        return numberGenerator.nextLong();
    }
}
