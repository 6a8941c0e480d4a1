/*
 * Fixes the Response payload type to MyTasteSelectable and carries nothing beyond a serialization
 * version.
 */
package com.linecorp.linemusic.android.model.mytaste;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class MyTasteSelectableResponse extends Response<MyTasteSelectable> implements Serializable {
    private static final long serialVersionUID = -8418942777577327419L;
}
