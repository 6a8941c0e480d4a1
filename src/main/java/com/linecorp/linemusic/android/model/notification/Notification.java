/*
 * Pairs an owning User with a MoreList of NotificationItem entries, both filled from JSON keys
 * matching the field names.
 */
package com.linecorp.linemusic.android.model.notification;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.user.User;

import java.io.Serializable;

public class Notification extends BaseModel implements Serializable {
    private static final long serialVersionUID = -6769404037471041809L;

    @Key
    public User owner;

    @Key
    public MoreList<NotificationItem> notificationList;
}
