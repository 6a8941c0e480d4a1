/*
 * Logging and small general helpers for the app. The print, log and eat methods all funnel into
 * stored log lines built by logStyle, which stamps each line with a time and a per-thread
 * "T/thread@process" label from getProcessInfo. print always writes to logcat and to the last-logs
 * store, while log writes to neither and reaches the diagnostic store only when Environments.D_D
 * is set. eat records a swallowed exception's full stack trace and, in debuggable test builds,
 * shows it as a toast on the main thread. The rest are stand-alone helpers for random numbers, hex
 * strings, stack paths and boolean arrays.
 */
package com.linecorp.linemusic.android.util;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.helper.NeloHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

public class JavaUtils {

    public static final String TAG = "JavaUtils";

    /**
     * Per-thread cache of the label built in getProcessInfo; each thread computes its own once and
     * then reuses it, so a thread renamed afterwards keeps its old name in the label.
     */
    private static volatile ThreadLocal<String> processInfoCache = new ThreadLocal<String>();

    /**
     * Shared generator behind getRandom(int, int); getRandom() builds its own SecureRandom
     * instead.
     */
    private static final Random random = new Random();
    /**
     * Shared encoder used only by isPureAscii to test whether every character maps to ASCII.
     */
    private static final CharsetEncoder asciiEncoder = Charset.forName("US-ASCII").newEncoder(); // or "ISO-8859-1" for ISO Latin 1

    /**
     * Both bounds are inclusive and max must be at least min, since nextInt needs a positive
     * bound: min 1, max 6 gives nextInt(6) in 0..5, shifted to 1..6.
     */
    public static int getRandom(int min, int max) {
        return random.nextInt(max - min + 1) + min;
    }

    /**
     * A new SecureRandom is built on each call and seeded with the current time before its next
     * long is returned.
     */
    @SuppressLint("SecureRandom")
    public static long getRandom() {
        final Random random = new SecureRandom();
        random.setSeed(System.currentTimeMillis());
        return random.nextLong();
    }

    public static void beginTrace(Class<?> klass, String methodName) {
    }

    public static void endTrace() {
    }

    public static void throwException(String message, Object extra) throws RuntimeException {
    }

    /**
     * Goes to logcat and the last-logs store every time, and to the diagnostic store only when
     * Environments.D_D is set.
     */
    public static void print(String tag, String msg) {
        record(true, true, Environments.D_D, tag, msg, null);
    }

    public static void print(String tag, String msg, Throwable ex) {
        record(true, true, Environments.D_D, tag, msg, ex);
    }

    /**
     * The format goes to the Locale overload of MessageUtils.format, which does not double
     * apostrophes, so a single quote in the format starts a quoted, unformatted section.
     */
    public static void print(String tag, String format, Object... args) {
        final String msg = MessageUtils.format(Locale.US, format, args);
        record(true, true, Environments.D_D, tag, msg, null);
    }

    /**
     * Nothing goes to logcat or the last-logs store, so this line is kept only when
     * Environments.D_D routes it to the diagnostic store.
     */
    public static void log(String tag, String msg) {
        record(false, false, Environments.D_D, tag, msg, null);
    }

    public static void log(String tag, String msg, Throwable ex) {
        record(false, false, Environments.D_D, tag, msg, ex);
    }

    public static void log(String tag, String format, Object... args) {
        final String msg = MessageUtils.format(Locale.US, format, args);
        record(false, false, Environments.D_D, tag, msg, null);
    }

    /**
     * The empty message makes record store just the throwable's class and message.
     */
    public static void log(String tag, Throwable ex) {
        record(false, false, Environments.D_D, tag, "", ex);
    }

