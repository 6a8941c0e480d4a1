/*
 * Encrypts and decrypts bytes with AES-256 in CBC mode with PKCS5 padding, deriving the key and IV
 * through EVP_BytesToKey from a password and an 8-byte salt. getInstance builds one shared
 * instance under a lock. The Cipher and SHA-1 digest it creates are static fields reused by every
 * encrypt and decrypt call, each of which re-initialises the cipher for its mode. The one-argument
 * methods take both salt and password from NativeAdapter. The two-argument methods use the
 * caller's bytes as the password and NativeAdapter's seed as the salt. Every failure is logged and
 * turned into a null result.
 */
package com.linecorp.trackingservice.android.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256
{
    private static final String logTag = AES256.class.getName();

    private static final Object lock = new Object();

    private static AES256 instance = null;

    private static Cipher cipher   = null;

    private static MessageDigest digest = null;

    private AES256()
    {
        try
        {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");      
            digest = MessageDigest.getInstance("SHA1");
        }
        catch (Exception ex)
        {
            Log.e(logTag, "Exception happens:" + ex);

            cipher = null;
            digest = null;
        }
    }

    public static AES256 getInstance()
    {
        synchronized (lock)
        {
            // A null instance is rebuilt on each call, so a failed setup is retried next time; if
            // the cipher or digest could not be created, the instance is dropped and null is
            // returned.
            if (instance == null)
                instance = new AES256();

            if (cipher == null || digest == null)
               instance = null;

            return instance;
        }
    }

    // Derives key and IV bytes in the manner of OpenSSL's EVP_BytesToKey.
    public static byte[][] EVP_BytesToKey(int keyBytes, int ivBytes, MessageDigest md, byte[] s, byte[] data, int count)
    {
        // Both arrays start zeroed, and a null password returns them unchanged.
        byte[][] retval = { new byte[keyBytes], new byte[ivBytes] };

        byte[] keyBytesValue = retval[0];
        byte[] ivBytesValue = retval[1];

        int keyBytesCurrent = keyBytes;
        int ivBytesCurrent = ivBytes;
        int keyBytesWritePos = 0;
        int ivBytesWritePos = 0;

        if (data == null)
            return retval;

        byte[] mdBuf = null;
        int addmd = 0;

        for (;;) {
            md.reset();
            // From the second round on, the previous digest is hashed first, chaining rounds as
            // D_i = H(D_{i-1} || data || salt).
            if (addmd++ > 0)
                md.update(mdBuf);

            md.update(data);

            if (s != null) {
                // Only the first 8 salt bytes are used; a shorter salt makes update throw.
                md.update(s, 0, 8);
            }

            mdBuf = md.digest();
            
            // count is the total number of hash passes per round; with 5, the first digest is
            // rehashed 4 more times.
            for (int i = 1; i < count; i++) {
                md.reset();
                md.update(mdBuf);
                mdBuf = md.digest();
            }

            int bytePos = 0;  // where to start copying from mdBuf
            
            // Digest bytes fill the key first, then the IV. With SHA-1 (20 bytes), 32 key bytes
            // and 16 IV bytes: round 1 gives key bytes 0-19; round 2 gives key bytes 20-31 and IV
            // bytes 0-7; round 3 gives IV bytes 8-15, and its last 12 bytes go unused.
            if (keyBytesCurrent > 0) {
                while (keyBytesCurrent != 0 && bytePos != mdBuf.length) {
                    keyBytesValue[keyBytesWritePos] = mdBuf[bytePos];
                    ++bytePos;
                    --keyBytesCurrent;
                    ++keyBytesWritePos;
                }                
            }

            if (ivBytesCurrent > 0 && bytePos != mdBuf.length) {
                while (ivBytesCurrent != 0 && bytePos != mdBuf.length) {
                    ivBytesValue[ivBytesWritePos] = mdBuf[bytePos];
                    ++bytePos;
                    --ivBytesCurrent;
                    ++ivBytesWritePos;
                }
            }
            
            if (keyBytesCurrent == 0 && ivBytesCurrent == 0)
                break;
        }

        // Clears the last digest so derived material does not stay in the buffer.
        for (int i = 0; i < mdBuf.length; i++)
            mdBuf[i] = 0;

        return retval;
    }

    /**
     * Returns null when NativeAdapter.isLoaded is false or on any exception, for example a wrong
     * key showing up as a padding error in doFinal.
     */
    public byte[] decrypt(byte[] cipherBytes) {
        try {
            if (!NativeAdapter.isLoaded())
                return null;

            int keySize = 32; // 256bit = 8bit * 32
            int ivSize = cipher.getBlockSize(); // 16

            byte seed[] = NativeAdapter.getSeed();
            String keyText = NativeAdapter.getKey();

            // The key text becomes bytes in the platform default charset, the native seed is the
            // salt, and each round uses 5 hash passes.
            byte[][] keys = EVP_BytesToKey(keySize, ivSize, digest, seed, keyText.getBytes(), 5);
            SecretKeySpec keySpec = new SecretKeySpec(keys[0], "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(keys[1]);

            // Re-initialising the shared cipher resets any state left by an earlier call.
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            byte[] resultData = cipher.doFinal(cipherBytes);

            return resultData;
        }
        catch (Exception ex) {
            Log.e(logTag, "Exception happens:" + ex);

            return null;
        }
    }

    /**
     * The seed argument is the password given to EVP_BytesToKey, and NativeAdapter's seed is the
     * salt; unlike decrypt(byte[]), no isLoaded check is made here.
     */
    public byte[] decrypt(byte[] seed, byte[] cipherBytes) {
        try {
            int keySize = 32; // 256bit = 8bit * 32
            int ivSize = cipher.getBlockSize(); // 16

            byte[][] keys = EVP_BytesToKey(keySize, ivSize, digest, NativeAdapter.getSeed(), seed, 5);
            SecretKeySpec keySpec = new SecretKeySpec(keys[0], "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(keys[1]);

            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            byte[] resultData = cipher.doFinal(cipherBytes);

            return resultData;
        }
        catch (Exception ex) {
            Log.e(logTag, "Exception happens:" + ex);

            return null;
        }
    }

    /**
     * Uses the same key and IV derivation as decrypt(byte[]), so its output decrypts there.
     */
    public byte[] encrypt(byte[] dataToEncrypt) {
        try {
            int keySize = 32; // 256bit = 8bit * 32
            int ivSize = cipher.getBlockSize(); // 16

            byte seed[] = NativeAdapter.getSeed();
            String keyText = NativeAdapter.getKey();

            byte[][] keys = EVP_BytesToKey(keySize, ivSize, digest, seed, keyText.getBytes(), 5);

            SecretKeySpec keySpec = new SecretKeySpec(keys[0], "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(keys[1]);

            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

            // The output is the input length rounded up to the next multiple of 16, always adding
            // at least one padding byte: 20 bytes give 32, and 32 bytes give 48.
            byte[] cipherBytes = cipher.doFinal(dataToEncrypt);

            return cipherBytes;
        }
        catch (Exception ex) {
            Log.e(logTag, "Exception happens:" + ex);

            return null;
        }
    }

    /**
     * Pairs with decrypt(byte[], byte[]); both calls need the same seed argument for the bytes to
     * round-trip.
     */
    public byte[] encrypt(byte[] seed, byte[] dataToEncrypt) {
        try {
            int keySize = 32; // 256bit = 8bit * 32
            int ivSize = cipher.getBlockSize(); // 16

            byte[][] keys = EVP_BytesToKey(keySize, ivSize, digest, NativeAdapter.getSeed(), seed, 5);

            SecretKeySpec keySpec = new SecretKeySpec(keys[0], "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(keys[1]);

            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

            byte[] cipherBytes = cipher.doFinal(dataToEncrypt);

            return cipherBytes;
        }
        catch (Exception ex) {
            Log.e(logTag, "Exception happens:" + ex);

            return null;
        }
    }

}
