/*
 * Builds a vertical list of selectable sort options, one row per label, below a fixed header
 * layout. Each row's text view is kept in mOrderTextViews and tagged with its index under
 * R.id.tag_position, so a single listener set through setOnClickListener can tell which option was
 * clicked. setSelected marks the current option. With null labels no rows or array are created,
 * and both of those methods then do nothing.
 */
package com.linecorp.linemusic.android.contents.dialog;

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

	/*******************************************************************************
	 * Member Variables
	 ******************************************************************************/
	public TextView[] mOrderTextViews;
	
	/*******************************************************************************
	 * Constructor
	 ******************************************************************************/
	public OrderDialogLayout(Context context, String[] labels) {
		super(context);
		setupOrderViews(context, labels);
	}

	/*******************************************************************************
	 * Setup Views
	 ******************************************************************************/
	private void setupOrderViews(Context context, String[] labels) {
		LayoutInflater inflater = LayoutInflater.from(context);
		this.setOrientation(LinearLayout.VERTICAL);
		inflater.inflate(R.layout.v3_dialog_order_layout, this, true);
		
		// setup view
		final int sideMargin = ResourceHelper.getDimen(R.dimen.v3_dialog_side_margin);
		ViewUtils.setLeftRightPadding(this, sideMargin, sideMargin);
		
		// With null labels, mOrderTextViews stays null and only the header is shown.
		if (labels == null) {
			return;
		}
		final int count = labels.length;
		mOrderTextViews = new TextView[count];
		
		View view;
		for( int i = 0; i < count; ++i ) {
			// inflate view and add this group
			view = inflater.inflate(R.layout.v3_dialog_order_text_layout, this, false);
			addView(view);
			
			// if view supports ItemBehavior, set bottom border
			if (view instanceof ItemBehavior) {
				// Every row except the last gets a bottom border, and only if the row implements
				// ItemBehavior. With 3 labels, rows 0 and 1 get one.
				if (i != count-1) {
					ItemBehavior itemBehavior = (ItemBehavior) view;
					itemBehavior.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
				}
			}
			
			// cache the view to set its seleted state
			mOrderTextViews[i] = (TextView) view.findViewById(R.id.order_content_text);
			
			// set label for position
			mOrderTextViews[i].setText(labels[i]);
			
			// set tag equal to position index
			mOrderTextViews[i].setTag(R.id.tag_position, Integer.valueOf(i));
		}
	}

	/**
	 * Sets the listener on each option row instead of on the container.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		if (mOrderTextViews != null) {
			for (TextView orderText : mOrderTextViews ) {
				orderText.setOnClickListener(l);
			}
		}
	}
	
	public void setSelected(int position) {
		if (mOrderTextViews != null) {
			// Clamps the position into range. Example with 5 rows: -2 becomes 0 and 9 becomes 4.
			if (position <= 0) {
				position = 0;
			} else if (position > mOrderTextViews.length -1) {
				position = mOrderTextViews.length -1;
			}
			// Only sets selected to true; rows selected earlier keep their state.
			mOrderTextViews[position].setSelected(true);
		}
	}
}
