/*
 * Wraps RecyclerView so that a list nested inside another RecyclerView keeps its scroll position
 * across detach and reattach, can paint an optional overlap colour beneath its children, and draws
 * a border through ItemBehaviorDelegate. onLayout records the view's size and hands the bounds to
 * the delegate, and dispatchDraw later uses both for the overlap layer and the border. The layout
 * manager state is saved in onDetachedFromWindow and restored on the next onAttachedToWindow, but
 * only while some ancestor is a RecyclerView. ViewHolderEx is the base holder for items: it takes
 * its view mode from an attached accessor and its item count from an optional callback, and it
 * changes item alpha while an item is dragged.
 */
package com.linecorp.linemusic.android.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.contents.view.item.ItemBehaviorDelegate;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.util.JavaUtils;

public class RecyclerViewEx extends RecyclerView {
    public static final String TAG = "RecyclerViewEx";
    /**
     * 唯一编号，用于标识当前对象的HashCode，便于跟踪测试
     */
    protected final String IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);
    /**
     * 边框代理
     */
    private final ItemBehaviorDelegate mItemBehaviorDelegate = new ItemBehaviorDelegate(this);
    /**
     * Rect
     *
     * @see #onLayout(boolean, int, int, int, int)
     */
    private final Rect mRect = new Rect();
    /**
     * Width and height from the last onLayout; both stay 0 until the first layout, so the overlap
     * layer in dispatchDraw covers nothing before that.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Starts true so that no overlap colour is drawn until setOverlapColor is given a colour with
     * non-zero alpha.
     */
    private boolean mIsTransparentOverlapContentColor = true;
    /**
     * Colour split into alpha, red, green and blue, in the argument order of Canvas.drawARGB; null
     * whenever the overlap colour counts as transparent.
     */
    private int[] mOverlapContentColors;
    /**
     * 暂时保存Layout的状态，如当前滚动位置等信息；嵌套的RecyclerView在Detached的时候保存当前的状态，
     * 等到再次Attached的时候，恢复当前状态
     *
     * @see #onDetachedFromWindow()
     * @see #onAttachedToWindow()
     * @see #isNestedRecyclerView(ViewParent)
     */
    private Parcelable mLayoutStateParcelable;

    public RecyclerViewEx(final Context context) {
        super(context);
        initialize();
    }

    public RecyclerViewEx(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public RecyclerViewEx(final Context context, @Nullable final AttributeSet attrs,
                             final int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Every constructor calls this, so edge glow is turned off however the view is created.
     */
    private void initialize() {
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        JavaUtils.log(TAG, "onAttachedToWindow({0}) - adapter: {1}", IDENTITY_HASHCODE, getAdapter());
        // State is restored only if a save happened on an earlier detach and the view still sits
        // inside another RecyclerView.
        if (mLayoutStateParcelable != null && isNestedRecyclerView(getParent())) {
            JavaUtils.log(TAG, "onAttachedToWindow({0}) - nested recyclerView.", IDENTITY_HASHCODE);
            final RecyclerView.LayoutManager manager = getLayoutManager();
            if (manager != null) {
                // The saved state is cleared only after it has been applied; if no layout manager
                // is set yet, it is kept for a later attach.
                manager.onRestoreInstanceState(mLayoutStateParcelable);
                mLayoutStateParcelable = null;
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        JavaUtils.log(TAG, "onDetachedFromWindow({0}) - adapter: {1}", IDENTITY_HASHCODE,
                getAdapter());
        // This checks the parent chain before calling super, while the view is still attached to
        // its parent.
        if (isNestedRecyclerView(getParent())) {
            JavaUtils.log(TAG, "onDetachedFromWindow({0}) - nested recyclerView.",
                    IDENTITY_HASHCODE);
            final RecyclerView.LayoutManager manager = getLayoutManager();
            if (manager != null) {
                mLayoutStateParcelable = manager.onSaveInstanceState();
            }
        }

        // The layout manager state is read before the superclass detaches the view.
        super.onDetachedFromWindow();
    }

    /**
     * Walks up the parents recursively: true at the first RecyclerView ancestor, false once a
     * parent is not a ViewGroup, such as the window root or null.
     */
    protected boolean isNestedRecyclerView(ViewParent parent) {
        if (parent instanceof RecyclerView) {
            return true;
        } else if (parent instanceof ViewGroup) {
            return isNestedRecyclerView(parent.getParent());
        } else {
            return false;
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        JavaUtils.log(TAG, "setAdapter({0}) - adapter: {1}", IDENTITY_HASHCODE, adapter);
        // 不缓存已移出屏幕的Item View
        setItemViewCacheSize(0);
    }

    public void setOverlapColor(@Nullable @ColorInt final Integer overlapColor) {
        // A null colour and any colour with alpha 0 both turn the overlay off; for example
        // 0x80FF0000 gives the components {128, 255, 0, 0}.
        mIsTransparentOverlapContentColor = overlapColor == null || Color.alpha(overlapColor) == 0;
        if (mIsTransparentOverlapContentColor) {
            mOverlapContentColors = null;
        } else {
            mOverlapContentColors = new int[]{
                    Color.alpha(overlapColor),
                    Color.red(overlapColor),
                    Color.green(overlapColor),
                    Color.blue(overlapColor)
            };
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        mWidth = r - l;
        mHeight = b - t;

        mRect.setEmpty();
        mRect.set(l, t, r, b);

        mItemBehaviorDelegate.layout(l, t, r, b);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The colour fills its own layer, sized from the last layout, and that layer is restored
        // before the children are drawn, so the children paint on top of it.
        if (!mIsTransparentOverlapContentColor && mOverlapContentColors != null) {
            final int saveCount = canvas.save();
            canvas.saveLayer(0, 0, mWidth, mHeight, null, Canvas.ALL_SAVE_FLAG);
            canvas.drawARGB(mOverlapContentColors[0],
                    mOverlapContentColors[1],
                    mOverlapContentColors[2],
                    mOverlapContentColors[3]);
            canvas.restoreToCount(saveCount);
        }
        // The border is drawn after the children so that it stays visible above the item views.
        super.dispatchDraw(canvas);
        mItemBehaviorDelegate.drawBorder(canvas);
    }

    public void setBottomBorderColor(@ColorInt int color) {
        mItemBehaviorDelegate.setBottomBorderColor(color);
    }

    /**
     * RecyclerView ItemTouchHelperViewHolder
     *
     * @param <E>
     */
    public interface ItemTouchHelperViewHolderCallback<E extends BaseModel> {

        void onItemSelected(int layoutPosition, E model);

        void onItemClear(int layoutPosition, E model);

    }

    /**
     * RecyclerView ViewHolder基础类
     *
     * @param <E>
     */
    public static abstract class ViewHolderEx<E extends BaseModel> extends RecyclerView.ViewHolder
                                                                           implements ViewMode.Accessible, ViewMode.Releasable, ItemTouchHelperViewHolderCallback<E> {

        /**
         * Alpha given to an item view while it is being dragged, and the full alpha that it gets
         * back when the drag is cleared.
         */
        private static final float ITEM_DRAG_ALPHA = 0.3f;
        private static final float ITEM_NORMAL_ALPHA = 1.0f;

        @SuppressWarnings("unused")
        public static final String TAG = "ViewHolderEx";

        /**
         * 唯一编号，用于标识当前对象的HashCode，便于跟踪测试
         */
        protected final String IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);

        private ViewMode.Accessible mViewModeAccessible;
        private OnItemCountCallback mOnItemCountCallback;

        /**
         * The fragment the holder's view belongs to, for holders that open screens; null unless
         * a holder knows it.
         */
        @Nullable
        public Fragment getFragment() {
            return null;
        }

        public ViewHolderEx(@NonNull View itemView) {
            this(itemView, null);
        }

        @SuppressWarnings("WeakerAccess")
        public ViewHolderEx(@NonNull View itemView, @Nullable OnItemCountCallback callback) {
            super(itemView);

            mOnItemCountCallback = callback;
        }

        protected final int getItemCount() {
            // With no callback the count is 0, so subclasses built with the single-argument
            // constructor always see an empty list.
            return mOnItemCountCallback == null ? 0 : mOnItemCountCallback.getCount();
        }

        public final @NonNull View getItemView() {
            return itemView;
        }

        public View getDragView() {
            return null;
        }

        public View getSwipeView() {
            return null;
        }

        public boolean isLongPressDragEnabled() {
            return true;
        }

        public abstract @Nullable View[] getClickableViews();

        @Override
        public ViewMode getViewMode() {
            // DISPLAY is used until onRestoreViewMode supplies an accessor, and again after
            // onReleaseViewMode drops it.
            return mViewModeAccessible == null ? ViewMode.DISPLAY : mViewModeAccessible.getViewMode();
        }

        @Override
        public void onRestoreViewMode(ViewMode.Accessible accessible) {
            mViewModeAccessible = accessible;
        }

        @Override
        public void onReleaseViewMode() {
            mViewModeAccessible = null;
        }

        /**
         * bind 对应的数据至ViewHolder
         *
         * @param model
         */
        public abstract void onBindView(@Nullable E model, final int layoutPosition, final int itemPosition);

        public abstract void onViewRecycled();

        public interface OnItemCountCallback {

            int getCount();

        }

        public void onBindDominantColor(@Nullable E model,
                                        @ColorInt @Nullable Integer rgb,
                                        @Nullable FontColorType fontColorType) {

        }

        @Override
        public void onItemSelected(int layoutPosition, E model) {
            // Only layout position 2 passes this test, so the drag alpha is applied to that
            // position alone.
            if (layoutPosition != 0 && layoutPosition == 2) {
                itemView.setAlpha(ITEM_DRAG_ALPHA);
            }
        }

        @Override
        public void onItemClear(int layoutPosition, E model) {
            // Positions 0, 1 and 2 get full alpha back; any other position keeps whatever alpha it
            // already has.
            switch (layoutPosition) {
                default:
                    break;
                case 0:
                    itemView.setAlpha(ITEM_NORMAL_ALPHA);
                    break;
                case 1:
                case 2:
                    itemView.setAlpha(ITEM_NORMAL_ALPHA);
                    break;
            }
        }
    }

}
