/*
 * A RecyclerView holder wrapping an empty-result view that ResultViewHelper builds for the given
 * fragment and view type. It binds nothing, releases nothing on recycle and reports no clickable
 * views, so its content stays as it was when the view was built.
 */
package com.linecorp.linemusic.android.contents.view.coin;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.linecorp.linemusic.android.app.view.LinearLayoutEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.model.BaseModel;

public class ItemCoinInfoEmptyLayout<T extends BaseModel> extends RecyclerViewEx.ViewHolderEx<T> {

    public static ItemCoinInfoEmptyLayout newInstance(@NonNull Fragment fragment, ResultViewHelper.ViewType type) {
        LinearLayoutEx layout = ResultViewHelper.getEmptyView(fragment, type, null);
        return new ItemCoinInfoEmptyLayout(layout);
    }

    public ItemCoinInfoEmptyLayout(View itemView) {
        super(itemView, null);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[] {};
    }

    /**
     * The model and position are ignored, so the empty view looks the same wherever it appears.
     */
    @Override
    public void onBindView(@Nullable T model, int position, int viewType) {

    }

    @Override
    public void onViewRecycled() {

    }
}
