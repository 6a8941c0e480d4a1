package jp.quatenex.common.android.notice.api;

import jp.quatenex.common.android.notice.LineNotice;
import jp.quatenex.common.android.notice.LineNoticeConfig;

/**
 * Addresses of the notice server: the host comes from the host app's manifest (see
 * LineNotice.META_DATA_HOST), the paths from the app id and board.
 */
public final class ApiHelper {
    private ApiHelper() {
    }

    /**
     * The server's base address, without a trailing slash.
     *
     * @throws IllegalStateException when the host app names no notice server
     */
    public static String getHost() {
        String host = LineNotice.getHost();
        if (host == null || host.length() == 0) {
            throw new IllegalStateException("No notice server: add meta-data " + LineNotice.META_DATA_HOST + " to the manifest");
        }
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    /** The web page of a board, e.g. host/web/a1/android/notice. */
    public static String getBoardWebUrl(String category) {
        // A null app id or category enters the path as the text "null". getHost throws first when
        // no server is named.
        return getHost() + "/web/" + LineNoticeConfig.getAppId() + "/android/" + category;
    }

    /** The web page of one document of a board. */
    public static String getBoardWebDocumentUrl(String category, String documentId) {
        return getBoardWebUrl(category) + "/document/" + documentId;
    }

    /** The web page of a terms document, e.g. host/web/a1/android/terms/privacy. */
    public static String getBoardWebTermsUrl(String path) {
        return getBoardWebUrl("terms") + "/" + path;
    }
}
