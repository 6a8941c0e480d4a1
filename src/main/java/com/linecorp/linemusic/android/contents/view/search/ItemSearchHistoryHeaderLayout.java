/*
 * Header row above a keyword list, in two variants chosen at construction. The Type sets the title
 * text and the initial state of the delete-all button. Later, each bind can show or hide that
 * button from a Boolean carried in the Search model's tag. The delete-all button is the only click
 * target.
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
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.search.Search;

public class ItemSearchHistoryHeaderLayout extends RecyclerViewEx.ViewHolderEx<Search> {
    private final TextView mTitle;
    private final TextView mDeleteAll;

    public enum Type {
        RECOMMEND_KEYWORDS,
        HISTORY
    }

    public static ItemSearchHistoryHeaderLayout newInstance(Context context, ViewGroup parent, Type type) {
        View view = LayoutInflater.from(context).inflate(R.layout.v3_search_item_history_header_layout, parent, false);
        return new ItemSearchHistoryHeaderLayout(view, type);
    }

    public ItemSearchHistoryHeaderLayout(View view, Type type) {
        super(view, null);
        mTitle = (TextView) view.findViewById(R.id.search_history_title);
        mDeleteAll = (TextView) view.findViewById(R.id.search_history_delete_all);

        // RECOMMEND_KEYWORDS starts with delete-all hidden; HISTORY sets its label and leaves its
        // visibility as inflated.
        switch (type) {
            case RECOMMEND_KEYWORDS:
                mTitle.setText(R.string.search_popular_keyword);
                mDeleteAll.setVisibility(View.GONE);
                break;
            case HISTORY: {
                mTitle.setText(R.string.search_recently);
                mDeleteAll.setText(ResourceHelper.getString(R.string.search_recently_delete));
            }
            break;
        }
    }

    @Override
    public void onBindView(@Nullable Search search, int position, int itemPosition) {
        // A null model goes to onViewRecycled, which does nothing, so the button keeps its current
        // visibility.
        if (search == null) {
            onViewRecycled();
            return;
        }

        // A missing or non-Boolean tag also keeps the current visibility; true shows the button,
        // false hides it.
        if (!(search.tag instanceof Boolean)) {
            return ;
        }

        if ((boolean) search.tag == true) {
            mDeleteAll.setVisibility(View.VISIBLE);
        } else {
            mDeleteAll.setVisibility(View.GONE);
        }

    }

    @Override
    public void onViewRecycled() {

    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // Only the delete-all button is registered for clicks, not the header itself.
        return new View[]{mDeleteAll};
    }
}
