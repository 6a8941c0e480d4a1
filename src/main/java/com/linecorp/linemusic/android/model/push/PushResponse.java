/*
 * Fixes Response's type argument to Push, giving that response a concrete class.
 */
package com.linecorp.linemusic.android.model.push;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class PushResponse extends Response<Push> implements Serializable {
    private static final long serialVersionUID = 2422188808821177516L;
}
