/*
 * Binds the generic Response wrapper to Mymusic as its payload type, with a fixed serialization
 * id.
 */
package com.linecorp.linemusic.android.model.mymusic;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class MymusicResponse extends Response<Mymusic> implements Serializable {

    private static final long serialVersionUID = 3406185678053285475L;
}
