package com.linecorp.linemusic.android.contents.mytaste;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractPagerModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.playlist.PlaylistEndFragment;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralTabToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.MyTasteHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.mytaste.MyTasteArtist;
import com.linecorp.linemusic.android.model.mytaste.MyTasteSelectedResponse;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.playlist.PlaylistEnd;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the taste-editing pager, which has two tab pages (selected and played). Each page's edited
 * id list flows back through onDispatchData into selectedIhtml or playedIhtml by page position.
 * The toolbar's close button pops the screen without sending anything. Its Done button submits
 * both lists at once through MyTasteHelper.requestTasteUpdate. The toolbar is built once in
 * inflateObject with Done disabled, and the first data dispatched from either page enables it.
 * After a successful update the screen is popped and, when the result carries a non-empty id, that
 * playlist's screen is opened.
 */
public class MyTasteEditPagerModelViewController extends AbstractPagerModelViewController<MyTasteSelectedResponse> {
	/**
	 * Created at most once in inflateObject and later reused by onDispatchData to enable the Done
	 * text.
	 */
	private GeneralTabToolbarLayout toolbar;

	// Selected/Played를 각각 저장할 리스트.
	private List<String> selectedIhtml = new ArrayList<>();
	/**
	 * Filled only by dispatches for page position 1; selectedIhtml takes position 0, and Done
	 * always sends both lists as they stand.
	 */
	private List<String> playedIhtml = new ArrayList<>();

	/**
	 * Attached to the toolbar in inflateObject; toolbar taps arrive through onOtherwiseClick, and
	 * a delete is forwarded to the outer controller.
	 */
	private final BasicClickEventController<Null> clickEventController = new BasicClickEventController.SimpleBasicClickEventController() {
		@Override
		public void onOtherwiseClick(final View view, final int viewId, final int position, final BaseModel model, final boolean isAbuse) {
			handleToolbarClick(view, viewId, position, (Null) model, isAbuse);
		}

		@Override
		public void onDelete() {
			MyTasteEditPagerModelViewController.this.onRemove();
		}

		// Only the left image button and the right text button are handled; any other viewId falls
		// through the switch and does nothing.
		protected void handleToolbarClick(final View view, final int viewId, final int position, final Null model, final boolean isAbuse) {
			// Repeated taps on toolbar buttons are ignored.
			if (isAbuse)
				return;

			switch (viewId) {
				// 좌측 이미지 버튼.
				case R.id.toolbar_left_image_btn:
					// Closing leaves the collected lists unsent; they are simply dropped with the
					// screen.
					AppHelper.popStack((Stackable.StackableAccessible) MyTasteEditPagerModelViewController.this.getActivity(), false);
					break;

				// 우측 텍스트 버튼.
				case R.id.toolbar_right_text_btn:
					// The lists sent are whatever the pages dispatched last, so a page that never
					// dispatched contributes an empty list.
					AnalysisManager.event("v3_MyTaste_Edit_Customize", "v3_Done");
					// 음악 취향 편집.
					MyTasteHelper.requestTasteUpdate(MyTasteEditPagerModelViewController.this.mFragment,
							MyTasteEditPagerModelViewController.this.selectedIhtml,
							MyTasteEditPagerModelViewController.this.playedIhtml, new MyTasteHelper.OnResultListener() {
						// The activity is read once and used both to pop this screen and to start
						// the next one; a null result or an empty id only closes the editor.
						@Override
						public void onSuccess(@Nullable PlaylistEnd result) {
							// 스택에서 제거.
							final FragmentActivity activity = MyTasteEditPagerModelViewController.this.getActivity();
							AppHelper.popStack((Stackable.StackableAccessible) activity, false);

							// 재생목록 엔드 화면으로 이동.
							if (result != null && !TextUtils.isEmpty(result.id)) {
								PlaylistEndFragment.startFragment(activity, new Playlist(result), null);
							}
						}
					});
					break;
			}
		}
	};

	/**
	 * MyTasteEditPagerModelViewController 생성자.
	 */
	public MyTasteEditPagerModelViewController() {
		super(true);
	}

	//! [Methods - overrided from Fragment]
	@Override
	public void onActivityCreated(final FragmentActivity activity) {
		super.onActivityCreated(activity);
		AppHelper.hideGnbTab(activity);
	}
	//! [Methods - overrided from Fragment]
	
	//! [Methods - overrided from ModelViewController]
	public void notifyArtist(final List<MyTasteArtist> alist) {
		// Artists are forwarded only when the visible tab's controller is a
		// MyTasteEditTabModelViewController; in every other case the list is dropped.
		final AbstractTabModelViewController<?> tabModelViewController = getCurrentTabModelViewController();
		if(!(tabModelViewController instanceof MyTasteEditTabModelViewController)) {
			return;
		}

		((MyTasteEditTabModelViewController)tabModelViewController).notifyArtist(alist);
	}

