/*
 * Reads an optional properties file into static Environments fields and builds two user-agent
 * strings. load looks for the file only on debuggable builds with valid external storage. If it
 * finds one, it parses the file into the shared Properties and copies each key through its
 * accessor into Environments. It then always rebuilds U_A and U_A_L, sets CHECKED and passes
 * Environments.D to LineNoticeConfig. Each accessor falls back to the current Environments value,
 * so a key missing from the file leaves its field unchanged. The single instance comes from
 * InstanceHolder.
 */
package com.linecorp.linemusic.android.framework.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.helper.ManifestHelper;
import com.linecorp.linemusic.android.util.AppUtils;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.StorageUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.Properties;

import jp.quatenex.common.android.notice.LineNoticeConfig;

public class EnvironmentsManager {

    public static final String TAG = "EnvironmentsManager";

    public static final String PROPERTIES_DEBUG = "debug";
    public static final String PROPERTIES_TOAST_EXCEPTION = "toast_exception";
    public static final String PROPERTIES_TOAST_GA = "toast_ga";
    public static final String PROPERTIES_TOAST_PLAYBACK = "toast_playback";
    public static final String PROPERTIES_LAYOUT_IMAGEVIEWEX = "layout_imageviewex";
    public static final String PROPERTIES_METADATA_IMAGEVIEWEX = "metadata_imageviewex";
    public static final String PROPERTIES_SKIP_CA = "skip_ca";
    public static final String PROPERTIES_LOCALHOST_PORT = "localhost_port";
    public static final String PROPERTIES_API_HOST = "api_host";
    public static final String PROPERTIES_BILLING_FAULT = "billing_fault";
    public static final String PROPERTIES_BILLING_HOST = "billing_host";
    public static final String PROPERTIES_BILLING_CONFIRM_HOST = "billing_confirm_host";
    public static final String PROPERTIES_BILLING_LOSING_DATA = "billing_losing_data";

    public static final String DEFAULT_LOCALHOST_PORT = "0";

    /** properties */
    private final Properties properties = new Properties();

    /**
     * Private so the only instance is the one held by InstanceHolder.
     */
    private EnvironmentsManager() {
    }

    public static EnvironmentsManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 내부 설정 Properties 값을 로딩한다.<br/>
     * 설정파일은 외부 저장소의 최상위 경로에 위치한다.<br/>
     * @param context 응용 프로그램 문맥 {@link Context}
     */
    public void load(Context context) {
        final File file = findPropertiesFile();
        if (file != null) {
            /* 우선적으로 설정파일을 로딩한다.(외부 저장소 조회) */
            properties.clear();
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(file);
                properties.load(fin);
            } catch (Exception e) {
                JavaUtils.eat(e);
            } finally {
                StoreUtils.close(fin);
            }

            // Runs even if reading failed part way, so absent keys fall back to the current
            // Environments values.
            applyProperties();
        }

        /* 시스템의 설정파일의 유무 여부와 상관없이 UA를 구성하고 Environments 모듈을 초기화한다. */

