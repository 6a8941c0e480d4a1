/*
 * Renders every position it is given as an ItemSeparatorLayout of the MY type, that is a separator
 * row for the My Music list. There is one view type, so onCreateViewHolder ignores the viewType
 * argument, while data and click handling stay with AbstractAdapterItem through the data holder
 * and click controller passed to the constructor.
 */
package com.linecorp.linemusic.android.contents.mymusic;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.model.BaseModel;

public class MyMusicCategoryAdapterItem extends AbstractAdapterItem<BaseModel> {

    public MyMusicCategoryAdapterItem(@NonNull Fragment fragment, @NonNull AdapterDataHolder<BaseModel> dataHolder, BasicClickEventController<BaseModel> clickEventController) {
        super(fragment, dataHolder, clickEventController);
    }

    @Override
    public int getItemViewTypeCount() {
        return 1;
    }

    @NonNull
    @Override
    public RecyclerViewEx.ViewHolderEx<BaseModel> onCreateViewHolder(ViewGroup parent, int viewType) {
        return ItemSeparatorLayout.newInstance(mContext, parent, ItemSeparatorLayout.Type.MY);
    }
}
