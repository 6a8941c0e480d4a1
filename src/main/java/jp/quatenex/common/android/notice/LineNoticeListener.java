package jp.quatenex.common.android.notice;

import jp.quatenex.common.android.notice.notification.model.NotificationData;

/**
 * Hooks the host app installs for banners and for app links tapped inside the notice pages.
 */
public interface LineNoticeListener {
    void onShowBanner(NotificationData data);

    /**
     * Receives the whole URL of any tapped link whose scheme is not http or https.
     */
    void onReceiveAppLink(String linkInfo);
}
