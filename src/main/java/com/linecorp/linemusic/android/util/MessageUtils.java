/*
 * String and time formatting helpers built mostly on java.text with US-locale output. The two
 * format overloads differ on apostrophes: the pattern-only one escapes them so they print
 * literally, and the Locale one passes them through as MessageFormat quotes. Cookies, app
 * deep-link URIs and concatenation are built on top of format. Date and time strings come from
 * per-thread SimpleDateFormat instances and a per-thread Date, all used through getFormat. The
 * rest covers hex, digest, version comparison, trimming, Japanese kana normalisation and grapheme
 * counting.
 */
package com.linecorp.linemusic.android.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.linecorp.linemusic.android.helper.ManifestHelper;

import java.security.MessageDigest;
import java.text.BreakIterator;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mariten.kanatools.KanaConverter;

public class MessageUtils {
    public static final String TAG = "MessageUtils";

    public static final String DEFAULT_FORMAT = "{0} {1}";

    /**
     * Public and non-final, so both buildCookies overloads read whatever value it holds at the
     * time of the call, both to separate entries and to strip the trailing one.
     */
    public static String COOKIE_DELIMITER = "; ";

    /**
     * "{0,number}" with Locale.US adds grouping commas: 1234567 becomes "1,234,567".
     */
    public static String numberFormat(long imageSize) {
        return format("{0,number}", imageSize);
    }

    /**
     * In MessageFormat a single quote starts quoted text, so each apostrophe is doubled and comes
     * out as written: "it's {0}" becomes "it''s {0}", and with "x" the result is "it's x". A
     * pattern that is already quoted will therefore print its quotes.
     */
    public static String format(String pattern, Object... parameter) {
        final String filtered = pattern.replace("'", "''");
        return new MessageFormat(filtered, Locale.US).format(parameter);
    }

    /**
     * The pattern is used unchanged, so apostrophes in it act as MessageFormat quotes and are not
     * printed.
     */
    public static String format(Locale locale, String pattern, Object... parameter) {
        return new MessageFormat(pattern, locale).format(parameter);
    }

    public static String getCurrencySymbol(String currencyCode) {
        final Currency currency = Currency.getInstance(currencyCode);
        return currency.getSymbol();
    }

    /**
     * Every pair is followed by the delimiter, and the trailing one is then cut off: {a=1, b=2}
     * gives "a=1; b=2; " and then "a=1; b=2". Pairs follow the map's iteration order, and an empty
     * map gives "".
     */
    public static String buildCookies(Map<String, String> cookies) {
        if (cookies == null) {
            return null;
        }

        final Set<Map.Entry<String, String>> entries = cookies.entrySet();

        final StringBuilder builder = new StringBuilder();

        for (Map.Entry<String, String> entry : entries) {
            builder.append(buildCookie(entry.getKey(), entry.getValue()));
            builder.append(COOKIE_DELIMITER);
        }

        String cookieString = builder.toString();

        // The guard skips the cut when the text is shorter than one delimiter, which happens only
        // when there were no entries.
        final int length = cookieString.length();
        final int delimiterLength = COOKIE_DELIMITER.length();
        if (delimiterLength <= length) {
            cookieString = cookieString.substring(0, length - delimiterLength);
        }

        return cookieString;
    }

    public static String buildCookie(String key, String value) {
        return MessageUtils.format("{0}={1}", key, value);
    }

    public static String buildCookies(List<String> cookies) {
        if (cookies == null) {
            return null;
        }

        final StringBuilder builder = new StringBuilder();

        for (String cookie : cookies) {
            builder.append(cookie).append(COOKIE_DELIMITER);
        }

        String cookieString = builder.toString();

        final int length = cookieString.length();
        final int delimiterLength = COOKIE_DELIMITER.length();
        if (delimiterLength <= length) {
            cookieString = cookieString.substring(0, length - delimiterLength);
        }

        return cookieString;
    }

    public static String getMusicUriString(String target) {
        return format("{0}://{1}?{2}={3}&{4}={5}",
                "linemusic",
                "open",
                "target",
                target,
                "cc",
                ManifestHelper.getCountry());
    }

    public static String getMusicUriString(String target, String item) {
        return format("{0}://{1}?{2}={3}&{4}={5}&{6}={7}",
                "linemusic",
                "open",
                "target",
                target,
                "item",
                item,
                "cc",
                ManifestHelper.getCountry());
    }

