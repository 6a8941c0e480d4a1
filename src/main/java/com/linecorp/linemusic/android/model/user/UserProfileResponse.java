/*
 * Binds the generic Response type to a UserProfile payload and makes it Java-serializable as well.
 */
package com.linecorp.linemusic.android.model.user;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class UserProfileResponse extends Response<UserProfile> implements Serializable {
    private static final long serialVersionUID = 237927828186135119L;
}
