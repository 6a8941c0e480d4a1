/*
 * Shows one recommended keyword as a plain title row in search results by copying a SimpleValue's
 * value into a text view; it keeps no other state and does nothing on recycle.
 */
package com.linecorp.linemusic.android.contents.view.search;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.model.SimpleValue;

public class ItemSearchResultRecommendKeywordLayout extends RecyclerViewEx.ViewHolderEx<SimpleValue> {
    private final TextView title;

    public static ItemSearchResultRecommendKeywordLayout newInstance(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.v3_search_item_result_recommendkeyword_layout, parent, false);
        return new ItemSearchResultRecommendKeywordLayout(view);
    }

    public ItemSearchResultRecommendKeywordLayout(View view) {
        super(view, null);
        title = (TextView) view.findViewById(R.id.search_history_title);
    }

    @Override
    public void onBindView(@Nullable SimpleValue model, int listPosition, int itemPosition) {
        // Reads model.value without a null check, so the model must be set when binding.
        title.setText(model.value);
    }

    @Override
    public void onViewRecycled() {
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // No clickable views are reported; null is returned rather than an empty array.
        return null;
    }
}
