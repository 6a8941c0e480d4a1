/*
 * A GridLayoutManager whose smooth scrolling brings the target item to the start edge of the list
 * rather than the nearest edge. Each smoothScrollToPosition call builds a GridSmoothScroller bound
 * to this manager, sets the target and starts it. The scroller takes its direction from this
 * manager's own computeScrollVectorForPosition, so it follows the current orientation and
 * reverseLayout.
 */
package com.linecorp.linemusic.android.app.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class GridLayoutManagerEx extends GridLayoutManager {

	public GridLayoutManagerEx(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public GridLayoutManagerEx(final Context context, final int spanCount) {
		super(context, spanCount);
	}

	public GridLayoutManagerEx(final Context context, final int spanCount, final int orientation, final boolean reverseLayout) {
		super(context, spanCount, orientation, reverseLayout);
	}

	@Override
	public void smoothScrollToPosition(final RecyclerView recyclerView, final RecyclerView.State state, final int position) {
		// The state argument is not used; only the adapter position reaches the scroller.
		final RecyclerView.SmoothScroller scroller   = new GridSmoothScroller(recyclerView.getContext());
		// The target must be set before startSmoothScroll, because starting the scroller begins
		// moving toward that position.
		scroller.setTargetPosition(position);
		startSmoothScroll(scroller);
	}

	class GridSmoothScroller extends LinearSmoothScroller {

		public GridSmoothScroller(final Context context) {
			super(context);
		}

		@Override
		public PointF computeScrollVectorForPosition(final int targetPosition) {
			// Delegates to the enclosing manager, which works out the direction from the first
			// child's position relative to the target.
			return GridLayoutManagerEx.this.computeScrollVectorForPosition(targetPosition);
		}

		@Override
		protected int getVerticalSnapPreference() {
			// SNAP_TO_START aligns the target's top with the list's top even when the item is
			// already partly on screen.
			return SNAP_TO_START;
		}

		@Override
		protected int getHorizontalSnapPreference() {
			return SNAP_TO_START;
		}
	}

}
