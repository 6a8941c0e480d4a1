/*
 * Shows the GET_TOPIC results as a two-column grid that loads further pages as the user nears the
 * end. A request controller fetches pages into the shared mDataHolder and merges follow-up pages
 * into it. topicDataHolder reads the stored list back for TopicAdapterItem. The more-loading
 * listener, created together with the adapter, decides whether a loading row is offered, starts
 * the next request and receives failures of follow-up pages; the grid's span lookup also consults
 * it. Tapping a topic logs an analytics event and opens its detail screen.
 */
package com.linecorp.linemusic.android.contents.topic;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.MoreLoadingAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.TopicAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.topic.Topic;
import com.linecorp.linemusic.android.model.topic.TopicResponse;

import java.util.List;

public class TopicListModelViewController extends AbstractModelViewController<TopicResponse>
{
	///////////////////////////////////////////////////////////////////////////////////////////////
	// RecyclerView Adapter //////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	private final AbstractAdapterItem.AdapterDataHolder<Topic> topicDataHolder = new SimpleAdapterDataHolder<Topic>()
	{
		@Override
		@Nullable
		public List<Topic> getDisplayList()
		{
			MoreList<Topic> result = ModelHelper.getResult(mDataHolder);
			// A missing result and an empty one both yield null rather than an empty list, so the
			// adapter item sees the same value in both cases.
			if(result != null && result.size() > 0)
			{
				return result.itemList;
			}

			return null;
		}
	};

	/**
	 * Handles taps on topic cells; inflateObject also hands this same instance to the toolbar's
	 * back button.
	 */
	private final BasicClickEventController.SimpleBasicClickEventController<Topic> topicClickController = new BasicClickEventController.SimpleBasicClickEventController<Topic>()
	{
		@Override
		public void onOtherwiseClick(View view, int viewId, int position, Topic model, boolean isAbuse)
		{
			super.onOtherwiseClick(view, viewId, position, model, isAbuse);

			// Repeated taps stop after the base handling: they send no analytics event and open no
			// detail screen.
			if(isAbuse)
			{
				return;
			}

			AnalysisManager.event("v3_Home_TopicsMain", "v3_SelectTopic");

			// Opens the detail screen for the tapped topic by its id, passing null as the last
			// argument.
			TopicDetailFragment.startFragment(getActivity(), model.id, null);
		}
	};

	/**
	 * Assigned only in instantiateRecyclerViewAdapter. dispatchOnFail and the span lookup
	 * dereference it, so both rely on the adapter having been created before a follow-up page
	 * fails or a layout pass runs.
	 */
	private MoreLoadingAdapterItem.SimpleOnMoreLoadingListener moreLoadingListener;

	/**
	 * Built lazily by inflateObject and then reused, so at most one toolbar is created per
	 * controller.
	 */
	private GeneralToolbarLayout toolbarLayout;

	@Override
	@Nullable
	public RequestController<TopicResponse> onCreateRequestController(@NonNull final DataHolder<TopicResponse> dataHolder)
	{
		// Binds the request to the given data holder; the overrides below choose the endpoint and
		// how later pages are combined.
		return new ApiRequestController<TopicResponse>(dataHolder)
		{
			@Override
			@NonNull
			public ApiRequestController.RequestParam getRequestParam()
			{
				return new SimpleRequestParam(mFragment)
				{
					@Override
					public ApiRaw getApiParam(boolean isRefresh)
					{
						// isRefresh is ignored, so the first page and later pages use the same
						// endpoint.
						return ApiRaw.GET_TOPIC;
					}


					@Override
					public boolean isMoreable()
					{
						// Always reports that this list supports further pages.
						return true;
					}
				};
			}


			@Override
			@Nullable
			public RequestCallback<TopicResponse> instantiateRequestCallback(@NonNull DataHolder<TopicResponse> dataHolder)
			{
				// Wraps the default callback so a next page can be merged into the data holder
				// after the base handling runs.
				return new DefaultRequestCallback()
				{
					@Override
					public void onResponse(boolean entireLoad, @Nullable TopicResponse response)
					{
						// The base handling runs first; only then is a next-page response merged.
						super.onResponse(entireLoad, response);

						// Merging happens only for follow-up pages; a first-page response is
						// left to the base callback.
						if(!entireLoad)
						{
							// Folds the new page into mDataHolder, which topicDataHolder then
							// reads on its next call.
							ModelHelper.merge(mDataHolder, response);
						}
					}


					@Override
					public void dispatchOnSuccess(boolean entireLoad, @Nullable TopicResponse response)
					{
						super.dispatchOnSuccess(entireLoad, response);
					}


					@Override
					public void dispatchOnFail(boolean entireLoad, @NonNull Exception exception)
					{
						if(!entireLoad)
						{
							// Only a failed follow-up page is handed to the loading listener; a
							// failed first-page load goes straight to the base handling.
							moreLoadingListener.handleResponse(exception);
						}

						// The base failure handling runs in both cases, after the listener has
						// been told about a failed follow-up page.
						super.dispatchOnFail(entireLoad, exception);
					}
				};
			}
		};
	}


