/*
 * Fixes the Response payload type to MyTasteUpdate and carries nothing beyond a serialization
 * version.
 */
package com.linecorp.linemusic.android.model.mytaste;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class MyTasteUpdateResponse extends Response<MyTasteUpdate> implements Serializable {
    private static final long serialVersionUID = -8737198300549146226L;
}
