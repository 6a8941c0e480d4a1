/*
 * Gives a concrete serializable type for a Response whose payload is a UserSummary.
 */
package com.linecorp.linemusic.android.model.user;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class UserSummaryResponse extends Response<UserSummary> implements Serializable{

    private static final long serialVersionUID = -5944933689500723410L;
}
