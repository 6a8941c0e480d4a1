/*
 * Drives a two-page pager for choosing a share target: page 0 lists friends and page 1 lists
 * groups, each a LineChatTabFragment built with the same share parameter and message type. The
 * toolbar is built once, with either a left back button or a right close button depending on
 * shareParameter.showBackButton. A close analytics event is logged both on the back key and on a
 * close tap, under a prefix chosen by the message type. A close tap also deselects the current tab
 * and pops this fragment.
 */
package com.linecorp.linemusic.android.contents.share;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractPagerModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralTabToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.NullResponse;
import com.linecorp.linemusic.android.model.share.LineMessageType;
import com.linecorp.linemusic.android.model.share.ShareParameter;
import com.linecorp.linemusic.android.util.JavaUtils;

public class LineChatPagerModelViewController extends AbstractPagerModelViewController<NullResponse> {
	private final ShareParameter shareParameter;
	private final LineMessageType lineMessageType;
	private GeneralTabToolbarLayout toolbarLayout;

	public LineChatPagerModelViewController(ShareParameter shareParameter, LineMessageType lineMessageType) {
		super(false);

		this.shareParameter = shareParameter;
		this.lineMessageType = lineMessageType;
	}

	@Override
	public Fragment getPage(int position) {
		Fragment fragment;

		// Positions 0 and 1 match the page count of 2. Any other position throws.
		switch (position) {
			case 0:
				fragment = LineChatTabFragment.newInstance(LineChatTabFragment.TAB_TYPE_FRIEND, shareParameter, lineMessageType);
				break;
			case 1:
				fragment = LineChatTabFragment.newInstance(LineChatTabFragment.TAB_TYPE_GROUP, shareParameter, lineMessageType);
				break;
			default:
				throw new RuntimeException("Out of position:" + position);
		}

		return fragment;
	}

	@Override
	public int getPageCount() {
		return 2;
	}

	@Override
	protected String getPageTitle(int position) {
		switch (position) {
			case 0: return ResourceHelper.getString(R.string.tab_line_friends);
			case 1: return ResourceHelper.getString(R.string.tab_line_group);
			default: JavaUtils.throwException("Out of position: ", position);
		}

		return null;
	}

	@Override
	protected Object inflateObject(@NonNull AbstractModelViewController.InflateType type, @NonNull View parentView, NullResponse modelResponse) {
		switch (type) {
			case TOOLBAR:
				// The toolbar is built once and returned again on later inflations, so its type
				// and buttons are fixed by the first call.
				if (toolbarLayout == null) {
					toolbarLayout = new GeneralTabToolbarLayout(this.mContext);

					// When showBackButton is set, a left back button is used. Otherwise a right
					// close image is used, and its taps reach handleOtherwiseClick below through
					// clickEventController.
					if (shareParameter.showBackButton) {
						toolbarLayout.setType(Toolbar.Type.IMAGE_TITLE_NONE);
						ToolbarHelper.setLeftBackButtonToolbar(toolbarLayout, clickEventController);
					} else {
						toolbarLayout.setType(Toolbar.Type.NONE_TITLE_IMAGE);
						ToolbarHelper.setImageResource(toolbarLayout, Toolbar.Target.RIGHT_BUTTON, R.drawable.tool_ic_close, clickEventController);
					}
				}
				return toolbarLayout;
			default:
				return null;
		}
	}

	@Override
	public void showEmptyView() {
		// Do nothing
	}

	@Override
	public BasicClickEventController<?> getBasicClickEventController() {
		return clickEventController;
	}

	@Override
	@Nullable
	public BackKeyListener getBackKeyListener() {
		// A new listener is made on each call. It only logs the close event and returns false.
		return new BackKeyListener() {

			@Override
			public boolean OnBackKeyEvent() {
				// FAMILY_PLAN selects the family plan prefix. Any other value, including null,
				// selects the chatroom prefix.
				String prefix = lineMessageType == LineMessageType.FAMILY_PLAN ? "v3_ShareFamilyPlanSelectLayer" : "v3_ShareToChatroomLayer";
				AnalysisManager.event(new AnalysisManager.Event(prefix, "v3_Close", shareParameter.analysisLabel));

				return false;
			}
		};
	}

	@Override
	protected String getTitle(@NonNull AbstractModelViewController.TitleType type) {
		switch (type) {
			case TOOLBAR:
				return ResourceHelper.getString(R.string.navi_share);
			default:
				return null;
		}
	}

	@Override
	@Nullable
	public String getDominantColor() {
		return null;
	}

	@Override
	public boolean isSupportBackKey() {
		return true;
	}

	/**
	 * Routes toolbar clicks. It is a field initialiser, so it exists before inflateObject passes
	 * it to ToolbarHelper.
	 */
	private final BasicClickEventController<Null> clickEventController = new BasicClickEventController.SimpleBasicClickEventController() {
		@Override
		public void onOtherwiseClick(View view, int viewId, int position, BaseModel item, boolean isAbuse) {
			handleOtherwiseClick(view, viewId, position, (Null)item, isAbuse);
		}

		protected void handleOtherwiseClick(View view, int viewId, int position, Null item, boolean isAbuse) {
			// The base handling runs first, even for repeated taps that are ignored below.
			super.onOtherwiseClick(view, viewId, position, item, isAbuse);

			// Repeated taps are ignored, and only the toolbar close button acts here.
			if (isAbuse) {
				return;
			}

			switch (viewId) {
				case R.id.toolbar_right_image_btn:
					// The visible tab gets onPageDeselected before the screen is popped. A null
					// current tab is skipped.
					AbstractTabModelViewController<?> modelViewController = getCurrentTabModelViewController();
					if (modelViewController != null) {
						modelViewController.onPageDeselected();
					}

					String prefix = lineMessageType == LineMessageType.FAMILY_PLAN ? "v3_ShareFamilyPlanSelectLayer" : "v3_ShareToChatroomLayer";
					AnalysisManager.event(new AnalysisManager.Event(prefix, "v3_Close", shareParameter.analysisLabel));

					requestPopFragment();

					break;
			}
		}
	};
}
