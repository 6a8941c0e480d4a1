/*
 * Shows the friends tab of a share picker: it queries friends through LineFriendAccess, optionally
 * filtered by a keyword typed in a search info bar, and renders them through a single adapter
 * item. Every query goes through searchFriends, whether it comes from requestApi or from the
 * search bar listener. resultListener wraps the answer in a LineFriendExListResponse stored in
 * mDataHolder, which friendDataHolder reads back for the list, and then picks between the empty
 * view and the list. A tap on a friend either hands that friend back to a
 * LineMessageWriteFragmentActivity, opens the message-writing screen for the family plan type, or
 * confirms and sends a chat share. searchKeyword is shared state that also selects analytics event
 * names and whether the info bar survives an empty result.
 */
package com.linecorp.linemusic.android.contents.share;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.FragmentDispatcherRunnable;
import com.linecorp.linemusic.android.app.FragmentResponsable;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.view.LayerViewLayout;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.view.info.InfoBarLayout;
import com.linecorp.linemusic.android.contents.view.search.SearchLayerLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ShareHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.friends.LineFriendAccess;
import com.linecorp.linemusic.android.io.http.api.friends.LineFriendParam;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.friend.LineFriendEx;
import com.linecorp.linemusic.android.model.friend.LineFriendExList;
import com.linecorp.linemusic.android.model.friend.LineFriendExListResponse;
import com.linecorp.linemusic.android.model.share.LineMessageType;
import com.linecorp.linemusic.android.model.share.LineShare;
import com.linecorp.linemusic.android.model.share.ShareModelType;
import com.linecorp.linemusic.android.model.share.ShareParameter;
import com.linecorp.linemusic.android.model.share.ShareRequest;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;

public class LineChatTabFriendModelViewController extends AbstractTabModelViewController<LineFriendExListResponse> {
	/**
	 * One access object is reused for every friend query this tab sends.
	 */
	private final LineFriendAccess friendAccess = new LineFriendAccess();

	/**
	 * Keyword of the most recent query sent; null until a search runs, and re-sent by requestApi.
	 */
	private String searchKeyword;

	/**
	 * shareParameter may be null, in which case a tap only has an effect inside
	 * LineMessageWriteFragmentActivity; messageType selects the family plan route.
	 */
	public LineChatTabFriendModelViewController(final ShareParameter shareParameter, final LineMessageType messageType) {
		this.shareParameter = shareParameter;
		this.messageType = messageType;
	}

	@Override
	protected String getTitle(@NonNull final AbstractModelViewController.TitleType titleType) {
		return null;
	}

	@Override
	@Nullable
	public String getDominantColor() {
		return null;
	}

	@Override
	@Nullable
	public ListMetadata onCreateListMetadata() {
		return null;
	}

	@Override
	public boolean shouldRequestApiOnPageSelected() {
		// Because requestApi always forces a query, each call re-fetches the list even when the
		// keyword is unchanged.
		return true;
	}

	@Override
	public void requestApi(final boolean entireLoad) {
		// Ignores entireLoad and re-queries the stored keyword with force true, so the keyword
		// comparison in searchFriends is skipped.
		searchFriends(searchKeyword, true);
	}

