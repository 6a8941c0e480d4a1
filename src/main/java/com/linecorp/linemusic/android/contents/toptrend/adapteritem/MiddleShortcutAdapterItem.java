/*
 * Provides a list section made of exactly one fixed shortcut row. Its data holder always returns a
 * single placeholder Null item, and the only view holder it creates is the middle shortcut layout.
 * No data is loaded from a server.
 */
package com.linecorp.linemusic.android.contents.toptrend.adapteritem;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.toptrend.ItemMiddleShortcutLayout;
import com.linecorp.linemusic.android.model.Null;

import java.util.Collections;
import java.util.List;

/**
 * Created only through newInstance, because the constructor is private.
 */
@Deprecated
public class MiddleShortcutAdapterItem extends AbstractAdapterItem<Null> {
    /**
     * 새로운 인스턴스 생성
     */
    public static MiddleShortcutAdapterItem newInstance(@NonNull final Fragment fragment,
                                                        @NonNull final BasicClickEventController<Null> itemClickListener) {
        return new MiddleShortcutAdapterItem(fragment, itemClickListener);
    }

    private MiddleShortcutAdapterItem(final Fragment fragment,
                                      final BasicClickEventController<Null> itemClickListener) {
        super(fragment, new SimpleAdapterDataHolder<Null>() {
            // An immutable one-element list built once per holder, so the display count is always
            // 1.
            final List<Null> items = Collections.singletonList(new Null());

            @Override
            public List<Null> getDisplayList() {
                return this.items;
            }
        }, itemClickListener);
    }

    @NonNull
    @Override
    public RecyclerViewEx.ViewHolderEx<Null> onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Ignores viewType and builds the shortcut view from the base class's mContext.
        return ItemMiddleShortcutLayout.newInstance(mContext, parent);
    }

    @Override
    public int getItemViewTypeCount() {
        // Exactly one view type, matching the single row.
        return 1;
    }
}