    public static String getMusicUriString(String target, String item, String subitem) {
        return format("{0}://{1}?{2}={3}&{4}={5}&{6}={7}&{8}={9}",
                "linemusic",
                "open",
                "target",
                target,
                "item",
                item,
                "subitem",
                subitem,
                "cc",
                ManifestHelper.getCountry());
    }

    public static Uri getMusicUri(String target) {
        return Uri.parse(getMusicUriString(target));
    }

    public static Uri getMusicUri(String target, String item) {
        return Uri.parse(getMusicUriString(target, item));
    }

    public static Uri getMusicUri(String target, String item, String subitem) {
        return Uri.parse(getMusicUriString(target, item, subitem));
    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread uses its own formatter from the
     * ThreadLocal. Any Throwable is printed and turns the result into "", and the output uses the
     * device's default time zone.
     */
    public static String getFormat(long timeInMiliSecond, ThreadLocal<SimpleDateFormat> formatter) {
        String result = "";

        try {
            // The per-thread Date is reused and reset for every call, so no Date is allocated; the
            // caller must not keep it.
            Date date = dateHolder.get();
            date.setTime(timeInMiliSecond);

            result = formatter.get().format(date);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Formats the instant's minutes and seconds in the default time zone, so 125000 ms gives
     * "02:05" where the zone's offset is a whole number of hours.
     */
    public static String mmss(long timeInMiliSecond) {
        return getFormat(timeInMiliSecond, mmssFormatter);
    }

    /**
     * "hh" is the 12-hour clock (01 to 12) with no AM or PM marker, so 1 PM and 1 AM both print
     * 01.
     */
    public static String yyyymdhhmm(long timeInMiliSecond) {
        return getFormat(timeInMiliSecond, yyyymdhhmmFormatter);
    }

    public static String getHHmm(long timeInMiliSecond) {
        return getFormat(timeInMiliSecond, hhmmFormatter);
    }

    /**
     * "kk" counts hours 1 to 24, so midnight prints as 24, unlike the 00 from "HH" in getHHmm.
     */
    public static String yyyymdkkmm(long timeInMiliSecond) {
        return getFormat(timeInMiliSecond, yyyymdkkmmFormatter);
    }

    public static String yyyymd(long timeInMiliSecond) {
        return getFormat(timeInMiliSecond, yyyymdFormatter);
    }

    public static String yyyymmdd(long timeInMiliSecond) {
        return getFormat(timeInMiliSecond, yyyymmddFormatter);
    }

    public static String raw(long timeInMiliSecond) {
        return getFormat(timeInMiliSecond, rawFormatter);
    }

    public static String rawSimple(long timeInMiliSecond) {
        return getFormat(timeInMiliSecond, rawSimpleFormatter);
    }

    /**
     * Masking with 0xff undoes sign extension and a '0' pads single digits: bytes {10, -1} give
     * "0a", then "ff", and the result is uppercased to "0AFF".
     */
    public static String byteArrayToHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer(bytes.length * 2);

        for (byte b : bytes) {
            final int v = b & 0xff;

            if (v < 16) {
                sb.append('0');
            }

            sb.append(Integer.toHexString(v));
        }

        return sb.toString().toUpperCase(Locale.US);
    }

    /**
     * Reads pairs of hex digits, so "0AFF" gives {10, -1}; the input must have even length,
     * because an odd length makes charAt(i + 1) throw on the last pair.
     */
    public static byte[] hexStringToByteArray(String v) {
        int len = v.length();
        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(v.charAt(i), 16) << 4)
                    + Character.digit(v.charAt(i + 1), 16));
        }

