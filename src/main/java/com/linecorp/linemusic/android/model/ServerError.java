/*
 * Server error body with timestamp, code and message filled through @Key fields; toString prints
 * all three and quotes the two strings.
 */
package com.linecorp.linemusic.android.model;

import com.google.api.client.util.Key;

public class ServerError extends BaseModel {
    private static final long serialVersionUID = 2570289636351915023L;

    @Key
    public long timestamp;

    @Key
    public String errorCode;

    @Key
    public String errorMessage;

    @Override
    public String toString() {
        return "ServerError{" +
                "timestamp=" + timestamp +
                ", errorCode='" + errorCode + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
