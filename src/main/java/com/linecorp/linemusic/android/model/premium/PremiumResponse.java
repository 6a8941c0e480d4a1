/*
 * Fixes Response's type argument to Premium, giving that response a concrete class.
 */
package com.linecorp.linemusic.android.model.premium;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class PremiumResponse extends Response<Premium> implements Serializable {
    private static final long serialVersionUID = -3427106708877214793L;
}
