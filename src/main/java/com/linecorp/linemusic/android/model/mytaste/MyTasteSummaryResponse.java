/*
 * Fixes the Response payload type to MyTasteSummary and carries nothing beyond a serialization
 * version.
 */
package com.linecorp.linemusic.android.model.mytaste;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class MyTasteSummaryResponse extends Response<MyTasteSummary> implements Serializable {
    private static final long serialVersionUID = 3552135053856809396L;
}
