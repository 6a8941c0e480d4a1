/*
 * Creates device rows for a recycler adapter. Every view type, including unknown ones, produces an
 * ItemDeviceLayout holder, so the adapter reports a single type.
 */
package com.linecorp.linemusic.android.contents.common.adapteritem;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.item.ItemDeviceLayout;
import com.linecorp.linemusic.android.model.Device;

public class DeviceAdapterItem extends AbstractAdapterItem<Device> {
    public static final int VIEWTYPE_DEFAULT = 0;

    public DeviceAdapterItem(@NonNull Fragment fragment, @NonNull AdapterDataHolder<Device> adapterDataHolder, BasicClickEventController<Device> clickController) {
        super(fragment, adapterDataHolder, clickController);
    }

    @Override
    public @NonNull RecyclerViewEx.ViewHolderEx<Device> onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEWTYPE_DEFAULT:
                return ItemDeviceLayout.newInstance(mFragment, parent);

            // Unknown view types fall back to the same layout instead of failing.
            default:
                return ItemDeviceLayout.newInstance(mFragment, parent);
        }
    }

    @Override
    public int getItemViewTypeCount() {
        // 0 + 1 = 1 view type.
        return VIEWTYPE_DEFAULT + 1;
    }

}
