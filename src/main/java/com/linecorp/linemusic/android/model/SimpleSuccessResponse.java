/*
 * Response whose result is a SimpleSuccess flag.
 */
package com.linecorp.linemusic.android.model;

import java.io.Serializable;

public class SimpleSuccessResponse extends Response<SimpleSuccess> implements Serializable {
    private static final long serialVersionUID = -5116796823064985033L;
}
