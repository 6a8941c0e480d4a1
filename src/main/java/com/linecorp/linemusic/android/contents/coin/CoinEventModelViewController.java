/*
 * Loads one event-coin response for the event id in the arguments through GET_EVENT_COIN. It lists
 * that response's tracks in a vertical RecyclerView, under a decorator layer whose title reports
 * the granted coin amount. mDataHolder is the shared state: both the track data holder and
 * notifyDecoratorDataSetChanged read the EventCoin result from it. A click on a track's menu
 * button starts a coin purchase, and the toolbar's close button pops the stack; both clicks are
 * routed through trackClickController. The toolbar and decorator views are created lazily in
 * inflateObject, only once a non-null response exists.
 */
package com.linecorp.linemusic.android.contents.coin;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.TrackAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.view.decorator.CoinEventDecoratorLayout;
import com.linecorp.linemusic.android.contents.view.decorator.ImageDecorator;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.framework.purchase.CoinManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.coin.EventCoin;
import com.linecorp.linemusic.android.model.coin.EventCoinResponse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.List;

public class CoinEventModelViewController extends AbstractModelViewController<EventCoinResponse> {
    private String eventId;
    private Toolbar toolbarLayout;
    private CoinEventDecoratorLayout decoratorLayout;

    /**
     * Returns null when there is no result yet or the track list is null or empty. Otherwise it
     * returns the list's items tagged with view type 10 by ModelHelper.setViewType.
     */
    private final AbstractAdapterItem.AdapterDataHolder<Track> trackDataHolder = new SimpleAdapterDataHolder<Track>() {
        @Nullable
        @Override
        public List<Track> getDisplayList() {
            EventCoin eventCoin = ModelHelper.getResult(mDataHolder);
            if (eventCoin == null) {
                return null;
            }

            MoreList<Track> trackList = eventCoin.trackList;
            if (trackList == null || trackList.size() <= 0) {
                return null;
            }

            List<Track> displayList = trackList.getItemList();
            return ModelHelper.setViewType(displayList, 10);
        }
    };

