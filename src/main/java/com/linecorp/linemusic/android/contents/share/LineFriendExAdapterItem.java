/*
 * Builds LineFriendEx rows for a recycler adapter. It declares one view type, VIEW_TYPE_NORMAL
 * (0), which creates an ItemLineFriendExLayout, and passes any other view type to
 * JavaUtils.throwException.
 */
package com.linecorp.linemusic.android.contents.share;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.share.ItemLineFriendExLayout;
import com.linecorp.linemusic.android.model.friend.LineFriendEx;
import com.linecorp.linemusic.android.util.JavaUtils;

public class LineFriendExAdapterItem extends AbstractAdapterItem<LineFriendEx> {

    // =============================================================================================
    // Constant
    // =============================================================================================

    public static final int VIEW_TYPE_NORMAL = 0;

    // =============================================================================================
    // Constructor
    // =============================================================================================

    public LineFriendExAdapterItem(@NonNull Fragment fragmentObject, @NonNull AdapterDataHolder<LineFriendEx> dataHolder, BasicClickEventController<LineFriendEx> eventController) {
        super(fragmentObject, dataHolder, eventController);
    }

    @NonNull
    @Override
    public RecyclerViewEx.ViewHolderEx<LineFriendEx> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only viewType 0 builds a row, consistent with getItemViewTypeCount returning 1; any
        // other value reaches the default branch.
        switch (viewType) {
            case VIEW_TYPE_NORMAL:
                return ItemLineFriendExLayout.newInstance(mFragment, parent);
            default:
                // Null is returned only after throwException has been called for an unknown type.
                JavaUtils.throwException("Unsupported type:", viewType);
                return null;
        }
    }

    @Override
    public int getItemViewTypeCount() {
        return 1;
    }

}