	private void searchFriends(final String keyword, final boolean force) {
		JavaUtils.log("AbstractModelViewController", "requestSearch() - keyword: {0}, force: {1}", keyword, force);

		// The loading view is only shown over an empty adapter, so a list already on screen stays
		// visible while a new query runs.
		final boolean shouldShowEmptyView = isEmptyAdapter();
		if(shouldShowEmptyView) {
			setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.LOADING, null));
		}

		final String currentKeyword = this.searchKeyword;
		// Single-pass block: a break means "send the query below", while reaching the return means
		// the request is skipped.
		do {
			if(force) {
				break;
			}

			final boolean isKeywordChanged;
			// With no previous keyword, any input counts as changed, including null, so the first
			// search always queries.
			if(TextUtils.isEmpty(currentKeyword)) {
				isKeywordChanged = true;
			} else {
				// Example: previous "ab" and new "ab" gives false and no request; new "abc" or
				// null gives true, because equals returns false for both.
				isKeywordChanged = !TextUtils.isEmpty(currentKeyword)
						&& !currentKeyword.equals(keyword);
			}

			if(isKeywordChanged) {
				break;
			}

			// same keyword as before: no new request
			if(shouldShowEmptyView) {
				// Replaces the loading view set above, which would otherwise stay on screen since
				// no response will arrive to clear it.
				showEmptyView();
			}

			return;
		} while(false);

		// Stored before the response arrives, so resultListener and the click analytics see the
		// keyword of the query in flight.
		this.searchKeyword = keyword;

		{
			final LineFriendParam param = new LineFriendParam.Builder()
					.setSearch(keyword)
					.create();
			// The answer comes back asynchronously to resultListener, as onResult or onFail.
			DataProvider.query(friendAccess, param, resultListener);
		}
	}

	@NonNull
	@Override
	public View onCreateContentView(LayoutInflater inflater, @Nullable final View leftView, @Nullable final ViewGroup root, final @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v3_layerview_list_layout, root, false);
	}

	@Override
	protected Object inflateObject(@NonNull final AbstractModelViewController.InflateType inflateType, @NonNull final View root, final LineFriendExListResponse response) {
		// Only INFOBAR is built here; the bar is created once and reused, so its search listener
		// is attached a single time.
		switch(inflateType) {
		case INFOBAR:
			if(searchInfoBar == null) {
				searchInfoBar = new InfoBarLayout(mContext, InfoBarLayout.InfoBarType.SEARCH);
				searchInfoBar.setSearchActionListener(searchActionListener);
			}
			return searchInfoBar;
		default:
			return null;
		}
	}

	@NonNull
	@Override
	public View[] getLayers(@NonNull final Context context) {
		return new View[] {searchInfoBar};
	}

	@Override
	public void onViewCreated(final Context context, final View view, final Bundle savedInstanceState) {
		super.onViewCreated(context, view, savedInstanceState);

		// Registered here and removed in onDestroyView so the listener does not outlive the view.
		mLayerViewLayout.addOnScrollStateListener(scrollStateListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		mLayerViewLayout.removeOnScrollStateListener(scrollStateListener);
	}

	@Override
	@Nullable
	public RequestController<LineFriendExListResponse> onCreateRequestController(@NonNull final DataHolder<LineFriendExListResponse> dataHolder) {
		// No request controller: loading goes through searchFriends and DataProvider directly.
		return null;
	}

	@Nullable
	@Override
	public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull final Context context) {
		// One item type fed by friendDataHolder, with taps routed to clickEventController.
		return new RecyclerViewAdapter(context,
				new RecyclerViewAdapter.AdapterItem[] {
						new LineFriendExAdapterItem(mFragment, friendDataHolder, clickEventController),
				},
				this);
	}

	@Nullable
	@Override
	public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull final Context context) {
		return new LinearLayoutManager(mFragment.getContext());
	}

	@Override
	public void onActivityCreated(final FragmentActivity activity) {
		super.onActivityCreated(activity);

		// The info bar exists only after inflateObject built it, hence the null check.
		if(searchInfoBar != null) {
			searchInfoBar.onActivityCreated(activity);
		}
	}

	private InfoBarLayout searchInfoBar;

	private final DataProvider.OnResultListener resultListener = new SimpleOnResultListener() {
		@Override
		public void onResult(final DataParam param, final Object responseData) {
			super.onResult(param, responseData);

			// responseData is taken to be a list of LineFriendEx.
			final List<LineFriendEx> friendList = (responseData != null) ? (List<LineFriendEx>)responseData : null;

			// Clears the loading view set by searchFriends before the new contents are shown.
			setEmptyView(null);

			// result is always non-null here; when the response carried no list, friendList is
			// left unassigned.
			final LineFriendExListResponse response = new LineFriendExListResponse();
			response.result = new LineFriendExList();
			if(friendList != null) {
				// Copies the list into an ArrayList held by the response.
				response.result.friendList = new ArrayList<>(friendList);
			}
			mDataHolder.set(response);

			// Contents are rebuilt first so isEmptyAdapter below reflects the new response.
			prepareContents(true);

			if(isEmptyAdapter()) {
				// With no keyword and no friends the search bar is removed; after a keyword search
				// it stays so the query can be changed.
				if(TextUtils.isEmpty(searchKeyword)) {
					removeBoundLayerViewChild(AbstractModelViewController.InflateType.INFOBAR);
				}

				showEmptyView();
			} else {
				makeBasicComponents(mDataHolder.get());
			}
		}

		@Override
		public void onFail(final DataParam param, @NonNull final Exception e) {
			super.onFail(param, e);

			// Error display is left to ResultViewHelper, which receives this controller along with
			// the exception.
			ResultViewHelper.checkResultView(mFragment, LineChatTabFriendModelViewController.this, e);
		}
	};

	@Override
	public void showEmptyView() {
		// The same friend-empty view covers both an empty result and a repeated keyword in
		// searchFriends.
		setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_LINE_FRIEND, null));
	}

	private LayerViewLayout.OnScrollStateListener scrollStateListener = new LayerViewLayout.OnScrollStateListener() {
		@Override
		public void onStartScroll(LayerViewLayout layerViewLayout, boolean isScrollUp) {
			// Any scroll start in the layer layout hides the search keyboard.
			searchInfoBar.hideSearchKeyboard(getActivity());
		}

		@Override
		public void onStopScroll(LayerViewLayout layerViewLayout, boolean isScrollUp) {

		}
	};

	@Override
	public BasicClickEventController<?> getBasicClickEventController() {
		return clickEventController;
	}

	/**
	 * Handles taps on friend rows; the three routes below are tried in order and each returns once
	 * taken.
	 */
	private final BasicClickEventController.SimpleBasicClickEventController<LineFriendEx> clickEventController = new BasicClickEventController.SimpleBasicClickEventController<LineFriendEx>() {
		@Override
		public void onOtherwiseClick(final View v, final int viewId, final int itemPosition, final LineFriendEx friend, final boolean isAbuse) {
			super.onOtherwiseClick(v, viewId, itemPosition, friend, isAbuse);

			// Repeated taps are handled by the superclass only and do not select a friend here.
			if(isAbuse) {
				return;
			}

			final FragmentActivity activity = getActivity();
			// Picker mode: the chosen friend becomes the target of the write screen, and the stack
			// is popped without sharing.
			if(activity instanceof LineMessageWriteFragmentActivity) {
				// LineMessageWriteFragmentActivity인 경우,
				// 친구의 정보를 선택한 값으로 지정해준다.
				final LineMessageWriteFragmentActivity messageWriteFragmentActivity = (LineMessageWriteFragmentActivity)activity;
				messageWriteFragmentActivity.setSelectedTarget(new LineMessageWriteFragmentActivity.ShareTarget(friend.mid, friend.name));

				AppHelper.popStack((Stackable.StackableAccessible)activity, false);
				return;
			}

			// Without share data the remaining routes cannot build a request.
			if(shareParameter == null) {
				return;
			}

			// 가족 요금제인 경우에는 바로 공유를 요청하지 않고 메시지 작성 화면으로 전환한다.
			if(messageType == LineMessageType.FAMILY_PLAN) {
				// The event name records whether the friend was picked from a search result or
				// from the full list.
				AnalysisManager.event(TextUtils.isEmpty(searchKeyword) ? "v3_ShareFamilyPlanSelectLayer_Friends" : "v3_ShareFamilyPlanSelectLayer_Friends_Search"
						, "v3_SelectUser"
						, shareParameter.analysisLabel);

				// Family plan shares go through the write screen with the friend preset instead of
				// being sent here.
				LineMessageWriteFragmentActivity.startActivityForResult(getActivity(), shareParameter, LineMessageType.FAMILY_PLAN, new LineMessageWriteFragmentActivity.ShareTarget(friend.mid, friend.name));
				return;
			}

			AnalysisManager.event(TextUtils.isEmpty(searchKeyword) ? "v3_ShareToChatroomLayer_Friends" : "v3_ShareToChatroomLayer_Friends_Search"
					, "v3_SelectUser"
					, shareParameter.analysisLabel);

			final String mid = friend.mid;
			// The analytics event is already logged, but a friend without a mid gets no confirm
			// dialog.
			if(TextUtils.isEmpty(mid)) {
				return;
			}

			// The confirmation text is a string resource formatted with the friend's name.
			final String message = MessageUtils.format(ResourceHelper.getString(R.string.alert_message_share_line_chat)
					, friend.name);
			AlertDialogHelper.showShareConfirmDialog(getActivity(), message, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					dialog.dismiss();

					// The share is only requested after the user confirms in the dialog.
					requestShareForLine(mid);
				}
			});
		}

		private void requestShareForLine(final String mid) {
			// 파라미터로 전달된 내용을 이용해서 공용 Share Entity ID를 얻어낸다.
			final ShareParameter parameter = shareParameter;

			// The share type on the parameter builds both the entity type and the entity ids sent
			// with the request.
			final ShareModelType.ShareInfo shareInfo = parameter.type.buildShareInfo(parameter);
			final ShareRequest request = new ShareRequest(mid, null, shareInfo.entityIdList);
			ShareHelper.requestShareForLine(mFragment, ShareHelper.ShareType.CHAT, shareInfo.shareEntityType, request, new ShareHelper.ShareLineResultListener() {
				@Override
				public void handleResult(final boolean success, final LineShare share) {
					super.handleResult(success, share);

					final FragmentActivity activity = getActivity();

					// Runs for both outcomes, so the selection is cleared whether or not the share
					// succeeded.
					ModelHelper.clearSelectableItemAppendTrack(activity);

					if(!success) {
						// On partial failure, the failed-by-not-found and failed-by-channel lists
						// are handed to a runnable dispatched through AppHelper with the fragment
						// it receives.
						AppHelper.enqueueDispatchRunnable(activity,
								1,
								new FragmentDispatcherRunnable() {
									@Override
									public void onExecute(@NonNull Fragment fragment) {
										AppHelper.handleFailedListForLineShare(
												fragment,
												share.failedByNotFoundList,
												share.failedByChannelList
										);
									}
								}
						);
					}

					// The stack is popped after success and after failure alike.
					AppHelper.popStack((Stackable.StackableAccessible)activity, false);
				}

				@Override
				public void onFailed(final Throwable t) {
					super.onFailed(t);

					// Only this error type gets a confirm dialog here; other failures go no
					// further than the superclass.
					if(ExceptionHelper.getErrorType(t) == ErrorType.CAN_NOT_SHARE_PLAYLIST_WITH_PURCHASE_ONLY_TRACK) {
						AlertDialogHelper.showConfirmDialog(getActivity(), null, t, true);
					}
				}
			});
		}
	};

	private final SearchLayerLayout.OnActionListener searchActionListener = new SearchLayerLayout.OnActionListener() {
		@Override
		public void onSearch(final String query) {
			// A submitted search hides the keyboard and queries only when the keyword differs from
			// the stored one.
			request(query, true, false);
		}

		@Override
		public void onClear() {

		}

		@Override
		public void onCancel() {
			// Cancel forces a query with a null keyword, which reloads the unfiltered list before
			// the keyboard is shown again.
			request(null, false, true);

			cancelLastRequest();

			searchInfoBar.showSearchKeyboard(getActivity());
		}

		@Override
		public void onReserve(final String query) {
			// Unlike onSearch, this path keeps the keyboard open while querying a changed keyword.
			request(query, false, false);
		}

		// cancelSearch is passed on as force, so only onCancel bypasses the keyword comparison.
		private void request(final String query, final boolean searchInstantly, final boolean cancelSearch) {
			final FragmentActivity activity = getActivity();

			if(searchInstantly) {
				searchInfoBar.hideSearchKeyboard(activity);
			}

			searchFriends(query, cancelSearch);

			MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
				@Override
				public void run() {

				}
			}, new FragmentResponsable(mFragment));
		}
	};

	@Override
	public void onPageDeselected() {
		super.onPageDeselected();

		// Leaving the tab hides the keyboard if the bar was built.
		if(searchInfoBar != null) {
			searchInfoBar.hideSearchKeyboard(getActivity());
		}
	}

	private final AbstractAdapterItem.AdapterDataHolder<LineFriendEx> friendDataHolder = new SimpleAdapterDataHolder<LineFriendEx>() {
		@Nullable
		@Override
		public List<LineFriendEx> getDisplayList() {
			// Read on every call from mDataHolder, so the list always matches the last response
			// stored by resultListener.
			final LineFriendExList friendList = ModelHelper.getResult(mDataHolder);
			if(friendList == null) {
				return null;
			}

			return friendList.friendList;
		}
	};

	/**
	 * Both are set once in the constructor and read by the click handler on every tap.
	 */
	private final ShareParameter shareParameter;
	private final LineMessageType messageType;
}
