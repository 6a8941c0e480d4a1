/*
 * Response whose result is a SimpleValue string.
 */
package com.linecorp.linemusic.android.model;

import java.io.Serializable;

public class SimpleValueResponse extends Response<SimpleValue> implements Serializable {
    private static final long serialVersionUID = 5451513961434272624L;
}
