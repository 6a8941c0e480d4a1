package jp.quatenex.common.android.notice.notification.model;

import org.json.JSONObject;

/**
 * One notification from the notice server.
 */
public class NotificationData {
    public long id;
    public NotificationType type;
    public String title;
    public String body;
    public String linkUrl;

    /**
     * Reads one entry of the server's notification list; an unknown type leaves type null.
     */
    public static NotificationData fromJson(JSONObject json) {
        NotificationData data = new NotificationData();
        // A missing or non-numeric id reads as 0.
        data.id = json.optLong("id");
        try {
            // A missing type, or one not matching an enum name exactly (case counts), ends as
            // null.
            data.type = NotificationType.valueOf(json.optString("type"));
        } catch (IllegalArgumentException e) {
            data.type = null;
        }
        // Missing fields stay null rather than becoming empty text.
        data.title = json.optString("title", null);
        data.body = json.optString("body", null);
        data.linkUrl = json.optString("linkUrl", null);
        return data;
    }
}
