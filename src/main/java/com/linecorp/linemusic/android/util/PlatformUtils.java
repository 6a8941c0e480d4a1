/*
 * Static helpers that report facts about the running device: whether a system shared library is
 * installed, whether the device looks rooted, whether the SDK level reaches a given release, and
 * formatted memory and build summaries. toInfoString combines build fields, the rooting result and
 * toMemoryString into one multi-line text. Both string builders return an empty string rather than
 * throw when a lookup fails. The nested Root class holds the rooting checks; it reads the build
 * tags and the file system and keeps no state.
 */
package com.linecorp.linemusic.android.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;

import com.linecorp.linemusic.android.MusicApplication;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 플랫폼 유틸리티
 */
public class PlatformUtils {

    public static final String TAG = "PlatformUtils";

    public static final String LIBRARY_COM_GOOGLE_ANDROID_MAPS = "com.google.android.maps";

    /**
     * 구글 맵스 라이브러리 유무를 확인한다.
     */
    public static boolean hasGoogleMapsLibrary(Context context) {
        return hasSystemSharedLibrary(context, LIBRARY_COM_GOOGLE_ANDROID_MAPS);
    }

    /**
     * Linear scan of the package manager's system shared library names. A null or empty name
     * returns false before any query is made, and so does a null list. Matching is exact and
     * case-sensitive.
     */
    public static boolean hasSystemSharedLibrary(Context context, String libraryName) {
        boolean result = false;

        if (TextUtils.isEmpty(libraryName)) {
            return result;
        }

        String[] librarys = context.getPackageManager().getSystemSharedLibraryNames();
        if (librarys != null) {
            for (String library : librarys) {
                if (libraryName.equals(library)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 루팅 상태인지 확인한다.
     */
    public static boolean isRooting() {
        return Root.isRooted();
    }

    @Deprecated
    public static boolean isFroyoOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    @Deprecated
    public static boolean isGingerbreadOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    @Deprecated
    public static boolean isGingerbreadMR1OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
    }

    @Deprecated
    public static boolean isHoneycombOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isHoneycombMR1OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean isIceCreamSandwichOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isJellyBeanOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isJellyBeanMR1OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * From here on the checks compare against literal API levels instead of Build.VERSION_CODES
     * constants. Each returns true on that level and every later one, e.g. isKitkatOrHigher is
     * true on 19 and on 23.
     */
    public static boolean isJellyBeanMR2OrHigher() {
        return Build.VERSION.SDK_INT >= 18;
    }

    public static boolean isKitkatOrHigher() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean isKitketWatchOrHigher() {
        return Build.VERSION.SDK_INT >= 20;
    }

    public static boolean isLollipopOrHigher() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean isLollipopMR1OrHigher() {
        return Build.VERSION.SDK_INT >= 22;
    }

    public static boolean isMarshmallowOrHigher() {
        return Build.VERSION.SDK_INT >= 23;
    }

    /**
     * 메모리 정보를 표시할 문자열로 변환한다.
     */
    @SuppressLint("NewApi")
    public static String toMemoryString() {
        String result = "";
        try {
            ActivityManager activityManager = (ActivityManager) MusicApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            int memoryClass = activityManager.getMemoryClass();
            // getLargeMemoryClass only exists from Honeycomb on, which is why the method carries
            // the NewApi suppression; older devices report 0 here.
            int largeMemoryClass = isHoneycombOrHigher() == true ? activityManager.getLargeMemoryClass() : 0;
            long maxMemory = Runtime.getRuntime().maxMemory();
            long totalMemory = Runtime.getRuntime().totalMemory();
            long freeMemory = Runtime.getRuntime().freeMemory();
            long nativeHeapSize = android.os.Debug.getNativeHeapSize();
            long nativeHeapAllocatedSize = android.os.Debug.getNativeHeapAllocatedSize();
            long nativeHeapFreeSize = android.os.Debug.getNativeHeapFreeSize();

            DecimalFormat formatter = new DecimalFormat("#,###");

            // The spare figure is max minus (total plus native allocated) and can be negative,
            // e.g. 256,000,000 - (100,000,000 + 50,000,000) prints 106,000,000. Memory classes are
            // in MB, while the heap figures are raw bytes grouped by the #,### pattern.
            result = MessageUtils.format(Locale.US, "heap/large[({0}/{1})MB], heap[max:{2}/total:{3}/free:{4}], native:[size:{5}/alloc:{6}/free:{7}], spare:[{8} (max-(total+alloc)]",
                                         memoryClass,
                                         largeMemoryClass,
                                         formatter.format(maxMemory),
                                         formatter.format(totalMemory),
                                         formatter.format(freeMemory),
                                         formatter.format(nativeHeapSize),
                                         formatter.format(nativeHeapAllocatedSize),
                                         formatter.format(nativeHeapFreeSize),
                                         formatter.format(maxMemory - (totalMemory + nativeHeapAllocatedSize)));
        } catch (Exception e) {
            // Any failure, such as a null ActivityManager, yields an empty string instead of a
            // partial one.
            JavaUtils.eat(e);
            result = "";
        }
        return result;
    }

    /**
     * 플랫폼 정보를 문자열로 반환한다.
     */
    public static String toInfoString() {
        String result = "";
        try {
            String rooting = "";
            // Rooting gets its own try that catches Throwable, so a failed check only blanks the
            // Rooting value while the other fields are still reported.
            try {
                rooting = String.valueOf(isRooting());
            } catch (Throwable t) {
                JavaUtils.eat(t);
                rooting = "";
            }

            result = MessageUtils.format(Locale.US, "MANUFACTURER={0}\nBRAND={1}\nPRODUCT={2}\nBOOTLOADER={3}\nMODEL={4}\nRELEASE={5}\nSDK_INT={6}\nRooting={7}\n{8}",
                                         Build.MANUFACTURER,
                                         Build.BRAND,
                                         Build.PRODUCT,
                                         Build.BOOTLOADER,
                                         Build.MODEL,
                                         Build.VERSION.RELEASE,
                                         Build.VERSION.SDK_INT,
                                         rooting,
                                         toMemoryString());
        } catch (Exception e) {
            // If formatting fails, result keeps its initial empty value.
            JavaUtils.eat(e);
        }
        return result;
    }

    /**
     * A device counts as rooted when the build tags contain test-keys or a Superuser.apk exists
     * under /system/app; either check alone is enough.
     */
    static class Root {
        private static boolean isRooted() {
            return hasTestKeys() || hasSuperuserApk();
        }

        private static boolean hasTestKeys() {
            String buildTags = android.os.Build.TAGS;
            return buildTags != null && buildTags.contains("test-keys");
        }

        private static boolean hasSuperuserApk() {
            // Errors while probing the file, such as a SecurityException, are swallowed and
            // treated as the file not being present.
            try {
                if (new File("/system/app/Superuser.apk").exists()) {
                    return true;
                }
            } catch (Exception e) {
            }
            return false;
        }

        static class ExecShell {

            /**
             * Each constant carries a command as an argument array; check_su_binary holds a which
             * lookup for su.
             */
            public static enum SHELL_CMD {
                check_su_binary(new String[] {
                                "/system/xbin/which", "su"
                }),;
                String[] command;

                SHELL_CMD(String[] command) {
                    this.command = command;
                }
            }

            private static String tag = ExecShell.class.getSimpleName();
        }
    }
}
