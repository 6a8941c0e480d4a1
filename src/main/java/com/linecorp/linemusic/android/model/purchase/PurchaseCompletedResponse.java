/*
 * Fixes Response's type argument to PurchaseCompleted for binding that response.
 */
package com.linecorp.linemusic.android.model.purchase;

import com.linecorp.linemusic.android.model.Response;

public class PurchaseCompletedResponse extends Response<PurchaseCompleted> {
    private static final long serialVersionUID = 1046275746882673952L;
}
