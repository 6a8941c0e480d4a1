/*
 * Server response wrapper whose payload is OfflineEnd; it declares only a serialization version.
 */
package com.linecorp.linemusic.android.model.offline;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

@Deprecated
public class OfflineEndResponse extends Response<OfflineEnd> implements Serializable {
    private static final long serialVersionUID = 3279878657294702125L;
}
