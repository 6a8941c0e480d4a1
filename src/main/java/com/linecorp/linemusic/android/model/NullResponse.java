/*
 * Response whose result field is typed as Null.
 */
package com.linecorp.linemusic.android.model;

import java.io.Serializable;

public class NullResponse extends Response<Null> implements Serializable {
    private static final long serialVersionUID = -35876187670169581L;
}
