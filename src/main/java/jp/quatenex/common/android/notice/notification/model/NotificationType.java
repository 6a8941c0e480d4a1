package jp.quatenex.common.android.notice.notification.model;

/**
 * Kinds of notification the notice server sends, named as they appear in its JSON.
 */
public enum NotificationType {
    /**
     * Names are matched exactly by NotificationData through valueOf, so renaming a constant stops
     * that JSON value from matching.
     */
    banner,
    page,
    update,
    forceupdate,
    system,
    maintenance
}
