/*
 * Binds the generic Response wrapper to OfflineDownload as its payload type, with a fixed
 * serialization id.
 */
package com.linecorp.linemusic.android.model.offline;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class OfflineDownloadResponse extends Response<OfflineDownload> implements Serializable {

    private static final long serialVersionUID = 4982292993853078012L;
}