    /**
     * logcat gets the raw message plus the throwable's stack, while the stores get one merged text
     * line with no stack frames.
     */
    private static void record(boolean logcat, boolean storeLast, boolean storeDiagnostic, String tag, String msg, Throwable ex) {
        if (logcat) {
            final String processInfo = getProcessInfo();
            Log.d(tag, MessageUtils.format(Locale.US, "[{0}] {1}", processInfo, msg), ex);
        }

        // Nothing here runs unless at least one store is wanted, which saves the string building
        // for log calls when the diagnostic flag is off.
        if (storeLast || storeDiagnostic) {
            if (ex != null) {
                if (TextUtils.isEmpty(msg)) {
                    msg = describeThrowable(ex);
                } else {
                    // For example, "load failed" with an IOException("timeout") becomes "[load
                    // failed] java.io.IOException: timeout" before logStyle adds the time and
                    // thread label.
                    msg = MessageUtils.format(Locale.US, "[{0}] {1}", msg, describeThrowable(ex));
                }
            }

            final String logStyle = logStyle(tag, msg);

            if (storeLast) {
                NeloHelper.putLastLogs(logStyle);
            }

            if (storeDiagnostic) {
                NeloHelper.putDiagnosticLogs(logStyle);
            }
        }
    }

    /**
     * Records a caught exception that the caller chooses not to rethrow; the full stack trace is
     * always kept as the last exception, whatever the flags say.
     */
    public static void eat(final Throwable ex) {
        final String processInfo = getProcessInfo();

        Log.e(TAG, MessageUtils.format(Locale.US, "[{0}] {1}", processInfo, "EAT Exception."), ex);

        final String stackTrace = JavaUtils.logStyle(TAG, JavaUtils.stackTraceToString(ex));

        // stackTraceToString returns null for a null exception, which the formatter in logStyle
        // renders as the text "null".
        NeloHelper.putLastException(stackTrace);

        if (Environments.D_D) {
            NeloHelper.putDiagnosticLogs(stackTrace);
        }

        // The toast needs Environments.T_A, a live application context and a debuggable build, and
        // it is posted to the main thread because eat may run on any thread.
        if (Environments.T_A) {
            if (MusicApplication.getContext() != null
                    && AppUtils.isDebuggable()) {

                MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show(ex);
                    }
                }, null);

            }
        }
    }

    /**
     * Returns the full printStackTrace text, or null when ex is null or printing fails.
     */
    private static String stackTraceToString(Throwable ex) {
        try {
            if (ex != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                ex.printStackTrace(pw);

                return sw.toString();
            }
        } catch (Exception e) {
            // silent
        }

        return null;
    }

    /**
     * Builds "ClassName: message"; a null message appears as "null", and a null throwable gives an
     * empty string.
     */
    private static String describeThrowable(Throwable ex) {
        final StringBuilder builder = new StringBuilder();

        if (ex != null) {
            try {
                builder.append(ex.getClass().getName());
            } catch (Exception e) {
                // silent
            }

            try {
                builder.append(": ");
                builder.append(ex.getMessage());
            } catch (Exception e) {
                // silent
            }
        }

        return builder.toString();
    }

    /**
     * Each frame is sent through log(), so frames go only to the diagnostic store when
     * Environments.D_D is set and never to logcat; the list includes getStackTrace and this
     * method.
     */
    public static void logStackTrace() {
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace != null && stackTrace.length > 0) {
            final int stackCount = stackTrace.length;

            log(TAG, "printStackTrace() - stackCount: {0}, start of stack", stackCount);

            for (int i = 0; i < stackCount; i++) {
                log(TAG, "| {0}", stackTrace[i].toString());
            }

            log(TAG, "printStackTrace() - end of stack", stackCount);
        } else {
            log(TAG, "printStackTrace() - empty stack");
        }
    }

    /**
     * The label has the form "T/<thread name>@<AppUtils.getProcessInfo()>" and is cached in
     * processInfoCache after the first success on each thread.
     */
    public static String getProcessInfo() {
        String processInfo = processInfoCache.get();
        if (TextUtils.isEmpty(processInfo)) {
            try {
                processInfo = MessageUtils.format(Locale.US, "T/{0}@{1}", Thread.currentThread().getName(), AppUtils.getProcessInfo());
            } catch (Exception e) {
                // When building the label fails, whatever the cache held is returned and nothing
                // is stored, so the next call tries again.
                return processInfo;
            }

            try {
                processInfoCache.set(processInfo);
            } catch (Exception e) {
                // silent
            }
        }

        return processInfo;
    }

    /**
     * Produces lines such as "[05_14.03:07:123] Tag:[T/main@...] message", with the day, hour,
     * minute, second and millisecond from rawSimple.
     */
    public static String logStyle(String tag, String msg) {
        return MessageUtils.format("[{0}] {1}:[{2}] {3}",
                MessageUtils.rawSimple(System.currentTimeMillis()),
                tag,
                getProcessInfo(),
                msg);
    }

    public static String getIdentityHashCode(Object obj) {
        return obj == null ? "null" :
                Integer.toHexString(System.identityHashCode(obj));
    }

    /**
     * Keeps only the text after the last dot, so a nested class stays "Outer$Inner" and a class
     * with no package comes back whole.
     */
    public static String getClassName(Class<?> klass) {
        String fullName = klass.getName();
        return fullName.substring(fullName.lastIndexOf(".") + 1);
    }

    /**
     * Pads the hex digits with zeros to a multiple of four: 255 gives "0xFF" padded to "0x00FF",
     * and 0x12345 has five digits, rounds up to eight and gives "0x00012345". A negative value
     * skips the padding and comes back as signed hex without a prefix, e.g. -1 gives "-1".
     */
    public static String getHexCode(int c) {
        if (c < 0) {
            return Integer.toString(c, 16);
        }

        int length = String.format(Locale.US, "%X", c).length();

        if (length > 4) {
            if (length % 4 > 0) {
                length = length / 4 + 1;
            } else {
                length = length / 4;
            }
        } else {
            length = 1;
        }

        length *= 4;

        return String.format(Locale.US, "0x%0" + length + "X", c);
    }

    /**
     * Going through a HashSet loses the input order, so the result may come back in any order; a
     * null entry is kept once.
     */
    public static List<String> removeDuplicateItem(List<String> msisdn) {
        final Set<String> hashSet = new HashSet<String>();
        hashSet.addAll(msisdn);
        final List<String> array = new ArrayList<String>(hashSet.size());
        array.addAll(hashSet);

        return array;
    }

    public static boolean isMainThread() {
        boolean result = false;

        try {
            result = Looper.myLooper() == Looper.getMainLooper();
        } catch (Exception e) {
            JavaUtils.eat(e);
        }

        return result;
    }

    /**
     * Each element is preceded by CRLF, so ["a", "b"] gives "\r\na\r\nb", with a leading line
     * break; a null or empty iterator gives "".
     */
    public static String mergeNewLine(Iterator<String> iterator) {
        if (iterator == null) {
            return "";
        }

        final StringBuilder builder = new StringBuilder();

        while (iterator.hasNext()) {
            builder.append("\r\n").append(iterator.next());
        }

        return builder.toString();
    }

    /**
     * Always eight uppercase hex digits, so an ARGB int such as -1 prints as "0xFFFFFFFF".
     */
    public static String getColorCode(int color) {
        return String.format(Locale.US, "0x%08X", color);
    }

    public static boolean findValue(boolean[] array, boolean value) {
        if (array == null || array.length == 0) {
            return false;
        }

        for (boolean anArray : array) {
            if (anArray == value) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only when the array is non-empty and every element equals value; an empty or null array
     * gives false.
     */
    public static boolean matchValues(boolean[] array, boolean value) {
        if (array == null || array.length == 0) {
            return false;
        }

        for (boolean anArray : array) {
            if (anArray != value) {
                return false;
            }
        }

        return true;
    }

    /**
     * A null string counts as pure ASCII.
     */
    public static boolean isPureAscii(String v) {
        return v == null || asciiEncoder.canEncode(v);
    }

    /**
     * Gives the names of the classCount calling methods, oldest first and joined by "->", treating
     * index 3 as the direct caller; the stack must hold at least classCount + 3 frames.
     */
    public static String getCurrentStackPath(int classCount) {
        if (classCount <= 0) {
            return "";
        }

        final StackTraceElement[] e = Thread.currentThread().getStackTrace();

        final StringBuilder builder = new StringBuilder();

        // With classCount 2 this visits indexes 4 then 3, giving "callerOfCaller->caller".
        for (int i = classCount + 2; i > 2; i--) {
            builder.append(e[i].getMethodName());
            if (i != 3) {
                builder.append("->");
            }
        }

        return builder.toString();
    }
}
