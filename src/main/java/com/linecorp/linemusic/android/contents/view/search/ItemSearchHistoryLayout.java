/*
 * One keyword row in search history or recommended keywords, holding the text and a delete icon.
 * The ItemViewType passed at construction adds vertical margins by the row's place in its group:
 * FIRST gets a top margin, LAST a bottom margin, ONE both, and NONE neither. Binding shows the
 * Search model's string, and recycling clears it. The row and the delete icon are both click
 * targets, so the click handler must tell them apart by view.
 */
package com.linecorp.linemusic.android.contents.view.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.search.Search;
import com.linecorp.linemusic.android.util.ViewUtils;

@SuppressLint("ViewConstructor")
public class ItemSearchHistoryLayout extends RecyclerViewEx.ViewHolderEx<Search> {
    private final TextView mText;
    private final ImageView mDelete;

    public static ItemSearchHistoryLayout newInstance(Context context, ViewGroup parent, ItemViewType type) {
        View view = LayoutInflater.from(context).inflate(R.layout.v3_search_item_history_layout, parent, false);

        return new ItemSearchHistoryLayout(view, type);
    }

    public enum ItemViewType {
        NONE,
        FIRST,
        LAST,
        ONE
    }


    private ItemViewType itemViewType = ItemViewType.NONE;

    public ItemSearchHistoryLayout(View view, ItemViewType type) {
        super(view, null);
        mText = (TextView) view.findViewById(R.id.search_history_item);
        mDelete = (ImageView) view.findViewById(R.id.search_history_item_delete);


        if (type == ItemViewType.FIRST) {
            // All three cases reuse the same top-margin dimension, including for the bottom margin
            // of LAST.
            ViewUtils.setTopMargin(getItemView(), ResourceHelper.getDimen(R.dimen.v3_search_recommend_keyword_item_top_margin));
        } else if (type == ItemViewType.LAST) {
            ViewUtils.setBottomMargin(getItemView(), ResourceHelper.getDimen(R.dimen.v3_search_recommend_keyword_item_top_margin));
        } else if (type == ItemViewType.ONE) {
            // ONE is a lone row, so it gets that dimension both above and below.
            ViewUtils.setTopBottomMargin(getItemView(), ResourceHelper.getDimen(R.dimen.v3_search_recommend_keyword_item_top_margin), ResourceHelper.getDimen(R.dimen.v3_search_recommend_keyword_item_top_margin));
        }
    }

    @Override
    public void onBindView(@Nullable Search search, int position, int itemPosition) {
        // Clearing the text on null keeps a reused row from showing an earlier keyword.
        if (search == null) {
            onViewRecycled();
            return;
        }

        mText.setText(search.searchStr);
    }

    @Override
    public void onViewRecycled() {
        mText.setText(null);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // The row view comes first and the delete icon second.
        return new View[]{getItemView(), mDelete};
    }
}
