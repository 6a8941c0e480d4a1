/*
 * Response wrapper whose payload is a PlayInfoBackground; only a serialization version is
 * declared.
 */
package com.linecorp.linemusic.android.model.playinfo;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class PlayInfoBackgroundResponse extends Response<PlayInfoBackground> implements Serializable {
    private static final long serialVersionUID = -1476280080206020667L;
}
