/*
 * Single-flag settings model; studentConfirmable is read from the JSON key of the same name and
 * stays false when that key is missing.
 */
package com.linecorp.linemusic.android.model.setting;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

public class SettingsVariable extends BaseModel implements Serializable
{
	private static final long serialVersionUID = -8018604120441083070L;

    @Key
    public boolean studentConfirmable;
}
