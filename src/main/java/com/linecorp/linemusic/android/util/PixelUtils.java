/*
 * Encrypts or decrypts byte arrays and streams with cipher objects built entirely through
 * ReflectionUtils, taking every class name, method name and algorithm string from MessageUtils.get
 * by index. deriveKey turns a password and salt into a key object. createCipher initialises a
 * cipher from a key and an optional second derived key, whose bytes serve as parameters. The aed,
 * aos and ais families pass the cipher to a one-shot transform or to stream wrappers. Every step
 * swallows exceptions, so callers get null instead of an exception when something fails.
 */
package com.linecorp.linemusic.android.util;

import java.io.InputStream;
import java.io.OutputStream;

// Class and method names are resolved reflectively through MessageUtils.
public class PixelUtils {
    public static final int KL = 128;
    public static final int IT = 100;

    /**
     * Mode values given to the cipher init call: A is used by the output-stream wrappers, B by the
     * input-stream wrappers.
     */
    public static int A = 1;
    public static int B = 2;


    private static Object deriveKey(String password, String salt) {
        // The default of 100 iterations equals IT, though IT itself is not referenced.
        return deriveKey(password, salt, 100);
    }

    /**
     * Builds a spec from the password characters, the salt bytes in the charset named by
     * MessageUtils.get(1), the iteration count and a length of 128. It asks the factory to
     * generate a key from that spec, reads the key's encoded bytes, and wraps them in a new key
     * object together with the string MessageUtils.get(19). Returns null if generation failed; if
     * only the encoding step failed, the wrapper receives null bytes.
     */
    private static Object deriveKey(String password, String salt, int iterations) {
        Object generated = null;
        byte[] encoded = null;

        try {
            Object factory = ReflectionUtils.staticInstance(MessageUtils.get(5), MessageUtils.get(7), MessageUtils.get(0));
            Object spec = ReflectionUtils.newInstance(MessageUtils.get(6), new Class[]{char[].class, byte[].class, Integer.TYPE, Integer.TYPE}, new Object[]{password.toCharArray(), salt.getBytes(MessageUtils.get(1)), Integer.valueOf(iterations), Integer.valueOf(128)});
            generated = ReflectionUtils.callMethod(factory, MessageUtils.get(9), new Class[]{ClassLoader.getSystemClassLoader().loadClass(MessageUtils.get(12))}, new Object[]{spec});
            encoded = (byte[]) ((byte[]) ReflectionUtils.callMethod(generated, MessageUtils.get(8), (Class[]) null, (Object[]) null));
        } catch (Exception e) {
            JavaUtils.eat(e);
        }

        return generated != null ? ReflectionUtils.newInstance(MessageUtils.get(10), new Class[]{byte[].class, String.class}, new Object[]{encoded, MessageUtils.get(19)}) : null;
    }

    private static Object createCipher(int mode, Object key, Object ivSource) {
        Object cipher;
        cipher = null;

        try {
            Object params;
            // When a second key object is supplied, the bytes returned by its MessageUtils.get(11)
            // method become the parameter object.
            if (ivSource != null) {
                byte[] ivBytes = (byte[]) ((byte[]) ReflectionUtils.callMethod(ivSource, MessageUtils.get(11), (Class[]) null, (Object[]) null));
                params = ReflectionUtils.newInstance(MessageUtils.get(13), new Class[]{byte[].class}, new Object[]{ivBytes});
            } else {
                params = null;
            }

            // There are two configurations. With parameters, the cipher is fetched with string 19
            // and init receives the mode, key and parameters. Without them, string 20 is used and
            // init receives only the mode and key.
            if (params == null) {
                cipher = ReflectionUtils.staticInstance(MessageUtils.get(14), MessageUtils.get(7), MessageUtils.get(20));
                ReflectionUtils.callMethod(cipher, MessageUtils.get(15), new Class[]{Integer.TYPE, ClassLoader.getSystemClassLoader().loadClass(MessageUtils.get(16))}, new Object[]{mode, key});
            } else {
                cipher = ReflectionUtils.staticInstance(MessageUtils.get(14), MessageUtils.get(7), MessageUtils.get(19));
                ReflectionUtils.callMethod(cipher, MessageUtils.get(15), new Class[]{Integer.TYPE, ClassLoader.getSystemClassLoader().loadClass(MessageUtils.get(16)), ClassLoader.getSystemClassLoader().loadClass(MessageUtils.get(18))}, new Object[]{mode, key, params});
            }
        } catch (Exception e) {
            JavaUtils.eat(e);
        }

        // callMethod swallows its own failures, so a failed init still returns the fetched cipher,
        // and later calls on that cipher yield null.
        return cipher;
    }

    /**
     * Uses the caller's iteration count and passes no parameter key, so the cipher takes the
     * no-parameter path in createCipher.
     */
    public static byte[] aed2(int mode, String password, String salt, byte[] data, int iterations) {
        Object key = deriveKey(password, salt, iterations);
        return aed(mode, key, (Object) null, data);
    }

    /**
     * Both keys share one salt from MessageUtils.get(28). The main key comes from password and
     * suffix joined, and the parameter key from the suffix alone; for example, password "p" and
     * suffix "s" derive keys from "ps" and "s".
     */
    public static byte[] aed(int mode, String password, String suffix, byte[] data) {
        String salt = MessageUtils.get(28);
        Object key = deriveKey(password + suffix, salt);
        Object ivSource = deriveKey(suffix, salt);
        return aed(mode, key, ivSource, data);
    }

