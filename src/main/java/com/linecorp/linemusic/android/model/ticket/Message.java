/*
 * Wraps one message string, filled through @Key mapping, as a BaseModel.
 */
package com.linecorp.linemusic.android.model.ticket;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

public class Message extends BaseModel {
    private static final long serialVersionUID = -8527243528786342282L;

    @Key
    public String message;
}
