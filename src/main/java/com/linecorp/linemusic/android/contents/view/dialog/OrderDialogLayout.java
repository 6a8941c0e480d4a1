/*
 * Shows a titled, vertical list of text rows built from string resource ids, for picking one or
 * more entries. After construction only the title exists; bindText creates one row per id, storing
 * its TextView in mOrderTextViews and tagging it with its index. setOnClickListener and
 * setSelected act only on those rows, so they do nothing until bindText has run with a non-empty
 * array.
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
import com.linecorp.linemusic.android.util.ViewUtils;

public class OrderDialogLayout extends LinearLayout {
    public TextView mTitleText;

    /**
     * Null until the first bindText call with a non-empty array; index i matches textResIds[i] and
     * the tag_position tag.
     */
    public TextView[] mOrderTextViews;

    public OrderDialogLayout(Context context) {
        super(context);

        inflateView(context);
    }

    private void inflateView(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        int sideMargin = ResourceHelper.getDimen(R.dimen.v3_dialog_side_margin);
        ViewUtils.setLeftRightPadding(this, sideMargin, sideMargin);

        View root = LayoutInflater.from(context)
                .inflate(R.layout.v3_dialog_order_layout, this, true);

        mTitleText = (TextView) root.findViewById(R.id.order_title);
    }

    /**
     * titleText and every entry of textResIds are string resource ids, not literal text. Calling
     * it again first removes the views it tracked from the last call before adding new rows.
     */
    public void bindText(int titleText, int[] textResIds) {
        mTitleText.setText(titleText);

        if (mOrderTextViews != null && mOrderTextViews.length > 0) {
            for (final TextView view : mOrderTextViews) {
                this.removeView(view);
            }
        }

        // With a null or empty array no rows are added, and mOrderTextViews keeps whatever the
        // previous call left.
        if (textResIds != null && textResIds.length > 0) {
            final LayoutInflater lf = LayoutInflater.from(this.getContext());
            final int size = textResIds.length;
            View inflatedView;
            ItemBehavior item;

            mOrderTextViews = new TextView[size];

            for (int i = 0; i < size; i++) {
                inflatedView = lf.inflate(R.layout.v3_dialog_order_text_layout,
                        this, false);
                this.addView(inflatedView);

                // Every row except the last gets a bottom border, so for three ids rows 0 and 1
                // get one and row 2 does not.
                if (inflatedView instanceof ItemBehavior && i != (size - 1)) {
                    item = (ItemBehavior) inflatedView;
                    item.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
                }

                mOrderTextViews[i] = (TextView) inflatedView
                        .findViewById(R.id.order_content_text);
                mOrderTextViews[i].setText(textResIds[i]);
                // A click listener can read this tag to learn which row was tapped, since one
                // listener is shared by all rows.
                mOrderTextViews[i].setTag(R.id.tag_position, i);
            }
        }
    }

    /**
     * Attaches the listener to each row instead of the layout itself, so call it after bindText;
     * before that it returns without doing anything.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        if(mOrderTextViews == null) {
            return;
        }

        for (final TextView textView : mOrderTextViews) {
            textView.setOnClickListener(listener);
        }
    }

    /**
     * Out-of-range positions are clamped rather than rejected: with three rows, 5 selects row 2
     * and -1 selects row 0. Rows already selected stay selected.
     */
    public void setSelected(int position) {
        if(mOrderTextViews == null) {
            return;
        }

        if (position <= 0) {
            position = 0;
        } else if (position > (mOrderTextViews.length - 1)) {
            position = mOrderTextViews.length - 1;
        }

        mOrderTextViews[position].setSelected(true);
    }

    /**
     * Selects each listed row in turn; nothing is deselected, so the result is the union with
     * earlier selections.
     */
    public void setSelected(int[] positions) {
        if (positions == null || positions.length == 0) {
            return;
        }

        for (final int position : positions) {
            setSelected(position);
        }
    }
}
