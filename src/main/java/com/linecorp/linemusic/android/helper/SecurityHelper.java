/*
 * Generates AES keys, derives a Key record from a value and a key string, and encrypts or decrypts
 * strings with AES, exchanging ciphertext as Base64 without line wraps. Each method returns null,
 * not an exception, when key material is missing or the cipher fails. encrypt takes raw key bytes
 * while decrypt takes a string passed through getKeyBytes, so text only round-trips if encrypt
 * receives getKeyBytes of the same string.
 */
package com.linecorp.linemusic.android.helper;

import android.text.TextUtils;
import android.util.Base64;

import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.PixelUtils;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class SecurityHelper {
	/**
	 * This count is passed to aed2 and recorded in each Key.
	 */
	public static final int ITERATIONS = 10000;
	
	public static byte[] getRandomKey() {
		byte[] raw = null;
		try {
			// A 256-bit key gives 32 bytes. If AES is unavailable, the method returns null.
			KeyGenerator kgen = KeyGenerator.getInstance("AES");
			kgen.init(256);
			raw = kgen.generateKey().getEncoded();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return raw;
	}
	
	public static byte[] getKeyBytes(String key) {
		if (key == null) {
			return null;
		}
		// Uses the platform default charset. Keys over 32 bytes are cut to the first 32: 40 bytes
		// become 32, and 10 bytes stay 10.
		byte[] keyBytes = key.getBytes();
		if (keyBytes.length > 32) {
			keyBytes = Arrays.copyOf(keyBytes, 32);
		}
		return keyBytes;
	}

	public static String getSalt() {
		byte[] bSalt = new byte[16];
		new SecureRandom().nextBytes(bSalt);
		return new String(bSalt);
	}

	/**
	 * A fresh salt is drawn on each call, so identical inputs give different Keys. The caller must
	 * keep the returned salt and iteration count. mKey is null when aed2 returns null or an empty
	 * result.
	 */
	public static Key generateEncryptionKey(final byte[] value, final String keyStr) {
		final byte[] keyBytes = getKeyBytes(keyStr);
		if (keyBytes == null) {
			return null;
		}
		final String salt = SecurityHelper.getSalt();
		final int saltIterations = ITERATIONS;
		final byte[] cipherValue = PixelUtils.aed2(PixelUtils.A, new String(keyBytes), salt, value, saltIterations);
		final String key = (cipherValue != null && cipherValue.length > 0)
				? Base64.encodeToString(cipherValue, Base64.NO_WRAP)
				: null;
		return new Key(key, salt, saltIterations, 128);
	}

	public static String encrypt(final byte[] keyBytes, final String input) {
		if (keyBytes == null) {
			return null;
		}

		String result;
		try {
			// A null input fails inside the try and yields null.
			final SecretKeySpec aesKey = new SecretKeySpec(keyBytes, "AES");
			final Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, aesKey);
			final byte[] encrypted = cipher.doFinal(input.getBytes());
			result = Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (final Exception e) {
			JavaUtils.eat(e);
			result = null;
		}
		return result;
	}

	public static String decrypt(final String input, final String keyStr) {
		if (TextUtils.isEmpty(input)) {
			return null;
		}

		final byte[] dataBytes = Base64.decode(input, Base64.NO_WRAP);
		final byte[] keyBytes = getKeyBytes(keyStr);
		String result;
		try {
			// A null key from getKeyBytes makes SecretKeySpec throw, which is caught and yields
			// null.
			final SecretKeySpec aesKey = new SecretKeySpec(keyBytes, "AES");
			final Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, aesKey);
			final byte[] decrypted = cipher.doFinal(dataBytes);
			result = new String(decrypted);
		} catch (final Exception e) {
			JavaUtils.eat(e);
			result = null;
		}
		return result;
	}
	
	/**
	 * A plain holder: mKey is Base64 text, and mSaltLength holds the 128 set in
	 * generateEncryptionKey.
	 */
	public static class Key {
		
		public Key(final String key,
				   final String salt,
                   final int saltIteration,
				   final int saltLength) {
			mKey = key;
			mSalt = salt;
			mSaltIteration = saltIteration;
			mSaltLength = saltLength;
		}

		public String mKey;
		public String mSalt;
		public int mSaltIteration;
        public int mSaltLength;
	}
}
