/*
 * Supplies a home row of single playlist picks, each drawn in one of two forms: with a description
 * or without one. The anonymous HomeHorizontalAdapterDataHolder built in the factory tags every
 * playlist with a view type each time the list is read. The adapter's onCreateViewHolder switches
 * on the same two constants to choose the flag passed to ItemPlaylistPickSingleLayout. The
 * constants are the only link between tagging and holder creation, so a new card form needs both a
 * new constant and a new case. The item uses the four-argument base constructor with true and a
 * separator type chosen by the caller.
 */
package com.linecorp.linemusic.android.contents.home;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractHorizontalAdapterItem;
import com.linecorp.linemusic.android.app.adapter.AbstractRecyclerViewHorizontalAdapter;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.home.ItemPlaylistPickSingleLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.top.TopTrend;
import com.linecorp.linemusic.android.model.top.TopTrendResponse;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.List;

public class PlaylistPickSingleAdapterItem extends AbstractHorizontalAdapterItem<Playlist> {
    /**
     * These values are written into Playlist.viewType by the holder and matched in
     * onCreateViewHolder; the only requirement is that they differ from each other.
     */
    public static final int VIEW_TYPE_PLAYLIST_PICK_WITH_DESCRIPTION = 0;
    public static final int VIEW_TYPE_PLAYLIST_PICK_WITHOUT_DESCRIPTION = 1;

    public static PlaylistPickSingleAdapterItem newInstance(@NonNull final Fragment parentFr,
                                                            @NonNull final DataHolder<TopTrendResponse> dataHolder,
                                                            @NonNull final TopTrend.Type sectionType,
                                                            @NonNull final BasicClickEventController<Playlist> controller,
                                                            final ItemSeparatorLayout.Type separatorType) {
        // The holder is an anonymous subclass, so the view-type tagging runs inside the data path
        // rather than in the adapter.
        return new PlaylistPickSingleAdapterItem(
                parentFr,
                new HomeHorizontalAdapterDataHolder<Playlist>(dataHolder, sectionType) {
                    @Nullable
                    @Override
                    public List<Playlist> getDataList() {
                        // Tagging reruns on every call and overwrites viewType in place on the
                        // list the parent holder returns, so each read reflects the descriptions
                        // as they are at that moment.
                        List<Playlist> dataList = super.getDataList();
                        // A missing list and an empty list both come back as null, so callers need
                        // one null check rather than also testing for size zero.
                        if (dataList == null || dataList.size() == 0) {
                            dataList = null;
                        } else {
                            final int size = dataList.size();
                            for (int i = 0; i < size; i++) {
                                Playlist playlist = dataList.get(i);
                                // TextUtils.isEmpty treats null and "" alike. A playlist with no
                                // description or an empty one gets WITHOUT_DESCRIPTION (1); any
                                // other text, even a single space, gets WITH_DESCRIPTION (0).
                                playlist.viewType = TextUtils.isEmpty(playlist.getDescription()) ?
                                        VIEW_TYPE_PLAYLIST_PICK_WITHOUT_DESCRIPTION : VIEW_TYPE_PLAYLIST_PICK_WITH_DESCRIPTION;
                            }
                        }
                        return dataList;
                    }
                },
                controller,
                separatorType);
    }

    public PlaylistPickSingleAdapterItem(@NonNull final Fragment parentFr,
                                         @NonNull final AbstractHorizontalAdapterItem.HorizontalAdapterDataHolder<Playlist> dataHolder,
                                         final BasicClickEventController<Playlist> controller,
                                         final ItemSeparatorLayout.Type separatorType) {
        super(parentFr, dataHolder, controller, true);
        mSeparatorType = separatorType;
    }

    private final ItemSeparatorLayout.Type mSeparatorType;

    @Override
    public AbstractRecyclerViewHorizontalAdapter<Playlist> instantiateHorizontalAdapter() {
        return new AbstractRecyclerViewHorizontalAdapter<Playlist>(getBasicClickEventController()) {
            @Override
            public RecyclerViewEx.ViewHolderEx<Playlist> onCreateViewHolder(ViewGroup parent, int viewType) {
                // viewType is the value the holder wrote into each Playlist. Both cases build the
                // same layout and differ only in the last argument, which is true for the
                // with-description form.
                switch (viewType) {
                    case VIEW_TYPE_PLAYLIST_PICK_WITH_DESCRIPTION:
                        return ItemPlaylistPickSingleLayout.newInstance(mFragment, parent, mHorizontalAdapterDataHolder.getCount(), true);
                    case VIEW_TYPE_PLAYLIST_PICK_WITHOUT_DESCRIPTION:
                        return ItemPlaylistPickSingleLayout.newInstance(mFragment, parent, mHorizontalAdapterDataHolder.getCount(), false);
                    default:
                        // Any other value goes to JavaUtils.throwException together with the
                        // offending number.
                        JavaUtils.throwException("not support viewType", viewType);
                }
                return null;
            }
        };
    }

    @Override
    protected Playlist newItemInstance() {
        // Supplies a fresh, empty Playlist each time the base class needs a blank model.
        return new Playlist();
    }

    @Override
    protected ItemSeparatorLayout.Type getSeparatorType() {
        // Returns the type captured at construction, unchanged.
        return mSeparatorType;
    }
}
