/*
 * Reads an optional properties file from the root of external storage into Environments flags, and
 * builds three user-agent strings. load reloads the properties only when that file exists and
 * copies each known key into its Environments field through a read method. It then always rebuilds
 * the user agents and sets Environments.LOADED. Each read method falls back to the field's current
 * value when its key is absent, so a missing file or key keeps whatever was set before.
 */
package com.linecorp.linemusic.android.framework;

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

public class EnvironmentsManager {
    static final class EnvironmentsManagerHolder {
        static final EnvironmentsManager instance = new EnvironmentsManager();
    }

    public static EnvironmentsManager getInstance() {
        return EnvironmentsManagerHolder.instance;
    }

    public static final String TAG = "EnvironmentsManager";

    /**
     * Keys expected in the properties file; applyProperties maps each one to one Environments
     * field. Values go through Boolean.valueOf, so only "true" in any letter case turns a flag on,
     * and any other text, such as "yes", turns it off.
     */
    public static final String PROPERTIES_DEBUG_DIAGNOSTIC      = "debug_diagnostic";

    public static final String PROPERTIES_TOAST_EXCEPTION       = "toast_exception";
    public static final String PROPERTIES_TOAST_GA              = "toast_ga";
    public static final String PROPERTIES_TOAST_TS              = "toast_ts";
    public static final String PROPERTIES_TOAST_PLAYBACK        = "toast_playback";
    public static final String PROPERTIES_TOAST_PLAYINFO        = "toast_playinfo";
    public static final String PROPERTIES_TOAST_PLAYLOG         = "toast_playlog";

    public static final String PROPERTIES_IDENTITY_IMAGEVIEWEX  = "identity_imageviewex";
    public static final String PROPERTIES_LAYOUT_IMAGEVIEWEX    = "layout_imageviewex";
    public static final String PROPERTIES_METADATA_IMAGEVIEWEX  = "metadata_imageviewex";

    public static final String PROPERTIES_BILLING_FAULT         = "billing_fault";
    public static final String PROPERTIES_BILLING_LOSING_DATA   = "billing_losing_data";

    /**
     * One Properties instance is reused by every load. It is cleared only when a file is found, so
     * if the file later disappears, the values from the earlier load remain visible to
     * isBillingFault and isBillingLosingData.
     */
    private final Properties properties;

    private EnvironmentsManager() {
        this.properties = new Properties();
    }

    public void load(Context context) {
        final File file = getPropertiesFile();
        if (file != null) {
            // Cleared before reading so that keys removed from the file do not linger.
            properties.clear();

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                properties.load(fis);
            } catch (Exception e) {
                JavaUtils.eat(e);
            } finally {
                StoreUtils.close(fis);
            }

            applyProperties();
        }

        // Initialize U_A. It must be initialized after loaded!
        Environments.U_A = buildUserAgent(context, "LineMusic");
        // The user agents are built whether or not a properties file was found, and they differ
        // only in the prefix passed as line.
        Environments.U_A_L = buildUserAgent(context, "Line-LineMusic");
        Environments.U_A_C = buildUserAgent(context, "ClovaSDK-LineMusic"); // C : Clova

