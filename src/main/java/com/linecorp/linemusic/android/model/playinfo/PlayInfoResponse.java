/*
 * Response wrapper whose payload is a PlayInfo; only a serialization version is added.
 */
package com.linecorp.linemusic.android.model.playinfo;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class PlayInfoResponse extends Response<PlayInfo> implements Serializable {
    private static final long serialVersionUID = 6273209870348158756L;
}
