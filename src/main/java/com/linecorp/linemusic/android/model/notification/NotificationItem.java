/*
 * Notification entry parsed from JSON, made of images, a message, a list of bold words, an app
 * link and a timestamp that getNotificationDate formats for display.
 */
package com.linecorp.linemusic.android.model.notification;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.helper.LocalDateHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;

import java.io.Serializable;
import java.util.ArrayList;

public class NotificationItem extends BaseModel implements Serializable {
    private static final long serialVersionUID = 5106216885259961495L;

    @Key
    public Image image;

    @Key
    public String message;

    @Key
    public long notificationDate;

    @Key
    public String appLink;

    @Key
    public Image entityImage;

    @Key
    public ArrayList<Image> entityThumbnailList;

    @Key
    public ArrayList<String> boldWords;

    /**
     * Recomputed through LocalDateHelper.getDiffDateStr on every call; unlike the getUpdatedDate
     * methods, nothing is cached.
     */
    public String getNotificationDate() {
        return LocalDateHelper.getDiffDateStr(notificationDate);
    }
}
