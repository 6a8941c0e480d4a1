/*
 * Builds a home-screen section that shows tracks in a horizontally scrolling grid of five rows,
 * filled from the top-trend response for one trend type. The static factory creates one
 * TopTrendHorizontalAdapterDataHolder and shares it between the recycler adapter, a count callback
 * and the item itself, so every part reads the same live list. For the CHART_USER_RANKING
 * separator the holder is subclassed so the section header splits the trend title into a ranking
 * label and a user name. Flings are reported under an event name supplied by the caller, and items
 * snap to the centre.
 */
package com.linecorp.linemusic.android.contents.toptrend.adapteritem;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.adapter.AbstractHorizontalAdapterItem;
import com.linecorp.linemusic.android.app.adapter.AbstractRecyclerViewHorizontalAdapter;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.listenedtrack.ListenedDisplayType;
import com.linecorp.linemusic.android.contents.toptrend.AbstractRecyclerViewTopTrendHorizontalAdapter;
import com.linecorp.linemusic.android.contents.toptrend.TopTrendHorizontalAdapterDataHolder;
import com.linecorp.linemusic.android.contents.view.item.ItemHorizontalListLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.contents.view.toptrend.ItemListenedDisplayTrackLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.top.TopTrend;
import com.linecorp.linemusic.android.model.top.TopTrendItem;
import com.linecorp.linemusic.android.model.top.TopTrendResponse;
import com.linecorp.linemusic.android.model.track.WrapTrack;

public final class ListenedDisplayTrackRankingAdapterItem extends AbstractHorizontalAdapterItem<WrapTrack> {
    /**
     * Returned as-is from getSeparatorType. The factory also compares it against
     * CHART_USER_RANKING once, to decide which header model the data holder builds.
     */
    private final ItemSeparatorLayout.Type separatorType;
    /**
     * Category passed to AnalysisManager on every fling, so the same class can report under
     * whatever module name the caller chooses.
     */
    private final String analysisEventName;

