/*
 * Describes one premium benefit with a title, a description and an Image. Each is bound by field
 * name, and BenefitDetail entries fill the list in Benefit.
 */
package com.linecorp.linemusic.android.model.premium;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;

import java.io.Serializable;

public class BenefitDetail extends BaseModel implements Serializable {
    private static final long serialVersionUID = -3708814631552729702L;

    @Key
    public String title;

    @Key
    public String description;

    @Key
    public Image image;
}