	///////////////////////////////////////////////////////////////////////////////////////////////
	// UI //////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	@NonNull
	public View onCreateContentView(LayoutInflater inflater, @Nullable View beforeView, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState)
	{
		// Passing false leaves attaching the inflated view to the caller.
		return inflater.inflate(R.layout.v3_layerview_list_layout, parent, false);
	}


	@Override
	@Nullable
	public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context)
	{
		// Recreated whenever an adapter is instantiated, replacing the listener that
		// dispatchOnFail and getSpanSize use.
		moreLoadingListener = new MoreLoadingAdapterItem.SimpleOnMoreLoadingListener(mRecyclerView)
		{
			@Override
			public boolean isMoreable()
			{
				// A loading row is offered only when the base listener allows it and the loaded
				// data reports more pages. Once hasMore is false, the final cell drops back to a
				// single span.
				return super.isMoreable() && ModelHelper.hasMore(mDataHolder);
			}


			@Override
			public void dispatchMoreLoading()
			{
				super.dispatchMoreLoading();
				// Starts the next request with false; the callback above then merges the page or
				// passes its failure back to this listener.
				requestApi(false);
			}
		};

		// Topics come first and the more-loading item last, which the span lookup relies on when
		// it treats the final position as the loading row.
		return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[] {
			new TopicAdapterItem(0, mFragment, topicDataHolder, topicClickController),
			new MoreLoadingAdapterItem(moreLoadingListener) }, this);
	}


	@Override
	@Nullable
	public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context)
	{
		// Two columns; topic cells take one span each, so they sit two to a row.
		GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
		{
			@Override
			public int getSpanSize(int position)
			{
				// Only the final position spans both columns, and only while more pages can load.
				// With an item count of 9, position 8 returns 2 when isMoreable() is true, and
				// positions 0 to 7 return 1. With no more pages, position 8 returns 1 and sits in
				// a column like any topic.
				return position == (getRecyclerViewAdapter().getItemCount() - 1) && moreLoadingListener.isMoreable() ? 2 : 1;
			}
		});

		return layoutManager;
	}


	///////////////////////////////////////////////////////////////////////////////////////////////
	// Empty View //////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void showEmptyView()
	{
		// Shows the generic empty-content view with no extra argument.
		setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, null));
	}


	///////////////////////////////////////////////////////////////////////////////////////////////
	// Back Key  /////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	@Nullable
	public BackKeyListener getBackKeyListener()
	{
		// The back key is not handled here: there is no listener, and isSupportBackKey reports
		// false.
		return null;
	}


	@Override
	public boolean isSupportBackKey()
	{
		return false;
	}


	///////////////////////////////////////////////////////////////////////////////////////////////
	// Toolbar //////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected Object inflateObject(@NonNull AbstractModelViewController.InflateType inflateType, @NonNull View view, TopicResponse response)
	{
		// Nothing is inflated without a response, so the toolbar appears only once data has
		// arrived; later calls return the cached instance.
		if(response == null)
		{
			return null;
		}

		switch(inflateType)
		{
			case TOOLBAR:

				if(toolbarLayout == null)
				{
					// The toolbar takes a fixed colour resource, and its back button is wired to
					// the topic click controller.
					toolbarLayout = new GeneralToolbarLayout(mContext, ResourceHelper.getColor(R.color.v3_com01_30));
					ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbarLayout, topicClickController);
				}

				return toolbarLayout;
		}

		// Any other inflate type yields null.
		return null;
	}


	@Override
	protected String getTitle(@NonNull AbstractModelViewController.TitleType titleType)
	{
		switch(titleType)
		{
			case TOOLBAR:
				// Only the toolbar has a title; other title types get null.
				return ResourceHelper.getString(R.string.navi_topics);
		}

		return null;
	}


	///////////////////////////////////////////////////////////////////////////////////////////////
	// Etc //////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public BasicClickEventController<?> getBasicClickEventController()
	{
		// Exposes the same click controller used by the topic cells and the toolbar back button.
		return topicClickController;
	}


	@Override
	@Nullable
	public ListMetadata onCreateListMetadata()
	{
		// No list metadata is supplied for this screen.
		return null;
	}
}
