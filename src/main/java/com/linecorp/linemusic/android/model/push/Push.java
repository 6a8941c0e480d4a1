/*
 * Holds the push registration ID, bound under the key deviceToken by both the Google client parser
 * and Gson instead of by its field name.
 */
package com.linecorp.linemusic.android.model.push;

import com.google.api.client.util.Key;
import com.google.gson.annotations.SerializedName;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

public class Push extends BaseModel implements Serializable {
    private static final long serialVersionUID = 2015214551240649877L;

    @Key("deviceToken")
    @SerializedName("deviceToken")
    public String registrationId;
}