    public static byte[] aed(int mode, Object key, Object ivSource, byte[] data) {
        byte[] result = null;

        try {
            Object cipher = createCipher(mode, key, ivSource);
            // The transform method named by MessageUtils.get(17) is applied once to the whole
            // array. A null cipher makes callMethod return null as well.
            result = (byte[]) ((byte[]) ReflectionUtils.callMethod(cipher, MessageUtils.get(17), new Class[]{byte[].class}, new Object[]{data}));
        } catch (Exception e) {
            JavaUtils.eat(e);
        }

        return result;
    }

    public static OutputStream aos2(byte[] keyBytes, OutputStream stream) {
        // Builds the key straight from raw bytes with string 20, then takes the no-parameter path.
        Object key = ReflectionUtils.newInstance(MessageUtils.get(10), new Class[]{byte[].class, String.class}, new Object[]{keyBytes, MessageUtils.get(20)});
        return aos(key, (Object) null, stream);
    }

    public static OutputStream aos(String password, String suffix, OutputStream stream) {
        String salt = MessageUtils.get(28);
        // Unlike aed, the main key here comes from the password alone, not from password plus
        // suffix.
        Object key = deriveKey(password, salt);
        Object ivSource = deriveKey(suffix, salt);
        return aos(key, ivSource, stream);
    }

    public static OutputStream aos(Object key, Object ivSource, OutputStream stream) {
        OutputStream wrapped = null;

        try {
            Object cipher = createCipher(A, key, ivSource);
            // The returned stream is constructed from the given stream and the cipher in
            // encrypt-side mode A; any failure leaves it null.
            wrapped = (OutputStream) ReflectionUtils.newInstance(MessageUtils.get(32), new Class[]{ClassLoader.getSystemClassLoader().loadClass(MessageUtils.get(30)), ClassLoader.getSystemClassLoader().loadClass(MessageUtils.get(14))}, new Object[]{stream, cipher});
        } catch (Exception e) {
            JavaUtils.eat(e);
        }

        return wrapped;
    }

    public static InputStream ais(String password, String suffix, InputStream stream) {
        String salt = MessageUtils.get(28);
        Object key = deriveKey(password, salt);
        Object ivSource = deriveKey(suffix, salt);
        return ais(key, ivSource, stream);
    }

    public static InputStream ais(Object key, Object ivSource, InputStream stream) {
        InputStream wrapped = null;

        try {
            // Mirrors aos, but with mode B and an input-stream wrapper class.
            Object cipher = createCipher(B, key, ivSource);
            wrapped = (InputStream) ReflectionUtils.newInstance(MessageUtils.get(34), new Class[]{ClassLoader.getSystemClassLoader().loadClass(MessageUtils.get(33)), ClassLoader.getSystemClassLoader().loadClass(MessageUtils.get(14))}, new Object[]{stream, cipher});
        } catch (Exception e) {
            JavaUtils.eat(e);
        }

        return wrapped;
    }

    public static Object spc(byte[] keyBytes) {
        return ReflectionUtils.newInstance(MessageUtils.get(10), new Class[]{byte[].class, String.class}, new Object[]{keyBytes, MessageUtils.get(20)});
    }

    /**
     * Unlike ais, the key comes straight from raw bytes and the caller supplies the parameter
     * bytes. The cipher is therefore always built in the parameter form, with string 19 and mode
     * B.
     */
    public static InputStream ais2(byte[] keyBytes, byte[] iv, InputStream stream) {
        InputStream wrapped = null;

        try {
            Object key = spc(keyBytes);
            Object params = ReflectionUtils.newInstance(MessageUtils.get(13), new Class[]{byte[].class}, new Object[]{iv});
            Object cipher = ReflectionUtils.staticInstance(MessageUtils.get(14), MessageUtils.get(7), MessageUtils.get(19));
            ReflectionUtils.callMethod(cipher, MessageUtils.get(15), new Class[]{Integer.TYPE, ClassLoader.getSystemClassLoader().loadClass(MessageUtils.get(16)), ClassLoader.getSystemClassLoader().loadClass(MessageUtils.get(18))}, new Object[]{B, key, params});
            wrapped = (InputStream) ReflectionUtils.newInstance(MessageUtils.get(34), new Class[]{ClassLoader.getSystemClassLoader().loadClass(MessageUtils.get(33)), ClassLoader.getSystemClassLoader().loadClass(MessageUtils.get(14))}, new Object[]{stream, cipher});
        } catch (Exception e) {
            JavaUtils.eat(e);
        }

        return wrapped;
    }

    public static byte[] red(int mode, Object key, byte[] data) {
        byte[] result = null;

        try {
            // Fetches a cipher with a third algorithm string (index 4), initialises it with only
            // the mode and key, and transforms the data in one call.
            Object cipher = ReflectionUtils.staticInstance(MessageUtils.get(14), MessageUtils.get(7), MessageUtils.get(4));
            ReflectionUtils.callMethod(cipher, MessageUtils.get(15), new Class[]{Integer.TYPE, ClassLoader.getSystemClassLoader().loadClass(MessageUtils.get(16))}, new Object[]{mode, key});
            result = (byte[]) ((byte[]) ReflectionUtils.callMethod(cipher, MessageUtils.get(17), new Class[]{byte[].class}, new Object[]{data}));
        } catch (Exception e) {
            JavaUtils.eat(e);
        }

        return result;
    }
}