        Environments.U_A = buildUserAgent(context, "LineMusic");
        Environments.U_A_L = buildUserAgent(context, "Line-LineMusic");
        Environments.CHECKED = true;
        applyLineNoticeDebug();
    }

    private File findPropertiesFile() {
        File result = null;

        // Returns null, and load skips the properties step, unless the build is debuggable and
        // external storage is usable.
        if (AppUtils.isDebuggable() && StorageUtils.isExternalStorageValid()) {
            /* 외부 리소스 partation 에 설정파일이 존재하는지 체크한다. */
            StringBuilder sb = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath());
            sb.append(File.separator).append("linemusic-android.properties");
            final File file = new File(sb.toString());
            if (file.exists() && file.isFile()) {
                result = file;
            }
        }

        return result;
    }

    private void applyProperties() {
        // Each boolean is always reassigned, to its own current value when the key is absent.
        Environments.D = isDebug();
        Environments.T_A = isToastException();
        Environments.T_G = isToastGa();
        Environments.T_P = isToastPlayback();
        Environments.L_I = isLayoutImageViewEx();
        Environments.M_I = isMetadataImageViewEx();
        Environments.S_C = isSkipCa();
        // The port text must parse as an int. Integer.valueOf throws NumberFormatException
        // otherwise, and that exception leaves load. With the key absent, "0" gives 0.
        Environments.L_P = Integer.valueOf(getLocalhostPort());

        final String apiHost = getApiHost();
        // The host fields are overwritten only by a non-empty value, so an empty key keeps the
        // built-in host.
        if (!TextUtils.isEmpty(apiHost)) {
            Environments.A_H = apiHost;
        }

        Environments.B_F = isBillingFault();

        final String billingHost = getBillingHost();
        if (!TextUtils.isEmpty(billingHost)) {
            Environments.B_H = billingHost;
        }

        final String billingConfirmHost = getBillingConfirmHost();
        if (!TextUtils.isEmpty(billingConfirmHost)) {
            Environments.B_C_H = billingConfirmHost;
        }

        Environments.B_L_D = isBillingLosingData();
    }

    private void applyLineNoticeDebug() {
        LineNoticeConfig.setDebug(Environments.D);
    }

    public void refreshUserAgent(Context context) {
        Environments.U_A = buildUserAgent(context, "LineMusic");
        Environments.U_A_L = buildUserAgent(context, "Line-LineMusic");
    }

    private String buildUserAgent(Context context, final String appName) {
        String userAgent = Environments.U_A;

        /* app version info */
        String application;
        String appVersion = "unknown";

        /* device info */
        String deviceModel = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;
        String language = System.getProperty("user.language", "en");
        String country = System.getProperty("user.region", "US");

        if (TextUtils.isEmpty(language) || "\" ".equals(language)) {
            language = Locale.getDefault().getLanguage();
        }

        /* application version info */
        try {
            application = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(application, 0);
            appVersion = packageInfo.versionName;

        } catch (Exception e) {
            JavaUtils.eat(e);
        }

        /* device info */
        try {
            // The default locale overrides the system-property language and country read above.
            // Those earlier values are kept only if this block throws.
            Locale locale = Locale.getDefault();
            language = locale.getLanguage();
            country = locale.getCountry();

        } catch (Exception e) {
            JavaUtils.eat(e);
        }

        String deviceInfo = MessageUtils.format("{0}/{1}-{2}", deviceModel, ManifestHelper.getBuildFlavor(), ManifestHelper.getBuildType());
        // Semicolons separate the fields of the final string, so any in the model or build names
        // are replaced with underscores.
        deviceInfo = deviceInfo.replace(";", "_");

        // Example: appName "LineMusic", version "1.2.3", D false, deviceInfo
        // "Model/flavor-release", a non-debuggable build, Android 9 and locale ja-JP give
        // "LineMusic/1.2.3 (Model/flavor-release; RR; Android 9; ja-JP;)". With D true, the
        // version gains "-" plus the build type and the first letter becomes D.
        userAgent = MessageUtils.format(//
            appName + "/{0}{1} ({2}; {3}{4}; Android {5}; {6}-{7};)",
            appVersion,
            (Environments.D ? "-" + ManifestHelper.getBuildType() : ""),
            deviceInfo,
            (Environments.D ? (char) 'D' : (char) 'R'),
            ((AppUtils.isDebuggable() ? (char) 'D' : (char) 'R')),
            osVersion,
            language,
            country);

        return userAgent;
    }

    /*
     * is 시리즈 메소드들은 해당 속성들의 Getter이다.
     * Configuration 파일에서 해당 속성들의 값을 조회해서 설정 타입으로 변환해서 반환한다.
     */

    private boolean isDebug() {
        // Boolean.valueOf returns true only for "true", ignoring case. For example, "debug=yes"
        // yields false.
        return Boolean.valueOf(properties.getProperty(PROPERTIES_DEBUG, String.valueOf(Environments.D)));
    }

    private boolean isToastException() {
        return Boolean.valueOf(properties.getProperty(PROPERTIES_TOAST_EXCEPTION, String.valueOf(Environments.T_A)));
    }

    private boolean isToastGa() {
        return Boolean.valueOf(properties.getProperty(PROPERTIES_TOAST_GA, String.valueOf(Environments.T_G)));
    }

    private boolean isToastPlayback() {
        return Boolean.valueOf(properties.getProperty(PROPERTIES_TOAST_PLAYBACK, String.valueOf(Environments.T_P)));
    }

    private boolean isLayoutImageViewEx() {
        return Boolean.valueOf(properties.getProperty(PROPERTIES_LAYOUT_IMAGEVIEWEX, String.valueOf(Environments.L_I)));
    }

    private boolean isMetadataImageViewEx() {
        return Boolean.valueOf(properties.getProperty(PROPERTIES_METADATA_IMAGEVIEWEX, String.valueOf(Environments.M_I)));
    }

    private boolean isSkipCa() {
        return Boolean.valueOf(properties.getProperty(PROPERTIES_SKIP_CA, String.valueOf(Environments.S_C)));
    }

    private String getLocalhostPort() {
        return properties.getProperty(PROPERTIES_LOCALHOST_PORT, DEFAULT_LOCALHOST_PORT);
    }

    private String getApiHost() {
        // No default: returns null when the key is absent, and applyProperties then keeps the
        // existing value.
        return properties.getProperty(PROPERTIES_API_HOST);
    }

    public boolean isBillingFault() {
        return Boolean.valueOf(properties.getProperty(PROPERTIES_BILLING_FAULT, String.valueOf(Environments.B_F)));
    }

    private String getBillingHost() {
        return properties.getProperty(PROPERTIES_BILLING_HOST);
    }

    private String getBillingConfirmHost() {
        return properties.getProperty(PROPERTIES_BILLING_CONFIRM_HOST);
    }

    public boolean isBillingLosingData() {
        return Boolean.valueOf(properties.getProperty(PROPERTIES_BILLING_LOSING_DATA, String.valueOf(Environments.B_L_D)));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("EnvironmentsManager{");
        // Prints every loaded key and value.
        sb.append("mProperties=").append(properties);
        sb.append('}');

        return sb.toString();
    }

    /**
     * The instance is created when getInstance first touches this class, once per class loader.
     */
    static class InstanceHolder {
        static final EnvironmentsManager INSTANCE = new EnvironmentsManager();
    }
}
