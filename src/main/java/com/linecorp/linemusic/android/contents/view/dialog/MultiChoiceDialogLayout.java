/*
 * Shows a titled list of choice rows plus an optional close row, and rebuilds the rows on each
 * bindText call. Each item's TextView is kept in mItemTextViews at the same index as its input id
 * and is tagged with that index. The close row is tagged with the item count, so one click
 * listener can tell every row apart by its tag. applyOnClickListener and the selection methods
 * work on the arrays built by the last bindText call, so they must run after it.
 */
package com.linecorp.linemusic.android.contents.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.contents.view.item.ItemBehavior;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.EventUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public class MultiChoiceDialogLayout extends LinearLayout {

    public TextView mCloseText;
    public TextView[] mItemTextViews;
    public TextView mTitleText;
    
    public MultiChoiceDialogLayout(Context context) {
        super(context);
        inflateView(context);
    }
    
    private void inflateView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        
        int sideMargin = ResourceHelper.getDimen(R.dimen.v3_dialog_side_margin);
        ViewUtils.setLeftRightPadding(this, sideMargin, sideMargin);
        
        final LayoutInflater inflater = LayoutInflater.from(context);
        View multiChoiceLayout = inflater.inflate(R.layout.v3_dialog_multi_choice_layout, this,
                true);
        mTitleText = (TextView) multiChoiceLayout.findViewById(R.id.multi_choice_title);
    }
    
    /**
     * A title id of 0 or less clears the title. Old rows are removed before new ones are
     * generated, so a second call replaces the rows instead of adding to them.
     */
    public void bindText(int titleResId, int[] itemResIds, int closeResId) {
        if (titleResId > 0) {
            mTitleText.setText(titleResId);
        } else {
            mTitleText.setText(null);
        }
        removeOldViews();
        generateViews(itemResIds, closeResId);
    }
    
    /**
     * Removes the views made by the previous bindText call. The fields keep their references until
     * generateViews assigns new ones.
     */
    private void removeOldViews() {
        int size = mItemTextViews != null ? mItemTextViews.length : 0;
        if (size > 0) {
            for (TextView textView : mItemTextViews) {
                removeView(textView);
            }
        }
        if (mCloseText != null) {
            removeView(mCloseText);
        }
    }
    
    private void generateViews(int[] itemResIds, int closeResId) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        
        // A null or empty id array gives no item rows, but a close row can still be added.
        int itemCount = itemResIds != null ? itemResIds.length : 0;
        if (itemCount > 0) {
            mItemTextViews = new TextView[itemCount];
            for (int i = 0; i < itemCount; ++i) {
                int resId = itemResIds[i];
                // An id of 0 or less makes no row and leaves a null slot at that index, so the
                // later indexes still match the input array.
                if (resId > 0) {
                    View itemLayout = inflater.inflate(R.layout.v3_dialog_multi_choice_item_layout,
                            this, false);
                    addView(itemLayout);
                    // Every row except the one at the last index gets a bottom border, but only if
                    // the inflated root implements ItemBehavior. For example, with 3 ids, rows 0
                    // and 1 get a border and row 2 does not.
                    if (itemLayout instanceof ItemBehavior && i != (itemCount - 1)) {
                        ((ItemBehavior) itemLayout).setBottomBorderColor(ResourceHelper.getColor
                                (R.color.v3_com07));
                    }
                    mItemTextViews[i] = (TextView) itemLayout.findViewById(R.id
                            .multi_choice_item_text);
                    mItemTextViews[i].setText(resId);
                    // The tag holds the array index, so a click can be mapped back to the caller's
                    // choice.
                    mItemTextViews[i].setTag(R.id.tag_position, i);
                }
            }
        }
        if (closeResId > 0) {
            View closeLayout = inflater.inflate(R.layout.v3_dialog_multi_choice_close_layout, this, false);
            addView(closeLayout);

            mCloseText = (TextView) closeLayout;
            mCloseText.setText(closeResId);
            // Tagging the close row with itemCount places it just past the last item. For example,
            // 3 items are tagged 0, 1 and 2, and the close row is tagged 3.
            mCloseText.setTag(R.id.tag_position, itemCount);
        }
    }

    /**
     * This loop skips the null slots left by skipped item ids.
     */
    public void applyOnClickListener(OnClickListener listener) {
        int size = mItemTextViews != null ? mItemTextViews.length : 0;
        if (size > 0) {
            for (TextView textView : mItemTextViews) {
                if (textView != null) {
                    textView.setOnClickListener(listener);
                }
            }
        }
        EventUtils.setClickListener(mCloseText, listener);
    }

    /**
     * This only turns selection on. index must be inside the array and point at a row that was not
     * skipped.
     */
    public void setSelected(int index) {
        if (mItemTextViews == null) {
            return;
        }
        mItemTextViews[index].setSelected(true);
    }
    
    public void setSelected(int[] indices) {
        if (indices == null || indices.length == 0) {
            return;
        }
        for (int index : indices) {
            setSelected(index);
        }
    }

    /**
     * Flips the selected state of one row. The index rules are the same as for setSelected.
     */
    public void toggleSelected(int index) {
        if (mItemTextViews == null) {
            return;
        }
        TextView itemView = mItemTextViews[index];
        boolean isSelected = itemView.isSelected();
        itemView.setSelected(!isSelected);
    }
}
