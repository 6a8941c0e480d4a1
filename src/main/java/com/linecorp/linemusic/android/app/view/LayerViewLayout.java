/*
 * Hosts a vertical stack of layer views above one scrolling content child and lets drags, flings
 * and programmatic scrolls slide that stack between fully shown and a minimum visible height. The
 * content, empty view and fast scroller move down and up with the stack. Setters raise measure and
 * layout bit flags, and onMeasure and onLayout consume them, so only the affected children are
 * resized or repositioned. Touch moves pass the slop check, then go through requestMove, which
 * picks between a nested LayerViewLayout, this layout's layers and the registered RecyclerView by
 * direction. A ScrollerCompat drives flings frame by frame through posted runnables, and listeners
 * hear offset and scroll-state changes. setSelection and the smooth-scroll calls wait until one
 * measure and one layout pass have run.
 */
package com.linecorp.linemusic.android.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ScrollerCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.fastscroll.FastScrollRecyclerView;
import com.linecorp.linemusic.android.app.fastscroll.FastScrollStateChangeListener;
import com.linecorp.linemusic.android.app.fastscroll.FastScroller;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as its own hierarchy listener, so each added child is sorted into a role: layer group,
 * header, empty, bottom, fast scroller, custom or content. Adding a second child that fits no role
 * throws.
 */
public class LayerViewLayout extends WrapViewLayout implements ViewGroup.OnHierarchyChangeListener {

    public static final String TAG = "LayerViewLayout";

    private static final int INVALID_ID = -1;

    /**
     * Empty enum used only as a namespace for int constants. Motion states are exclusive values,
     * while the measure and layout values are separate bits (1, 16, 256, 4096), so several pending
     * jobs can be OR-ed into one flags field.
     */
    private enum State {;

        private static final int MOTION_NONE             = 0;
        private static final int MOTION_TOUCH_SCROLL     = 1;
        private static final int MOTION_TOUCH_FLING      = 2;
        private static final int MOTION_SCROLL_FLING     = 3;
        private static final int MOTION_CANCELED         = 4;

        private static final int MEASURE_NONE            = 0;
        private static final int MEASURE_CHILD           = 1;
        private static final int MEASURE_EMPTY           = 16;

        private static final int LAYOUT_NONE             = 0;
        private static final int LAYOUT_CREATE           = 1;
        private static final int LAYOUT_MODIFY           = 16;
        private static final int LAYOUT_EMPTY            = 256;
        private static final int LAYOUT_DESTROY          = 4096;

    }

    /**
     * Bits recording that at least one measure pass and one layout pass have run; setSelection and
     * the smooth-scroll methods defer themselves through mOnLayoutRunnable until both are set.
     */
    private static final int WORKS_NONE                  = 0;
    private static final int WORKS_PASS_MEASURE          = 1;
    private static final int WORKS_PASS_LAYOUT           = 16;

    /**
     * Private RecyclerView field read by reflection in reflectTouchSlop, so the drag threshold
     * used here equals the list's own threshold.
     */
    private static final String REF_RV_TOUCHSLOP_FIELD_NAME = "mTouchSlop";

    private static final int DEFAULT_DURATION = 250;

    /**
     * Passed to computeCurrentVelocity so velocities come out in pixels per second.
     */
    private static final int VELOCITY_UNITS = 1000;

    /**
     * Copy-on-write lists let a callback add or remove listeners while the notify methods are
     * iterating over them.
     */
    private final List<OnOffsetChangedListener> mOnOffsetChangedListenerList = new CopyOnWriteArrayList<>();

    private final List<OnScrollStateListener> mOnScrollStateListenerList = new CopyOnWriteArrayList<>();

    /**
     * Inner layout that receives moves, fling releases, clickability, fast-scroll state and dirty
     * flags from this one; set by registerNestedLayerViewLayout.
     */
    private LayerViewLayout mNestedLayerViewLayout;

