package jp.quatenex.common.android.notice.model;

/**
 * The family of apps the notice service is set up for.
 */
public enum LineNoticeDomain {
    /**
     * LineNoticeConfig defaults to LINE3RD.
     */
    LINE,
    LINE3RD
}
