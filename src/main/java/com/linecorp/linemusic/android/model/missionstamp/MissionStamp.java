/*
 * Data holder for one mission stamp read from JSON, where each @Key field is filled by the Google
 * HTTP client's JSON mapping under the field's own name. Two separate Image fields carry distinct
 * pictures.
 */
package com.linecorp.linemusic.android.model.missionstamp;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;

public class MissionStamp extends BaseModel {

    /**
     * Changing this value stops previously serialized MissionStamp objects from deserializing.
     */
    private static final long serialVersionUID = 5216656547729097165L;

    @Key
    public String id;

    @Key
    public String missionTitle;

    @Key
    public String stampName;

    @Key
    public String description;

    @Key
    public String endDate;

    @Key
    public Image image;

    @Key
    public Image popupImage;

    @Key
    public String schemeUrl;

    @Key
    public String created;


}