    /**
     * 인스턴스 생성
     */
    public static ListenedDisplayTrackRankingAdapterItem newInstance(
            @NonNull final Fragment fragment,
            @NonNull final DataHolder<TopTrendResponse> dataHolder,
            @NonNull final TopTrend.Type type,
            @NonNull final BasicClickEventController<WrapTrack> clickItemListener,
            final ItemSeparatorLayout.Type separatorType,
            @NonNull final String analysisEventName,
            @NonNull final ListenedDisplayType displayType) {
        // Decided once at build time. The holder subclass chosen below stays fixed for the life of
        // this item.
        final boolean isChartUserRanking = separatorType == ItemSeparatorLayout.Type.CHART_USER_RANKING;

        // CHART_USER_RANKING 타입일 때만 SeparateTagModel을 직접 구성
        final TopTrendHorizontalAdapterDataHolder<WrapTrack> adapterDataHolder;

        if (isChartUserRanking) {
            adapterDataHolder = new TopTrendHorizontalAdapterDataHolder<WrapTrack>(dataHolder, type) {
                /**
                 * @return SeparateTagModel을 가져옴
                 */
                @Override
                public SeparateTagModel getSeparateItem() {
                    // No trend item for this type means there is no header model; null is
                    // returned.
                    final TopTrendItem<MoreList<WrapTrack>> trendItem = getTrendItem();

                    if (trendItem == null) {
                        return null;
                    }

                    // Defaults used when the title is missing: name stays null and title is
                    // replaced below.
                    String name = null;
                    String title = "";
                    String label = null;

                    // 제목에서 랭킹 라벨을 제외한 부분을 이름으로 사용
                    if (trendItem.title != null) {
                        // Takes the localized ranking template and deletes its "{0}" placeholder,
                        // leaving only the fixed label text. For example, the template "{0} TOP50"
                        // gives the label " TOP50".
                        label = ResourceHelper.getString(R.string.navi_user_ranking_top50).replaceAll("\\{0\\}", "");
                        // Removes every occurrence of the label from the title, leaving the user
                        // part. With the label " TOP50" and the title "Mika TOP50", the name
                        // becomes "Mika".
                        name = trendItem.title.replaceAll(label, "");
                    }

                    // The name is null only when trendItem.title was null, so in that case the
                    // header title is that same null. Otherwise the header shows the bare label,
                    // and the name is carried separately.
                    if (name == null) {
                        title = trendItem.title;
                    } else {
                        title = label;
                    }

                    // The more-link flag comes from the holder's isHaveMore, so the header matches
                    // whether the server list has more entries.
                    final SeparateTagModel item = new SeparateTagModel(title, trendItem.subTitle, isHaveMore(), false);

                    // The name is set on the model as a separate field after construction.
                    item.name = name;

                    return item;
                }
            };
        } else {
            // Other separator types keep the holder's default header model.
            adapterDataHolder = new TopTrendHorizontalAdapterDataHolder<>(dataHolder, type);
        }

        // Reads the count from the holder on each call rather than capturing it, so item views see
        // the current size after the data reloads.
        final RecyclerViewEx.ViewHolderEx.OnItemCountCallback countCallback = new RecyclerViewEx.ViewHolderEx.OnItemCountCallback() {
            @Override
            public int getCount() {
                return adapterDataHolder.getCount();
            }
        };

        // The 5 here is the same value as the five-row span used in instantiateLayoutManager.
        final AbstractRecyclerViewHorizontalAdapter<WrapTrack> adapter = new AbstractRecyclerViewTopTrendHorizontalAdapter<WrapTrack>(
                clickItemListener, 5, countCallback) {

            @Override
            public RecyclerViewEx.ViewHolderEx<WrapTrack> onCreateViewHolder(final ViewGroup parent, final int viewType) {
                // Every view type gets the same layout.
                return createItemViewHolder(parent, viewType);
            }

            public RecyclerViewEx.ViewHolderEx<WrapTrack> createItemViewHolder(ViewGroup parent, int viewType) {
                // Each row view receives the display type and the shared count callback, so it can
                // read the total number of tracks as well as its own position.
                return ItemListenedDisplayTrackLayout.newInstance(
                        fragment,
                        parent,
                        displayType,
                        countCallback);
            }
        };

        // The adapter and holder built above are handed over together; the base class works with
        // both.
        return new ListenedDisplayTrackRankingAdapterItem(fragment,
                adapter,
                adapterDataHolder,
                clickItemListener,
                separatorType,
                analysisEventName);
    }

    private ListenedDisplayTrackRankingAdapterItem(
            @NonNull final Fragment fragment,
            @NonNull final AbstractRecyclerViewHorizontalAdapter<WrapTrack> adapter,
            @NonNull final HorizontalAdapterDataHolder<WrapTrack> holder,
            final BasicClickEventController<WrapTrack> clickItemListener,
            final ItemSeparatorLayout.Type separatorType,
            @NonNull final String analysisEventName) {
        // Scrolling settles with an item snapped to the centre.
        super(fragment, adapter, holder, clickItemListener, ItemHorizontalListLayout.SnapType.SNAP_CENTER);

        this.separatorType = separatorType;
        this.analysisEventName = analysisEventName;
    }

    @Override
    protected WrapTrack newItemInstance() {
        // Supplies an empty WrapTrack whenever the base class asks for a new item.
        return new WrapTrack();
    }

    @Override
    public ItemSeparatorLayout.Type getSeparatorType() {
        return separatorType;
    }

    @Override
    @NonNull
    public RecyclerView.LayoutManager instantiateLayoutManager(final Context context) {
        // For a horizontal GridLayoutManager the span count is the number of rows, so 50 tracks
        // fill 10 columns of 5.
        return new GridLayoutManager(context, 5, GridLayoutManager.HORIZONTAL, false);
    }

    @Override
    public void onFling() {
        // Uses the caller's event name, so different sections can share this class yet log
        // separately.
        AnalysisManager.event(this.analysisEventName, "v3_Flick");
    }

    @Override
    public int getRecyclerViewBottomMargin() {
        // The bottom gap is the shared home-screen separator height, the same as in the other
        // top-trend sections.
        return ResourceHelper.getDimen(R.dimen.v3_home_margin_separate_height);
    }
}