        // Loaded
        Environments.LOADED = true;
    }

    private File getPropertiesFile() {
        // Returns null when external storage is not valid, or when no regular file with this name
        // exists at its root.
        if (!StorageUtils.isExternalStorageValid()) {
            return null;
        }

        String directoryPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(directoryPath, "linemusic-android.properties");
        if (file.exists() && file.isFile()) {
            return file;
        }

        return null;
    }

    private void applyProperties() {
        Environments.D_D = readDebugDiagnostic();

        Environments.T_A = readToastException();
        Environments.T_G = readToastGa();
        Environments.T_T = readToastTs();
        Environments.T_P = readToastPlayback();
        Environments.T_P_I = readToastPlayinfo();
        Environments.T_P_L = readToastPlaylog();

        Environments.I_I = readIdentityImageviewex();
        Environments.L_I = readLayoutImageviewex();
        Environments.M_I = readMetadataImageviewex();

        Environments.B_F = isBillingFault();
        Environments.B_L_D = isBillingLosingData();
    }

    // Builds the user agent string sent with requests.
    private String buildUserAgent(Context context, String line) {
        String userAgent = Environments.U_A;
        // Language and region start from system properties, with defaults "en" and "US". The
        // locale block below replaces both, so these values survive only if reading the default
        // locale throws.
        String language = System.getProperty("user.language", "en");
        String region = System.getProperty("user.region", "US");
        if (TextUtils.isEmpty(language) || "\" ".equals(language)) {
            language = Locale.getDefault().getLanguage();
        }

        String version = "unknown";
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // If the package lookup throws, the version stays "unknown".
            version = packageInfo.versionName;
        } catch (Exception e) {
            JavaUtils.eat(e);
        }

        try { // Reading the default locale may fail.
            Locale locale = Locale.getDefault();
            language = locale.getLanguage();
            region = locale.getCountry();
        } catch (Exception e) {
            JavaUtils.eat(e);
        }

        String devicePostfix = "R";	// Release
        if (AppUtils.isDebuggable()) {
            devicePostfix = "D";		// Debug
        }

        // Builds model/flavor-buildType, for example "Pixel/prod-release". Semicolons are replaced
        // with underscores because ";" separates the fields inside the parentheses of the user
        // agent.
        String deviceVersion = MessageUtils.format("{0}/{1}-{2}", Build.MODEL, ManifestHelper.getBuildFlavor(), ManifestHelper.getBuildType());
        deviceVersion = deviceVersion.replace(";", "_");

        // Fills the placeholders in order; {1} is always empty and 'R' is always followed by the
        // debug or release letter. For example, line "App", version "1.2.3", device
        // "Pixel/prod-release", a release build, Android "9" and locale ja-JP give "App/1.2.3
        // (Pixel/prod-release; RR; Android 9; ja-JP;)".
        userAgent = MessageUtils.format(line + "/{0}{1} ({2}; {3}{4}; Android {5}; {6}-{7};)", version, "", deviceVersion, 'R', devicePostfix, Build.VERSION.RELEASE, language, region);

        return userAgent;
    }

    /**
     * Each read method passes the field's current value, as text, as the default, so an absent key
     * returns that value unchanged.
     */
    private boolean readDebugDiagnostic() {
        return Boolean.valueOf(properties.getProperty(PROPERTIES_DEBUG_DIAGNOSTIC, String.valueOf(Environments.D_D)));
    }

    private boolean readToastException() {
        return Boolean.valueOf(properties.getProperty(PROPERTIES_TOAST_EXCEPTION, String.valueOf(Environments.T_A)));
    }

    private boolean readToastGa() {
        return Boolean.valueOf(properties.getProperty(PROPERTIES_TOAST_GA, String.valueOf(Environments.T_G)));
    }

    private boolean readToastTs() {
        return Boolean.valueOf(properties.getProperty(PROPERTIES_TOAST_TS, String.valueOf(Environments.T_T)));
    }

    private boolean readToastPlayback() {
        return Boolean.valueOf(properties.getProperty(PROPERTIES_TOAST_PLAYBACK, String.valueOf(Environments.T_P)));
    }

    private boolean readToastPlayinfo() {
        return Boolean.valueOf(properties.getProperty(PROPERTIES_TOAST_PLAYINFO, String.valueOf(Environments.T_P_I)));
    }

    private boolean readToastPlaylog() {
        return Boolean.valueOf(properties.getProperty(PROPERTIES_TOAST_PLAYLOG, String.valueOf(Environments.T_P_L)));
    }

    private boolean readIdentityImageviewex() {
        return Boolean.valueOf(properties.getProperty(PROPERTIES_IDENTITY_IMAGEVIEWEX, String.valueOf(Environments.I_I)));
    }

    private boolean readLayoutImageviewex() {
        return Boolean.valueOf(properties.getProperty(PROPERTIES_LAYOUT_IMAGEVIEWEX, String.valueOf(Environments.L_I)));
    }

    private boolean readMetadataImageviewex() {
        return Boolean.valueOf(properties.getProperty(PROPERTIES_METADATA_IMAGEVIEWEX, String.valueOf(Environments.M_I)));
    }

    /**
     * Public and read live from the properties rather than from Environments.B_F, so it reflects
     * the last loaded file even if the field was changed elsewhere.
     */
    public boolean isBillingFault() {
        return Boolean.valueOf(properties.getProperty(PROPERTIES_BILLING_FAULT, String.valueOf(Environments.B_F)));
    }

    public boolean isBillingLosingData() {
        return Boolean.valueOf(properties.getProperty(PROPERTIES_BILLING_LOSING_DATA, String.valueOf(Environments.B_L_D)));
    }

    @Override
    public String toString() {
        // Prints every loaded property.
        return "EnvironmentsManager{" + "mProperties=" + properties + '}';
    }
}
