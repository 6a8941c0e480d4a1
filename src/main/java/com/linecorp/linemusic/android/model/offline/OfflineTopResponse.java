/*
 * Binds the generic Response wrapper to OfflineTop as its payload type, with a fixed serialization
 * id.
 */
package com.linecorp.linemusic.android.model.offline;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class OfflineTopResponse extends Response<OfflineTop> implements Serializable {
    
    private static final long serialVersionUID = -2436457962287730572L;
}
