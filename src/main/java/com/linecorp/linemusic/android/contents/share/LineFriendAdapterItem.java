/*
 * Builds LINE friend rows for a recycler adapter with a single view type, and picks the row
 * layout's mode from the item's own Mode. NORMAL maps to the layout's NORMAL mode and INVITE maps
 * to its EMAIL_ICON mode. The mode is fixed per adapter item, so every row this item creates looks
 * the same.
 */
package com.linecorp.linemusic.android.contents.share;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.share.ItemLineFriendLayout;
import com.linecorp.linemusic.android.model.friend.LineFriend;
import com.linecorp.linemusic.android.util.JavaUtils;

public class LineFriendAdapterItem extends AbstractAdapterItem<LineFriend> {

    // =============================================================================================
    // Inner Class
    // =============================================================================================

    public enum Mode {
        NORMAL,
        /**
         * Rows created in this mode use the layout's EMAIL_ICON mode.
         */
        INVITE
    }

    // =============================================================================================
    // Internal Field
    // =============================================================================================

    private Mode mode;

    // =============================================================================================
    // Constructor
    // =============================================================================================

    public LineFriendAdapterItem(@NonNull Fragment fragmentObject, @NonNull AdapterDataHolder<LineFriend> dataHolder, BasicClickEventController<LineFriend> eventController, Mode mode) {
        super(fragmentObject, dataHolder, eventController);
        this.mode = mode;
    }

    @NonNull
    @Override
    public RecyclerViewEx.ViewHolderEx<LineFriend> onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType argument is ignored; the mode given to the constructor alone decides the
        // layout.
        return ItemLineFriendLayout.newInstance(mFragment, parent, toLayoutMode(mode));
    }

    @Override
    public int getItemViewTypeCount() {
        // One view type, matching the single layout that onCreateViewHolder builds.
        return 1;
    }

    private ItemLineFriendLayout.Mode toLayoutMode(Mode mode) {
        switch (mode) {
            case NORMAL:
                return ItemLineFriendLayout.Mode.NORMAL;
            case INVITE:
                return ItemLineFriendLayout.Mode.EMAIL_ICON;
            default:
                // A mode without a case is passed to JavaUtils.throwException, and null is
                // returned after that call.
                JavaUtils.throwException("Unsupported type:", mode);
                return null;
        }
    }
}
