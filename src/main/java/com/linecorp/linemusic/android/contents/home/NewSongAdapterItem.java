/*
 * Supplies the home screen's new-song row as a horizontal grid three rows high rather than a
 * single line. The factory wraps the response holder and section type in a
 * HomeHorizontalAdapterDataHolder. The constructor passes that holder, the controller and a true
 * flag to the base class. instantiateLayoutManager supplies the grid, and
 * instantiateHorizontalAdapter supplies an adapter whose cells come from ItemNewSongLayout. The
 * literal 3 appears both as the grid's span count and as an argument to the cell factory, so keep
 * the two equal when changing either.
 */
package com.linecorp.linemusic.android.contents.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractHorizontalAdapterItem;
import com.linecorp.linemusic.android.app.adapter.AbstractRecyclerViewHorizontalAdapter;
import com.linecorp.linemusic.android.app.adapter.GridLayoutManagerEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.home.ItemNewSongLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.top.TopTrend;
import com.linecorp.linemusic.android.model.top.TopTrendResponse;
import com.linecorp.linemusic.android.model.track.Track;

public class NewSongAdapterItem extends AbstractHorizontalAdapterItem<Track> {
    /**
     * Callers pass the raw response holder and the section type; the
     * HomeHorizontalAdapterDataHolder is built here, so callers never construct it.
     */
    public static NewSongAdapterItem newInstance(@NonNull final Fragment parentFr,
                                                 @NonNull final DataHolder<TopTrendResponse> dataHolder,
                                                 @NonNull final TopTrend.Type sectionType,
                                                 @NonNull final BasicClickEventController<Track> controller,
                                                 final ItemSeparatorLayout.Type separatorType) {
        return new NewSongAdapterItem(
                parentFr,
                new HomeHorizontalAdapterDataHolder<>(dataHolder, sectionType),
                controller,
                separatorType);
    }

    public NewSongAdapterItem(@NonNull final Fragment parentFr,
                              @NonNull final AbstractHorizontalAdapterItem.HorizontalAdapterDataHolder<Track> dataHolder,
                              final BasicClickEventController<Track> controller,
                              final ItemSeparatorLayout.Type separatorType) {
        // Uses the four-argument base constructor with true, while the album and topic rows use
        // the three-argument form.
        super(parentFr, dataHolder, controller, true);
        mSeparatorType = separatorType;
    }

    /**
     * Assigned once in the constructor and handed back unchanged by getSeparatorType.
     */
    private final ItemSeparatorLayout.Type mSeparatorType;

    @Override
    public AbstractRecyclerViewHorizontalAdapter<Track> instantiateHorizontalAdapter() {
        return new AbstractRecyclerViewHorizontalAdapter<Track>(getBasicClickEventController()) {
            @Override
            public RecyclerViewEx.ViewHolderEx<Track> onCreateViewHolder(ViewGroup parent, int viewType) {
                // The 3 must match the span count given to GridLayoutManagerEx below; the item
                // count is read from the holder when each view holder is created.
                return ItemNewSongLayout.newInstance(
                        mFragment, parent, 3, mHorizontalAdapterDataHolder.getCount());
            }
        };
    }

    @Override
    protected Track newItemInstance() {
        // Supplies a fresh, empty Track each time the base class needs a blank model.
        return new Track();
    }

    @Override
    protected ItemSeparatorLayout.Type getSeparatorType() {
        return mSeparatorType;
    }

    @Override
    @NonNull
    protected RecyclerView.LayoutManager instantiateLayoutManager(Context context) {
        // Horizontal grid with 3 spans and no reversal. Spans become rows and items fill each
        // column top to bottom, so 7 tracks take three columns holding 3, 3 and 1.
        return new GridLayoutManagerEx(context, 3, LinearLayoutManager.HORIZONTAL, false);
    }
}
