/*
 * A LinearLayoutManager whose smooth scroll always leaves the target item aligned with the start
 * edge of the list. smoothScrollToPosition creates a LinearLayoutSmoothScroller for each request.
 * That scroller asks the enclosing manager for the scroll direction and returns SNAP_TO_START on
 * both axes, so the same code serves vertical and horizontal lists.
 */
package com.linecorp.linemusic.android.app.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

public class LinearLayoutManagerEx extends LinearLayoutManager {

	public LinearLayoutManagerEx(Context context) {
		// Defaults to a vertical list that is not laid out in reverse.
		super(context, VERTICAL, false);
	}

	public LinearLayoutManagerEx(final Context context, final int orientation, final boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	@Override
	public void smoothScrollToPosition(final RecyclerView recyclerView, final RecyclerView.State state, final int position) {
		// A new scroller per request; the RecyclerView.State argument is ignored.
		final RecyclerView.SmoothScroller scroller   = new LinearLayoutSmoothScroller(recyclerView.getContext());
		scroller.setTargetPosition(position);
		startSmoothScroll(scroller);
	}

	class LinearLayoutSmoothScroller extends LinearSmoothScroller {

		public LinearLayoutSmoothScroller(final Context context) {
			super(context);
		}

		@Override
		public PointF computeScrollVectorForPosition(final int targetPosition) {
			return LinearLayoutManagerEx.this.computeScrollVectorForPosition(targetPosition);
		}

		@Override
		protected int getVerticalSnapPreference() {
			// Start snapping on the vertical axis; the horizontal override covers horizontal
			// lists.
			return SNAP_TO_START;
		}

		@Override
		protected int getHorizontalSnapPreference() {
			return SNAP_TO_START;
		}
	}

}
