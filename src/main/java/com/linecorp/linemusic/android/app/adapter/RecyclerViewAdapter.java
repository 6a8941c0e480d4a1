/*
 * Flattens several AdapterItem sources into one RecyclerView list and runs binding, drag
 * reordering and swipe removal over it. rebuildItems walks the sources in array order. For each
 * item it appends the model and records, per global position, the item's index inside its source.
 * It also records a global view type: the item's own view type plus the type counts of earlier
 * sources. Holder creation and binding turn these global values back into source-local ones before
 * calling the source. Moves and swipes edit the flattened lists in place, retag visible holders,
 * notify the RecyclerView, then pass the source-local index to the owning source.
 */
package com.linecorp.linemusic.android.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.fastscroll.FastScroller;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.DominantColorable;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.IndexableItem;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewEx.ViewHolderEx<? extends BaseModel>>
        implements ViewMode.Accessible, SimpleItemTouchHelperCallback.Adapter, FastScroller.SectionIndexer, DominantColorable
{
    public static final String TAG = "RecyclerViewAdapter";
    private RecyclerView           recyclerView;
    protected final String  IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);
    protected final Context mContext;
    // Sources in display order; their order fixes both the position ranges and the view type
    // ranges, and the constructor rejects an empty array.
    private final AdapterItem<? extends BaseModel>[] adapterItems;
    // Flattened models from every non-empty source, parallel to viewTypes by position.
    private final List<? extends BaseModel>          items     = new ArrayList<>();
    // Global view type per position; kept in the same order as items when rows are moved or
    // removed.
    private final List<Integer>                      viewTypes = new ArrayList<>();

    @SuppressLint("UseSparseArrays")
    private final Map<Integer, Integer> itemPositions       = new HashMap<>();
    @SuppressLint("UseSparseArrays")
    private final Map<Integer, Integer> modelViewTypes      = new HashMap<>();
    @SuppressLint("UseSparseArrays")
    private final Map<Integer, AdapterItem<? extends BaseModel>> viewTypeItems = new HashMap<>();

    // Rebuilds the flattened lists when onChanged fires; it is registered only while the adapter
    // is attached.
    private final AdapterDataChangeObserver dataObserver = new AdapterDataChangeObserver();
    private SimpleItemTouchHelperCallback touchCallback;
    private ItemTouchHelper itemTouchHelper;
    // Kept apart from the helper so that attaching again restores the chosen drag state.
    private       boolean     dragEnabled = false;
    private final ViewMode.Accessible viewModeSource;
    // Stored with fontColor and applied on the next bind; setting it does not rebind rows by
    // itself.
    private @ColorInt Integer dominantColor;

    // Cached size of items, read by getItemCount and getItem and updated after each swipe.
    private int itemCount;
    private FontColorType fontColor;

    // Items are built here already, so getItemCount is valid before attach; with a null
    // viewModeSource, getViewMode reports DISPLAY.
    public RecyclerViewAdapter(@NonNull final Context context, @NonNull final AdapterItem<?>[] adapterItems, ViewMode.Accessible viewModeSource) {
        if (adapterItems.length <= 0) {
            throw new IllegalArgumentException("adapterItems is empty");
        }
        this.mContext = context;
        this.adapterItems = adapterItems;
        rebuildItems();
        this.viewModeSource = viewModeSource;
    }

    // Example: source A has 2 view types and 3 items, source B is empty with 1 view type, source C
    // has 1 view type and 2 items. A fills positions 0-2 with global types 0-1. B only moves the
    // type offset from 2 to 3. C fills positions 3-4 with global type 3 + item.viewType. Local
    // indices restart at 0 for each source.
    private <E extends BaseModel> void rebuildItems() {
        clearItems();

        final List<E> items = (List<E>) this.items;
        final List<Integer> viewTypes = this.viewTypes;
        final Map<Integer, Integer> itemPositions = this.itemPositions;
        final Map<Integer, Integer> modelViewTypes = this.modelViewTypes;
        final Map<Integer, AdapterItem<E>> viewTypeItems = (Map) this.viewTypeItems;

        {
            int itemPosition = 0;
            int viewType = 0;
            for (AdapterItem<E> adapterItem : (AdapterItem<E>[]) this.adapterItems) {
                final List<E> itemList = adapterItem.getItemList();
                if ((itemList == null) || itemList.isEmpty()) {
                    // Empty sources still reserve their view type range, so the global types of
                    // later sources do not depend on which lists are empty.
                    viewType += adapterItem.getItemViewTypeCount();
                    continue;
                }

                // The row count comes from getItemCount, and each row is read from the list by
                // index.
                final int itemCount = adapterItem.getItemCount();
                for (int i = 0; i < itemCount; i++) {
                    E item = itemList.get(i);
                    items.add(item);
                    itemPositions.put(itemPosition + i, i);

                    final int totalViewType = viewType + item.viewType;
                    viewTypes.add(totalViewType);

                    // Only the first item seen with a global type registers the mappings; later
                    // items of the same type reuse them.
                    if (!modelViewTypes.containsKey(totalViewType)) {
                        modelViewTypes.put(totalViewType, item.viewType);
                        viewTypeItems.put(totalViewType, adapterItem);
                    }
                }
                // Sources that opt in are told how many items were taken and from which list, once
                // per rebuild.
                if (adapterItem instanceof AdapterItem.OnPreparedContents) {
                    ((AdapterItem.OnPreparedContents<E>) adapterItem).onPreparedContents(itemCount, itemList);
                }

                itemPosition += itemCount;
                viewType += adapterItem.getItemViewTypeCount();
            }
        }

        this.itemCount = items.size();
    }

    // Empties every derived table and resets the count; used before each rebuild and on detach.
    private void clearItems() {
        this.items.clear();
        this.viewTypes.clear();
        this.itemPositions.clear();
        this.modelViewTypes.clear();
        this.viewTypeItems.clear();
        this.itemCount = 0;
    }

    // Throws unless attached. Enabling creates the callback and ItemTouchHelper once and attaches
    // the helper; disabling detaches and drops both, so the next enable makes new ones.
    public void setDragEnabled(boolean enabled) {
        RecyclerView r = recyclerView;
        if (r == null) {
            throw new IllegalStateException("recyclerView is null");
        }

        dragEnabled = enabled;
        if (enabled) {
            if (touchCallback == null) {
                touchCallback = new SimpleItemTouchHelperCallback(this);
            }
            touchCallback.setItemViewLongPressDragEnable(true);
            if (itemTouchHelper == null) {
                itemTouchHelper = new ItemTouchHelper(touchCallback);
            }
            itemTouchHelper.attachToRecyclerView(r);
        } else {
            if (touchCallback != null) {
                touchCallback.setItemViewLongPressDragEnable(false);
            }
            touchCallback = null;

            if (itemTouchHelper != null) {
                itemTouchHelper.attachToRecyclerView(null);
            }
            itemTouchHelper = null;
        }
    }

    // Reattaches a helper kept from an earlier enable when the adapter is attached again;
    // disabling sets the helper to null, so then this returns at once.
    private void updateItemTouchHelper() {
        if (itemTouchHelper == null) {
            return;
        }
        if (dragEnabled) {
            itemTouchHelper.attachToRecyclerView(recyclerView);
        } else {
            itemTouchHelper.attachToRecyclerView(null);
        }
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    // Section label for the fast scroller; items that are not IndexableItem have no label and
    // yield null.
    @Override
    public String getIndex(final int position) {
        final BaseModel item = this.items.get(position);
        if (!(item instanceof IndexableItem)) {
            return null;
        }
        return ((IndexableItem) item).extractIndex();
    }

    @Override
    public ViewMode getViewMode() {
        if (viewModeSource == null) {
            return ViewMode.DISPLAY;
        }
        return viewModeSource.getViewMode();
    }

    @Override
    public void setDominantColor(@ColorInt @Nullable Integer dominantColor, @Nullable FontColorType fontColor) {
        this.dominantColor = dominantColor;
        this.fontColor = fontColor;
    }

    @NonNull
    public AdapterItem<? extends BaseModel>[] getAdapterItems() {
        return adapterItems;
    }

    @Nullable
    public List<? extends BaseModel> getItemList() {
        return this.items;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Attaching registers the observer and rebuilds, since detaching had emptied the lists.
        this.recyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);

        this.registerAdapterDataObserver(dataObserver);

        rebuildItems();

        updateItemTouchHelper();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // After detach the adapter reports no rows until it is attached again; the helper is
        // detached but kept for reattach.
        this.recyclerView = null;
        super.onDetachedFromRecyclerView(recyclerView);

        this.unregisterAdapterDataObserver(dataObserver);

        this.clearItems();

        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
        }
    }

    @Override
    public int getItemCount() {
        return this.itemCount;
    }

    @Override
    public int getItemViewType(final int position) {
        // Negative or one-past-the-end positions fall back to the base implementation.
        if ((position < 0) || (position == this.itemCount)) {
            return super.getItemViewType(position);
        }
        return this.viewTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        if ((position < 0) || (position == this.itemCount)) {
            return super.getItemId(position);
        }
        // Ids come from the model's hashCode, so equal models get the same id.
        return this.items.get(position).hashCode();
    }

    @Override
    public RecyclerViewEx.ViewHolderEx<? extends BaseModel> onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createHolder(parent, viewType);
    }

    // Finds the owning source by global view type and passes it the model's own view type; with
    // the offsets above, global type 3 goes to source C as type 0. The source's click controller
    // is set as both click and long-click listener once per holder, not on every bind.
    private <E extends BaseModel> RecyclerViewEx.ViewHolderEx<E> createHolder(final ViewGroup parent, final int viewType) {
        final AdapterItem<E> item = (AdapterItem<E>) viewTypeItems.get(viewType);
        final RecyclerViewEx.ViewHolderEx<E> viewHolder = item.onCreateViewHolder(parent, modelViewTypes.get(viewType));
        final View[] clickableViews = viewHolder.getClickableViews();
        if ((clickableViews == null) || (clickableViews.length <= 0)) {
            return viewHolder;
        }

        BasicClickEventController<E> basicClickEventController = item.getBasicClickEventController();
        for (final View v : clickableViews) {
            v.setOnClickListener(basicClickEventController);
            v.setOnLongClickListener(basicClickEventController);
        }
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(final RecyclerViewEx.ViewHolderEx<? extends BaseModel> holder, final int position) {
        bindHolder((RecyclerViewEx.ViewHolderEx<? extends BaseModel>) holder, position);
    }

    // Binds with both the global position and the source-local index, then tags each clickable
    // view with the model and global position. setClickableTags rewrites these tags after moves
    // and swipes so they keep matching.
    private <E extends BaseModel> void bindHolder(RecyclerViewEx.ViewHolderEx<E> holder, int position) {
        holder.onRestoreViewMode(this.viewModeSource);

        final int itemPosition = itemPositions.get(position);
        final E element = (E) getItem(position);

        holder.onBindView(element, position, itemPosition);
        holder.onBindDominantColor(element, dominantColor, fontColor);

        final View[] clickableViews = holder.getClickableViews();
        if ((clickableViews != null) && (clickableViews.length > 0)) {
            for (View v : clickableViews) {
                v.setTag(R.id.tag_model, element);
                v.setTag(R.id.tag_position, position);
            }
        }

        // Touch listeners are set or cleared on every bind, because a reused holder may have been
        // bound in another view mode.
        setupDragAndSwipe(holder);
    }

    // The drag handle starts a drag on touch-down and consumes all its events, but only in EDIT
    // mode with a helper present. Otherwise its listener is removed so a reused holder does not
    // keep an old one.
    private <E extends BaseModel> void setupDragAndSwipe ( final RecyclerViewEx.ViewHolderEx<E> holder ) {
        final View dragView = holder.getDragView();
        if ( dragView != null ) {
            if ( this.getViewMode() == ViewMode.EDIT && this.itemTouchHelper != null ) {
                dragView.setOnTouchListener ( new View.OnTouchListener() {
                    @Override
                    public boolean onTouch ( View v, MotionEvent event ) {
                        final int action = MotionEventCompat.getActionMasked ( event );
                        if ( action == MotionEvent.ACTION_DOWN && itemTouchHelper != null ) {
                            itemTouchHelper.startDrag ( holder );
                        } // if
                        return true;
                    } // onTouch()
                });
            } // if
            else {
                dragView.setOnTouchListener ( null );
            } // else
        } // if

        final View swipeView = holder.getSwipeView();
        if ( swipeView != null ) {
            if ( this.getViewMode() == ViewMode.EDIT && itemTouchHelper != null ) {
                // starts a swipe once the finger has moved left by at least the touch slop
                swipeView.setOnTouchListener ( new View.OnTouchListener() {

                    private final int scaledTouchSlop = ViewConfiguration.get ( mContext ).getScaledTouchSlop();
                    private float startX = 0;

                    @Override
                    public boolean onTouch ( View v, MotionEvent event ) {
                        final int action = MotionEventCompat.getActionMasked( event );
                        final float eventX = event.getX();

                        switch ( action ) {
                            case MotionEvent.ACTION_DOWN:
                                startX = eventX;
                                break;

                            case MotionEvent.ACTION_MOVE:
                                // Example: with a slop of 24 px, a press at x=200 starts a swipe
                                // once a move reaches x=176 or less; moving right never does.
                                final float diffX = startX - eventX;

                                if ( diffX >= scaledTouchSlop && itemTouchHelper != null ) {
                                    // Running item animations are ended before the swipe takes
                                    // over the row.
                                    cancelItemAnimations();

                                    itemTouchHelper.startSwipe ( holder );
                                    return true;
                                } // if

                                break;

                            // Up, cancel and any other action reset the start point for the next
                            // gesture.
                            default:
                                startX = 0;
                                break;

                        } // switch

                        // Returning false lets the view handle the events itself until a swipe
                        // begins.
                        return false;

                    } // onTouch()
                } );
            } // if
            else {
                swipeView.setOnTouchListener ( null );
            } // else
        } // if

    } // setupDragAndSwipe()

    // Exceptions from endAnimations are swallowed so a failed cancel does not stop the swipe.
    private void cancelItemAnimations () {
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();

        if ( itemAnimator != null ) {
            try {
                itemAnimator.endAnimations();
            } // try
            catch ( Exception e ) {
                JavaUtils.eat ( e );
            } // catch
        } // if

    } // cancelItemAnimations()

    @Override
    public final void onViewRecycled(final RecyclerViewEx.ViewHolderEx<? extends BaseModel> holder) {
        super.onViewRecycled(holder);
        recycleViewHolder(holder);
    }

    // Clears the model and position tags and the drag listener so a recycled holder holds no
    // reference to its old row.
    private <E extends BaseModel> void recycleViewHolder(RecyclerViewEx.ViewHolderEx<E> holder) {
        holder.onViewRecycled();
        holder.onReleaseViewMode();
        final View[] clickableViews = holder.getClickableViews();
        if ((clickableViews != null) && (clickableViews.length > 0)) {
            for (View v : clickableViews) {
                v.setTag(R.id.tag_model, null);
                v.setTag(R.id.tag_position, null);
            }
        }
        final View dragView = holder.getDragView();
        if (dragView != null) {
            dragView.setOnTouchListener(null);
        }
    }

    @Nullable
    @Override
    public <E extends BaseModel> E getItem(final int position) {
        if ((position < 0) || (position >= this.itemCount)) {
            return null;
        }
        return (E) this.items.get(position);
    }

    // Refuses moves between rows of different sources, judged by the source mapped to each row's
    // global view type. Example: a move from 1 to 3 rotates items 1-3 left by one, so the dragged
    // item lands at 3 and the old items 2-3 shift to 1-2.
    @Override
    public boolean onItemMove(final RecyclerView recyclerView, final int fromPosition, final int toPosition) {
        if (fromPosition == toPosition) {
            return false;
        }
        final int fromViewType = getItemViewType(fromPosition);
        final AdapterItem item = viewTypeItems.get(fromViewType);
        final int toViewType = getItemViewType(toPosition);
        if (item != viewTypeItems.get(toViewType)) {
            return false;
        }
        if (fromPosition < toPosition) {
            final List list = this.items.subList(fromPosition, toPosition + 1);
            Collections.rotate(list, -1);
            Collections.rotate(this.viewTypes.subList(fromPosition, toPosition + 1), -1);
            // Holders are still at their old positions here, because notifyItemMoved comes after.
            // So the holder at i gets the tags of the slot its item now fills.
            for (int i = fromPosition; i <= toPosition; i++) {
                final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (i == fromPosition) {
                    setClickableTags(holder, toPosition, this.items.get(toPosition));
                } else {
                    final int position = i - 1;
                    setClickableTags(holder, position, this.items.get(position));
                }
            }
        } else if (fromPosition > toPosition) {
            final List list = this.items.subList(toPosition, fromPosition + 1);
            Collections.rotate(list, 1);
            Collections.rotate(this.viewTypes.subList(toPosition, fromPosition + 1), 1);
            for (int i = toPosition; i <= fromPosition; i++) {
                final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (i == fromPosition) {
                    setClickableTags(holder, toPosition, this.items.get(toPosition));
                } else {
                    final int position = i + 1;
                    setClickableTags(holder, position, this.items.get(position));
                }
            }
        }
        // itemPositions needs no change: a move stays inside one source, whose local indices over
        // the range stay 0..k in position order.
        notifyItemMoved(fromPosition, toPosition);

        // n becomes the first global position of the source that holds fromPosition. For example,
        // with sources of 3 and 4 items, a move from 4 to 6 gives n = 3, and the source moves its
        // item 1 to 3.
        int n = 0;
        final AdapterItem<? extends BaseModel>[] adapterItems = this.adapterItems;
        for (AdapterItem<?> adapterItem : adapterItems) {
            if ((n + adapterItem.getItemCount()) > fromPosition) {
                break;
            }
            n += adapterItem.getItemCount();
        }

        item.moveItem(fromPosition - n, toPosition - n);
        return true;
    }

    @Override
    public void onItemMoved() {
        // Every source gets the animator's move duration, or 0 without an animator, not only the
        // source that moved.
        for ( final AdapterItem<? extends BaseModel> adapterItem: adapterItems ) {
            final RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            adapterItem.finishMoveItem(itemAnimator == null ? 0 : itemAnimator.getMoveDuration());
        }
    }

    // Skips positions with no laid-out holder (null), holders of another type and holders without
    // clickable views.
    private <E extends BaseModel> void setClickableTags(RecyclerView.ViewHolder holder, int position, E element) {
        if (!(holder instanceof RecyclerViewEx.ViewHolderEx)) {
            return;
        }
        final View[] clickableViews = ((RecyclerViewEx.ViewHolderEx) holder).getClickableViews();
        if ((clickableViews == null) || (clickableViews.length <= 0)) {
            return;
        }
        for (final View v : clickableViews) {
            v.setTag(R.id.tag_position, position);
            v.setTag(R.id.tag_model, element);
        }
    }

    @Override
    public void onItemSwipe(final int position) {
        final int itemCount = this.items.size();
        for (int i = position + 1; i < itemCount; i++) {
            final RecyclerView.ViewHolder holder = this.recyclerView.findViewHolderForAdapterPosition(i);
            final int updatePosition = i - 1;
            setClickableTags(holder, updatePosition, this.items.get(i));
        }

        final int removedViewType = this.viewTypes.remove(position);
        this.items.remove(position);
        this.itemCount = items.size();
        this.notifyItemRemoved(position);

        // n is the first global position of the swiped row's source, found as in onItemMove.
        int n = 0;
        final AdapterItem<? extends BaseModel>[] adapterItems = this.adapterItems;
        for (AdapterItem<?> adapterItem : adapterItems) {
            if ((n + adapterItem.getItemCount()) > position) {
                break;
            }
            n += adapterItem.getItemCount();
        }
        // Shifts the local indices down by one; entries of the same source also lose one index.
        for (int p = position; p < this.itemCount; p++) {
            // Example: sources of 3 and 2 items, swipe at 1, n = 0. Position 1 takes local 2 - 1 =
            // 1 from position 2. Positions 2 and 3 keep the second source's locals 0 and 1, and
            // key 4 is removed.
            final int local = this.itemPositions.get(p + 1);
            this.itemPositions.put(p, (local == p + 1 - n) ? local - 1 : local);
        }
        this.itemPositions.remove(this.itemCount);
        // Uses the view type of the removed item, read before the removal.
        ((AdapterItem<BaseModel>) viewTypeItems.get(removedViewType)).removeItem(position - n);
    }

    // A data source for one contiguous block of rows. Values passed to it are local:
    // onCreateViewHolder gets the model's own view type, and moveItem and removeItem get indices
    // within this source.
    public interface AdapterItem<E extends BaseModel> {

        @Nullable
        List<E> getItemList();

        @Nullable
        List<E> getPlayList();

        /**
         * Number of view type slots reserved for this source in the global range, reserved even
         * while its list is empty.
         */
        int getItemViewTypeCount();

        @NonNull
        RecyclerViewEx.ViewHolderEx<E> onCreateViewHolder(final ViewGroup parent, final int viewType);

        /**
         * Number of rows taken from getItemList; also used to find which source holds a position
         * during moves and swipes.
         */
        int getItemCount();

        void moveItem(final int fromPosition, final int toPosition);

        void removeItem(final int position);

        void finishMoveItem(final long duration);

        @Nullable
        BasicClickEventController<E> getBasicClickEventController();

        void setTag(int tagId, @Nullable Object value);

        @Nullable
        Object getTag(int tagId);

        /**
         * Optional callback run each time a rebuild has taken this source's items.
         */
        static interface OnPreparedContents<E extends BaseModel> {
            void onPreparedContents(final int size, final List<E> list);
        }
    }

    // Rebuilds only on full data set changes; range notifications reach the base methods, which do
    // nothing.
    final class AdapterDataChangeObserver extends RecyclerView.AdapterDataObserver {

        private AdapterDataChangeObserver() {}

        @Override
        public void onChanged() {
            super.onChanged();
            rebuildItems();
        }
    }
}
