/*
 * Binds the generic Response wrapper to Product as its payload type, and marks it Serializable.
 */
package com.linecorp.linemusic.android.model.ticket;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class ProductResponse extends Response<Product> implements Serializable {
    private static final long serialVersionUID = 1933247818797723895L;
}
