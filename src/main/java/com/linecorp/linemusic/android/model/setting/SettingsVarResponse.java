/*
 * Generic Response specialised to carry a SettingsVar payload, with its own serialization version
 * id.
 */
package com.linecorp.linemusic.android.model.setting;

import com.linecorp.linemusic.android.model.Response;

public class SettingsVarResponse extends Response<SettingsVar> {
	private static final long serialVersionUID = 5222049124922947211L;
}