    /**
     * Serves as both the track adapter's click controller and the toolbar close button's listener,
     * distinguishing them by view id.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Track> trackClickController = new BasicClickEventController.SimpleBasicClickEventController<Track>() {
        @Override
        public void onOtherwiseClick(View view, int id, int clickType, Track track, boolean isCoinConfirmed) {
            super.onOtherwiseClick(view, id, clickType, track, isCoinConfirmed);

            // A click already confirmed for coins stops here after the base handling.
            if (isCoinConfirmed) {
                return;
            }

            switch (id) {
                case R.id.item_text_menu_btn:
                    // The analytics event is logged with the track before the purchase dialog is
                    // requested.
                    AnalysisManager.event("v3_CoinEvent", "v3_PurchaseSong", track);

                    CoinManager.getInstance().requestPurchaseWithDialog(CoinEventModelViewController.this.getActivity(), track, true, null, null);
                    break;

                case R.id.toolbar_right_image_btn:
                    // Casts the activity directly, so this assumes the hosting activity implements
                    // StackableAccessible; otherwise the cast throws.
                    AppHelper.popStack((Stackable.StackableAccessible) CoinEventModelViewController.this.getActivity(), false);
                    break;
            }
        }
    };

    @Override
    public void onRestoreParam(@NonNull Bundle args) {
        super.onRestoreParam(args);

        // When the key is missing, eventId stays null and the request is sent with a null path
        // argument.
        if (args.containsKey(CoinEventFragment.PARAM_EVENT_ID)) {
            eventId = args.getString(CoinEventFragment.PARAM_EVENT_ID);
        }
    }

    @Nullable
    @Override
    public RequestController<EventCoinResponse> onCreateRequestController(@NonNull DataHolder<EventCoinResponse> dataHolder) {
        return new ApiRequestController<EventCoinResponse>(dataHolder) {
            @NonNull
            @Override
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean isForLoadMore) {
                        return ApiRaw.GET_EVENT_COIN;
                    }

                    @Override
                    public Object[] getApiPathArgs(boolean isForLoadMore) {
                        // eventId is read when the request is built, so onRestoreParam must have
                        // run before loading starts.
                        return new String[] { eventId };
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<EventCoinResponse> instantiateRequestCallback(@NonNull DataHolder<EventCoinResponse> dataHolder) {
                return new DefaultRequestCallback() {
                    @Override
                    public void dispatchOnSuccess(boolean isForLoadMore, @Nullable EventCoinResponse result) {
                        // Delegates to handleSuccess so the default success handling runs before
                        // the extra step below.
                        handleSuccess(isForLoadMore, (EventCoinResponse) result);
                    }

                    public void handleSuccess(boolean isForLoadMore, @Nullable EventCoinResponse result) {
                        super.dispatchOnSuccess(isForLoadMore, result);

                        // Runs only after the default success dispatch, so the layer layout is
                        // marked unavailable once the data has been handled.
                        mLayerViewLayout.setAvailable(false);
                    }
                };
            }
        };
    }

    @Override
    public boolean isSupportBackKey() {
        return false;
    }

    @Override
    public boolean isSupportGnbTabRestore() {
        return false;
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View contentBaseView, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Override
    public void onViewCreated(Context context, View contentView, Bundle savedInstanceState) {
        super.onViewCreated(context, contentView, savedInstanceState);

        // Refreshes the toolbar immediately after the view exists; inflateObject still returns no
        // toolbar while the response is null.
        notifyToolbarDataSetChanged();
    }

    @Override
    public void onActivityCreated(FragmentActivity activity) {
        super.onActivityCreated(activity);

        // Hides the main tab bar for this screen once the activity is attached.
        AppHelper.hideGnbTab(activity);
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // A single adapter item handles all rows, using trackDataHolder for data and
        // trackClickController for clicks.
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[] {
                new TrackAdapterItem<>(mFragment, trackDataHolder, trackClickController)
        }, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    protected Object inflateObject(@NonNull InflateType type, @NonNull View contentBaseView, @Nullable EventCoinResponse response) {
        // With no response yet, nothing is inflated, so toolbarLayout and decoratorLayout stay
        // null until data arrives.
        if (response == null) {
            return null;
        }

        switch (type) {
            case TOOLBAR:
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralToolbarLayout(mContext);
                    toolbarLayout.setType(Toolbar.Type.NONE_TITLE_IMAGE);

                    // The close icon is registered with trackClickController, whose
                    // toolbar_right_image_btn case pops the stack.
                    ToolbarHelper.setImageResource(toolbarLayout, Toolbar.Target.RIGHT_BUTTON, R.drawable.tool_ic_close, trackClickController);
                }
                return toolbarLayout;

            case DECORATOR:
                if (decoratorLayout == null) {
                    decoratorLayout = new CoinEventDecoratorLayout(mContext);
                }
                return decoratorLayout;

            default:
                return null;
        }
    }

    @Override
    @NonNull
    public View[] getLayers(@NonNull Context context) {
        // If this is called before inflateObject has built the decorator, the returned array holds
        // a single null.
        return new View[] { decoratorLayout };
    }

    @Override
    @Nullable
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Nullable
    @Override
    public ImageView getImageView(@NonNull ImageDecorator.ImageType type) {
        return super.getImageView(type);
    }

    @Nullable
    @Override
    public String getImageUrl(@NonNull ImageDecorator.ImageType type, @NonNull ImageView imageView) {
        return super.getImageUrl(type, imageView);
    }

    @Override
    public void showEmptyView() {
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, null));
    }

    @Override
    public CharSequence getTitle(@NonNull TitleType type) {
        return null;
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return null;
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return trackClickController;
    }

    @Override
    public void notifyDecoratorDataSetChanged() {
        super.notifyDecoratorDataSetChanged();

        // Nothing is updated until both the decorator and a result exist. Then eventCoinAmount,
        // for example 100, is inserted into the coin_give_complete_message text to form the
        // decorator title.
        if (decoratorLayout == null) {
            return;
        }

        EventCoin eventCoin = ModelHelper.getResult(mDataHolder);
        if (eventCoin == null) {
            return;
        }

        int eventCoinAmount = eventCoin.eventCoinAmount;

        String desc = MessageUtils.format(ResourceHelper.getString(R.string.coin_give_complete_message), eventCoinAmount);

        decoratorLayout.setTitle(desc);
    }
}
