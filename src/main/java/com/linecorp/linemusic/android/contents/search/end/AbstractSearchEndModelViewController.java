/*
 * Base controller for a search result page that pages through one search API and lets the user
 * change the sort order. It restores its parameter from the "listParameter" extra and builds an
 * API request controller. Each request's query arguments are the URL-encoded keyword, the current
 * order code and the session id. Every response and failure first gets the default handling, and
 * next-page ones are also handed to onMergeResponse or onExceptionMergeResponse for subclasses.
 * Picking an item in the order dialog changes orderType, logs it through the subclass, refreshes
 * the info bar and calls requestApi(true). The toolbar and info bar views are built lazily and
 * reused.
 */
package com.linecorp.linemusic.android.contents.search.end;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.dialog.OrderDialogFragment;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.SearchHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Response;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class AbstractSearchEndModelViewController<T extends Response<?>> extends AbstractModelViewController<T> {

    /**
     * Set only by onRestoreParam when the extra has the right type, and null otherwise. Its mode
     * picks the endpoint and the sort list, and its keyword and sessionId go into each query.
     */
    protected SearchEndFragment.Parameter mParameter;

    /**
     * Starts as POPULARITY and is changed only by orderItemClickListener. Its code goes into every
     * request, and its title is shown on the info bar.
     */
    private OrderType orderType = OrderType.POPULARITY;

    /**
     * Both views are built on the first matching inflateObject call, then the same instance is
     * returned each time.
     */
    private GeneralToolbarLayout toolbarLayout;
    private InfoBarLayout infoBarLayout;

    @Override
    public void onRestoreParam(@NonNull final Bundle extras) {
        super.onRestoreParam(extras);
        // A missing extra or a value of another type leaves mParameter as it was.
        final Serializable serializable = extras.getSerializable("listParameter");
        if (serializable instanceof SearchEndFragment.Parameter) {
            mParameter = (SearchEndFragment.Parameter) serializable;
        }
    }

    @Nullable
    @Override
    public RequestController<T> onCreateRequestController(@NonNull final DataHolder<T> dataHolder) {
        return new ApiRequestController<T>(dataHolder) {
            @NonNull
            @Override
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(mFragment) {
                    @Override
                    public boolean isMoreable() {
                        return true; //api를 계속 호출함
                    }

                    @Override
                    public ApiRaw getApiParam(boolean firstPage) {
                        // The same endpoint serves the first page and later pages, and only the
                        // mode selects it.
                        return mParameter.mode.apiRaw;
                    }

                    @Override
                    public Object[] getApiQueryArgs(boolean firstPage) {
                        // Arguments are keyword, order code and session id in that order. For
                        // example, keyword "a b" with ACCURACY gives {"a+b", "a", sessionId}, and
                        // a null or empty keyword puts null first.
                        return new String[] {getEncodedKeyword(), orderType.code, mParameter.sessionId};
                    }

                    @Override
                    public void onPrepared(boolean firstPage, final ApiParam.Builder extras) {
                        super.onPrepared(firstPage, extras);

                        // The exclude filter's query is appended only when it reports it is
                        // needed, and only after the default preparation has run.
                        final SearchHelper.ExcludeFilter excludeFilter = new SearchHelper.ExcludeFilter();
                        if (excludeFilter.isNeedExcludeFilter()) {
                            extras.appendQuery(excludeFilter.getExcludeParameter());
                        }
                    }

                    // Returns null when there is no parameter or keyword. UTF-8 must be supported
                    // by every Java platform, so the catch path is not expected to run.
                    private String getEncodedKeyword() {
                        try {
                            if (mParameter != null && !TextUtils.isEmpty(mParameter.keyword))
                                return URLEncoder.encode(mParameter.keyword, "UTF-8");

                        } catch (UnsupportedEncodingException e) {
                            JavaUtils.eat(e);
                        }
                        return null;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<T> instantiateRequestCallback(@NonNull final DataHolder<T> dataHolder) {
                // onResponse and dispatchOnSuccess forward to named helpers, so those helpers can
                // reach the superclass versions from inside this anonymous class.
                return new DefaultRequestCallback() {
                    @Override
                    public void onResponse(boolean entireLoad, @Nullable final T response) {
                        handleResponse(entireLoad, response);
                    }

                    @Override
                    public void dispatchOnSuccess(boolean entireLoad, @Nullable T response) {
                        handleSuccess(entireLoad, response);
                    }

                    @Override
                    public void dispatchOnFail(boolean entireLoad, @NonNull Exception e) {
                        // Only a next-page failure is passed to subclasses. A failed first page
                        // goes straight to the default handling.
                        if(!entireLoad) {
                            onExceptionMergeResponse(e);
                        }
                        super.dispatchOnFail(entireLoad, e);
                    }

                    public void handleResponse(boolean entireLoad, @Nullable T response) {
                        // The default handling runs first. Only a next-page response is then
                        // handed to onMergeResponse.
                        super.onResponse(entireLoad, response);
                        if (!entireLoad) {
                            onMergeResponse(response);
                        }
                    }

                    public void handleSuccess(boolean entireLoad, @Nullable T response) {
                        super.dispatchOnSuccess(entireLoad, response);
                        // The screen view for the current order is logged only when the adapter
                        // has rows after the default success handling. An empty result logs
                        // nothing.
                        if (!isEmptyAdapter()) {
                            AnalysisManager.screenName(getScreenName(orderType));
                        }
                    }
                };
            }
        };
    }

    /**
     * Hook for a next-page response, which may be null. Does nothing by default.
     */
    protected void onMergeResponse(T response) {
    }

    /**
     * Hook for a next-page failure. Does nothing by default.
     */
    protected void onExceptionMergeResponse(@NonNull Exception e) {
    }

    /**
     * Does nothing extra until inflateObject has built the info bar. The left text is built from
     * the total count and the right text is the current order's title.
     */
    @Override
    public void notifyInfoBarDataSetChanged() {
        super.notifyInfoBarDataSetChanged();
        if (infoBarLayout != null) {
            infoBarLayout.setInfo(getInfoLayerText());
            infoBarLayout.setRightExtraInfo(ResourceHelper.getString(orderType.titleResId), 0);
        }
    }

    @Override
    public void onViewCreated(Context context, final @NonNull View view, final @Nullable Bundle savedInstanceState) {
        super.onViewCreated(context, view, savedInstanceState);
        // The toolbar is refreshed after the base class has finished its view setup.
        notifyToolbarDataSetChanged();
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View parent, @Nullable ViewGroup forParams, @Nullable Bundle extras) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, forParams, false);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public void showEmptyView() {
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_SEARCH_RESULT, null));
    }

    @Override
    protected Object inflateObject(@NonNull InflateType inflateType, @NonNull View parent, T response) {
        // With no response yet, every inflate type gets null, so the toolbar and info bar appear
        // only once data exists.
        if (response == null) {
            return null;
        }
        switch (inflateType) {
            case TOOLBAR:
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralToolbarLayout(mContext);
                    ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbarLayout, getBasicClickEventController());
                }
                return toolbarLayout;
            case INFOBAR:
                if (infoBarLayout == null) {
                    infoBarLayout = new InfoBarLayout(mContext, getInfoBarType());
                    infoBarLayout.applyOnClickListener(getBasicClickEventController());
                }
                return infoBarLayout;
        }
        // Any inflate type other than toolbar or info bar gets no view.
        return null;
    }

    @NonNull
    @Override
    public View[] getLayers(@NonNull Context context) {
        // The array holds infoBarLayout, which stays null until inflateObject has created it.
        return new View[] { infoBarLayout };
    }

    private String getInfoLayerText() {
        final MoreList moreList = ModelHelper.getMoreList(mDataHolder);
        // With no MoreList the count passed on is 0, so the text is built for zero results.
        return getBasicInfoLayerText(moreList == null ? 0 : moreList.totalCount);
    }

    protected void showOrderDialog() {
        // ARTIST mode offers only popularity and accuracy. Both arrays list titles in value order,
        // so a dialog position equals an OrderType value.
        final int[] titleIds = mParameter.mode == SearchEndFragment.Mode.ARTIST ? OrderType.artistTitleIds : OrderType.allTitleIds;
        final OrderDialogFragment orderDialogFragment = new OrderDialogFragment.Builder()
                .setOrderItemClickListener(orderItemClickListener)
                .setTitle(R.string.ordering)
                .setItem(titleIds)
                .setDefaultPosition(orderType.value)
                .create();
        final FragmentActivity activity = getActivity();
        // The dialog is shown only while an activity is attached, and is otherwise dropped.
        if (activity != null)
            orderDialogFragment.show(activity);
    }

    private final OrderDialogFragment.OnOrderItemClickListener orderItemClickListener = new OrderDialogFragment.OnOrderItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // The clicked position is mapped back by value, so position 1 gives ACCURACY. The
            // subclass hook runs first, then the info bar is refreshed with the new title, then
            // the page is reloaded.
            orderType = OrderType.fromValue(position);
            onOderTypeChanged(orderType);
            notifyInfoBarDataSetChanged();
            requestApi(true);
        }
    };

    public OrderType getOrderType() {
        return orderType;
    }

    protected abstract void onOderTypeChanged(OrderType orderType);

    protected abstract InfoBarLayout.InfoBarType getInfoBarType();

    protected abstract String getBasicInfoLayerText(int count);

    protected abstract AnalysisManager.ScreenName getScreenName(OrderType orderType);

    /**
     * No back-key listener is provided, and isSupportBackKey reports false.
     */
    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return null;
    }

    @Override
    public boolean isSupportBackKey() {
        return false;
    }

    /**
     * Sort orders, each with a value that is its position in the order dialog, a title resource, a
     * code sent as the sort query argument and an analytics event name.
     */
    enum OrderType {
        POPULARITY(0, R.string.ordering_popularity, "p", "v3_SelectPopularity"),
        ACCURACY(1, R.string.ordering_accuracy, "a", "v3_SelectAccuracy"),
        LATEST(2, R.string.ordering_lastest, "l", "v3_SelectLatest");

        private static int[] allTitleIds = { POPULARITY.titleResId, ACCURACY.titleResId, LATEST.titleResId };
        private static int[] artistTitleIds = { POPULARITY.titleResId, ACCURACY.titleResId };

        final int value;
        final int titleResId;
        final String code;
        final String eventName;

        OrderType(int value, int titleResId, String code, String eventName) {
            this.value = value;
            this.titleResId = titleResId;
            this.code = code;
            this.eventName = eventName;
        }

        static OrderType fromValue(int value) {
            for (final OrderType item : values()) {
                if (item.value == value)
                    return item;
            }
            // Any value outside 0 to 2 falls back to ACCURACY, not to the POPULARITY default.
            return ACCURACY;
        }
    }
}
