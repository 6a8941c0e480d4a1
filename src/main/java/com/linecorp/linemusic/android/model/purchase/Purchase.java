/*
 * Holds a purchase result: an item identifier, a download URL, a request ID, a wait time held as a
 * long, and a signed URL. Each is bound by field name from the response.
 */
package com.linecorp.linemusic.android.model.purchase;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

public class Purchase extends BaseModel implements Serializable {
    private static final long serialVersionUID = -1032497492852897142L;

    @Key
    public String msin;

    @Key
    public String downloadUrl;

    @Key
    public String requestId;

    @Key
    public long waitTime;

    @Key
    public String signedUrl;
}
