/*
 * Immutable share request naming a receiver, a message and a list of item strings, all fixed at
 * construction. The list reference is stored as given, so later changes made by the caller show
 * through.
 */
package com.linecorp.linemusic.android.model.share;

import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class ShareRequest extends BaseModel implements Serializable {
    private static final long serialVersionUID = 8349704850981689063L;

    public final String receiverId;

    public final String message;

    public final List<String> itemList;

    public ShareRequest(final String receiverId, final String message, final List<String> itemList) {
        this.receiverId = receiverId;

        this.message = message;

        this.itemList = itemList;
    }

}
