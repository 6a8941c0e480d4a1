package com.linecorp.linemusic.android.contents.view.item;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.util.ViewUtils;

/**
 * Shows a horizontal RecyclerViewEx found inside the inflated layout, together with a progress
 * bar. Each bind refreshes the inner adapter and then switches the row between two states based on
 * its item count. With no items, the row has a fixed height and the spinner shows. With items, the
 * row wraps its content and the spinner is hidden. The bottom border color is applied again on
 * every bind.
 */
public class ItemHorizontalListLoadingLayout<T extends BaseModel> extends RecyclerViewEx.ViewHolderEx<T> {
    public static ItemHorizontalListLoadingLayout newInstance(@NonNull Context context,
                                                               @NonNull ViewGroup parent,
                                                               @NonNull RecyclerView.LayoutManager linearLayoutManager,
                                                               @Px int heightPx,
                                                               @ColorInt int bottomBorderColor) {
        View itemViewRoot = LayoutInflater.from(context).inflate(R.layout.v3_item_horizontal_loading_layout, parent, false);
        // The raw type is returned, so callers get an unchecked generic type.
        return new ItemHorizontalListLoadingLayout(itemViewRoot, linearLayoutManager, heightPx, bottomBorderColor);
    }

    private final RecyclerViewEx mHorizontalRecyclerView;
    private final ProgressBar mProgressBar;
    private final int mBottomBorderColor;
    private final int mHeight;

    private ItemHorizontalListLoadingLayout(View itemViewRoot, RecyclerView.LayoutManager linearLayoutManager, @Px int heightPx, @ColorInt int bottomBorderColor) {
        super(itemViewRoot, null);
        // Here the inner list is a child looked up by id, not the root view.
        RecyclerViewEx recyclerView = (RecyclerViewEx) itemViewRoot.findViewById(R.id.horizontal_recycler_view);
        recyclerView.setLayoutManager(linearLayoutManager);
        mHorizontalRecyclerView = recyclerView;

        mProgressBar = (ProgressBar) itemViewRoot.findViewById(R.id.horizontal_loading);

        mBottomBorderColor = bottomBorderColor;
        mHeight = heightPx;
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return null;
    }

    @Override
    public void onBindView(@Nullable T model, int position, int positionByViewType) {
        RecyclerView.Adapter adapter = mHorizontalRecyclerView.getAdapter();
        int myCount;
        if(adapter != null) {
            // Every bind tells the adapter its data changed, so the inner list redraws with what
            // the adapter holds now. The count is read after that.
            adapter.notifyDataSetChanged();
            myCount = adapter.getItemCount();
        } else {
            myCount = 0;
        }

        // Example: 0 items, or no adapter, gives heightPx and a visible spinner. Five items give
        // WRAP_CONTENT and a hidden spinner.
        if(myCount > 0) {
            ViewUtils.setHeight(getItemView(), ViewGroup.LayoutParams.WRAP_CONTENT, -1);
            mProgressBar.setVisibility(View.GONE);
        } else {
            ViewUtils.setHeight(getItemView(), mHeight, -1);
            mProgressBar.setVisibility(View.VISIBLE);
        }

        mHorizontalRecyclerView.setBottomBorderColor(mBottomBorderColor);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mHorizontalRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onViewRecycled() {
    }
}
