/*
 * Holds the parsed fields of one dialog button: its normal, pressed, text and divider colors, its
 * label and a link URL, each read from the JSON key of the same name.
 */
package com.linecorp.linemusic.android.model.event;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

public class ButtonInfo extends BaseModel implements Serializable {

    @Key
    public String buttonColor;

    @Key
    public String buttonPressedColor;

    @Key
    public String buttonTextColor;

    @Key
    public String buttonText;

    @Key
    public String linkUrl;

    @Key
    public String buttonDividerColor;

}
