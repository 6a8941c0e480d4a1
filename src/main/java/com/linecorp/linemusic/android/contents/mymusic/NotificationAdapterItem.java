/*
 * Supplies the notification rows of a recycler list. It exposes one view type and builds each
 * row's holder through ItemNotificationLayout. The fragment, data holder and click controller
 * passed in are handed to the AbstractAdapterItem base.
 */
package com.linecorp.linemusic.android.contents.mymusic;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.mymusic.ItemNotificationLayout;
import com.linecorp.linemusic.android.model.notification.NotificationItem;
import com.linecorp.linemusic.android.util.JavaUtils;

public class NotificationAdapterItem extends AbstractAdapterItem<NotificationItem> {

    public static final int VIEW_TYPE_ITEM = 0;

    public NotificationAdapterItem(@NonNull Fragment fragment, @NonNull AdapterDataHolder<NotificationItem> adapterDataHolder, BasicClickEventController<NotificationItem> clickController) {
        super(fragment, adapterDataHolder, clickController);
    }

    @Override
    public int getItemViewTypeCount() {
        return 1;
    }

    @Override
    @NonNull
    public RecyclerViewEx.ViewHolderEx<NotificationItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only VIEW_TYPE_ITEM is built. Any other type goes to JavaUtils.throwException with the
        // type in the message, and the final null is reached only if that call returns.
        switch (viewType) {
            case VIEW_TYPE_ITEM: {
                return ItemNotificationLayout.newInstance(mFragment, parent);
            }

            default: {
                JavaUtils.throwException("Unsupported type:", viewType);
                break;
            }
        }

        return null;
    }
}
