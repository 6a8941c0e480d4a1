/*
 * Works out item sizes and spacing for horizontally scrolling top trend item lists. A static block
 * runs once when the class loads and derives every size constant from the display width minus two
 * side margins. On each bind, an item gets margins and, when spanCount is above 1, paddings,
 * chosen by whether its position is in the first spanCount positions, the last spanCount
 * positions, or between. When borders are on, the same position tests also pick which of the item
 * view's four border colors to set. The test for the last positions asks the item-count callback
 * for the total count on every bind.
 */
package com.linecorp.linemusic.android.contents.toptrend;

import android.support.annotation.ColorInt;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.adapter.AbstractRecyclerViewHorizontalAdapter;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.item.ItemBehavior;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public abstract class AbstractRecyclerViewTopTrendHorizontalAdapter<E extends BaseModel> extends AbstractRecyclerViewHorizontalAdapter<E> {

    private static final int smallMargin;
    private static final int sideMargin;

    // 1. Recommend - SINGLE
    public static final int[] RECOMMEND_SINGLE_SIZE;
    // 2. Track.
    public static final int TRACK_ITEM_WIDTH;
    // 3. Playlist.
    public static final int PLAYLIST_ITEM_WIDTH;
    // 4. Album.
    public static final int[] ALBUM_ITEM_SIZE;
    // 5. GENRE
    public static final int[] GENRE_ITEM_SIZE;
    // 6. SPOTLIGHT
    public static final int[] SPOTLIGHT_ITEM_SIZE;
    // 7. PLAYLIST_THUMBNAIL_ITEM_SIZE
    public static final int[] PLAYLIST_THUMBNAIL_ITEM_SIZE;

    static {
        // Worked example: width 1080 and side margin 48 give smallMargin 12 and an effective width
        // of 984.
        float width = DisplayUtils.getCurrentWidth();
        float dp = ResourceHelper.getDimen(R.dimen.v3_home_side_margin);
        // a quarter of the side margin, used between items
        smallMargin = (int) (dp / 2.0f / 2.0f);
        // full side margin, used on the outer edges
        sideMargin = (int) dp;
        // With an effective width of 984, Recommend is 787 (984 / 1.25), Album is 476, Genre is
        // 476 by 317, Spotlight is 984 by 538, and the playlist thumbnail is 719; each value is
        // truncated by the int cast.
        float effectiveWidth = width - sideMargin * 2.0f;

        /**
         * 1. Recommend.
         */
        int squareSize = (int) (effectiveWidth / 1.25f); // 1.25
        RECOMMEND_SINGLE_SIZE = new int[]{ squareSize, squareSize };

        /**
         * 2. Track.
         */
        TRACK_ITEM_WIDTH = (int) effectiveWidth;

        /**
         * 3. Playlist.
         */
        PLAYLIST_ITEM_WIDTH = TRACK_ITEM_WIDTH;

        /**
         * 4. Album.
         */
        squareSize = (int) (effectiveWidth / 2.0645f);
        // squareSize is reused as the Genre width below, so Album and Genre items always share one
        // width.
        ALBUM_ITEM_SIZE = new int[] { squareSize, squareSize };

        /**
         * 5. Genre.
         */
        int itemWidth = squareSize;
        GENRE_ITEM_SIZE = new int[] { itemWidth, (int) (effectiveWidth / 3.0967503f) };

        /**
         * 6. Spotlight.
         */
        itemWidth = PLAYLIST_ITEM_WIDTH;
        SPOTLIGHT_ITEM_SIZE = new int[] { itemWidth, (int) (effectiveWidth / 1.8285f) };

        /**
         * 7. Playlist thumbnail.
         */
        squareSize = (int) (effectiveWidth / 1.3675f);
        // squareSize is reassigned here only after Album and Genre have already taken their values.
        PLAYLIST_THUMBNAIL_ITEM_SIZE = new int[] { squareSize, squareSize };
    }

    /**
     * Number of positions grouped together when classifying an item; 1 gives the margin-only
     * layout, and any larger value switches to margins on the outer edges with paddings between
     * items.
     */
    private final int spanCount;
    private final RecyclerViewEx.ViewHolderEx.OnItemCountCallback itemCountCallback;

    private final boolean showBorder;
    /**
     * Read once for each adapter instance; it is used only when showBorder is true.
     */
    private final @ColorInt int borderColor = ResourceHelper.getColor(R.color.v3_com03_new);

    /**
     * Keeps the given span count and turns borders off.
     */
    public AbstractRecyclerViewTopTrendHorizontalAdapter(BasicClickEventController<E> controller, int spanCount, RecyclerViewEx.ViewHolderEx.OnItemCountCallback itemCountCallback) {
        this(controller, spanCount, false, itemCountCallback);
    }

    public AbstractRecyclerViewTopTrendHorizontalAdapter(BasicClickEventController<E> controller, int spanCount, boolean showBorder, RecyclerViewEx.ViewHolderEx.OnItemCountCallback itemCountCallback) {
        super(controller);
        this.spanCount = spanCount;
        this.showBorder = showBorder;
        this.itemCountCallback = itemCountCallback;
    }

    /**
     * Defaults to one span and no border.
     */
    public AbstractRecyclerViewTopTrendHorizontalAdapter(BasicClickEventController<E> controller, RecyclerViewEx.ViewHolderEx.OnItemCountCallback itemCountCallback) {
        this(controller, 1, false, itemCountCallback);
    }

    @Override
    public void onPostBindViewHolder(RecyclerViewEx.ViewHolderEx<E> holder, int adapterPosition) {
        super.onPostBindViewHolder(holder, adapterPosition);

        // Each branch sets both the left and the right value, so a recycled holder keeps no
        // spacing from the position it showed before.
        if (isFirstRow(adapterPosition, spanCount)) {
            if (spanCount == 1) {
                ViewUtils.setLeftMargin(holder.itemView, sideMargin);
                ViewUtils.setRightMargin(holder.itemView, smallMargin);

            } else {
                ViewUtils.setLeftMargin(holder.itemView, sideMargin);
                ViewUtils.setRightMargin(holder.itemView, 0);

                ViewUtils.setLeftPadding(holder.itemView, 0);
                ViewUtils.setRightPadding(holder.itemView, smallMargin);
            }

        } else if (isLastRowItem(adapterPosition, spanCount)) {
            if (spanCount == 1) {
                ViewUtils.setLeftMargin(holder.itemView, smallMargin);
                ViewUtils.setRightMargin(holder.itemView, sideMargin);

            } else {
                ViewUtils.setLeftMargin(holder.itemView, 0);
                ViewUtils.setRightMargin(holder.itemView, sideMargin);

                ViewUtils.setLeftPadding(holder.itemView, smallMargin);
                ViewUtils.setRightPadding(holder.itemView, 0);
            }

        } else {
            if (spanCount == 1) {
                ViewUtils.setLeftMargin(holder.itemView, smallMargin);
                ViewUtils.setRightMargin(holder.itemView, smallMargin);

            } else {
                ViewUtils.setLeftMargin(holder.itemView, 0);
                ViewUtils.setRightMargin(holder.itemView, 0);

                ViewUtils.setLeftPadding(holder.itemView, smallMargin);
                ViewUtils.setRightPadding(holder.itemView, smallMargin);
            }
        }

        if (showBorder) {
            // When showBorder is set, every item view must implement ItemBehavior, or this cast
            // throws ClassCastException.
            ItemBehavior behavior = (ItemBehavior) holder.itemView;

            // Example with spanCount 3: position 3 gets a top border and position 5 gets a bottom
            // border. With spanCount 1, every item gets both.
            @ColorInt int top = isRowStart(adapterPosition, spanCount) ? borderColor : 0;
            @ColorInt int bottom = isRowEnd(adapterPosition, spanCount) ? borderColor : 0;
            @ColorInt int left, right;
            if (isFirstRow(adapterPosition, spanCount)) {
                left = borderColor;
                right = 0;
            } else if (isLastRowItem(adapterPosition, spanCount)) {
                right = borderColor;
                left = 0;
            } else {
                left = 0;
                right = 0;
            }
            setBorderColors(behavior, left, top, right, bottom);

        }
    }

    private boolean isLastRowItem(int adapterPosition, int spanCount) {
        // Example: count 10 and spanCount 3 match positions 7 and up. If the count is below
        // spanCount, the threshold is negative and every position matches.
        return adapterPosition >= (itemCountCallback.getCount() - spanCount);
    }

    private boolean isFirstRow(int position, int spanCount) {
        return position < spanCount;
    }

    private boolean isRowStart(int position, int spanCount) {
        // spanCount must be positive, or the modulo throws ArithmeticException.
        return position == 0 || position % spanCount == 0;
    }

    private boolean isRowEnd(int position, int spanCount) {
        return (position % spanCount) == (spanCount - 1);
    }

    private void setBorderColors(ItemBehavior itemBehavior, @ColorInt int left, @ColorInt int top, @ColorInt int right, @ColorInt int bottom) {
        itemBehavior.setLeftBorderColor(left);
        itemBehavior.setTopBorderColor(top);
        itemBehavior.setRightBorderColor(right);
        itemBehavior.setBottomBorderColor(bottom);
    }

}
