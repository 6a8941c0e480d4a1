/*
 * Uses the row's root view itself as a horizontal RecyclerViewEx, so one outer list item scrolls
 * sideways. The factory inflates it and sets its bottom margin. The constructor installs the
 * caller's layout manager and, unless the snap type is NONE, a snap helper. For SNAP_START the
 * helper aligns items to the start edge; for SNAP_CENTER it keeps LinearSnapHelper's centering.
 * The helper decides on a fling whether to move to the outermost attached item. setOnFlingBehavior
 * wraps whatever fling listener is installed at that moment. The caller fills the list through
 * setAdapter, so binding itself does nothing.
 */
package com.linecorp.linemusic.android.contents.view.item;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemHorizontalListLayout<T extends BaseModel> extends RecyclerViewEx.ViewHolderEx<T> {
    public static ItemHorizontalListLayout newInstance(@NonNull Context context,
                                                       @NonNull ViewGroup parent,
                                                       @NonNull RecyclerView.LayoutManager linearLayoutManager,
                                                       @ColorInt int bottomBorderColor,
                                                       SnapType snapType,
                                                       int bottomSpacingPx) {
        View itemViewRoot = LayoutInflater.from(context).inflate(R.layout.v3_item_horizontal_layout, parent, false);
        ViewUtils.setBottomMargin(itemViewRoot, bottomSpacingPx);
        // The raw type is returned, so callers get an unchecked generic type.
        return new ItemHorizontalListLayout(itemViewRoot, linearLayoutManager, bottomBorderColor, snapType);
    }

    private final RecyclerViewEx mHorizontalRecyclerView;
    private final SnapType mSnapType;

    private ItemHorizontalListLayout(View itemViewRoot, RecyclerView.LayoutManager linearLayoutManager, @ColorInt int bottomBorderColor, SnapType snapType) {
        super(itemViewRoot, null);
        // The inflated root must itself be a RecyclerViewEx, or this cast throws
        // ClassCastException.
        mHorizontalRecyclerView = (RecyclerViewEx) itemViewRoot;
        mHorizontalRecyclerView.setLayoutManager(linearLayoutManager);
        // A null snap type is treated as NONE.
        mSnapType = (snapType == null) ? SnapType.NONE : snapType;

        if(mSnapType != SnapType.NONE) {
            final HorizontalSnapHelper horizontalSnapHelper = new HorizontalSnapHelper(mHorizontalRecyclerView.getContext(), linearLayoutManager);
            // attachToRecyclerView installs the helper as the list's OnFlingListener, which
            // setOnFlingBehavior later wraps.
            horizontalSnapHelper.attachToRecyclerView(mHorizontalRecyclerView);
        }
        mHorizontalRecyclerView.setBottomBorderColor(bottomBorderColor);
    }

    /**
     * Not static, so it can read the outer mSnapType on every snap calculation.
     */
    final class HorizontalSnapHelper extends LinearSnapHelper {
        private final OrientationHelper mHorizontalHelper;
        private final int minimumVelocity;
        private final Context mContext;

        private HorizontalSnapHelper(Context context, RecyclerView.LayoutManager layoutManager) {
            mContext = context;
            mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
            // Android's minimum fling speed in pixels per second, scaled for screen density.
            // isMove(int) compares against it.
            minimumVelocity = ViewConfiguration.get(mContext).getScaledMinimumFlingVelocity();
        }

        @Override
        public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
            // SNAP_START moves the target's start edge to the list's start. Every other type falls
            // back to LinearSnapHelper, which centers the target.
            if(mSnapType == SnapType.SNAP_START) {
                int[] out = new int[2];
                if (layoutManager.canScrollHorizontally()) {
                    out[0] = distanceToStart(layoutManager, targetView);
                } else {
                    out[0] = 0;
                }

                if (layoutManager.canScrollVertically()) {
                    out[1] = distanceToStart(layoutManager, targetView);
                } else {
                    out[1] = 0;
                }
                return out;
            } else {
                return super.calculateDistanceToFinalSnap(layoutManager, targetView);
            }
        }

        private int distanceToStart(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
            // Distance is the child's decorated start minus the start padding, when padding clips.
            // Example: a start of 120 with 16 padding gives 104 pixels to scroll.
            return mHorizontalHelper.getDecoratedStart(targetView) - (layoutManager.getClipToPadding() ? mHorizontalHelper.getStartAfterPadding() : 0);
        }

        @Nullable
        @Override
        public RecyclerView.SmoothScroller createScroller(RecyclerView.LayoutManager layoutManager) {
            // A plain LinearSmoothScroller carries the fling to the chosen position, with no extra
            // snap distance applied during that scroll.
            return new LinearSmoothScroller(mContext);
        }

        @Override
        public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
            // A negative velocityX counts as the left direction; zero counts as the other. Either
            // a fast fling or the position test below is enough to move.
            if (isMove(velocityX) || isMove(layoutManager, velocityX < 0)) {
                return getNextPosition(layoutManager, velocityX < 0);
            }

            // NO_POSITION makes the snap helper decline this fling, so RecyclerView flings
            // normally.
            return RecyclerView.NO_POSITION;
        }

        private boolean isMove(int velocityX) {
            // Strictly greater, so a fling exactly at the minimum speed does not count.
            return Math.abs(velocityX) > minimumVelocity;
        }

        private boolean isMove(RecyclerView.LayoutManager layoutManager, boolean isLeft) {
            int childCount = layoutManager.getChildCount();
            // Two or fewer attached children never pass this position test.
            if(childCount <= 2) { return false; }

            // Example: a total space of 900 gives a limit of 300. For negative velocity, the
            // smallest child midpoint must be at least 300. Otherwise the largest midpoint must be
            // at most 300.
            int limitWidth = mHorizontalHelper.getTotalSpace() / 3;
            int position = 0;
            View view = null;
            if(isLeft) {
                position = Integer.MAX_VALUE;
                for(int i = 0; i < childCount; i++) {
                    view = layoutManager.getChildAt(i);
                    if(view != null) {
                        int middle = mHorizontalHelper.getDecoratedStart(view) + mHorizontalHelper.getDecoratedMeasurement(view) / 2;
                        if(position > middle) {
                            position = middle;
                        }
                    }
                }

                // The sentinel check makes sure at least one non-null child was measured.
                if(position != Integer.MAX_VALUE && limitWidth <= position) {
                    return true;
                }
            } else {
                position = Integer.MIN_VALUE;
                for(int i = 0; i < childCount; i++) {
                    view = layoutManager.getChildAt(i);
                    if(view != null) {
                        int middle = mHorizontalHelper.getDecoratedStart(view) + mHorizontalHelper.getDecoratedMeasurement(view) / 2;
                        if(position < middle) {
                            position = middle;
                        }
                    }
                }

                if(position != Integer.MIN_VALUE && limitWidth >= position) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Despite the name, returns the adapter position of the attached child with the smallest
         * decorated start for negative velocity, or the largest otherwise. Strict comparison keeps
         * the first such child on ties.
         */
        private int getNextPosition(RecyclerView.LayoutManager layoutManager, boolean isLeft) {
            int childCount = layoutManager.getChildCount();
            int position = 0;
            View view = null;

            if(isLeft) {
                position = Integer.MAX_VALUE;
                for(int i = 0; i < childCount; i++) {
                    View tmp = layoutManager.getChildAt(i);
                    if(tmp != null) {
                        int middle = mHorizontalHelper.getDecoratedStart(tmp);
                        if(position > middle) {
                            position = middle;
                            view = tmp;
                        }
                    }
                }
            } else {
                position = Integer.MIN_VALUE;
                for(int i = 0; i < childCount; i++) {
                    View tmp = layoutManager.getChildAt(i);
                    if(tmp != null) {
                        int middle = mHorizontalHelper.getDecoratedStart(tmp);
                        if(position < middle) {
                            position = middle;
                            view = tmp;
                        }
                    }
                }
            }

            // Returns NO_POSITION when no non-null child is attached.
            if(view == null) { return RecyclerView.NO_POSITION; }
            return layoutManager.getPosition(view);
        }
    }

    public void setOnFlingBehavior(@NonNull final Runnable onFlingBehavior) {
        // Captured once at call time, so a listener set later is not wrapped. Calling this twice
        // nests wrappers, and both runnables run.
        final RecyclerView.OnFlingListener superOnFlingListener = mHorizontalRecyclerView.getOnFlingListener();
        mHorizontalRecyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                boolean scroll = false;
                if(superOnFlingListener != null) {
                    // The earlier listener, the snap helper when one is attached, decides first.
                    // Its result is returned so snapping still works.
                    scroll = superOnFlingListener.onFling(velocityX, velocityY);
                }
                if(onFlingBehavior != null) {
                    onFlingBehavior.run();
                }
                // With no earlier listener the result is false, and RecyclerView performs its own
                // fling.
                return scroll;
            }
        });
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mHorizontalRecyclerView.setAdapter(adapter);
    }

    public void scrollToPosition(int position) {
        // Animates to the position rather than jumping, through the layout manager with a null
        // scroll state.
        mHorizontalRecyclerView.getLayoutManager().smoothScrollToPosition(mHorizontalRecyclerView, null, position);
    }

    public void addOnLayoutChangeListener(@NonNull View.OnLayoutChangeListener onLayoutChangeListener) {
        // Removing first keeps the same listener from being registered twice.
        removeOnLayoutChangeListener(onLayoutChangeListener);
        mHorizontalRecyclerView.addOnLayoutChangeListener(onLayoutChangeListener);
    }
    public void removeOnLayoutChangeListener(@NonNull View.OnLayoutChangeListener onLayoutChangeListener) {
        mHorizontalRecyclerView.removeOnLayoutChangeListener(onLayoutChangeListener);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return null;
    }

    @Override
    public void onBindView(@Nullable T model, int position, int positionByViewType) {
    }

    @Override
    public void onViewRecycled() {
    }

    public enum SnapType {
        NONE,
        SNAP_START,
        SNAP_CENTER,
    }
}
