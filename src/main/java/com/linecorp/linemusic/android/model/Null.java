/*
 * Content-free model that sets only the inherited viewType or isSeparator field, depending on the
 * constructor used.
 */
package com.linecorp.linemusic.android.model;

import java.io.Serializable;

public class Null extends BaseModel implements Serializable {
    private static final long serialVersionUID = -5934498238502903535L;

    public Null() {

    }

    public Null(int viewType) {
        this.viewType = viewType;
    }

    public Null(boolean isSeparator) {
        this.isSeparator = isSeparator;
    }
}
