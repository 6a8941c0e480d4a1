/*
 * Drives drag-to-reorder and swipe-to-delete for a RecyclerView through ItemTouchHelper, and
 * leaves every data change to the supplied Adapter. Drag works only in EDIT view mode and swipe
 * only in DISPLAY mode, and each also needs its setter flag to be on. Every successful drag step
 * goes to Adapter.onItemMove. Once the drag returns to idle, onSelectedChanged calls
 * Adapter.onItemMoved one time for the whole gesture. Partial left swipes are drawn here: the row
 * is shifted, and a filled background with a delete icon is painted under it.
 */
package com.linecorp.linemusic.android.app.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    public static final String TAG = "SimpleItemTouchHelperCallback";

    protected final String IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);

    private final Adapter adapter;

    private boolean itemViewSwipeEnable = false;
    private boolean longPressDragEnable = false;

    private final int listMovementFlags;
    private final int gridMovementFlags;

    private int actionState = ItemTouchHelper.ACTION_STATE_IDLE;
    private boolean itemMovedPending = false;

    private Paint paint;
    private final Drawable deleteIcon;

    public interface Adapter {
        @Nullable
        <E extends BaseModel> E getItem(int position);

        ViewMode getViewMode();

        boolean onItemMove(RecyclerView recyclerView, int fromPosition, int toPosition);

        void onItemMoved();

        void onItemSwipe(int position);
    }

    public SimpleItemTouchHelperCallback(Adapter adapter) {
        this.adapter = adapter;
        // Grid rows may be dragged in all four directions and cannot be swiped. List rows may be
        // dragged vertically and swiped to the left only.
        gridMovementFlags = makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        listMovementFlags = makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.LEFT);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ResourceHelper.getColor(R.color.v3_btn01));
        paint.setStyle(Paint.Style.FILL);
        deleteIcon = ViewUtils.getDrawable(R.drawable.player_icon_del);
    }

    public void setItemViewSwipeEnable(boolean itemViewSwipeEnable) {
        this.itemViewSwipeEnable = itemViewSwipeEnable;
    }

    public void setItemViewLongPressDragEnable(boolean longPressDragEnable) {
        this.longPressDragEnable = longPressDragEnable;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnable && adapter.getViewMode() == ViewMode.EDIT;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return itemViewSwipeEnable && adapter.getViewMode() == ViewMode.DISPLAY;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // In case of Longpressable item
        if (viewHolder instanceof RecyclerViewEx.ViewHolderEx) {
            // A ViewHolderEx that reports drag as disabled gets 0, so neither a drag nor a swipe
            // can start on it. Any other holder gets the flags for the current layout.
            return ((RecyclerViewEx.ViewHolderEx) viewHolder).isLongPressDragEnabled()
                    ? (recyclerView != null && recyclerView.getLayoutManager() instanceof GridLayoutManager
                    ? gridMovementFlags : listMovementFlags) : 0;
        }
        return recyclerView != null && recyclerView.getLayoutManager() instanceof GridLayoutManager
                ? gridMovementFlags : listMovementFlags;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);

        // This check compares the previous state with the new one, so it must run before
        // this.actionState is overwritten below.
        if (this.actionState == ItemTouchHelper.ACTION_STATE_DRAG
                && actionState == ItemTouchHelper.ACTION_STATE_IDLE
                && itemMovedPending) {
            adapter.onItemMoved();
            itemMovedPending = false;
        }

        this.actionState = actionState;

        if (viewHolder instanceof RecyclerViewEx.ItemTouchHelperViewHolderCallback) {
            // This can be NO_POSITION while the adapter is being updated. getItem is nullable, so
            // the holder may receive null.
            final int adapterPosition = viewHolder.getAdapterPosition();
            ((RecyclerViewEx.ItemTouchHelperViewHolderCallback) viewHolder).onItemSelected(actionState, adapter.getItem(adapterPosition));
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder sourceViewHolder, RecyclerView.ViewHolder targetViewHolder) {
        // Not allow different Holder class
        if (sourceViewHolder.getItemViewType() != targetViewHolder.getItemViewType()) {
            // Only rows of the same view type may swap places. Returning false leaves both rows
            // where they are.
            return false;
        }
        final int fromPosition = sourceViewHolder.getAdapterPosition();
        final int toPosition = targetViewHolder.getAdapterPosition();
        if (fromPosition == RecyclerView.NO_POSITION || toPosition == RecyclerView.NO_POSITION) {
            return false;
        }
        // Only a move the adapter accepts marks the drag as pending. Many steps in one drag then
        // still produce a single onItemMoved call.
        boolean moved = adapter.onItemMove(recyclerView, fromPosition, toPosition);
        if (moved) {
            itemMovedPending = true;
        }
        return moved;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        final int adapterPosition = viewHolder.getAdapterPosition();
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return;
        }
        adapter.onItemSwipe(adapterPosition);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof RecyclerViewEx.ItemTouchHelperViewHolderCallback) {
            final int adapterPosition = viewHolder.getAdapterPosition();
            ((RecyclerViewEx.ItemTouchHelperViewHolderCallback) viewHolder).onItemClear(actionState, adapter.getItem(adapterPosition));
        }
        // The state is reset here so that the next gesture starts from idle. A pending move that
        // was not reported by now is dropped.
        actionState = ItemTouchHelper.ACTION_STATE_IDLE;
        itemMovedPending = false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final int position = viewHolder.getAdapterPosition();
        final int layoutPosition = viewHolder.getLayoutPosition();
        if (position == RecyclerView.NO_POSITION || layoutPosition == RecyclerView.NO_POSITION) {
            return;
        }

        // Custom drawing is used only for a leftward swipe that has not yet reached the full row
        // width. For example, with a 1000px row, dX -300 is drawn here, while dX -1000 or any
        // positive dX goes to the default drawing.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0 && dX > -viewHolder.itemView.getWidth()) {
            final View itemView = viewHolder.itemView;
            itemView.setTranslationX(dX);
            drawSwipeBackground(c, itemView, dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    /**
     * Fills the whole row area from its top to its bottom, then places the delete icon a fixed
     * margin in from the right edge.
     */
    private void drawSwipeBackground(Canvas c, View itemView, float dX) {
        final int itemViewTop = itemView.getTop();
        final int itemViewRight = itemView.getWidth();
        final int itemViewBottom = itemViewTop + itemView.getHeight();
        c.drawRect(0, itemViewTop, itemViewRight, itemViewBottom, paint);

        final int margin = DisplayUtils.computeDp2Px(31);
        final int intrinsicWidth = deleteIcon.getIntrinsicWidth();
        final int intrinsicHeight = deleteIcon.getIntrinsicWidth();

        int left = itemViewRight - margin - intrinsicWidth;
        int right = itemViewRight - margin;
        float dXAbs = Math.abs(dX);
        float strideTimesLimit = (intrinsicWidth + margin + margin);
        // Once the swipe is wider than the icon plus both margins, the icon shifts left by half
        // the excess. This keeps it centred in the uncovered strip. For example, with a 48px icon
        // and a 93px margin the limit is 234. At dX -334 the gap is (234 - 334) / 2 = -50, so the
        // icon's centre moves from W-117 to W-167, the middle of the 334px strip.
        if (dXAbs > strideTimesLimit) {
            float gap = (strideTimesLimit + dX) / 2f;
            left += gap;
            right += gap;
        }
        // Vertical centre of the row; the icon's bounds are spread evenly above and below it.
        int top = itemViewTop + ((itemViewBottom - itemViewTop) / 2);
        deleteIcon.setBounds(left, top - intrinsicHeight / 2, right, top + intrinsicHeight / 2);
        deleteIcon.draw(c);
    }
}
