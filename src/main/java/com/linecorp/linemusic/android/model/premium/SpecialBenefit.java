/*
 * A serializable premium benefit model holding an image and a link, each mapped by @Key to the
 * field of the same name.
 */
package com.linecorp.linemusic.android.model.premium;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;

import java.io.Serializable;

public class SpecialBenefit extends BaseModel implements Serializable {

    private static final long serialVersionUID = -38691412357516586L;


    @Key
    public Image image;

    @Key
    public String link;


}
