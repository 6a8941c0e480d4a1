/*
 * Supplies a RecyclerView adapter with a single footer row while more data can be requested, and
 * with no rows otherwise. The listener's isMoreable is asked again on every call, so the row count
 * changes without any list being modified. The listener also supplies the layout resource and
 * background color used when the footer's view holder is built, and is handed to
 * ItemMoreLoadingLayout. SimpleOnMoreLoadingListener keeps a moreable flag that starts true:
 * handleResponse clears it and arms a one-shot scroll listener, and the next scroll sets it again
 * and refreshes the adapter so the footer reappears. Move and remove calls do nothing, and there
 * is no play list or click controller.
 */
package com.linecorp.linemusic.android.contents.common.adapteritem;

import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.item.ItemMoreLoadingLayout;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.io.http.api.ApiResponseException;
import com.linecorp.linemusic.android.model.Null;

import java.util.LinkedList;
import java.util.List;

/**
 * 로딩창 어뎁터.
 */
public class MoreLoadingAdapterItem implements RecyclerViewAdapter.AdapterItem<Null> {
    /**
     * Holds exactly one Null element, so getItemCount reports 1 while more data can be loaded. The
     * list is static and shared by every instance; the shown code never modifies it.
     */
    @NonNull
    private static final List<Null> loadingItems;

    /**
     * Empty list, so getItemCount reports 0 once the listener says no more data can be loaded.
     */
    @NonNull
    private static final List<Null> idleItems;

    static {
        final List<Null> list = new LinkedList<>();
        list.add(new Null());
        loadingItems = list;
        idleItems = new LinkedList<>();
    }

    /**
     * Per-instance tag storage keyed by int, backing setTag and getTag.
     */
    @NonNull
    private final SparseArray<Object> tags = new SparseArray<>();
    @NonNull
    private final OnMoreLoadingListener listener;

    /**
     * MoreLoadingAdapterItem constructor
     *
     * @param listener Listener that controls the more-loading item.
     */
    public MoreLoadingAdapterItem(@NonNull final OnMoreLoadingListener listener) {
        this.listener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTag(final int key, final Object data) {
        tags.put(key, data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getTag(final int key) {
        return tags.get(key);
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public List<Null> getItemList() {
        final List<Null> items;
        // The choice follows the listener's state at call time, so flipping isMoreable has no
        // visible effect until the adapter is notified, for example by
        // SimpleOnMoreLoadingListener.refresh.
        if (listener.isMoreable()) {
            items = loadingItems;
        } else {
            items = idleItems;
        }

        return items;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemCount() {
        final List<Null> items = getItemList();
        // Guards the Nullable contract, although getItemList here only ever returns one of the two
        // static lists: 1 while loading, 0 otherwise.
        return (items == null ? 0 : items.size());
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public List<Null> getPlayList() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemViewTypeCount() {
        // Only one view type exists, so onCreateViewHolder ignores its viewType argument.
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void moveItem(final int fromPosition, final int toPosition) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void finishMoveItem(final long transactionId) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeItem(final int position) {

    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public RecyclerViewEx.ViewHolderEx<Null> onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Layout and color are asked for on each view holder creation, so a listener can return
        // different values over time.
        final int layoutResId = listener.getLayoutResId();
        final int backgoundColor = listener.getBackgoundColor(parent.getResources());
        return ItemMoreLoadingLayout.newInstance(parent.getContext(), parent, listener, layoutResId, backgoundColor);
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public BasicClickEventController<Null> getBasicClickEventController() {
        return null;
    }

    /**
     * Listener that controls loading of additional data.
     */
    public static interface OnMoreLoadingListener {
        /**
         * A method to initiate a transaction requesting more data.
         */
        public void dispatchMoreLoading();

        /**
         * A method to determine layout.
         *
         * @return An ID layout.
         */
        @LayoutRes
        public int getLayoutResId();

        /**
         * A method to determine background color.
         *
         * @param resources A Resource instance for the application's package.
         * @return background color.
         */
        @ColorInt
        public int getBackgoundColor(final Resources resources);

        /**
         * I/F method to determine whether data can be additionally requested.
         *
         * @return {@code true} if data can be additionally requested.
         */
        public boolean isMoreable();
    }

    /**
     * Simple implementation of {@link OnMoreLoadingListener}.<br>
     */
    public static class SimpleOnMoreLoadingListener implements OnMoreLoadingListener {
        @NonNull
        final RecyclerView recyclerView;

        /**
         * True while the footer should show; set to true by the constructor and the scroll
         * callback, and to false by handleResponse.
         */
        boolean moreable;

        /**
         * One-shot listener: it unregisters itself on the first onScrolled callback and then
         * re-enables loading if it was off.
         */
        final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                recyclerView.removeOnScrollListener(scrollListener);

                // After construction moreable is already true, so the first scroll only removes
                // the listener. After handleResponse it is false, so a scroll turns the footer
                // back on and refreshes the adapter.
                if (!moreable) {
                    moreable = true;
                    refresh();
                }
            }
        };

        /**
         * SimpleOnMoreLoadingListener constructor
         *
         * @param recyclerView Target reference of RecyclerView
         */
        public SimpleOnMoreLoadingListener(@NonNull final RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            // Starts true so the footer row counts as 1 from the first layout.
            moreable = true;
            recyclerView.addOnScrollListener(scrollListener);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isMoreable() {
            return moreable;
        }

        /**
         * Handle response data
         *
         * @param exception Exception object.
         */
        public void handleResponse(final Exception exception) {
            // Clearing the flag drops the footer to 0 rows on the next refresh. Re-adding the
            // scroll listener means the next user scroll sets the flag again and brings the footer
            // back.
            moreable = false;
            recyclerView.addOnScrollListener(scrollListener);

            // ApiResponseException instances produce no toast here; any other exception is passed
            // to ToastHelper.show.
            if (!(exception instanceof ApiResponseException)) {
                ToastHelper.show(exception);
            }

            // The refresh is posted through MainThreadExecutor's handler rather than run in the
            // caller's context, so notifyDataSetChanged runs from that handler.
            MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            }, null);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void dispatchMoreLoading() {

        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getLayoutResId() {
            return R.layout.v3_item_more_loading_layout;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getBackgoundColor(final Resources resources) {
            return  Color.TRANSPARENT;
        }

        /**
         * Notifies the whole adapter, because the footer's count switches between 0 and 1. Nothing
         * happens if no adapter is attached.
         */
        private void refresh() {
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
