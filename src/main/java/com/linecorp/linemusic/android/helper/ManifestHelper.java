/*
 * Every getter goes through getString, which reads one key from the Bundle that getMetaData
 * fetches from the package manager and caches. Flags go on to getBoolean, getCountryType maps the
 * country text onto the enum, and getADJUSTAppSecretInfo splits a list, so their results follow
 * getString's null for an absent name. Only a successful lookup is cached; when the context is
 * missing or the package lookup fails, the empty Bundle is returned without caching, so the next
 * call tries again.
 */
package com.linecorp.linemusic.android.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the build's settings from the application's &lt;meta-data&gt; in AndroidManifest.xml:
 * the server hosts, the build flavor and type, the country and the SDK keys. A name that is
 * absent gives null (false for a flag).
 */
public class ManifestHelper {

    public enum CountryType {
        UNKNOWN,
        JP
    }

    /**
     * Null until the first successful lookup. It is volatile so a Bundle stored by one thread is
     * seen by others; two threads may both do the lookup at first, and each then stores an equal
     * Bundle.
     */
    private static volatile Bundle sMetaData;

    private static Bundle getMetaData() {
        // Reads the volatile field once into a local, so the check and the return use the same
        // value.
        Bundle metaData = sMetaData;
        if (metaData != null) {
            return metaData;
        }

        final Context context = MusicApplication.getContext();
        // Before the application context exists there is nothing to read; the empty result is not
        // cached, so a later call reads the real values.
        if (context == null) {
            return Bundle.EMPTY;
        }
        try {
            final ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An application without any meta-data has a null metaData; caching Bundle.EMPTY for
            // it keeps the package manager from being asked again.
            metaData = info.metaData != null ? info.metaData : Bundle.EMPTY;
        } catch (PackageManager.NameNotFoundException e) {
            JavaUtils.eat(e);
            return Bundle.EMPTY;
        }
        sMetaData = metaData;
        return metaData;
    }

    private static String getString(String name) {
        // Meta-data values may be strings, integers, floats or booleans, so the value is read
        // untyped and turned into text, e.g. an integer 5 becomes "5".
        final Object value = getMetaData().get(name);
        return value != null ? String.valueOf(value) : null;
    }

    private static boolean getBoolean(String name) {
        // parseBoolean gives true only for "true" in any case, so an absent name (null) or any
        // other text is false; a boolean meta-data true becomes "true" and passes.
        return Boolean.parseBoolean(getString(name));
    }

    public static String getApi() {
        return getString("api");
    }

    public static String getApiBilling() {
        return getString("api_billing");
    }

    public static String getApiBillingConfirm() {
        return getString("api_billing_confirm");
    }

    public static String getApiBillingSBPSEntry() {
        return getString("api_billing_sbps_entry");
    }

    public static String getApiSponsorVerification() {
        return getString("api_sponsor_verification");
    }

    public static String getPurchaseMusicDownload() {
        return getString("purchase_music_download");
    }

    public static String getMyTaste() {
        return getString("mytaste");
    }

    public static String getBuildFlavor() {
        return getString("build_flavor");
    }

    public static String getBuildType() {
        return getString("build_type");
    }

    public static String getCountry() {
        return getString("country");
    }

    public static CountryType getCountryType() {
        // A country of "jp" or "JP" gives JP; null matches no name and falls through to UNKNOWN,
        // as does any country not in the enum.
        final String country = getCountry();
        for (CountryType type : CountryType.values()) {
            if (type.name().equalsIgnoreCase(country)) {
                return type;
            }
        }
        return CountryType.UNKNOWN;
    }

    public static String getLineChannelId() {
        return getString("line_channel_id");
    }

    public static String getNelo() {
        return getString("nelo");
    }

    public static String getGoogleAnalytics() {
        return getString("google_analytics");
    }

    public static String getTrackingServiceId() {
        return getString("tracking_service_id");
    }

    public static String getTrackingServicePhase() {
        return getString("tracking_service_phase");
    }

    public static String getMATAdvertiserID() {
        return getString("mat_advertiser_id");
    }

    public static String getMatConversionKey() {
        return getString("mat_conversion_key");
    }

    public static String getADJUSTAppTokenID() {
        return getString("adjust_app_token");
    }

    public static String getADJUSTEnvironmentType() {
        return getString("adjust_environment");
    }

    public static String getADJUSTAppSecretId() {
        return getString("adjust_app_secret_id");
    }

    /**
     * The comma-separated adjust_app_secret_info, as a list; empty when it is absent.
     */
    public static List<String> getADJUSTAppSecretInfo() {
        final String value = getString("adjust_app_secret_info");
        if (TextUtils.isEmpty(value)) {
            return new ArrayList<>();
        }
        // split keeps spaces and drops trailing empty parts, e.g. "a, b," gives "a" and " b". The
        // copy into an ArrayList gives callers a list they can add to or remove from, which the
        // fixed-size Arrays.asList is not.
        return new ArrayList<>(Arrays.asList(value.split(",")));
    }

    public static String getLanAppId() {
        return getString("lan_app_id");
    }

    public static String getLanPhase() {
        return getString("lan_phase");
    }

    public static String getLanBoardTerms() {
        return getString("lan_board_terms");
    }

    public static String getLanBoardPrivacy() {
        return getString("lan_board_privacy");
    }

    public static String getLanBoardOpenlicense() {
        return getString("lan_board_openlicense");
    }

    public static String getLanBoardCommerce() {
        return getString("lan_board_commerce");
    }

    public static String getLanBoardMoney() {
        return getString("lan_board_money");
    }

    public static boolean getUseFacebookAd() {
        return getBoolean("use_facebook_ad");
    }

    public static boolean getUseLogLyrics() {
        return getBoolean("use_log_lyrics");
    }

    public static boolean getUseTicketEventMessage() {
        return getBoolean("use_ticket_event_message");
    }
}
