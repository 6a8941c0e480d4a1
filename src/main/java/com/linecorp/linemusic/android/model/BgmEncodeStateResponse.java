package com.linecorp.linemusic.android.model;

import java.io.Serializable;

/**
 * Response typed to BgmEncodeState, made Serializable with its own version UID.
 */
public class BgmEncodeStateResponse extends Response<BgmEncodeState> implements Serializable {
    private static final long serialVersionUID = 741896506847828003L;
}
