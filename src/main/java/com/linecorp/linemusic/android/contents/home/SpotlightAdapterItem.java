/*
 * Supplies the home spotlight row, where each entry is shown either with a representative track or
 * as an image only. The factory's anonymous HomeHorizontalAdapterDataHolder turns off isHaveMore.
 * Whenever the list is read, it also tags each Spotlight with a view type derived from its own
 * type. onCreateViewHolder then maps those tags to ItemSpotlightLayout or
 * ItemSpotlightImageOnlyLayout. The two constants are the only link between tagging and holder
 * creation, so both sides must change together. The separator type is chosen by the caller and
 * returned as given.
 */
package com.linecorp.linemusic.android.contents.home;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractHorizontalAdapterItem;
import com.linecorp.linemusic.android.app.adapter.AbstractRecyclerViewHorizontalAdapter;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.home.ItemSpotlightImageOnlyLayout;
import com.linecorp.linemusic.android.contents.view.home.ItemSpotlightLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.top.Spotlight;
import com.linecorp.linemusic.android.model.top.TopTrend;
import com.linecorp.linemusic.android.model.top.TopTrendResponse;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.List;

public class SpotlightAdapterItem extends AbstractHorizontalAdapterItem<Spotlight> {
    /**
     * Written into Spotlight.viewType by the holder and matched case by case in
     * onCreateViewHolder; they only need to be distinct.
     */
    public static final int VIEW_TYPE_REPRESENTATIVE_TRACK = 0;
    public static final int VIEW_TYPE_IMAGE_ONLY = 1;

    public static SpotlightAdapterItem newInstance(@NonNull final Fragment parentFr,
                                                   @NonNull final DataHolder<TopTrendResponse> dataHolder,
                                                   @NonNull final TopTrend.Type sectionType,
                                                   @NonNull final BasicClickEventController<Spotlight> controller,
                                                   final ItemSeparatorLayout.Type separatorType) {
        return new SpotlightAdapterItem(
                parentFr,
                new HomeHorizontalAdapterDataHolder<Spotlight>(dataHolder, sectionType) {
                    @Override
                    protected boolean isHaveMore() {
                        return false;
                    }

                    @Nullable
                    @Override
                    public List<Spotlight> getDataList() {
                        // Tags are rewritten in place on every call, on the list the parent holder
                        // returns, so a changed Spotlight type is picked up on the next read.
                        List<Spotlight> dataList = super.getDataList();
                        // A missing list and an empty list both become null, giving callers a
                        // single null check.
                        if (dataList == null || dataList.size() == 0) {
                            dataList = null;
                        } else {
                            final int size = dataList.size();
                            for (int i = 0; i < size; i++) {
                                Spotlight spotlight = dataList.get(i);
                                // The constant is on the left, so a null type is just unequal.
                                // Only REPRESENTATIVE_TRACK maps to 0; every other Spotlight.Type,
                                // and null, maps to 1 (image only).
                                spotlight.viewType = Spotlight.Type.REPRESENTATIVE_TRACK == spotlight.getType() ?
                                        VIEW_TYPE_REPRESENTATIVE_TRACK : VIEW_TYPE_IMAGE_ONLY;
                            }
                        }
                        return dataList;
                    }
                },
                controller,
                separatorType);
    }

    public SpotlightAdapterItem(@NonNull final Fragment parentFr,
                                @NonNull final AbstractHorizontalAdapterItem.HorizontalAdapterDataHolder<Spotlight> dataHolder,
                                final BasicClickEventController<Spotlight> controller,
                                final ItemSeparatorLayout.Type separatorType) {
        // Uses the four-argument base constructor with true, like the new-song and playlist-pick
        // rows.
        super(parentFr, dataHolder, controller, true);
        mSeparatorType = separatorType;
    }

    private final ItemSeparatorLayout.Type mSeparatorType;

    @Override
    public AbstractRecyclerViewHorizontalAdapter<Spotlight> instantiateHorizontalAdapter() {
        return new AbstractRecyclerViewHorizontalAdapter<Spotlight>(getBasicClickEventController()) {
            @Override
            public RecyclerViewEx.ViewHolderEx<Spotlight> onCreateViewHolder(ViewGroup parent, int viewType) {
                // The tag written by the holder picks the layout class; both layouts receive the
                // holder's item count at creation time.
                switch (viewType) {
                    case VIEW_TYPE_REPRESENTATIVE_TRACK: {
                        return ItemSpotlightLayout.newInstance(mFragment, parent, mHorizontalAdapterDataHolder.getCount());
                    }
                    case VIEW_TYPE_IMAGE_ONLY: {
                        return ItemSpotlightImageOnlyLayout.newInstance(mFragment, parent, mHorizontalAdapterDataHolder.getCount());
                    }
                    default:
                        // An unknown tag goes to JavaUtils.throwException with its value; the null
                        // that follows is what the method returns if that call comes back
                        // normally.
                        JavaUtils.throwException("un-support viewType", viewType);
                        return null;
                }
            }
        };
    }

    @Override
    protected Spotlight newItemInstance() {
        // Supplies a fresh, empty Spotlight each time the base class needs a blank model.
        return new Spotlight();
    }

    @Override
    protected ItemSeparatorLayout.Type getSeparatorType() {
        return mSeparatorType;
    }
}
