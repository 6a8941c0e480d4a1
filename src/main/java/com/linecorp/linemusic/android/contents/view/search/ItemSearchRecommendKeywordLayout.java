/*
 * Renders one ranked recommended keyword in a list whose items are laid out in groups of rowCount
 * consecutive positions, each group forming a column. onBindView first sizes and spaces the item
 * view through setDecorate, which reads the total from getItemCount and works out which group the
 * position falls in. It then writes the rank (position plus one) and the keyword text. A null
 * value is still decorated, then has its text cleared through onViewRecycled.
 */
package com.linecorp.linemusic.android.contents.view.search;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.SimpleValue;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemSearchRecommendKeywordLayout extends RecyclerViewEx.ViewHolderEx<SimpleValue> {
    /**
     * Read once per holder; used as the left margin of the first group and as the left padding and
     * right margin of later groups.
     */
    private final int mSideMargin = ResourceHelper.getDimen(R.dimen.v3_search_recommend_keyword_item_side_margin);

    private final int mRowCount;
    private final TextView mRankText;
    private final TextView mKeywordView;

    public ItemSearchRecommendKeywordLayout(View view, int rowCount, RecyclerViewEx.ViewHolderEx.OnItemCountCallback callback) {
        super(view, callback);

        mRowCount = rowCount;

        // Text.
        mRankText = (TextView) view.findViewById(R.id.rank_text);
        mKeywordView = (TextView) view.findViewById(R.id.keyword_text);
    }

    public static ItemSearchRecommendKeywordLayout newInstance(Fragment fragment, ViewGroup parent, int rowCount, RecyclerViewEx.ViewHolderEx.OnItemCountCallback callback) {
        View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_search_item_recommendkeyword_layout, parent, false);
        return new ItemSearchRecommendKeywordLayout(view, rowCount, callback);
    }

    @Override
    public void onBindView(@Nullable SimpleValue value, int position, int itemPosition) {
        // Decoration runs before the null check, so an empty slot still gets the size and spacing
        // of its position.
        setDecorate(position, mRowCount);

        if (value == null) {
            onViewRecycled();
            return;
        }

        // Text.
        mRankText.setText(String.valueOf(position + 1));
        mKeywordView.setText(value.value);
    }

    /**
     * The first group (positions below rowCount) gets a fixed width and a left side margin, the
     * last group stretches to MATCH_PARENT with a right side margin, and groups in between keep a
     * fixed width with left padding only. With 10 items and rowCount 4 there are ceil(2.5) = 3
     * groups: position 5 gives ceil(6 / 4) = 2, a middle group, while position 9 gives ceil(10 /
     * 4) = 3, the last.
     */
    private void setDecorate(int position, int rowCount) {
        int totalCount = getItemCount();
        // Nothing changes while the count is zero or negative, so the view keeps whatever layout
        // it already had.
        if (totalCount <= 0) {
            return;
        }

        double tmpColumnCount = (double) totalCount / rowCount;
        int columnCount = (int) Math.ceil(tmpColumnCount);
        View view = getItemView();

        if (position < rowCount) {
            ViewUtils.setSize(view, ResourceHelper.getDimen(R.dimen.v3_search_recommend_keyword_item_width), ResourceHelper.getDimen(R.dimen.v3_search_recommend_keyword_item_height));
            ViewUtils.setLeftRightPadding(view, 0, 0);
            ViewUtils.setLeftRightMargin(view, mSideMargin, 0);
        } else {
            double tmpThisRow = (double) (position + 1) / rowCount;
            double thisRow = Math.ceil(tmpThisRow);
            if (thisRow == columnCount) {
                ViewUtils.setSize(view, ViewGroup.LayoutParams.MATCH_PARENT, ResourceHelper.getDimen(R.dimen.v3_search_recommend_keyword_item_height));
                ViewUtils.setLeftRightPadding(view, mSideMargin, 0);
                ViewUtils.setLeftRightMargin(view, 0, mSideMargin);
            } else {
                ViewUtils.setSize(view, ResourceHelper.getDimen(R.dimen.v3_search_recommend_keyword_item_width), ResourceHelper.getDimen(R.dimen.v3_search_recommend_keyword_item_height));
                ViewUtils.setLeftRightPadding(view, mSideMargin, 0);
                ViewUtils.setLeftRightMargin(view, 0, 0);
            }
        }
    }

    @Override
    public void onViewRecycled() {
        mRankText.setText(null);
        mKeywordView.setText(null);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[] { getItemView() };
    }

}
