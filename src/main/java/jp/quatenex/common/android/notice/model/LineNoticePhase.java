package jp.quatenex.common.android.notice.model;

/**
 * Which notice server the library talks to: the beta one or the production one.
 */
public enum LineNoticePhase {
    /**
     * LineNoticeConfig defaults to REAL. ApiHelper takes the host from the manifest, not from this
     * value.
     */
    BETA,
    REAL
}
