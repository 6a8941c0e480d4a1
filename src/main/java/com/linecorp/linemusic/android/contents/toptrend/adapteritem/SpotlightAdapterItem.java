/*
 * Shows spotlight entries in a horizontal list that mixes two cell layouts. The data holder's
 * getList tags each entry with a view type: 0 for representative-track entries and 1 for all
 * others. The adapter's createItemViewHolder turns 0 into the full spotlight layout and 1 into the
 * image-only layout. The holder turns empty lists into null and reports no "more" entry. Each
 * fling is logged under a fixed module name.
 */
package com.linecorp.linemusic.android.contents.toptrend.adapteritem;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.adapter.AbstractHorizontalAdapterItem;
import com.linecorp.linemusic.android.app.adapter.AbstractRecyclerViewHorizontalAdapter;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.toptrend.AbstractRecyclerViewTopTrendHorizontalAdapter;
import com.linecorp.linemusic.android.contents.toptrend.TopTrendHorizontalAdapterDataHolder;
import com.linecorp.linemusic.android.contents.view.item.ItemHorizontalListLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.contents.view.toptrend.ItemSpotlightImageOnlyLayout;
import com.linecorp.linemusic.android.contents.view.toptrend.ItemSpotlightLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.top.Spotlight;
import com.linecorp.linemusic.android.model.top.TopTrend;
import com.linecorp.linemusic.android.model.top.TopTrendResponse;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.List;

@SuppressWarnings({"Anonymous2MethodRef"})
public class SpotlightAdapterItem extends AbstractHorizontalAdapterItem<Spotlight> {

    // Returned unchanged by getSeparatorType.
    private final ItemSeparatorLayout.Type separatorType;

    public static SpotlightAdapterItem newInstance(@NonNull Fragment fragment, @NonNull DataHolder<TopTrendResponse> data,
                                                   @NonNull TopTrend.Type trendType,
                                                   @NonNull BasicClickEventController<Spotlight> controller,
                                                   ItemSeparatorLayout.Type separatorType) {
        final TopTrendHorizontalAdapterDataHolder dataHolder = new TopTrendHorizontalAdapterDataHolder<Spotlight>(data, trendType) {

            @Nullable
            @Override
            public List<Spotlight> getList() {
                List<Spotlight> result = super.getList();
                // A null or empty list becomes null and no tagging takes place.
                if (result == null || result.size() == 0) {
                    return null;
                }

                int size = result.size();

                for (int i = 0; i < size; i++) {
                    Spotlight item = result.get(i);
                    // The tag is written into the shared items on every getList call. For example,
                    // a representative-track entry gets 0, while any other type, including a null
                    // type, gets 1.
                    item.viewType = (Spotlight.Type.REPRESENTATIVE_TRACK == item.getType() ? 0 : 1);

                }

                return result;
            }

            @Override
            public boolean isHaveMore() {
                // Always false, so this section never offers a "more" entry.
                return false;
            }
        };
        final RecyclerViewEx.ViewHolderEx.OnItemCountCallback onItemCountCallback = new RecyclerViewEx.ViewHolderEx.OnItemCountCallback() {
            @Override
            public int getCount() {
                return dataHolder.getCount();
            }
        };

        final AbstractRecyclerViewHorizontalAdapter adapter = new AbstractRecyclerViewTopTrendHorizontalAdapter(controller, onItemCountCallback) {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createItemViewHolder(parent, viewType);
            }

            public RecyclerViewEx.ViewHolderEx<Spotlight> createItemViewHolder(ViewGroup container, int viewType) {
                // Stays null only if the default branch's call returns.
                RecyclerViewEx.ViewHolderEx holder = null;
                // These cases must match the values getList writes into viewType; adding a third
                // spotlight layout needs changes in both places.
                switch (viewType) {
                    case 0:
                        holder = ItemSpotlightLayout.newInstance(fragment, container);
                        break;

                    case 1:
                        holder = ItemSpotlightImageOnlyLayout.newInstance(fragment, container);
                        break;

                    default:
                        // Any other view type is passed to JavaUtils.throwException together with
                        // the offending value.
                        JavaUtils.throwException("un-support viewType", viewType);
                        break;
                }
                return holder;
            }
        };

        return new SpotlightAdapterItem(fragment, adapter, dataHolder, controller, separatorType);
    }

    private SpotlightAdapterItem(@NonNull Fragment fragment,
                                 @NonNull AbstractRecyclerViewHorizontalAdapter<Spotlight> adapter,
                                 @NonNull HorizontalAdapterDataHolder<Spotlight> dataHolder,
                                 BasicClickEventController<Spotlight> controller,
                                 ItemSeparatorLayout.Type separatorType) {
        // Centre snapping, as in the other horizontal sections.
        super(fragment, adapter, dataHolder, controller, ItemHorizontalListLayout.SnapType.SNAP_CENTER);
        this.separatorType = separatorType;
    }

    @Override
    protected Spotlight newItemInstance() {
        return new Spotlight();
    }

    @Override
    public ItemSeparatorLayout.Type getSeparatorType() {
        return separatorType;
    }

    @Override
    public void onFling() {
        // Logged under a fixed module name with the shared "v3_Flick" action.
        AnalysisManager.event("v3_Module_Spotlight", "v3_Flick");
    }

    /**
     * 섹션 간 간격을 맞추기 위해
     */
    @Override
    public int getRecyclerViewBottomMargin() {
        return ResourceHelper.getDimen(R.dimen.v3_home_margin_separate_height);
    }
}