        return data;
    }

    /**
     * Each of these ThreadLocals builds its SimpleDateFormat lazily on a thread's first get()
     * through initialValue and keeps it for that thread.
     */
    private static final ThreadLocal<SimpleDateFormat> mmssFormatter = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormatter();
        }

        protected SimpleDateFormat createFormatter() {
            return new SimpleDateFormat("mm:ss", Locale.US);
        }
    };

    /**
     * Pattern "yyyy.M.d hh:mm": month and day are unpadded, e.g. "2020.3.7 01:05".
     */
    private static final ThreadLocal<SimpleDateFormat> yyyymdhhmmFormatter = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormatter();
        }

        protected SimpleDateFormat createFormatter() {
            return new SimpleDateFormat("yyyy.M.d hh:mm", Locale.US);
        }
    };

    /**
     * 24-hour "HH:mm" from 00:00 to 23:59.
     */
    private static final ThreadLocal<SimpleDateFormat> hhmmFormatter = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormatter();
        }

        protected SimpleDateFormat createFormatter() {
            return new SimpleDateFormat("HH:mm", Locale.US);
        }
    };

    /**
     * Same date layout as yyyymdhhmmFormatter, but the hour uses "kk" (1 to 24).
     */
    private static final ThreadLocal<SimpleDateFormat> yyyymdkkmmFormatter = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormatter();
        }

        protected SimpleDateFormat createFormatter() {
            return new SimpleDateFormat("yyyy.M.d kk:mm", Locale.US);
        }
    };

    private static final ThreadLocal<SimpleDateFormat> yyyymdFormatter = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormatter();
        }

        protected SimpleDateFormat createFormatter() {
            return new SimpleDateFormat("yyyy.M.d", Locale.US);
        }
    };

    private static final ThreadLocal<SimpleDateFormat> yyyymmddFormatter = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormatter();
        }

        protected SimpleDateFormat createFormatter() {
            return new SimpleDateFormat("yyyy.MM.dd", Locale.US);
        }
    };

    private static final ThreadLocal<SimpleDateFormat> rawFormatter = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormatter();
        }

        protected SimpleDateFormat createFormatter() {
            return new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss.SSS", Locale.US);
        }
    };

    private static final ThreadLocal<SimpleDateFormat> rawSimpleFormatter = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormatter();
        }

        protected SimpleDateFormat createFormatter() {
            return new SimpleDateFormat("dd_HH.mm:ss:SSS", Locale.US);
        }
    };

    /**
     * Per-thread scratch Date that getFormat overwrites with setTime on every call.
     */
    private static final ThreadLocal<Date> dateHolder = new ThreadLocal<Date>() {
        @Override
        protected Date initialValue() {
            return createDate();
        }

        protected Date createDate() {
            return new Date();
        }
    };

    /**
     * Returns the whole first match of the pattern, or null when nothing matches; the pattern is
     * compiled on every call.
     */
    public static String extract(String src, String pattern) {
        String result = null;
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(src);
        if (m.find()) {
            result = m.group();
        }

        return result;
    }

    public static String[] extracts(String src, String pattern) {
        String[] result = null;
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(src);
        if (m.find()) {
            final int groupCount = m.groupCount();
            // groupCount() does not count group 0, and group(0) is the whole match. The array
            // therefore holds capture groups 1 to groupCount() in order. Returns
            // null when there is no match.
            result = new String[groupCount];
            for (int i = 0; i < groupCount; i++) {
                result[i] = m.group(i + 1);
            }
        }

        return result;
    }

    /**
     * An empty or null a gives false even when b is equal to it, so two empty strings do not count
     * as equal.
     */
    public static boolean isEquals(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return false;
        }

        return a.equals(b);
    }

    /**
     * Compares dotted versions by position: the result is -1 when the first argument is higher, 1
     * when the second is higher and 0 when they tie. For example ("1.2", "1.10") compares 2 with
     * 10 and gives 1, and ("1.2.1", "1.2") ties on both shared parts and gives -1 because the
     * first has more parts.
     */
    public static int checkUpdate(String prev, String cur) {
        final StringTokenizer curToken = new StringTokenizer(prev, ".");
        final StringTokenizer prevToken = new StringTokenizer(cur, ".");

        final int curCount = curToken.countTokens();
        final int prevCount = prevToken.countTokens();

        final String[] curValue = new String[curCount];
        final String[] prevValue = new String[prevCount];
        for (int i = 0; i < curCount; i++) {
            curValue[i] = curToken.nextToken();
        }

        for (int i = 0; i < prevCount; i++) {
            prevValue[i] = prevToken.nextToken();
        }

        // Only the shared positions are compared in the loop; any extra parts decide the result
        // only through the part counts at the end.
        final int minCount = (curCount < prevCount) ? curCount : prevCount;

        // Positions where either side is not all digits, such as "1a", are skipped and do not
        // affect the result.
        for (int i = 0; i < minCount; i++) {
            String checkLeft = curValue[i];
            String checkRight = prevValue[i];

            // check both value is integer or not
            if (MessageUtils.isPositiveIngeter(checkLeft)
                    && MessageUtils.isPositiveIngeter(checkRight)) {
                // compare as a integer
                if (Integer.parseInt(curValue[i]) > Integer.parseInt(prevValue[i])) {
                    return -1;
                } else if (Integer.parseInt(curValue[i]) < Integer.parseInt(prevValue[i])) {
                    return 1;
                }
            }
        }

        // Reached when every shared position ties or was skipped, so the version with more parts
        // counts as higher: "2.0.0" against "2.0" gives -1.
        if (curCount > prevCount)
            return -1;
        else if (curCount < prevCount)
            return 1;
        else
            return 0;
    }

    /**
     * Accepts ASCII digits only, with no sign, so "0" and "007" pass and "-1", "+1" and "" fail.
     */
    public static boolean isPositiveIngeter(String str) {
        if (str == null || str.length() == 0)
            return false;

        return str.matches("[0-9]+");
    }

    /**
     * The algorithm and charset names both come from get; any failure is passed to JavaUtils.eat
     * and gives null.
     */
    public static byte[] digest(String name) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance(get(26));
            md.update(name.getBytes(get(1)));
            digest = md.digest();
        } catch (Exception ex) {
            JavaUtils.eat(ex);
        }

        return digest;
    }

    public static boolean isBlank(String text) {
        if (text == null) {
            return true;
        }

        int length = text.length();
        if (length == 0) {
            return true;
        }

        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * String.trim removes characters up to U+0020; the regexes then also strip leading and
     * trailing ideographic spaces (U+3000), which trim leaves in place.
     */
    public static String trim(String v) {
        if (v == null) {
            return null;
        }

        // The two passes run in turn, so mixed runs such as ASCII and ideographic spaces together
        // are removed from both ends.
        return v.trim().replaceAll("^[ 　]+", "").replaceAll("[ 　]+$", "");
    }

    /**
     * Joins with one space, and a null argument prints as "null", so ("a", null) gives "a null".
     */
    public static String concat(String v1, String v2) {
        return format(DEFAULT_FORMAT, v1, v2);
    }

    /**
     * Each index maps to a fixed Base64 literal that is decoded with NO_WRAP and turned into a
     * String with the platform charset. An index with no case keeps the initial key, which is
     * returned as it stands when decoding gives no bytes.
     */
    public static final String get(int kval) {
        String key = "";
        switch (kval) {
            case 0:
                key = "UEJLREYyV2l0aEhtYWNTSEEx";
                break;
            case 1:
                key = "VVRGOA==";
                break;
            case 2:
                key = "QUVT";
                break;
            case 3:
                key = "c2FuZ21pbi5jaHVuZ0BsaW5lY29ycC5jb20=";
                break;
            case 4:
                key = "UlNBL0VDQi9QS0NTMVBhZGRpbmc=";
                break;
            case 5:
                key = "amF2YXguY3J5cHRvLlNlY3JldEtleUZhY3Rvcnk=";
                break;
            case 6:
                key = "amF2YXguY3J5cHRvLnNwZWMuUEJFS2V5U3BlYw==";
                break;
            case 7:
                key = "Z2V0SW5zdGFuY2U=";
                break;
            case 8:
                key = "Z2V0RW5jb2RlZA==";
                break;
            case 9:
                key = "Z2VuZXJhdGVTZWNyZXQ=";
                break;
            case 10:
                key = "amF2YXguY3J5cHRvLnNwZWMuU2VjcmV0S2V5U3BlYw==";
                break;
            case 11:
                key = "Z2V0RW5jb2RlZA==";
                break;
            case 12:
                key = "amF2YS5zZWN1cml0eS5zcGVjLktleVNwZWM=";
                break;
            case 13:
                key = "amF2YXguY3J5cHRvLnNwZWMuSXZQYXJhbWV0ZXJTcGVj";
                break;
            case 14:
                key = "amF2YXguY3J5cHRvLkNpcGhlcg==";
                break;
            case 15:
                key = "aW5pdA==";
                break;
            case 16:
                key = "amF2YS5zZWN1cml0eS5LZXk=";
                break;
            case 17:
                key = "ZG9GaW5hbA==";
                break;
            case 18:
                key = "amF2YS5zZWN1cml0eS5zcGVjLkFsZ29yaXRobVBhcmFtZXRlclNwZWM=";
                break;
            case 19:
                key = "QUVTL0NCQy9QS0NTN1BhZGRpbmc=";
                break;
            case 20:
                key = "QUVTL0VDQi9QS0NTN1BhZGRpbmc=";
                break;
            case 21:
                key = "TElORU1VU0lD";
                break;
            case 22:
                key = "Y2I2MTI3NmFkNTNPMmM4NWJmZU82NTgyTzdjYmVPYmYzMk8uTzM4LnRz";
                break;
            case 23:
                key = "ZGI2MTI1YTVPZjZjOU84OTZjN081M09iNGZiTzQ2YzYzMk8uTzQxLnRz";
                break;
            case 24:
                key = "ZWI2MTJhZDU2YzdPNU81ZTYxY2ZlNTgyTzk2YzdPM2EzMk8uTzMxLnRz";
                break;
            case 25:
                key = "TElORU1VU0lD";
                break;
            case 26:
                key = "U0hBLTI1Ng==";
                break;
            case 27:
                key = "dmVyaXNpZ24=";
                break;
            case 28:
                key = "aHR0cDovL2Jsb2cubmF2ZXIuY29tL2l3aWxsaGFja3lvdQ==";
                break;
            case 29:
                key = "Z2VvdHJ1c3Q=";
                break;
            case 30:
                key = "amF2YS5pby5PdXRwdXRTdHJlYW0=";
                break;
            case 31:
                key = "TElORSBNVVNJQw==";
                break;
            case 32:
                key = "amF2YXguY3J5cHRvLkNpcGhlck91dHB1dFN0cmVhbQ==";
                break;
            case 33:
                key = "amF2YS5pby5JbnB1dFN0cmVhbQ==";
                break;
            case 34:
                key = "amF2YXguY3J5cHRvLkNpcGhlcklucHV0U3RyZWFt";
                break;
            case 35:
                key = "ZXF1aWZheA==";
                break;
            case 36:
                // This case returns its literal at once, with no Base64 decoding.
                return "aG9tYTtmb250LXNpemU6MTFwdCI+wqA8Yj5Eb25nd29vayBLSU08L2I+PC9zcGFuPjwvZm9udD48";
        }
        // Base64.decode throws IllegalArgumentException on malformed input instead of returning
        // null.
        byte[] de = Base64.decode(key, Base64.NO_WRAP);

        if (de != null && de.length > 0) {
            return new String(de);
        }

        return key;
    }

    public static String normalizeJp(String original) {
        String ret = original;

        try {
            // The second argument is a fixed KanaConverter option value; if the conversion throws,
            // the exception goes to JavaUtils.eat and the input comes back unchanged.
            ret = KanaConverter.convertKana(original, 12528);
        } catch (Exception e) {
            JavaUtils.eat(e);
        }

        return ret;
    }

    /**
     * After kana normalisation this can also drop ASCII spaces (ideographic spaces stay) and
     * lowercase with Locale.US; a null from the first step stays null.
     */
    public static String normalizeJp(String original, boolean normalizeSpace, boolean normalizeCaseSensitive) {
        final String normalized = normalizeJp(original);

        if (normalized == null) {
            return null;
        }

        String workjob = normalized;
        if (normalizeSpace) {
            workjob = workjob.replace(" ", "");
        }

        if (normalizeCaseSensitive) {
            workjob = workjob.toLowerCase(Locale.US);
        }

        return workjob;
    }

    /**
     * Counts user-perceived characters through BreakIterator, so "e" followed by a combining
     * accent counts as 1 while String.length gives 2; an empty string gives 0.
     */
    public static int getGraphemeLength(String text) {
        BreakIterator boundary = BreakIterator.getCharacterInstance();
        boundary.setText(text);

        int count = 0;

        while (boundary.next() != BreakIterator.DONE) {
            count++;
        }

        return count;
    }

    /**
     * Skips exactly one character past the last separator: "a/b/c" with "/" gives "c", and a
     * missing separator gives the whole path, because -1 + 1 is 0. A multi-character separator
     * leaves its remaining characters in front, so "a::b" with "::" gives ":b".
     */
    public static String lastSubString(final String path, final String separator) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(separator)) {
            return null;
        }

        return path.substring(path.lastIndexOf(separator) + 1);
    }

    /**
     * Null and empty tokens are dropped, and the delimiter goes only between kept tokens: ["a",
     * "", "b"] with "," gives "a,b".
     */
    public static String join(CharSequence delimiter, String[] tokens) {
        final StringBuilder sb = new StringBuilder();
        boolean notFirst = false;
        for (String value : tokens) {
            if (!TextUtils.isEmpty(value)) {
                if (notFirst) {
                    sb.append(delimiter);
                }

                sb.append(value);
                notFirst = true;
            }
        }

        return sb.toString();
    }
}
