/*
 * Response envelope typed to SettingsVariable, with no members beyond its serialization version
 * identifier.
 */
package com.linecorp.linemusic.android.model.setting;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class SettingsVariableResponse extends Response<SettingsVariable> implements Serializable
{
	private static final long serialVersionUID = -3937430240986688830L;
}