	@Override
	public CharSequence getTitle(@NonNull AbstractModelViewController.TitleType type) {
		// Only the TOOLBAR title type has text; every other type yields null.
		switch(type) {
			case TOOLBAR:
				return ResourceHelper.getString(R.string.edit_taste_title);

			default:
				return null;
		}
	}
	//! [Methods - overrided from ModelViewController]
	
	//! [Methods - overrided from AbstractPagerModelViewController]
	@Override
	public <U> void onDispatchData(final U data, int dataPosition) {
		// Done is enabled on any dispatch, even one carrying non-EditData. For example, position 1
		// with an EditData whose idList is ["a","b"] makes playedIhtml exactly ["a","b"], while
		// position 0 with other data empties selectedIhtml.
		super.onDispatchData(data, dataPosition);

		// 토글 엔블.
		ToolbarHelper.setEnable(toolbar, Toolbar.Target.RIGHT_TEXT, true);

		final List<String> ihtml;
		switch(dataPosition) {
			case 0:
				ihtml = selectedIhtml;
				break;

			case 1:
				ihtml = playedIhtml;
				break;

			default:
				ihtml = null;
				break;
		}

		// 타입 체크.
		if(!(data instanceof MyTasteEditTabModelViewController.EditData)) {
			if (ihtml != null) {
				ihtml.clear();
			}
			return;
		}

		// 목록 갱신.
		final MyTasteEditTabModelViewController.EditData deletedData = (MyTasteEditTabModelViewController.EditData)data;
		// An EditData for a position other than 0 or 1 has no target list and is ignored.
		if(ihtml == null) return;
		// Clearing first makes the list mirror the latest idList instead of accumulating; a null
		// or empty idList leaves it empty.
		ihtml.clear();

		final List<String> deletedIhtml = deletedData.idList;
		if(deletedIhtml != null && !deletedIhtml.isEmpty()) {
			ihtml.addAll(deletedIhtml);
		}
	}

	@Override
	public int getPageCount() {
		// Equals the number of TabType constants (two), which must match the positions 0 and 1
		// handled by getPage and getPageTitle.
		return MyTasteEditTabFragment.TabType.values().length;
	}

	@Override
	public Fragment getPage(final int position) {
		switch(position) {
			case 0: // SELECTED
				return MyTasteEditTabFragment.newInstance(MyTasteEditTabFragment.TabType.SELECTED);

			case 1: // PLAYED
				return MyTasteEditTabFragment.newInstance(MyTasteEditTabFragment.TabType.PLAYED);

			default:
				// Reached for any position other than 0 or 1; null is returned only if this call
				// comes back.
				JavaUtils.throwException("Unsupported page index:", position);
		}

		return null;
	}

	@Override
	public CharSequence getPageTitle(final int position) {
		switch(position) {
			case 0: // SELECTED
				return ResourceHelper.getString(R.string.tab_reason_select);

			case 1:
				return ResourceHelper.getString(R.string.tab_reason_playcount);

			default:
				JavaUtils.throwException("Unsupported page index:", position);
		}

		return null;
	}

	@Override
	public boolean isSupportBackKey() {
		return false;
	}

	@Override
	public void showEmptyView() {
	}

	@Override
	public BasicClickEventController<?> getBasicClickEventController() {
		// The toolbar gets clickEventController directly through applyOnClickListener in
		// inflateObject, not through this getter.
		return null;
	}

	@Nullable
	@Override
	public BackKeyListener getBackKeyListener() {
		return null;
	}
	//! [Methods - overrided from AbstractPagerModelViewController]

	//! [Methods - overrided from AbstractModelViewController]
	@Override
	protected Object inflateObject(@NonNull final AbstractModelViewController.InflateType inflateType, @NonNull final View rootView, @Nullable final MyTasteSelectedResponse response) {
		switch(inflateType) {
			case TOOLBAR:
				// Building and wiring happen only on the first TOOLBAR inflation; later calls
				// return the same object with its listeners and state untouched.
				if(toolbar == null) {
					toolbar = new GeneralTabToolbarLayout(mContext);
					toolbar.setType(Toolbar.Type.IMAGE_TITLE_TEXT);
					toolbar.applyOnClickListener(clickEventController);

					// 좌측 이미지 버튼.
					ToolbarHelper.setImageResource(toolbar, Toolbar.Target.LEFT_BUTTON, R.drawable.tool_ic_close, clickEventController);

					// 우측 텍스트.
					ToolbarHelper.setText(toolbar, Toolbar.Target.RIGHT_TEXT,
							ResourceHelper.getString(R.string.button_done));
					// Done starts disabled and is switched on only by onDispatchData, so it cannot
					// be tapped before a page has reported data.
					ToolbarHelper.setEnable(toolbar, Toolbar.Target.RIGHT_TEXT, false);
				}
				return toolbar;
		}

		// Inflate types other than TOOLBAR produce no object.
		return null;
	}

	@Override
	public void onViewCreated(final Context context, View rootView, final Bundle savedInstanceState) {
		super.onViewCreated(context, rootView, savedInstanceState);
		// 툴바 업데이트.
		notifyToolbarDataSetChanged();
	}
	//! [Methods - overrided from AbstractModelViewController]
}
