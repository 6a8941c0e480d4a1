/*
 * Supplies the home row of time-based playlist recommendations, which ItemTimelyRecommendLayout
 * draws rather than the base class's standard horizontal list. The factory's anonymous data holder
 * tags each playlist as a theme or a for-you card. The same holder builds the row's
 * SeparateTagModel from the trend item. isCustomHorizontalLayout returns true, and
 * onCreateCustomHorizontalViewHolder wraps the adapter from instantiateHorizontalAdapter, together
 * with the layout manager it is given, in ItemTimelyRecommendLayout. hasSeparator returns false,
 * so unlike the other home rows this class takes no separator type.
 */
package com.linecorp.linemusic.android.contents.home;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractHorizontalAdapterItem;
import com.linecorp.linemusic.android.app.adapter.AbstractRecyclerViewHorizontalAdapter;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.home.ItemTimelyRecommendForYouLayout;
import com.linecorp.linemusic.android.contents.view.home.ItemTimelyRecommendLayout;
import com.linecorp.linemusic.android.contents.view.home.ItemTimelyRecommendPlaylistLayout;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.top.TopTrend;
import com.linecorp.linemusic.android.model.top.TopTrendItem;
import com.linecorp.linemusic.android.model.top.TopTrendResponse;

import java.util.List;

public class TimelyRecommendAdapterItem extends AbstractHorizontalAdapterItem<Playlist> {
    public static final int VIEW_TYPE_THEME = 0;
    public static final int VIEW_TYPE_FOR_YOU = 1;

    /**
     * Unlike the other home factories, this one takes no separator type, and the controller is not
     * marked NonNull.
     */
    public static TimelyRecommendAdapterItem newInstance(@NonNull final Fragment parentFr,
                                                         @NonNull final DataHolder<TopTrendResponse> dataHolder,
                                                         @NonNull final TopTrend.Type sectionType,
                                                         final BasicClickEventController<Playlist> controller) {
        return new TimelyRecommendAdapterItem(
                parentFr,
                new HomeHorizontalAdapterDataHolder<Playlist>(dataHolder, sectionType) {
                    @Override
                    public SeparateTagModel getSeparateItem() {
                        // Builds a new SeparateTagModel on each call from the trend item's title
                        // and extension, with the fixed flags true and false. It returns null when
                        // the holder has no trend item.
                        TopTrendItem<MoreList<Playlist>> trendItem = getTrendItem();
                        return trendItem == null ? null : new SeparateTagModel(trendItem.title, true, false, trendItem.extension);
                    }

                    @Nullable
                    @Override
                    public List<Playlist> getDataList() {
                        List<Playlist> dataList = super.getDataList();
                        // A missing list and an empty list both come back as null.
                        if (dataList == null || dataList.isEmpty()) {
                            dataList = null;
                        } else {
                            final int size = dataList.size();
                            Playlist playlist;
                            for (int i = 0; i < size; i++) {
                                playlist = dataList.get(i);
                                // Only Playlist.Type.THEME maps to VIEW_TYPE_THEME (0); every
                                // other type, and a null type, maps to VIEW_TYPE_FOR_YOU (1). Tags
                                // are overwritten in place on every read.
                                playlist.viewType = playlist.getType() == Playlist.Type.THEME ? VIEW_TYPE_THEME : VIEW_TYPE_FOR_YOU;
                            }
                        }
                        return dataList;
                    }
                },
                controller);
    }

    public TimelyRecommendAdapterItem(@NonNull final Fragment parentFr,
                                      @NonNull final AbstractHorizontalAdapterItem.HorizontalAdapterDataHolder<Playlist> dataHolder,
                                      final BasicClickEventController<Playlist> controller) {
        // Three-argument base constructor, with no separator to store.
        super(parentFr, dataHolder, controller);
    }

    @Override
    public AbstractRecyclerViewHorizontalAdapter<Playlist> instantiateHorizontalAdapter() {
        return new AbstractRecyclerViewHorizontalAdapter<Playlist>(getBasicClickEventController()) {
            @Override
            public RecyclerViewEx.ViewHolderEx<Playlist> onCreateViewHolder(ViewGroup parent, int viewType) {
                // The tag written by getDataList above selects the card layout; each layout gets
                // the holder's item count at creation time.
                switch (viewType) {
                    case VIEW_TYPE_THEME: {
                        return ItemTimelyRecommendPlaylistLayout.newInstance(mFragment, parent, mHorizontalAdapterDataHolder.getCount());
                    }

                    case VIEW_TYPE_FOR_YOU: {
                        return ItemTimelyRecommendForYouLayout.newInstance(mFragment, parent, mHorizontalAdapterDataHolder.getCount());
                    }

                    default:
                        // getDataList only ever writes 0 or 1, so reaching this case means a
                        // viewType came from somewhere else; it throws IllegalStateException
                        // directly.
                        throw new IllegalStateException();
                }
            }
        };
    }

    @Override
    protected Playlist newItemInstance() {
        // Supplies a fresh, empty Playlist each time the base class needs a blank model.
        return new Playlist();
    }

    @Override
    protected boolean isCustomHorizontalLayout() {
        // True selects the custom path, so the row's view holder comes from
        // onCreateCustomHorizontalViewHolder below.
        return true;
    }

    @Override
    @NonNull
    protected RecyclerViewEx.ViewHolderEx<Playlist> onCreateCustomHorizontalViewHolder(ViewGroup parent,
                                                                                     AbstractRecyclerViewHorizontalAdapter<Playlist> adapter,
                                                                                     RecyclerView.LayoutManager layoutManager) {
        // Hands the adapter and layout manager it receives to ItemTimelyRecommendLayout, which
        // becomes the view holder for the whole row.
        return ItemTimelyRecommendLayout.newInstance(mFragment, parent, adapter, layoutManager);
    }

    @Override
    protected boolean hasSeparator() {
        // Returns false for every instance, so no separator is shown and no separator type is
        // needed.
        return false;
    }
}
