/*
 * One tab of the share target pager. newInstance stores the tab type, share parameter, message
 * type and an analytics screen name in the arguments. The first call to getModelViewController
 * copies those arguments into fields and then builds a friend or group controller. The fields stay
 * at their defaults until that call, so onPageSelected depends on getModelViewController having
 * run first, for example through getLifeCycleCallback.
 */
package com.linecorp.linemusic.android.contents.share;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabFragment;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.model.share.LineMessageType;
import com.linecorp.linemusic.android.model.share.ShareParameter;

public class LineChatTabFragment extends AbstractTabFragment {
	public static final String PARAM_CONTENT_TYPE = "contentType";
	public static final String PARAM_SHARE_PARAM = "shareParam";
	public static final String PARAM_LINE_MESSAGE_TYPE = "lineMessageType";

	public static final int TAB_TYPE_FRIEND = 1;
	public static final int TAB_TYPE_GROUP = 2;

	private AbstractModelViewController<?> modelViewController;
	private int tabType = TAB_TYPE_FRIEND;
	private ShareParameter shareParameter;
	private LineMessageType lineMessageType;

	public static LineChatTabFragment newInstance(int tabType, ShareParameter shareParameter, LineMessageType lineMessageType) {
		LineChatTabFragment fragment = new LineChatTabFragment();

		Bundle bundle = new Bundle();
		bundle.putInt(PARAM_CONTENT_TYPE, tabType);
		bundle.putSerializable(PARAM_SHARE_PARAM, shareParameter);
		bundle.putSerializable(PARAM_LINE_MESSAGE_TYPE, lineMessageType);

		// Any tab type other than TAB_TYPE_FRIEND gets the group screen name.
		if (tabType == TAB_TYPE_FRIEND) {
			String screenName = lineMessageType == LineMessageType.FAMILY_PLAN ? "v3_ShareFamilyPlanSelectLayer_Friends" : "v3_ShareToChatroomLayer_Friends";
			bundle.putSerializable("screenName", new AnalysisManager.ScreenName(screenName));
		} else {
			String screenName = lineMessageType == LineMessageType.FAMILY_PLAN ? "v3_ShareFamilyPlanSelectLayer_Groups" : "v3_ShareToChatroomLayer_Groups";
			bundle.putSerializable("screenName", new AnalysisManager.ScreenName(screenName));
		}

		fragment.setArguments(bundle);

		return fragment;
	}

	/**
	 * Uses the same prefix rule as the pager's close events: FAMILY_PLAN or the chatroom layer.
	 */
	private String getScreenPrefix(LineMessageType lineMessageType) {
		return lineMessageType == LineMessageType.FAMILY_PLAN ? "v3_ShareFamilyPlanSelectLayer" : "v3_ShareToChatroomLayer";
	}

	@Override
	public void onPageSelected() {
		super.onPageSelected();

		// Tab types other than friend and group log no event.
		switch (tabType) {
			case TAB_TYPE_FRIEND:
				AnalysisManager.event(new AnalysisManager.Event(getScreenPrefix(lineMessageType), "v3_FriendsTab", shareParameter.analysisLabel));
				break;
			case TAB_TYPE_GROUP:
				AnalysisManager.event(new AnalysisManager.Event(getScreenPrefix(lineMessageType), "v3_GroupsTab", shareParameter.analysisLabel));
				break;
		}
	}

	/**
	 * A null bundle leaves the defaults: the friend tab, with a null share parameter and message
	 * type. A missing tab key also falls back to TAB_TYPE_FRIEND.
	 */
	private void saveBackStackName(Bundle bundle) {
		if (bundle == null) {
			return;
		}

		tabType = bundle.getInt(PARAM_CONTENT_TYPE, TAB_TYPE_FRIEND);
		shareParameter = (ShareParameter) bundle.getSerializable(PARAM_SHARE_PARAM);
		lineMessageType = (LineMessageType) bundle.getSerializable(PARAM_LINE_MESSAGE_TYPE);
	}

	public AbstractModelViewController<?> getModelViewController() {
		if (modelViewController == null) {
			// saveBackStackName 순서를 변경하면 안된다.
			saveBackStackName(getArguments());

			// A tab type other than 1 or 2 leaves the controller null, so every later call reads
			// the arguments again and returns null.
			switch (tabType) {
				case TAB_TYPE_FRIEND:
					modelViewController = new LineChatTabFriendModelViewController(shareParameter, lineMessageType);
					break;
				case TAB_TYPE_GROUP:
					modelViewController = new LineChatTabGroupModelViewController(shareParameter, lineMessageType);
					break;
			}
		}

		return modelViewController;
	}

	@Override
	public LifeCycleCallback getLifeCycleCallback() {
		return getModelViewController();
	}

	@Override
	public void restoreParam(@NonNull Bundle bundle) {
		// Do nothing
	}

	@Override
	@Nullable
	public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
}
