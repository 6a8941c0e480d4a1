/*
 * Answers CPU capability questions. The x86 and MIPS checks read Build fields synchronously. NEON
 * and ARMv7 support are found by searching the text of /proc/cpuinfo. That text is read on the
 * ExecutorPool.DISK executor, lowercased and stored in the static cpuInfo field, and the result is
 * posted back through MainThreadExecutor. getCpuInfo returns null until a read has finished. A
 * call made while cpuInfo is still null starts its own read, so overlapping calls can read the
 * file more than once.
 */
package com.linecorp.linemusic.android.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.UiThread;

import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import jp.quatenex.common.android.notice.commons.LogObject;

@SuppressWarnings("all")
public class CpuUtils {
    protected static final LogObject LOG = new LogObject(CpuUtils.class.getSimpleName());

    private static String abiX86 = "x86";
    private static String abiMips = "mips";

    private static String featureNeon = "neon";
    private static String featureArmV7 = "armv7";

    private static String cpuInfo = null;

    /**
     * On API 21 and above, any supported ABI counts, not only the primary one. Below that, only
     * Build.CPU_ABI is checked. The match is exact after lowercasing, so "x86_64" does not count
     * as "x86".
     */
    @TargetApi(21)
    public static boolean isX86() {
        if (AppUtils.isLollipopOrHigher()) {
            for (String abi : Build.SUPPORTED_ABIS) {
                if(abi != null && CpuUtils.abiX86.equals(abi.toLowerCase())) {
                    return true;
                }
            }
        } else {
            if(CpuUtils.abiX86.equals(Build.CPU_ABI.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same ABI rules as isX86, but compares against "mips".
     */
    @TargetApi(21)
    public static boolean isMips() {
        if (AppUtils.isLollipopOrHigher()) {
            for (String abi : Build.SUPPORTED_ABIS) {
                if(abi != null && CpuUtils.abiMips.equals(abi.toLowerCase())) {
                    return true;
                }
            }
        } else {
            if(CpuUtils.abiMips.equals(Build.CPU_ABI.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static String getCpuInfo() {
        return cpuInfo;
    }

    @UiThread
    public static void getNeonSupported(final CpuUtilsResultLister listener) {
        // onStartLoad fires only when a file read is needed. With cached text, onResult is called
        // at once and synchronously, with no onStartLoad.
        if(cpuInfo == null) {

            if(listener != null) {
                listener.onStartLoad();
            }

            readCpuInfo(new CpuInfoCallback() {
                @Override
                public void onCpuInfo(String cpuInfo) {
                    CpuUtils.cpuInfo = cpuInfo;

                    if(listener != null) {
                        // A substring test on the whole lowercased text, so "neon" anywhere in the
                        // file gives true.
                        listener.onResult(CpuUtils.cpuInfo.contains(CpuUtils.featureNeon));
                    }
                }
            });

        } else {
            if(listener != null) {
                listener.onResult(cpuInfo.contains(featureNeon));
            }
        }
    }

    @UiThread
    public static void getArmV7Supported(final CpuUtilsResultLister listener) {
        if(cpuInfo == null) {

            if(listener != null) {
                listener.onStartLoad();
            }

            readCpuInfo(new CpuInfoCallback() {
                @Override
                public void onCpuInfo(String cpuInfo) {
                    CpuUtils.cpuInfo = cpuInfo;

                    if(listener != null) {
                        // True when "armv7" appears anywhere in the cached text. It uses the same
                        // cache and load flow as getNeonSupported.
                        listener.onResult(CpuUtils.cpuInfo.contains(CpuUtils.featureArmV7));
                    }
                }
            });

        } else {
            if(listener != null) {
                listener.onResult(cpuInfo.contains(featureArmV7));
            }
        }
    }

    private static void readCpuInfo(final CpuInfoCallback callback) {
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                final StringBuilder stringBuilder = new StringBuilder();

                BufferedReader reader = null;
                try {
                    final File cpuInfo = new File("/proc/cpuinfo");
                    reader = new BufferedReader(new FileReader(cpuInfo));

                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined with no separator, so the ends of adjacent lines run
                        // together before the substring searches.
                        stringBuilder.append(line);
                    }

                } catch (final IOException e) {
                    // After an IOException, whatever was read so far, possibly nothing, is still
                    // delivered. Empty text is cached, makes both feature checks false, and is
                    // never read again.
                    LOG.info(e);
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (final IOException e) {
                            LOG.warn(e);
                        }
                    }
                }

                // Lowercased here so that the lowercase feature keys match whatever case the file
                // uses.
                final String cpuInfo = stringBuilder.toString().toLowerCase();

                // With a null callback the text is read but discarded, and cpuInfo is not updated.
                if(callback != null) {
                    MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCpuInfo(cpuInfo);
                        }
                    }, null);
                }
            }
        };

        ExecutorPool.DISK.execute(run);
    }

    interface CpuInfoCallback {
        void onCpuInfo(String cpuInfo);
    }

    /**
     * onStartLoad is called before a background read begins. onResult reports whether the
     * requested feature string was found.
     */
    public interface CpuUtilsResultLister {
        void onStartLoad();
        void onResult(boolean featured);
    }
}
