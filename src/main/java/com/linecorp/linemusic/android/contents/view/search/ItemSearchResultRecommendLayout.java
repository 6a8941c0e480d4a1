/*
 * Shows one entry of a ranked list of recommended keywords in search results, reusing the keyword
 * item layout stretched to full width. The model's tag holds a Pair of the entry's 1-based rank
 * and the list's total count. onBindView passes both values to setDecorate, which picks top and
 * bottom margins for the first, last or middle entry, and then writes the rank and keyword text.
 */
package com.linecorp.linemusic.android.contents.view.search;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.SimpleValue;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemSearchResultRecommendLayout extends RecyclerViewEx.ViewHolderEx<SimpleValue> {
    private final TextView rankText;
    private final TextView itemText;

    public static ItemSearchResultRecommendLayout newInstance(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.v3_search_item_recommendkeyword_layout, parent, false);
        // Forces MATCH_PARENT width so each entry spans the row, while keeping the standard item
        // height.
        ViewUtils.setSize(view, ViewGroup.LayoutParams.MATCH_PARENT, ResourceHelper.getDimen(R.dimen.v3_search_recommend_keyword_item_height));
        return new ItemSearchResultRecommendLayout(view);
    }

    public ItemSearchResultRecommendLayout(View view) {
        super(view, null);

        this.rankText = (TextView) view.findViewById(R.id.rank_text);
        this.itemText = (TextView) view.findViewById(R.id.keyword_text);
    }

    @Override
    public void onBindView(@Nullable SimpleValue model, int listPosition, int itemPosition) {
        if (model == null) {
            // The values 0 and -1 match neither the first nor the last case, so an empty slot
            // takes middle-entry margins before its text is cleared.
            setDecorate(0, -1);
            onViewRecycled();
            return;
        }

        Pair<Integer, Integer> tag = (Pair<Integer, Integer>) model.tag;

        setDecorate(tag.first, tag.second);

        // The rank is shown as stored in the tag, already 1-based, so no offset is added.
        rankText.setText(String.valueOf(tag.first));
        itemText.setText(model.value);
    }

    @Override
    public void onViewRecycled() {
        rankText.setText(null);
        itemText.setText(null);
    }

    private void setDecorate(int listPosition, int totalCount) {
        View view = getItemView();

        int sideMargin = ResourceHelper.getDimen(R.dimen.v3_search_recommend_keyword_item_side_margin);
        ViewUtils.setLeftRightMargin(view, sideMargin, sideMargin);

        // The first check wins, so when the total is 1 the only entry gets the first-entry
        // margins. With a total of 5, rank 1 takes the first top margin, rank 5 takes a zero top
        // margin and the last bottom margin, and ranks 2 to 4 take a zero top margin and the
        // normal bottom margin.
        if (listPosition == 1) {
            ViewUtils.setTopMargin(view, ResourceHelper.getDimen(R.dimen.v3_search_result_recommend_item_first_margin));
            ViewUtils.setBottomMargin(view, ResourceHelper.getDimen(R.dimen.v3_search_recommend_keyword_item_margin));
        } else if (listPosition == totalCount) {
            ViewUtils.setTopMargin(view, 0);
            ViewUtils.setBottomMargin(view, ResourceHelper.getDimen(R.dimen.v3_search_result_recommend_item_last_margin));
        } else {
            ViewUtils.setTopBottomMargin(getItemView(), 0, ResourceHelper.getDimen(R.dimen.v3_search_recommend_keyword_item_margin));
        }
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[] { getItemView() };
    }
}
