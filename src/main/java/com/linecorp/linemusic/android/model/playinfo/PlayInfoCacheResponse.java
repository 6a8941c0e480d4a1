/*
 * Response wrapper whose payload is a PlayInfoCache; it adds only its serialization version.
 */
package com.linecorp.linemusic.android.model.playinfo;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class PlayInfoCacheResponse extends Response<PlayInfoCache> implements Serializable {
    private static final long serialVersionUID = 5579675801689972654L;
}
