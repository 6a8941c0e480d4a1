package com.linecorp.linemusic.android.model.mytaste;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

/**
 * Response wrapping the saved taste selection.
 */
public class MyTasteSelectedResponse extends Response<MyTasteSelected> implements Serializable {
    private static final long serialVersionUID = 8263028010949888540L;
}