    /**
     * Installed on the nested layout's fast scroller; when the user drags that scroller, the list
     * movement is mirrored onto this layout's layers.
     */
    private RecyclerView.OnScrollListener mNestedFastScrollListener = new RecyclerView.OnScrollListener() {

        // Last computeVerticalScrollOffset seen, used to derive a delta when a callback arrives
        // with a dy of zero.
        private int mLastOffset = 0;

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (!isClickable() || !mIsScrollable || !mIsAvailable) return;
            final int offset = recyclerView.computeVerticalScrollOffset();
            // When dy is zero, the change in absolute offset stands in for it; for example,
            // offsets 400 then 520 give myDy 120, which collapses the layers by up to 120.
            if (dy == 0) {
                final int myDy = offset - mLastOffset;
                // nestedScroll and recyclerViewScroll are false, so only this layout's own layers
                // move and the scroll is not fed back into a list.
                if (myDy != 0) requestMove(myDy, false, false, true);
            } else {
                requestMove(dy, false, false, true);
            }
            // Updated on every callback so the next zero-dy callback measures from this offset.
            mLastOffset = offset;
        }

    };

    private FastScroller mFastScroller;

    private FastScrollStateChangeListener mFastScrollStateChangeListener = new FastScrollStateChangeListener() {

        // Stops any running layer fling as soon as the user grabs the fast scroller, so the fling
        // does not keep moving the layers under the thumb.
        @Override
        public void onFastScrollStart() {
            releaseFling();
        }

        @Override
        public void onFastScrollStop() {
        }

    };

    private ScrollerCompat mScroller;

    private VelocityTracker mVelocityTracker;

    /**
     * Non-null while a programmatic scroll fling runs; smoothScrollBy refuses to start another
     * until handleFling or releaseFling clears it.
     */
    private Runnable mFlingRunnable;

    /**
     * List that receives the leftover scroll once the layers cannot move further in the drag
     * direction.
     */
    private RecyclerView mRecyclerView;

    /**
     * The single content child: the first added child that matches no other role.
     */
    private View mView;

    private View mHeaderView;

    private View mCustomView;

    private LinearLayout mLayerViewGroup;

    /**
     * Reused hit-test rectangle for the fast scroller bounds in onInterceptTouchEvent.
     */
    private Rect mRect = new Rect();

    private int mDefaultTouchSlop;

    /**
     * Equals mDefaultTouchSlop unless a registered RecyclerView supplies its own slop.
     */
    private int mTouchSlop;

    private int mMinimumVelocity;

    private int mMaximumVelocity;

    /**
     * Height from the bottom of the layer stack up to and including the lowest
     * RecyclerViewHeaderLayer, or 0 if there is none; it caps how far the layers open while the
     * list can still scroll up.
     */
    private int mRecyclerViewHeaderLayerHeight;

    private int mHeaderViewHeight;

    /**
     * Current top margin of the layer group: the header height or 0 when fully open, down to
     * mLayerMinHeight minus mLayerHeight when collapsed.
     */
    private int mLayerTopMargin;

    /**
     * Part of the layer stack that stays on screen when it is fully collapsed.
     */
    private int mLayerMinHeight;

    /**
     * Sum of the layer children's measured heights; mLayerHeights holds them per index, with index
     * 0 at the top.
     */
    private int mLayerHeight;

    private int[] mLayerHeights;

    /**
     * Number of layers scrolled fully out of view, recomputed after each successful move.
     */
    private int mLayerFirstVisiblePosition;

    /**
     * When true, the layers rest below the header instead of at the top.
     */
    private boolean mLayerViewGroupIsBelowHeaderView;

    private boolean mFitEmptyView;

    private boolean mIsScrollable = true;

    /**
     * When false, the content is sized to the space below the whole layer stack instead of below
     * only the minimum height, and touch handling is skipped.
     */
    private boolean mIsAvailable;

    private volatile int mMotionState;

    private volatile int mMeasureFlags;

    private volatile int mLayoutFlags;

    private volatile int mWorksFlags;

    private int mActivePointerId;

    private int mActionDownY;

    /**
     * Last tracked finger y during a drag; during a fling it holds the scroller's last y instead.
     */
    private int mLastDownY;

    private int mLastInterceptDownY;

    /**
     * Holds one deferred call; a later deferred request replaces an earlier one. It is posted
     * after the next onLayout.
     */
    private Runnable mOnLayoutRunnable;

    public LayerViewLayout(Context context) {
        super(context);
        initialize(context);
    }

    public LayerViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public LayerViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LayerViewLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    private void initialize(Context context) {
        setOnHierarchyChangeListener(this);
        // Starts non-clickable; clickability is the switch that enables drag handling and turns on
        // once a header or layer exists.
        setClickable(false);
        setLongClickable(false);
        setWillNotDraw(false);
        setFocusableInTouchMode(true);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mDefaultTouchSlop = configuration.getScaledTouchSlop();
        mTouchSlop = mDefaultTouchSlop;
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        // The resource interpolator shapes both startScroll and fling animations.
        mScroller = ScrollerCompat.create(context, AnimationUtils.loadInterpolator(context, R.anim.common_interpolator));
        mLayerHeight = 0;
        mLayerHeights = new int[0];
        mRecyclerViewHeaderLayerHeight = 0;
        mIsAvailable = true;
        mMotionState = State.MOTION_NONE;
        mMeasureFlags = State.MEASURE_NONE;
        mLayoutFlags = State.LAYOUT_NONE;
        mWorksFlags = WORKS_NONE;
    }

    //
    // EVENT
    //

    public void addOnOffsetChangedListener(@NonNull OnOffsetChangedListener listener) {
        // Removing first keeps each listener registered once and moves a re-added listener to the
        // end of the notification order.
        mOnOffsetChangedListenerList.remove(listener);
        mOnOffsetChangedListenerList.add(listener);
    }

    public void removeOnOffsetChangedListener(@NonNull OnOffsetChangedListener listener) {
        mOnOffsetChangedListenerList.remove(listener);
    }

    public void addOnScrollStateListener(@NonNull OnScrollStateListener listener) {
        mOnScrollStateListenerList.remove(listener);
        mOnScrollStateListenerList.add(listener);
    }

    public void removeOnScrollStateListener(@NonNull OnScrollStateListener listener) {
        mOnScrollStateListenerList.remove(listener);
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Runs after the child is attached; once mView exists, any child matching no known role
        // makes the add throw.
        if (!isAllowView(child)) {
            throw new IllegalStateException();
        }
        if (child == mLayerViewGroup) {
            ((ViewGroup) child).setOnHierarchyChangeListener(mLayerViewGroupOnHierarchyChangeListener);
        } else if (child == mHeaderView) {
            if (child instanceof OnOffsetChangedListener) {
                addOnOffsetChangedListener((OnOffsetChangedListener) child);
            }
        } else if (child == getEmptyView()) {
            // Nothing...
        } else if (child == getBottomView()) {
            // Nothing...
        } else if (child == mFastScroller) {
            // Nothing...
        } else if (child == mCustomView) {
            // Nothing...
        } else {
            // The first unrecognised child becomes the content view.
            mView = child;
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        if (child == mLayerViewGroup) {
            mLayerViewGroup.setOnHierarchyChangeListener(null);
        } else if (child == mHeaderView) {
            if (mHeaderView instanceof OnOffsetChangedListener) {
                removeOnOffsetChangedListener((OnOffsetChangedListener) mHeaderView);
            }
        } else if (child == mView) {
            // Removing the content also drops the RecyclerView and nested layout that were
            // registered with it.
            mView = null;
            mRecyclerView = null;
            mNestedLayerViewLayout = null;
        } else if (child == mFastScroller) {
            mFastScroller.removeOnFastScrollStateChangeListener(mFastScrollStateChangeListener);
        }
    }

    private boolean isAllowView(View child) {
        if (getEmptyView() == child) return true;
        if (getBottomView() == child) return true;
        if (mLayerViewGroup == child) return true;
        if (mHeaderView == child) return true;
        // Any view is accepted while no content child exists, so the first unrecognised child
        // passes and becomes mView.
        if (mView == null) return true;
        if (mFastScroller == child) return true;
        if (mCustomView == child) return true;
        return false;
    }

    //
    // LAYOUT & MEASURE
    //

    @Override
    public void requestLayout() {
        // Each layout request re-queues the empty and bottom view jobs when those views exist,
        // because their sizes depend on the layer geometry.
        requestLayoutIfNeeded();
        super.requestLayout();
    }

    @Override
    public void forceLayout() {
        // Also forces child re-measure and layer repositioning, keeping the current layer offset.
        mMeasureFlags |= State.MEASURE_CHILD;
        mLayoutFlags |= State.LAYOUT_MODIFY;
        requestLayoutIfNeeded();
        super.forceLayout();
    }

    private void requestLayoutIfNeeded() {
        if (getEmptyView() != null) {
            mMeasureFlags |= State.MEASURE_EMPTY;
            mLayoutFlags |= State.LAYOUT_EMPTY;
        }
        if (getBottomView() != null) {
            mMeasureFlags |= State.MEASURE_CHILD;
            mLayoutFlags |= State.LAYOUT_MODIFY;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured height before this pass; it is compared with the new spec size to detect a
        // resize when no job is pending.
        final int tempHeight = getMeasuredHeight();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int myHeight = MeasureSpec.getSize(heightMeasureSpec);
        int measure = mMeasureFlags;
        if (measure == State.MEASURE_NONE) {
            // For example, shrinking from 1800 to 1000 px with no flags set raises MEASURE_CHILD,
            // so content heights are recomputed for the new space.
            if (tempHeight != myHeight) {
                mMeasureFlags |= State.MEASURE_CHILD;
                requestLayoutIfNeeded();
                measure = mMeasureFlags;
            }
        }
        if (measure != State.MEASURE_NONE) {
            boolean isChild = false;
            if ((measure & State.MEASURE_CHILD) == State.MEASURE_CHILD) {
                measure &= ~State.MEASURE_CHILD;
                // Header and layer heights are read before the content children because
                // calcAvailableHeight subtracts them.
                measureHeaderView();
                measureLayerView();
                measureChildView(mView, widthMeasureSpec, heightMeasureSpec, myHeight);
                measureChildView(mFastScroller, widthMeasureSpec, heightMeasureSpec, myHeight);
                measureChildView(mCustomView, widthMeasureSpec, heightMeasureSpec, myHeight);
                isChild = true;
            }
            // Content views are measured at most once per pass. The empty view comes last because
            // in non-fit mode it copies mView's measured height.
            if ((measure & State.MEASURE_EMPTY) == State.MEASURE_EMPTY) {
                measure &= ~State.MEASURE_EMPTY;
                if (!isChild) {
                    measureChildView(mView, widthMeasureSpec, heightMeasureSpec, myHeight);
                    measureChildView(mFastScroller, widthMeasureSpec, heightMeasureSpec, myHeight);
                    measureChildView(mCustomView, widthMeasureSpec, heightMeasureSpec, myHeight);
                }
                measureEmptyView(widthMeasureSpec, heightMeasureSpec, myHeight);
            }
            // Writing back the stripped local copy clears the bits handled in this pass.
            mMeasureFlags = measure;
        }
        if ((mWorksFlags & WORKS_PASS_MEASURE) != WORKS_PASS_MEASURE)
            mWorksFlags |= WORKS_PASS_MEASURE;
    }

    private void measureHeaderView() {
        // Uses the height already measured by the superclass pass, or 0 without a header.
        mHeaderViewHeight = mHeaderView == null ? 0 : mHeaderView.getMeasuredHeight();
    }

    private void measureLayerView() {
        if (mLayerViewGroup == null) {
            mLayerHeight = 0;
            mLayerHeights = new int[0];
            mRecyclerViewHeaderLayerHeight = 0;
            return;
        }
        final ViewGroup group = mLayerViewGroup;
        final int count = group.getChildCount();
        // Example: layer heights 100, 80 and 60 with index 1 a RecyclerViewHeaderLayer. The loop
        // sees 60, then 140 and records 140, then ends with height 240 and heights [100, 80, 60].
        int height = 0;
        int measureHeight;
        View child;
        final int[] measureHeights = new int[count];
        int recyclerViewHeaderLayerHeight = height;
        boolean find = false;
        // 마지막 LayerView 부터 Measure 하기 때문에 Index(0) 기준으로 높이를 처리함
        for (int i = count - 1; i >= 0; i--) {
            child = group.getChildAt(i);
            measureHeight = child.getMeasuredHeight();
            height += measureHeight;
            measureHeights[i] = measureHeight;
            if (find) continue;
            // RecyclerViewHeaderLayer 를 구현한 layer 가있다면
            // 마지막 Index 기준으로 높이는 RecyclerViewHeaderLayerHeight 와 같음
            if (child instanceof RecyclerViewHeaderLayer) {
                find = true;
                // 마지막 Index 기준으로 높이는 RecyclerViewHeaderLayerHeight 와 같음
                recyclerViewHeaderLayerHeight = height;
            }
        }
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) group.getLayoutParams();
        final int topMargin = params.topMargin;
        // Keeps at least mLayerMinHeight of the stack on screen after its height changes. For
        // example, with min 100 and height 240, margin -200 becomes -140, and the group is shifted
        // by 60 at once so it is drawn in place before the next layout.
        final int minimum = mLayerMinHeight - height;
        if (topMargin < minimum) {
            params.topMargin = minimum;
            mLayerTopMargin = minimum;
            // Group Top & Bottom 위치 변경
            group.offsetTopAndBottom(minimum - topMargin);
        }
        mLayerHeight = height;
        mLayerHeights = measureHeights;
        mRecyclerViewHeaderLayerHeight = recyclerViewHeaderLayerHeight;
    }

    /**
     * Overwrites the child's layout height with the space left below the layers and above the
     * bottom view, then re-measures it with that fixed height; the nested layout is flagged so it
     * re-measures inside the new size.
     */
    private void measureChildView(View child, int widthMeasureSpec, int heightMeasureSpec, int myHeight) {
        if (child == null) return;
        myHeight = calcAvailableHeight(myHeight, mIsAvailable, child == mCustomView);
        measureFlagsForNestedLayerViewLayout();
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
        params.height = myHeight;
        child.forceLayout();
        measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
    }

    /**
     * Example: 1000 px tall, layers present, min 100, bottom view 50: available gives 1000-100-50
     * = 850; not available, with layers 240 at margin 0, gives 1000-240-50 = 710. The custom view
     * is not shortened by the bottom view.
     */
    private int calcAvailableHeight(final int tempHeight, boolean isAvailable, boolean isCustomView) {
        int myHeight = tempHeight;
        if (mLayerViewGroup == null) {
            if (mLayerViewGroupIsBelowHeaderView) {
                myHeight -= mHeaderViewHeight;
            }
        } else {
            if (isAvailable) {
                myHeight -= mLayerMinHeight;
            } else {
                myHeight -= (mLayerHeight + mLayerTopMargin);
            }
        }
        if (!isCustomView) {
            final View bottomView = getBottomView();
            if (bottomView != null) {
                myHeight -= bottomView.getMeasuredHeight();
            }
        }
        return myHeight;
    }

    private void measureEmptyView(int widthMeasureSpec, int heightMeasureSpec, int myHeight) {
        final LinearLayoutEx emptyView = getEmptyView();
        if (emptyView == null) return;
        // Fit mode sizes the empty view to the space under the whole stack; otherwise it matches
        // the content height. In both cases it is never smaller than its own minimum height.
        if (mFitEmptyView) {
            myHeight = calcAvailableHeight(myHeight, false, false);
        } else {
            if (mView != null) {
                myHeight = mView.getMeasuredHeight();
            }
        }
        final int emptyViewMinHeight = emptyView.getMinHeight();
        if (emptyViewMinHeight > myHeight) {
            myHeight = emptyViewMinHeight;
        }
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
        params.height = myHeight;
        emptyView.forceLayout();
        measureChildWithMargins(emptyView, widthMeasureSpec, 0, heightMeasureSpec, 0);
    }

    /**
     * Marks the nested layout so its next onMeasure re-measures its children, and its empty view
     * if it has one, after this layout resized it.
     */
    private void measureFlagsForNestedLayerViewLayout() {
        if (mNestedLayerViewLayout == null) return;
        final LayerViewLayout nestedLayerViewLayout = mNestedLayerViewLayout;
        nestedLayerViewLayout.mMeasureFlags |= State.MEASURE_CHILD;
        if (nestedLayerViewLayout.getEmptyView() != null) {
            nestedLayerViewLayout.mMeasureFlags |= State.MEASURE_EMPTY;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Works on a local copy; each handled bit is removed and the remainder is stored at the
        // end.
        final int tempLayoutFlags = mLayoutFlags;
        int myLayout = tempLayoutFlags;
        // Captured before the bits are cleared, so offset listeners are told about any layout job
        // after the superclass has placed the children.
        final boolean isModifyLayout = myLayout != State.LAYOUT_NONE;
        if (tempLayoutFlags != State.LAYOUT_NONE) {
            // CREATE and DESTROY reset the layer group to its resting margin (header height or 0);
            // MODIFY keeps the scrolled margin in mLayerTopMargin. The margins go into layout
            // params, which the superclass layout then uses to place children.
            if ((myLayout & State.LAYOUT_CREATE) == State.LAYOUT_CREATE) {
                myLayout &= ~State.LAYOUT_CREATE;
                layoutHeaderView();
                layoutLayerView(false);
                layoutChildView(mView);
                layoutChildView(mFastScroller);
                layoutChildView(mCustomView);
                layoutFlagsForNestedLayerViewLayout();
            }
            if ((myLayout & State.LAYOUT_MODIFY) == State.LAYOUT_MODIFY) {
                myLayout &= ~State.LAYOUT_MODIFY;
                layoutHeaderView();
                layoutLayerView(true);
                layoutChildView(mView);
                layoutChildView(mFastScroller);
                layoutChildView(mCustomView);
                layoutFlagsForNestedLayerViewLayout();
            }
            if ((myLayout & State.LAYOUT_EMPTY) == State.LAYOUT_EMPTY) {
                myLayout &= ~State.LAYOUT_EMPTY;
                layoutChildView(getEmptyView());
            }
            if ((myLayout & State.LAYOUT_DESTROY) == State.LAYOUT_DESTROY) {
                myLayout &= ~State.LAYOUT_DESTROY;
                layoutHeaderView();
                layoutLayerView(false);
                layoutChildView(mView);
                layoutChildView(mFastScroller);
                layoutChildView(mCustomView);
                layoutFlagsForNestedLayerViewLayout();
            }
            mLayoutFlags = myLayout;
        }
        super.onLayout(changed, left, top, right, bottom);
        if ((mWorksFlags & WORKS_PASS_LAYOUT) != WORKS_PASS_LAYOUT)
            mWorksFlags |= WORKS_PASS_LAYOUT;
        // Runs a call deferred by setSelection or a smooth-scroll method. It is cleared before
        // posting so it runs once, and posting lets this layout pass finish first.
        if (mOnLayoutRunnable != null) {
            final Runnable runnable = mOnLayoutRunnable;
            mOnLayoutRunnable = null;
            getHandler().post(runnable);
        }
        // fromUser is false because the change came from a layout pass, not from a drag.
        if (isModifyLayout) handleOnOffsetChangedListener(false);
    }

    private void layoutHeaderView() {
        if (mHeaderView == null) return;
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHeaderView.getLayoutParams();
        // Pins the header to the top-left with no margin; the gravity is only rewritten when a
        // margin had been set.
        if (params.topMargin != 0) {
            params.topMargin = 0;
            params.gravity = Gravity.TOP | Gravity.LEFT;
        }
    }

    /**
     * A true argument keeps the current scrolled margin; false resets it to the resting margin.
     * Without a group, only the resting margin is refreshed, and only on a reset.
     */
    private void layoutLayerView(boolean isLayerViewLayout) {
        if (mLayerViewGroup == null) {
            if (!isLayerViewLayout) {
                mLayerTopMargin = mLayerViewGroupIsBelowHeaderView ? mHeaderViewHeight : 0;
            }
            return;
        }
        final int topMargin = isLayerViewLayout ? mLayerTopMargin
                : mLayerViewGroupIsBelowHeaderView ? mHeaderViewHeight : 0;
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLayerViewGroup.getLayoutParams();
        params.topMargin = topMargin;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        if (mLayerTopMargin != topMargin) {
            mLayerTopMargin = topMargin;
        }
    }

    private void layoutChildView(View child) {
        if (child == null) return;
        // Children start at the bottom edge of the layer group, or below the header (or at 0)
        // without a group. For example, layers 240 at margin -100 place the content at 140.
        final int topMargin = mLayerViewGroup == null
                ? mLayerViewGroupIsBelowHeaderView ? mHeaderViewHeight : 0
                : mLayerHeight + mLayerTopMargin;
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
        params.topMargin = topMargin;
        // The fast scroller keeps its own gravity; only its top margin follows the layers.
        if (child != mFastScroller) {
            params.gravity = Gravity.TOP | Gravity.LEFT;
        }
    }

    private void layoutFlagsForNestedLayerViewLayout() {
        if (mNestedLayerViewLayout == null) return;
        final LayerViewLayout nestedLayerViewLayout = mNestedLayerViewLayout;
        nestedLayerViewLayout.mLayoutFlags |= State.LAYOUT_MODIFY;
        if (nestedLayerViewLayout.getEmptyView() != null) {
            nestedLayerViewLayout.mLayoutFlags |= State.LAYOUT_EMPTY;
        }
    }

    //
    // BIND VIEW
    //

    public View getCustomView() {
        return mCustomView;
    }

    public void setCustomView(View customView) {
        // Flags are raised before requestLayout so the pass re-measures; after adding, the custom
        // view is raised above the other children.
        mMeasureFlags |= State.MEASURE_CHILD;
        mLayoutFlags |= State.LAYOUT_MODIFY;
        if (mCustomView != null) {
            removeView(mCustomView);
        }
        mCustomView = customView;
        requestLayout();
        invalidate();
        addView(mCustomView);
        mCustomView.bringToFront();
    }

    public void removeCustomView() {
        if (mCustomView == null) return;
        mMeasureFlags |= State.MEASURE_CHILD;
        // Without a layer group, the DESTROY job resets margins for the remaining children; with
        // one, MODIFY keeps the current offset.
        mLayoutFlags |= mLayerViewGroup == null ? State.LAYOUT_DESTROY : State.LAYOUT_MODIFY;
        requestLayout();
        invalidate();
        removeView(mCustomView);
        mCustomView = null;
    }

    /**
     * Bind the header view of the LayerViewLayout.<br>
     *
     * @param header the view to be bound
     */
    public void setHeaderView(@NonNull View header) {
        mMeasureFlags |= State.MEASURE_CHILD;
        mLayoutFlags |= State.LAYOUT_MODIFY;
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = header;
        requestLayout();
        invalidate();
        addView(mHeaderView);
        mHeaderView.bringToFront();
        // A header alone is enough to enable drag handling.
        setClickable(true);
    }

    public void removeHeaderView() {
        if (mHeaderView == null) return;
        mMeasureFlags |= State.MEASURE_CHILD;
        mLayoutFlags |= mLayerViewGroup == null ? State.LAYOUT_DESTROY : State.LAYOUT_MODIFY;
        requestLayout();
        invalidate();
        removeView(mHeaderView);
        mHeaderView = null;
        // After the header goes, the layout stays clickable only while layers remain.
        setClickable(mLayerViewGroup != null && mLayerViewGroup.getChildCount() > 0);
    }

    /**
     * Only stores the choice; it takes effect at the next layout and does not request one.
     */
    public void setLayerViewPosition(boolean below) {
        mLayerViewGroupIsBelowHeaderView = below;
    }

    public void addLayerView(@NonNull View child) {
        mMeasureFlags |= State.MEASURE_CHILD;
        mLayoutFlags |= State.LAYOUT_MODIFY;
        LinearLayout group;
        if (mLayerViewGroup == null) {
            // On the first layer the group is created, and CREATE lays it out at its resting
            // margin; the header is brought to front so it draws above the new group.
            mLayoutFlags |= State.LAYOUT_CREATE;
            group = new LinearLayout(getContext());
            mLayerViewGroup = group;
            group.setOrientation(LinearLayout.VERTICAL);
            // WRAP_CONTENT height makes the group as tall as the sum of its layers.
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
            addView(group, params);
            if (mHeaderView != null) {
                mHeaderView.bringToFront();
            }
        } else {
            group = mLayerViewGroup;
            requestLayout();
            invalidate();
        }
        group.addView(child);
        setClickable(true);
    }

    public void swapLayerView(int index, View child) {
        if (child == null) throw new NullPointerException("view is null");
        LinearLayout group;
        int count = mLayerViewGroup == null ? 0 : mLayerViewGroup.getChildCount();
        // An empty group or an out-of-range index is ignored silently.
        if (count == 0 || count <= index) return;
        mMeasureFlags |= State.MEASURE_CHILD;
        mLayoutFlags |= State.LAYOUT_MODIFY;
        group = mLayerViewGroup;
        requestLayout();
        invalidate();
        // The new child is inserted at index, which pushes the old one to index + 1, where it is
        // removed.
        group.addView(child, index);
        group.removeViewAt(index + 1);
        prepareClickable(group, mHeaderView);
    }

    private void prepareClickable(LinearLayout group, View header) {
        // Touch handling stays on while any layer or a header exists.
        setClickable(group != null && group.getChildCount() > 0
                || header != null);
    }

    public void removeLayerView(View child) {
        if (child == null) throw new NullPointerException("view is null");
        LinearLayout group = mLayerViewGroup;
        final int count = group == null ? 0 : mLayerViewGroup.getChildCount();
        if (count == 0) return;
        group = mLayerViewGroup;
        // Only the first match is removed; flags and relayout are requested only when a match is
        // found.
        for (int i = 0; i < count; i++) {
            if (group.getChildAt(i) == child) {
                mMeasureFlags |= State.MEASURE_CHILD;
                mLayoutFlags |= State.LAYOUT_MODIFY;
                requestLayout();
                invalidate();
                group.removeViewAt(i);
                break;
            }
        }
        prepareClickable(group, mHeaderView);
    }

    public void clearLayerViews() {
        if ((mLayerViewGroup == null ? 0 : mLayerViewGroup.getChildCount()) == 0) return;
        final LinearLayout group = mLayerViewGroup;
        // The field is cleared before removeView, so onChildViewRemoved leaves the group's
        // hierarchy listener in place; removeAllViews then still unregisters layer children that
        // are offset listeners.
        mLayerViewGroup = null;
        mLayerTopMargin = 0;
        mMeasureFlags |= State.MEASURE_CHILD;
        mLayoutFlags |= State.LAYOUT_DESTROY;
        requestLayout();
        invalidate();
        removeView(group);
        group.removeAllViews();
        // The group has no children here, so clickability follows the header alone.
        prepareClickable(group, mHeaderView);
    }

    public void setFitEmptyView(boolean isFitEmptyView) {
        // Switches the empty view between filling the space under the whole stack and matching the
        // content height, and re-queues only the empty view jobs.
        mFitEmptyView = isFitEmptyView;
        mMeasureFlags |= State.MEASURE_EMPTY;
        mLayoutFlags |= State.LAYOUT_EMPTY;
        requestLayout();
        invalidate();
    }

    @Override
    public void setEmptyView(LinearLayoutEx view) {
        mMeasureFlags |= State.MEASURE_EMPTY;
        mLayoutFlags |= State.LAYOUT_EMPTY;
        super.setEmptyView(view);
    }

    @Override
    public void setBottomView(View view) {
        mMeasureFlags |= State.MEASURE_CHILD;
        mLayoutFlags |= State.LAYOUT_MODIFY;
        super.setBottomView(view);
    }

    //
    // RECYCLERVIEW MANGER
    //

    public void setLayerMinHeight(int height) {
        // No relayout is requested; the value is used at the next measure and on every move.
        mLayerMinHeight = height;
    }

    public int getLayerMinHeight() {
        return mLayerMinHeight;
    }

    public int getFirstVisiblePosition() {
        return mLayerFirstVisiblePosition;
    }

    public ViewGroup getLayerViewGroup() {
        return mLayerViewGroup;
    }

    public View getContentView() {
        return mView;
    }

    public void registerNestedLayerViewLayout(LayerViewLayout layerViewLayout) {
        // Re-registering the same instance is ignored and null detaches. A new nested layout gets
        // the mirroring listener on its fast scroller and is flagged to re-measure.
        if (mNestedLayerViewLayout != null && mNestedLayerViewLayout == layerViewLayout) return;
        mNestedLayerViewLayout = layerViewLayout;
        if (mNestedLayerViewLayout != null)
            mNestedLayerViewLayout.setOnFastScrollListener(mNestedFastScrollListener);
        if (layerViewLayout != null) {
            measureFlagsForNestedLayerViewLayout();
            layerViewLayout.requestLayout();
        }
        requestLayout();
        invalidate();
    }

    private void setOnFastScrollListener(RecyclerView.OnScrollListener listener) {
        if (mFastScroller != null)
            mFastScroller.setOnScrollChangeListenerByHandler(listener);
    }

    public void registerRecyclerView(RecyclerView recyclerView) {
        // The slop is refreshed even when the same list is registered again; null restores the
        // system slop.
        mTouchSlop = recyclerView == null ? mDefaultTouchSlop : reflectTouchSlop(recyclerView);
        if (mRecyclerView != null && mRecyclerView == recyclerView) return;
        mRecyclerView = recyclerView;
        // The fast scroller is adopted only when there is no nested layout.
        if (mRecyclerView instanceof FastScrollRecyclerView && mNestedLayerViewLayout == null) {
            mFastScroller = ((FastScrollRecyclerView) mRecyclerView).getFastScroller();
            mFastScroller.addOnFastScrollStateChangeListener(mFastScrollStateChangeListener);
        }
    }

    /**
     * Falls back to the current slop if the field is missing or unreadable.
     */
    private int reflectTouchSlop(RecyclerView recyclerView) {
        try {
            Field field = RecyclerView.class.getDeclaredField(REF_RV_TOUCHSLOP_FIELD_NAME);
            if (field == null) return mTouchSlop;
            field.setAccessible(true);
            return field.getInt(recyclerView);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return mTouchSlop;
        }
    }

    public void setSelection(final int pos, final int offset) {
        if ((mWorksFlags & WORKS_PASS_MEASURE) == WORKS_PASS_MEASURE
                && (mWorksFlags & WORKS_PASS_LAYOUT) == WORKS_PASS_LAYOUT) {
            releaseFling();
            // Example: heights [100, 80, 60], pos 2, offset 10 give a margin of -180-10 = -190,
            // which puts layer 2 ten pixels above the top. Before the first measure and layout,
            // the call is stored and replayed after the next layout.
            mLayerTopMargin = -getLayersHeight(pos) - offset;
            mLayoutFlags |= State.LAYOUT_MODIFY;
            requestLayout();
            invalidate();
        } else {
            mOnLayoutRunnable = new Runnable() {
                @Override
                public void run() {
                    setSelection(pos, offset);
                }
            };
        }
    }

    public void smoothScrollToTop(final int offset) {
        if ((mWorksFlags & WORKS_PASS_MEASURE) == WORKS_PASS_MEASURE
                && (mWorksFlags & WORKS_PASS_LAYOUT) == WORKS_PASS_LAYOUT) {
            releaseFling();
            if (mRecyclerView != null) {
                // When available, the list jumps to its top; otherwise it animates there. The
                // nested layout is reset and then the layers animate.
                if (mIsAvailable) {
                    mRecyclerView.scrollToPosition(0);
                } else {
                    mRecyclerView.smoothScrollToPosition(0);
                }
            }
            if (mNestedLayerViewLayout != null) {
                mNestedLayerViewLayout.setSelection(0, 0);
            }
            smoothScrollToPosition(0, offset);
        } else {
            mOnLayoutRunnable = new Runnable() {
                @Override
                public void run() {
                    smoothScrollToTop(offset);
                }
            };
        }
    }

    public void smoothScrollToPosition(final int pos, final int offset) {
        if ((mWorksFlags & WORKS_PASS_MEASURE) == WORKS_PASS_MEASURE
                && (mWorksFlags & WORKS_PASS_LAYOUT) == WORKS_PASS_LAYOUT) {
            releaseFling();
            int header = mLayerViewGroupIsBelowHeaderView ? mHeaderViewHeight : 0;
            // Example: heights [100, 80, 60], pos 1, offset 0, margin 0, no header gives scroll
            // 100. The layers animate until layer 1 reaches the top, ending at margin -100.
            int scroll = getLayersHeight(pos) + offset + mLayerTopMargin - header;
            if (scroll == 0) return;
            smoothScrollBy(scroll, DEFAULT_DURATION);
        } else {
            mOnLayoutRunnable = new Runnable() {
                @Override
                public void run() {
                    smoothScrollToPosition(pos, offset);
                }
            };
        }
    }

    public void smoothScrollBy(final int scrollY, final int duration) {
        // Ignored while another programmatic fling runs, even before the measure and layout check.
        if (scrollY == 0 || mFlingRunnable != null) return;
        if ((mWorksFlags & WORKS_PASS_MEASURE) == WORKS_PASS_MEASURE
                && (mWorksFlags & WORKS_PASS_LAYOUT) == WORKS_PASS_LAYOUT) {
            releaseFling();
            mMotionState = State.MOTION_SCROLL_FLING;
            handleOnScrollStateChanged();
            // The scroll starts from 0, so each frame's getCurrY minus mLastDownY is that frame's
            // delta for requestMove.
            mLastDownY = 0;
            mScroller.startScroll(0, mLastDownY, 0, scrollY, duration);
            mFlingRunnable = mScrollFlingRunnable;
            ViewCompat.postOnAnimation(this, mFlingRunnable);
        } else {
            mOnLayoutRunnable = new Runnable() {
                @Override
                public void run() {
                    smoothScrollBy(scrollY, duration);
                }
            };
        }
    }

    /**
     * Sum of the layers above pos; for example, [100, 80, 60] with pos 2 gives 180. It returns 0
     * with no layers and throws when pos is past the last layer.
     */
    private int getLayersHeight(int pos) {
        int count = mLayerHeights == null ? 0 : mLayerHeights.length;
        if (count == 0) return 0;
        if (count <= pos) {
            throw new IllegalArgumentException();
        }
        int h = 0;
        int[] measureHeights = mLayerHeights;
        for (int i = 0; i < count && i != pos; i++) {
            h += measureHeights[i];
        }
        return h;
    }

    public void scrollToRecyclerViewPosition(final int position) {
        final RecyclerView.LayoutManager lm = mRecyclerView == null ? null : mRecyclerView.getLayoutManager();
        if (!(lm instanceof LinearLayoutManager)) return;
        final int myHeight = getMeasuredHeight();
        final int layers = mLayerHeight + mLayerTopMargin;
        // Cutoff in content coordinates below which items are hidden; for example, height 1000 and
        // layers 240 at margin 0 give 760.
        final int scrollY = myHeight - layers;
        final LinearLayoutManager llm = (LinearLayoutManager) lm;
        final int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = -1;
        // Walks from the bottom child upward to find the last item ending above the cutoff.
        for (int i = llm.getChildCount() - 1; i >= 0; i--) {
            final View child = llm.getChildAt(i);
            int bottom = child.getBottom();
            if (bottom < scrollY) {
                lastVisibleItemPosition = llm.getPosition(child);
                break;
            }
        }
        // The item is already on screen, so only the scroll state is reported.
        if (firstVisibleItemPosition <= position && lastVisibleItemPosition >= position) {
            handleOnScrollStateChanged();
            return;
        }
        mRecyclerView.scrollToPosition(position);
        // After the jump, the layers are collapsed by the distance to their bottom edge.
        smoothScrollBy(layers, DEFAULT_DURATION);
    }

    public void setAvailable(boolean available) {
        mIsAvailable = available;
        requestLayout();
        invalidate();
    }

    public boolean isAvailable() {
        return mIsAvailable;
    }

    public void setScrollable(boolean scrollable) {
        mIsScrollable = scrollable;
    }

    public boolean isScrollable() {
        return mIsScrollable;
    }

    @Override
    public void setClickable(boolean clickable) {
        // Clickability is forwarded, so the nested layout's touch handling turns on and off with
        // this one.
        super.setClickable(clickable);
        if (mNestedLayerViewLayout != null) {
            mNestedLayerViewLayout.setClickable(clickable);
        }
    }

    //
    // VIEW CONTROLLER
    //

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Drag handling is off with no header or layers, with scrolling disabled, or when not
        // available.
        if (!isClickable() || !mIsScrollable || !mIsAvailable) {
            return super.onInterceptTouchEvent(ev);
        }
        // While the nested layout's fast scroller is being dragged, touches pass through
        // untouched.
        if (mNestedLayerViewLayout != null && mNestedLayerViewLayout.isFastScrollerHandling()) {
            return super.onInterceptTouchEvent(ev);
        }
        if (mFastScroller != null) {
            mRect.set(mFastScroller.getLeft(), mFastScroller.getTop(), mFastScroller.getRight(), mFastScroller.getBottom());
            final int x = (int) ev.getX();
            final int y = (int) ev.getY();
            // Touches over the fast scroller are never intercepted; their movement moves the
            // layers directly, so a 20 px downward move passes 20 and collapses the layers by up
            // to 20.
            if (mRect.contains(x, y)) {
                if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
                    moveLayerView(y - mLastInterceptDownY);
                }
                mLastInterceptDownY = y;
                return super.onInterceptTouchEvent(ev);
            } else {
                mLastInterceptDownY = y;
            }
        }
        final int action = ev.getAction();
        switch (action & MotionEventCompat.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // A down is tracked but not intercepted, so children still receive it.
                trackVelocityTracker(ev, true);
                releaseFling();
                mMotionState = State.MOTION_NONE;
                handleOnScrollStateChanged();
                trackMotionEvent(ev);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                mMotionState = State.MOTION_CANCELED;
                handleOnScrollStateChanged();
                releaseMotionEvent();
                releaseVelocityTracker();
                break;
            }
            case MotionEvent.ACTION_UP: {
                mMotionState = State.MOTION_NONE;
                handleOnScrollStateChanged();
                releaseMotionEvent();
                releaseVelocityTracker();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int pointerId = mActivePointerId;
                // The pointer id is -1 after an up or cancel, so stray moves are ignored.
                if (pointerId == -1) break;
                trackVelocityTracker(ev, false);
                if (mMotionState == State.MOTION_NONE) {
                    final int pointerIndex = ev.findPointerIndex(pointerId);
                    // Continues only when the pointer's index equals its id, as it does for the
                    // first pointer of a gesture.
                    if (pointerIndex != pointerId) break;
                    mLastDownY = (int) ev.getY(pointerIndex);
                    final int dy = mActionDownY - mLastDownY;
                    // Once the distance reaches the slop, the state becomes TOUCH_SCROLL, and
                    // returning true takes the rest of the gesture from the children so
                    // onTouchEvent moves the layers.
                    if (mTouchSlop <= Math.abs(dy)) {
                        mMotionState = State.MOTION_TOUCH_SCROLL;
                        handleOnScrollStateChanged();
                    }
                }
                if (mMotionState == State.MOTION_TOUCH_SCROLL) return true;
                break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Unlike interception, this does not check mIsScrollable.
        if (!isClickable() || !mIsAvailable) {
            return super.onTouchEvent(ev);
        }
        final int action = ev.getAction();
        switch (action & MotionEventCompat.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                trackVelocityTracker(ev, true);
                releaseFling();
                mMotionState = State.MOTION_NONE;
                handleOnScrollStateChanged();
                trackMotionEvent(ev);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                mMotionState = State.MOTION_CANCELED;
                handleOnScrollStateChanged();
                releaseMotionEvent();
                releaseVelocityTracker();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Captured before releaseMotionEvent clears the pointer data.
                final boolean isTouchScroll = (mMotionState == State.MOTION_TOUCH_SCROLL);
                final int pointerId = mActivePointerId;
                releaseMotionEvent();
                if (!isTouchScroll) {
                    mMotionState = State.MOTION_NONE;
                    handleOnScrollStateChanged();
                } else {
                    // A fling starts only after a real drag and only when the velocity exceeds the
                    // system minimum.
                    if (requestFling(pointerId)) {
                        mMotionState = State.MOTION_TOUCH_FLING;
                        handleOnScrollStateChanged();
                    } else {
                        mMotionState = State.MOTION_NONE;
                        handleOnScrollStateChanged();
                    }
                }
                releaseVelocityTracker();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int pointerId = mActivePointerId;
                if (pointerId == -1) break;
                trackVelocityTracker(ev, false);
                int pointerIndex = ev.findPointerIndex(pointerId);
                if (pointerIndex != pointerId) break;
                int y = (int) ev.getY(pointerIndex);
                if (mMotionState == State.MOTION_NONE) {
                    // Compares the distance from the down point to the last tracked point with the
                    // slop; while below it, the last point follows the finger.
                    int dy = mActionDownY - mLastDownY;
                    if (mTouchSlop <= Math.abs(dy)) {
                        mMotionState = State.MOTION_TOUCH_SCROLL;
                        handleOnScrollStateChanged();
                    } else {
                        mLastDownY = y;
                    }
                }
                if (mMotionState == State.MOTION_TOUCH_SCROLL) {
                    // A finger moving up gives a positive dy, which collapses the layers and then
                    // scrolls the list; moving down gives a negative dy, which reveals the layers.
                    int dy = mLastDownY - y;
                    if (dy != 0) {
                        mLastDownY = y;
                        // Touch drags may move the nested layout and the list, and report fromUser
                        // as true.
                        requestMove(dy, true, true, true);
                    }
                }
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void trackVelocityTracker(MotionEvent ev, boolean isNew) {
        // The tracker is obtained lazily and cleared at the start of each gesture.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        if (isNew) mVelocityTracker.clear();
        mVelocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker == null) return;
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    private void trackMotionEvent(MotionEvent ev) {
        // Only the first pointer of the gesture is followed.
        mActivePointerId = ev.getPointerId(0);
        mActionDownY = (int) ev.getY();
        mLastDownY = mActionDownY;
    }

    private void releaseMotionEvent() {
        mActivePointerId = -1;
        mActionDownY = -1;
        mLastDownY = -1;
    }

    public void releaseFling() {
        if (mNestedLayerViewLayout != null) {
            // Stops the nested layout first. Only fling states are stopped, and the state drops to
            // NONE without notifying listeners.
            mNestedLayerViewLayout.releaseFling();
        }
        switch (mMotionState) {
            case State.MOTION_TOUCH_FLING:
            case State.MOTION_SCROLL_FLING:
                mMotionState = State.MOTION_NONE;
                mScroller.abortAnimation();
                mFlingRunnable = null;
                break;
        }
    }

    /**
     * Returns true when anything moved and throws on a dy of zero, so callers check for zero
     * first.
     */
    private boolean requestMove(int dy, boolean nestedScroll, boolean recyclerViewScroll, boolean needCallback) {
        if (dy == 0) throw new IllegalArgumentException();
        final boolean upScroll = dy < 0;
        boolean searchScroll = false;
        final boolean moveNestedLayer;
        final boolean moveLayer;
        final boolean moveScroll;
        // A negative dy reveals: the nested layout goes first, then this layout's layers, then the
        // list. A positive dy collapses this layout's layers first, then the nested layout, then
        // the list.
        if (upScroll) {
            moveNestedLayer = nestedScroll ? moveNestedLayerView(dy, true, recyclerViewScroll, needCallback) : false;
            moveScroll = !moveNestedLayer;
            if (moveScroll) {
                moveLayer = moveLayerView(dy);
                if (recyclerViewScroll && !moveLayer) {
                    searchScroll = moveRecyclerViewScroll(dy);
                }
            } else {
                moveLayer = false;
            }
        } else {
            if (moveLayerView(dy)) {
                moveNestedLayer = false;
                moveLayer = true;
            } else {
                moveLayer = false;
                moveNestedLayer = nestedScroll ? moveNestedLayerView(dy, true, recyclerViewScroll, needCallback) : false;
                if (recyclerViewScroll && !moveNestedLayer) {
                    searchScroll = moveRecyclerViewScroll(dy);
                }
            }
            moveScroll = false;
        }
        if (moveNestedLayer || moveLayer || searchScroll) {
            mLayerFirstVisiblePosition = getLayerFirstVisiblePosition();
            if (moveLayer) {
                // Only the strip above the layers' bottom edge is redrawn; a zero or negative
                // height skips the relayout.
                int layerHeight = mLayerHeight + mLayerTopMargin;
                // LayerViewGroup 의 height 가 처음부터 zero 인 경우도 있을 수 있음
                if (layerHeight > 0) {
                    requestLayout();
                    invalidate(0, 0, getRight(), layerHeight);
                }
                handleOnOffsetChangedListener(needCallback);
            }
            return moveNestedLayer || moveLayer || searchScroll;
        }
        return false;
    }


    private boolean requestFling(int activePointerId) {
        // Velocity is in pixels per second, capped at the system maximum.
        mVelocityTracker.computeCurrentVelocity(VELOCITY_UNITS, mMaximumVelocity);
        final int velocityY = (int) VelocityTrackerCompat.getYVelocity(mVelocityTracker, activePointerId);
        if (Math.abs(velocityY) <= mMinimumVelocity) return false;
        // Starts at the far end so the fling has room. For example, velocityY 3000 (finger moving
        // down) starts at MAX_VALUE and decreases, giving negative deltas that reveal the layers;
        // -3000 starts at 0 and increases.
        mLastDownY = -velocityY < 0 ? Integer.MAX_VALUE : 0;
        mScroller.fling(0, mLastDownY, 0, -velocityY, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
        ViewCompat.postOnAnimation(this, mTouchFlingRunnable);
        return true;
    }

    private boolean moveNestedLayerView(int dy, boolean nestedScroll, boolean recyclerViewScroll, boolean needCallback) {
        if (mNestedLayerViewLayout == null) return false;
        return mNestedLayerViewLayout.requestMove(dy, nestedScroll, recyclerViewScroll, needCallback);
    }

    /**
     * Moves the group's top margin by -dy, clamped between minTopMargin and the header. Example:
     * layers 300, min 100, no header: revealing from -50 by -80 clamps to 0, and collapsing from
     * -150 by 80 clamps to -200.
     */
    private boolean moveLayerView(int dy) {
        boolean isMove = false;
        if (mLayerViewGroup == null) return false;
        final boolean upScroll = dy < 0;
        final ViewGroup group = mLayerViewGroup;
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) group.getLayoutParams();
        final int top = group.getTop();
        final int bottom = group.getBottom();
        final int layers = mLayerHeight;
        final int min = mLayerMinHeight;
        final int minTopMargin = min - layers;
        final int header = mLayerViewGroupIsBelowHeaderView ? mHeaderViewHeight : 0;
        final int maxTopMargin = layers + header;
        if (upScroll) {
            // Already fully open.
            if (top == header && bottom == maxTopMargin) return false;
        } else {
            // Already collapsed to the minimum height.
            if (bottom == min && top == minTopMargin) return false;
        }
        final int beforeTopMargin = params.topMargin;
        final int nextTopMargin = beforeTopMargin - dy;
        final int nextBottomMargin = layers + beforeTopMargin - dy;
        final int currTopMargin;
        if (upScroll) {
            currTopMargin = nextBottomMargin >= maxTopMargin ? header : nextTopMargin;
        } else {
            currTopMargin = nextBottomMargin <= min ? minTopMargin : nextTopMargin;
        }
        if (beforeTopMargin == currTopMargin) return false;
        // While the list can still scroll up, the layers open only to adjustMaxTopMargin, and a
        // group opened further is pulled back to it. For example, layers 300 with header layer
        // height 120 and no header give -180, so only the bottom 120 px show. With no header
        // layer, nothing opens until the list reaches its top.
        if (upScroll && mRecyclerView != null && mRecyclerView.canScrollVertically(dy)) {
            final int rvMaxTopMargin = mRecyclerViewHeaderLayerHeight;
            if (rvMaxTopMargin <= 0) return false;
            final int adjustMaxTopMargin = rvMaxTopMargin - layers + mHeaderViewHeight;
            if (beforeTopMargin > adjustMaxTopMargin) {
                params.topMargin = adjustMaxTopMargin;
                isMove = true;
            } else if (beforeTopMargin == adjustMaxTopMargin) {
                isMove = false;
            } else {
                params.topMargin = currTopMargin;
                isMove = true;
            }
        } else {
            params.topMargin = currTopMargin;
            isMove = true;
        }
        if (isMove) {
            mLayerTopMargin = params.topMargin;
            // offsetTopAndBottom moves the views at once without waiting for layout; the content,
            // empty view and fast scroller follow the group's bottom edge.
            group.offsetTopAndBottom(params.topMargin - beforeTopMargin);
            if (getEmptyView() != null) {
                moveChildView(getEmptyView(), layers + params.topMargin);
            }
            moveChildView(mView, layers + params.topMargin);
            if (mFastScroller != null && mNestedLayerViewLayout == null) {
                mFastScroller.setOffSetY(mRecyclerViewHeaderLayerHeight + params.topMargin);
                moveChildView(mFastScroller, layers + params.topMargin);
            }
        }
        return isMove;
    }

    /**
     * Does nothing when the margin is already in place; otherwise it shifts the child by the
     * difference.
     */
    private void moveChildView(View child, int topMargin) {
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
        if (params.topMargin == topMargin) return;
        final int beforeTopMargin = params.topMargin;
        params.topMargin = topMargin;
        child.offsetTopAndBottom(params.topMargin - beforeTopMargin);
    }

    /**
     * Returns false at the list's end in the dy direction, which lets callers treat the move as
     * blocked.
     */
    private boolean moveRecyclerViewScroll(int dy) {
        if (mRecyclerView == null) return false;
        final RecyclerView recyclerView = mRecyclerView;
        if (!recyclerView.canScrollVertically(dy)) return false;
        recyclerView.scrollBy(0, dy);
        return true;
    }

    /**
     * Counts layers fully scrolled off from the content's top margin. Example: [100, 80, 60] at
     * group margin -150 gives content margin 90 and hidden 150, so pos is 1. A content margin of 0
     * gives count-1, and other cases give 0.
     */
    private int getLayerFirstVisiblePosition() {
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mView.getLayoutParams();
        final int topMargin = params.topMargin;
        final int layer = mLayerHeight;
        final int innerLayers = layer - topMargin;
        final int[] measureHeights = mLayerHeights;
        final int count = measureHeights.length;
        int pos = 0;
        if (topMargin > 0 && innerLayers > 0) {
            int h = 0;
            for (int i = 0; i < count; i++) {
                h += measureHeights[i];
                if (h > innerLayers) break;
                pos++;
            }
        } else {
            if (topMargin == 0) pos = count - 1;
        }
        return pos;
    }

    private boolean isFastScrollerHandling() {
        return mFastScroller != null && mFastScroller.isUserHandling();
    }

    private void handleOnFastScrollerScrollStateChanged(final int state) {
        if (mNestedLayerViewLayout != null)
            mNestedLayerViewLayout.handleOnFastScrollerScrollStateChanged(state);
        // Forwarded to the nested layout first. NONE and CANCELED map to idle and TOUCH_SCROLL
        // maps to dragging; fling states change nothing.
        if (mFastScroller == null) return;
        switch (state) {
            case State.MOTION_NONE:
            case State.MOTION_CANCELED: {
                mFastScroller.scrollStateChange(RecyclerView.SCROLL_STATE_IDLE);
                break;
            }
            case State.MOTION_TOUCH_SCROLL: {
                mFastScroller.scrollStateChange(RecyclerView.SCROLL_STATE_DRAGGING);
                break;
            }
        }
    }


    private void handleOnOffsetChangedListener(boolean fromUser) {
        if (mOnOffsetChangedListenerList.isEmpty()) return;
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) (mView == null ? null : mView.getLayoutParams());
        // Reports the content's top margin, which is the layers' bottom edge, or mLayerHeight when
        // there is no content.
        final int topMargin = params == null ? mLayerHeight : params.topMargin;
        for (OnOffsetChangedListener listener : mOnOffsetChangedListenerList) {
            listener.onLayerOffsetChanged(fromUser, mLayerHeight, mLayerHeights, topMargin, mLayerMinHeight);
        }
    }

    private void handleOnScrollStateChanged() {
        if (!mOnScrollStateListenerList.isEmpty()) {
            final int motionState = mMotionState;
            boolean fling = false;
            for (OnScrollStateListener listener : mOnScrollStateListenerList) {
                // NONE stops with false and CANCELED stops with true; a touch drag starts with
                // false and either fling starts with true.
                switch (motionState) {
                    case State.MOTION_NONE:
                    case State.MOTION_CANCELED: {
                        fling = motionState == State.MOTION_CANCELED;
                        listener.onStopScroll(LayerViewLayout.this, fling);
                        break;
                    }
                    case State.MOTION_TOUCH_SCROLL: {
                        fling = false;
                        listener.onStartScroll(LayerViewLayout.this, fling);
                        break;
                    }
                    case State.MOTION_TOUCH_FLING:
                    case State.MOTION_SCROLL_FLING: {
                        fling = true;
                        listener.onStartScroll(LayerViewLayout.this, fling);
                        break;
                    }
                }
            }
        }
        handleOnFastScrollerScrollStateChanged(mMotionState);
    }

    /**
     * Advances the scroller by one frame, turns the change in y into a requestMove, and reposts
     * itself until the scroller finishes.
     */
    private void handleFling(Runnable runnable, boolean nestedScroll, boolean recyclerViewScroll, boolean needCallback) {
        final ScrollerCompat scroller = mScroller;
        // The run after completion resets the state, notifies listeners and clears mFlingRunnable,
        // which lets smoothScrollBy start again.
        if (scroller.isFinished()) {
            mMotionState = State.MOTION_NONE;
            handleOnScrollStateChanged();
            mFlingRunnable = null;
            return;
        }
        final boolean computeScrollOffset = scroller.computeScrollOffset();
        final int y = scroller.getCurrY();
        final int dy = y - mLastDownY;
        if (dy != 0) {
            mLastDownY = y;
            boolean contains = requestMove(dy, nestedScroll, recyclerViewScroll, needCallback);
            // When nothing moved and the list cannot scroll further that way, the scroller is
            // aborted so a fling that hits a boundary stops.
            if (!contains) {
                final boolean upScroll = dy < 0;
                if (upScroll) {
                    if (mRecyclerView == null || !mRecyclerView.canScrollVertically(-1)) {
                        scroller.abortAnimation();
                    }
                } else {
                    if (mRecyclerView == null || !mRecyclerView.canScrollVertically(1)) {
                        scroller.abortAnimation();
                    }
                }
            }
        }
        // Reposts while the scroller still has frames; the next run after it ends takes the
        // finished branch.
        if (computeScrollOffset) {
            ViewCompat.postOnAnimation(this, runnable);
        }
    }

    /**
     * A touch fling may move the nested layout and the list, and reports fromUser as true. It
     * exits if the state changed, as on releaseFling or a new down.
     */
    private final Runnable mTouchFlingRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMotionState != State.MOTION_TOUCH_FLING) return;
            handleFling(this, true, true, true);
        }
    };


    /**
     * A programmatic fling moves only this layout's own layers and reports fromUser as false.
     */
    private final Runnable mScrollFlingRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMotionState != State.MOTION_SCROLL_FLING) return;
            handleFling(this, false, false, false);
        }
    };

    /**
     * Keeps offset listeners in step with the layer group's children as they are added and
     * removed.
     */
    private final OnHierarchyChangeListener mLayerViewGroupOnHierarchyChangeListener = new OnHierarchyChangeListener() {

        @Override
        public void onChildViewAdded(View parent, View child) {
            if (child instanceof OnOffsetChangedListener) {
                addOnOffsetChangedListener((OnOffsetChangedListener) child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            if (child instanceof OnOffsetChangedListener) {
                removeOnOffsetChangedListener((OnOffsetChangedListener) child);
            }
        }

    };

    //
    // INTERFACE
    //

    public interface RecyclerViewHeaderLayer {

    }

    /**
     * Receives whether a drag caused the change, the total and per-layer heights, the layers'
     * bottom edge and the minimum visible height.
     */
    public interface OnOffsetChangedListener {
        void onLayerOffsetChanged(boolean fromUser, int layerHeight, int[] layerHeights, int topMargin, int layerMinHeight);
    }

    /**
     * cancel is true only when the gesture ended with ACTION_CANCEL; fling is true for touch and
     * programmatic flings.
     */
    public interface OnScrollStateListener {
        void onStartScroll(LayerViewLayout layerViewLayout, boolean fling);

        void onStopScroll(LayerViewLayout layerViewLayout, boolean cancel);
    }

}
