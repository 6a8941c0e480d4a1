/*
 * A base tab controller for a fast-scroll list of searchable items, with a search box in an info
 * bar layer above it. A keyword from the info bar's action listener goes through performSearch,
 * which skips repeated keywords, may show a loading view, stores the keyword and passes the
 * subclass's list to its SearchStrategy with one shared result listener. That listener hands the
 * results to atSearchResult and then onSearchResult, rebuilds the contents and either the info bar
 * or the empty view, and re-enables editing. The editable flag follows each load through the
 * request callback and reaches the info bar's edit control through notifyInfoBarDataSetChanged.
 */
package com.linecorp.linemusic.android.contents.common.search;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.fastscroll.FastScrollRecyclerView;
import com.linecorp.linemusic.android.app.fastscroll.FastScrollStateChangeListener;
import com.linecorp.linemusic.android.app.view.LayerViewLayout;
import com.linecorp.linemusic.android.app.view.LinearLayoutEx;
import com.linecorp.linemusic.android.app.view.ProgressDialogEx;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.contents.view.search.SearchLayerLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.InputMethodManagerHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.SearchableItem;
import com.linecorp.linemusic.android.util.EventUtils;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.List;

public abstract class AbstractIndexedSearchTabModelViewController<T> extends AbstractTabModelViewController<T>
	implements InputMethodManagerHelper.OnAction {
	/**
	 * Keeps the editable flag in step with each load: it is cleared when a load is prepared or
	 * fails, and set on success only if the adapter then has items.
	 */
	public class IndexedSearchTabRequestCallback extends AbstractModelViewController<T>.DefaultRequestCallback {

		protected IndexedSearchTabRequestCallback() {
			super();
		}

		@Override
		public void onPrepared(boolean entireLoad) {
			super.onPrepared(entireLoad);
			dispatchEditable(false);
		}

		@Override
		public void dispatchOnSuccess(boolean entireLoad, @Nullable T data) {
			super.dispatchOnSuccess(entireLoad, data);
			dispatchEditable(true);
		}

		@Override
		public void dispatchOnFail(boolean entireLoad, @NonNull Exception e) {
			super.dispatchOnFail(entireLoad,e);
			dispatchEditable(false);
		}
	}

	/**
	 * Created on the first INFOBAR inflation and null until then, so every keyboard and info bar
	 * method checks it first.
	 */
	private InfoBarLayout infoBarLayout;

	/**
	 * Last keyword accepted by performSearch; null or empty means no search, which allows dragging
	 * and lets an empty adapter remove the info bar.
	 */
	private String keyword;

	/**
	 * Written only by dispatchEditable, so it is true only while the adapter has items.
	 */
	private boolean editable;

	/**
	 * Built on the first showLoadingProgress call and reused afterwards.
	 */
	private ProgressDialogEx loadingProgress;

	private FastScrollStateChangeListener fastScrollListener = new FastScrollStateChangeListener() {
		@Override
		public void onFastScrollStart() {
			hideKeyboard();
		}

		@Override
		public void onFastScrollStop() {
			onFastScrollStopped();
		}
	};

	private LayerViewLayout.OnScrollStateListener scrollStateListener = new LayerViewLayout.OnScrollStateListener() {
		@Override
		public void onStartScroll(LayerViewLayout v, boolean isHeaderTabTouched) {
			// A layer scroll turns the fast scroller back on if it was off, then closes the
			// keyboard.
			if (mRecyclerView instanceof FastScrollRecyclerView) {
				FastScrollRecyclerView rv = (FastScrollRecyclerView)mRecyclerView;
				if (!rv.isFastScrollEnabled()) {
					setFastScrollerStatus(true);
				}
			}

			hideKeyboard();
		}

		@Override
		public void onStopScroll(LayerViewLayout v, boolean isHeaderTabTouched) {

		}
	};

	@NonNull
	@Override
	public final View onCreateContentView(LayoutInflater inflater, @Nullable View rawView,
										  @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(getLayoutResId(), container, false);
	}

	@Nullable
	@Override
	public final RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
		return new LinearLayoutManager(context);
	}

    @Override
    public void onViewCreated(Context context, View contentView, Bundle inputBundle) {
        super.onViewCreated(context, contentView, inputBundle);
		// Enabling here also registers the fast-scroll and layer scroll listeners, which
		// onDestroyView removes.
		setFastScrollerStatus(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
		// Removes both listeners that setFastScrollerStatus registers.
		mLayerViewLayout.removeOnScrollStateListener(scrollStateListener);
		if (mRecyclerView instanceof FastScrollRecyclerView) {
			FastScrollRecyclerView rv = (FastScrollRecyclerView)mRecyclerView;
			rv.removeOnFastScrollStateChangeListener(fastScrollListener);
        }
    }

    @Override
	public void onPageDeselected() {
		super.onPageDeselected();
		hideKeyboard();
	}

    @Override
    public boolean shouldRequestApiOnPageSelected() {
		// In EDIT mode, selecting the page does not reload data, so edits in progress are kept.
		return ViewMode.EDIT != getViewMode();
    }

	@Override
	public final Object inflateObject(@NonNull AbstractModelViewController.InflateType type, @NonNull View view, T response) {
	    // An empty response inflates nothing, so the info bar stays null until some data arrives.
	    if (isEmptyResponse(response)) {
	        return null;
	    }
		switch (type) {
			case INFOBAR:
				// The bar is reused once built, so its listeners and hint are set and
				// onInstantiateInfoBar runs only once.
				if (infoBarLayout == null) {
					infoBarLayout = new InfoBarLayout(mContext, getInfoBarType());
					infoBarLayout.applyOnClickListener(getBasicClickEventController());
					infoBarLayout.setSearchActionListener(searchActionListener);
					infoBarLayout.setSearchHintText(getSearchHintText());

					onInstantiateInfoBar();
				}

				return infoBarLayout;

			default:
				break;
		}

		return null;
	}

	@NonNull
	@Override
	public final View[] getLayers(@NonNull Context context) {
		// The array holds null if no info bar has been inflated yet.
		return new View[]{infoBarLayout};
	}

	@Override
	public void onActivityCreated(FragmentActivity activity) {
		super.onActivityCreated(activity);
		if (infoBarLayout != null) {
			infoBarLayout.onActivityCreated(activity);
		}
	}

	@Override
	public void notifyInfoBarDataSetChanged() {
		super.notifyInfoBarDataSetChanged();

		if (infoBarLayout != null) {
			infoBarLayout.setInfo(getInfoBarText());
			infoBarLayout.setRightExtraInfo(getInfoBarOrderText(), 0);
			// By default the edit control follows the editable flag and the order text is always
			// shown.
			infoBarLayout.switchEnableAndVisibility(isEnableInfoBarEdit(), isEnableInfoBarOrderText());
			infoBarLayout.setSearchHintText(getSearchHintText());
		}
	}

	@Override
	public void hideKeyboard() {
		if (infoBarLayout == null) {
			return;
		}

		FragmentActivity activity = getActivity();
		if (activity != null) {
			infoBarLayout.hideSearchKeyboard(activity);
		}
	}

	@Override
	public void showKeyboard() {
		if (infoBarLayout == null) {
			return;
		}

		FragmentActivity activity = getActivity();
		if (activity != null) {
			infoBarLayout.showSearchKeyboard(activity);
		}
	}

	@Nullable
	protected InfoBarLayout getInfoBarLayout() {
		return infoBarLayout;
	}

	/**
	 * FastScroller 의 상태를 설정함
	 * @param enable FastScroller 여부
	 */
	public void setFastScrollerStatus(boolean enable) {
		// A list without fast scroll gets no settings and no listeners.
		if (!(mRecyclerView instanceof FastScrollRecyclerView)) {
			return;
		}

		FastScrollRecyclerView rv = (FastScrollRecyclerView)mRecyclerView;

		rv.setFastScrollEnabled(enable);
		// The bubble appears only when fast scroll is on and the subclass's showBubble returns
		// true.
		rv.setBubbleEnabled(enable && showBubble());
		rv.setHideScrollbar(enable);
		// Both listeners are added on every call, whatever the flag.
		rv.addOnFastScrollStateChangeListener(fastScrollListener);

		mLayerViewLayout.addOnScrollStateListener(scrollStateListener);
	}

	/** 검색 중 loading view 를 표시할지 여부 */
    protected boolean showLoadingViewOnSearch() {
        // By default the loading view is used only when the list is empty, so earlier results stay
        // on screen during a new search.
        return isEmptyAdapter();
    }

	public final String getKeyword() {
		return keyword;
	}

	/**
	 * Reruns the stored keyword with force set, which bypasses the repeat check; with no keyword
	 * nothing happens.
	 */
	public final void requestSearch() {
	    if (TextUtils.isEmpty(keyword)) {
	        return;
	    }

		performSearch(keyword, true);
	}

	private void performSearch(String keyword, boolean force) {
	    JavaUtils.log("AbstractModelViewController", "requestSearch() - keyword: {0}, force: {1}", keyword, force);
	    String prevKeyword = this.keyword;
	    // 키워드가 이전 검색어와 같으면 API 요청하지 않음
		if (!force && ((TextUtils.isEmpty(prevKeyword) && TextUtils.isEmpty(keyword))
					   || (prevKeyword != null && prevKeyword.equals(keyword)))) {
			if (isEmptyAdapter()) {
				showEmptyView();
			}

			return;
		}

        if (showLoadingViewOnSearch()) {
            setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.LOADING, null));
        }

		// The keyword is stored before the request, so the result listener, drag mode and info bar
		// rules all see the new one.
		this.keyword = keyword;

		final SearchStrategy searchStrategy = getSearchStrategy();
		// With no strategy the keyword is still stored, but no request is sent.
		if (searchStrategy != null) {
			searchStrategy.requestSearch(getSearchList(), keyword, resultListener);
		}
	}

	/**
	 * One listener serves every search request from performSearch.
	 */
	private final DataProvider.OnResultListener resultListener = new SimpleOnResultListener() {
		@Override
		public void onTry(DataParam dataParam) {
			super.onTry(dataParam);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void atResult(DataParam dp, @Nullable Object response) {
			super.atResult(dp, response);

			// The strategy must deliver a list of SearchableItem or null, or this cast fails.
			List<? extends SearchableItem> searchableList = (response != null) ? (List<? extends SearchableItem>) response : null;
			atSearchResult(searchableList);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void onResult(DataParam dp, Object response) {
			super.onResult(dp, response);

			List<? extends SearchableItem> searchableList = (response != null) ? (List<? extends SearchableItem>) response : null;
			// The subclass receives the results before the loading view is cleared and the
			// contents are prepared.
			onSearchResult(searchableList);

			setEmptyView(null);

			prepareContents(true);

			// An empty result with no keyword removes the info bar; with a keyword the components
			// are rebuilt so the search box stays, and then the empty view shows.
			if (isEmptyAdapter()) {
				if (TextUtils.isEmpty(keyword)) {
					removeBoundLayerViewChild(AbstractModelViewController.InflateType.INFOBAR);
				} else {
					makeBasicComponents(mDataHolder.get());
				}
				showEmptyView();
			} else {
				makeBasicComponents(mDataHolder.get());
			}

			// Editing is enabled only if the adapter now holds items.
			dispatchEditable(true);
		}

		@Override
		public void onFail(DataParam dp, @NonNull Exception e) {
			super.onFail(dp, e);
			// The exception goes to ResultViewHelper together with this controller.
			ResultViewHelper.checkResultView(mFragment, AbstractIndexedSearchTabModelViewController.this, e);
		}
	};

	private final SearchLayerLayout.OnActionListener searchActionListener = new SearchLayerLayout.OnActionListener() {
		@Override
		public void onSearch(String keyword) {
			// Confirming hides the keyboard and searches without force, so confirming the same
			// keyword again sends no request.
			AnalysisManager.event(getCategory(), "v3_ConfirmSearch");
			search(keyword, true, false);
		}

		@Override
		public void onCancel() {
			// Cancel clears the keyword with force set, so the request runs even when no keyword
			// was stored, and then the keyboard is reopened.
			search(null, false, true);
			showKeyboard();
		}

		@Override
		public void onClear() {
			AnalysisManager.event(getCategory(), "v3_DeleteKeyword");
		}

		@Override
		public void onReserve(String keyword) {
			// Runs the keyword search but leaves the keyboard open; a repeated keyword is skipped.
			search(keyword, false, false);
		}

		private void search(String keyword, boolean hideKeyboard, boolean forceSearch) {
			if (hideKeyboard) {
				hideKeyboard();
			}

			performSearch(keyword, forceSearch);
		}
	};


	protected LinearLayoutEx getSearchEmptyView() {
		LinearLayoutEx emptyView = ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_SEARCH_RESULT, null);

		emptyView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// hide keyboard on touch down only
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					hideKeyboard();
				}
				// Returning false leaves the touch to the view's normal handling.
				return false;
			}
		});

		return emptyView;
	}

	public void showLoadingProgress() {
		if (loadingProgress == null) {
			loadingProgress = new ProgressDialogEx(mContext, R.style.MusicDialogTheme);
			loadingProgress.setCancelable(false);
			loadingProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// A cancel is ignored when isDelyedRequest returns false; otherwise the dialog
					// closes and the controller switches to DISPLAY mode.
					if (EventUtils.isDelyedRequest(Constants.UI_SAFE_ANIMATION_DELAY_TIME) == false) {
						return;
					}
					dialog.dismiss();

					dispatchPerformSwitchViewMode(ViewMode.DISPLAY);
				}
			});
		}
		loadingProgress.show();
	}
	public void hideLoadingProgress() {
		if (loadingProgress != null && loadingProgress.isShowing()) {
			loadingProgress.dismiss();
		}
	}

	public void enableDragMode() {
		if (mRecyclerViewAdapter != null) {
			// Dragging is allowed only with no keyword; during a search it is turned off.
			boolean empty = TextUtils.isEmpty(getKeyword());
			mRecyclerViewAdapter.setDragEnabled(empty);
		}
	}

	public void disableDragMode() {
		if (mRecyclerViewAdapter != null) {
			mRecyclerViewAdapter.setDragEnabled(false);
		}
	}

	protected void dispatchEditable(boolean editable){
		// A successful load with zero items still leaves the flag false.
		this.editable = editable && !isEmptyAdapter();
		notifyInfoBarDataSetChanged();
	}

	@Override
	public boolean isClearLayerViewOnAdapterEmpty() {
		// Without a keyword an empty adapter clears the layer views; during a search they stay so
		// the keyword can be changed.
		return TextUtils.isEmpty(getKeyword());
	}

	@Override
	public boolean isRemoveInfoBarOnAdapterEmpty() {
		return TextUtils.isEmpty(getKeyword());
	}

	protected abstract SearchStrategy getSearchStrategy();

	/**
	 * The list passed to the strategy on each search.
	 */
	protected abstract List<? extends SearchableItem> getSearchList();

	@UiThread
	protected abstract void onSearchResult(List<? extends SearchableItem> searchableList);

	@LayoutRes
	protected int getLayoutResId() {
		return R.layout.v3_layerview_fast_sroll_list_layout;
	}

	/**
	 * Called from atResult, ahead of onSearchResult for the same response.
	 */
	@WorkerThread
	protected abstract void atSearchResult(List<? extends SearchableItem> searchableList);

	// Whether the response has no data to display
	protected abstract boolean isEmptyResponse(T response);

	// ===========================================================
	// Info bar
	// ===========================================================
	protected abstract String getInfoBarOrderText();

	protected abstract String getInfoBarText();

	protected boolean isEnableInfoBarEdit() {
		return editable;
	}

	protected boolean isEnableInfoBarOrderText() {
		return true;
	}

	/**
	 * Read only once, when the info bar is first created.
	 */
	protected abstract InfoBarLayout.InfoBarType getInfoBarType();

	/**
	 * Hook that runs once, after the info bar has been created and wired up.
	 */
	protected void onInstantiateInfoBar() {

	}

	/**
	 * Hook that runs when a fast scroll ends.
	 */
	protected void onFastScrollStopped() {

	}

    protected abstract boolean showBubble();

	/**
	 * Category used for the analytics events sent on search and keyword delete.
	 */
	protected abstract String getCategory();

	/**
	 * Applied when the info bar is created and again on each info bar refresh.
	 */
	protected abstract String getSearchHintText();
}
