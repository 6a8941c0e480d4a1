package jp.quatenex.common.android.notice.appinfo.dto;

/**
 * The app's current release as the notice server knows it.
 */
public class AppInfoData {
    public String version;
    /**
     * Kept as the server's text, not parsed into a number.
     */
    public String versionCode;
    public String marketAppLink;
}
