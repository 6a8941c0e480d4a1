/*
 * Acts as a footer row that asks for more data whenever it is bound. The factory inflates a layout
 * chosen by the caller and sets its background color. Each onBindView calls the listener's
 * dispatchMoreLoading, so the next page is requested when this row binds. The model type is Null,
 * so no data is read.
 */
package com.linecorp.linemusic.android.contents.view.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.adapteritem.MoreLoadingAdapterItem;
import com.linecorp.linemusic.android.model.Null;

@SuppressLint("ViewConstructor")
public class ItemMoreLoadingLayout extends RecyclerViewEx.ViewHolderEx<Null> {
    public static ItemMoreLoadingLayout newInstance(Context context, ViewGroup parent, MoreLoadingAdapterItem.OnMoreLoadingListener onMoreLoadingListener, @LayoutRes int itemLayout, @ColorInt int backgroundColor) {
        View itemView = LayoutInflater.from(context).inflate(itemLayout, parent, false);
        itemView.setBackgroundColor(backgroundColor);
        return new ItemMoreLoadingLayout(itemView, onMoreLoadingListener);
    }

    /**
     * Must be non-null, because onBindView calls it with no check.
     */
    private final MoreLoadingAdapterItem.OnMoreLoadingListener mListener;
    public ItemMoreLoadingLayout(View itemView, MoreLoadingAdapterItem.OnMoreLoadingListener onMoreLoadingListener) {
        super(itemView, null);
        mListener = onMoreLoadingListener;
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return null;
    }

    @Override
    public void onBindView(@Nullable Null model, int position, int positionByViewType) {
        // Runs on every bind, including a rebind of the same position, so each one requests
        // loading again.
        mListener.dispatchMoreLoading();
    }

    @Override
    public void onViewRecycled() {
    }

}
