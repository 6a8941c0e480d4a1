package com.linecorp.linemusic.android.model;

import java.io.Serializable;

/**
 * Response containing boolean only
 */
public class BooleanResponse extends Response<Boolean> implements Serializable {
    /**
     * Response typed to Boolean, made Serializable with its own version UID.
     */
    private static final long serialVersionUID = 2610310289396208448L;
}
