/*
 * Serializable Response type whose payload is a SimpleValues.
 */
package com.linecorp.linemusic.android.model;

import java.io.Serializable;

public class SimpleValuesResponse extends Response<SimpleValues> implements Serializable {
    private static final long serialVersionUID = -5445764721951914810L;
}
