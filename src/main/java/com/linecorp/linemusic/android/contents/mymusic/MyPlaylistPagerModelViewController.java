/*
 * Controls the two-tab My Playlists pager: tab 0 shows all playlists and tab 1 only public ones.
 * The toolbar's right text toggles between DISPLAY and EDIT mode. In EDIT mode the left text shows
 * a selection counter and selects all when tapped, and the delete button removes the selection.
 * The back key leaves EDIT mode. inflateObject must run for the TOOLBAR type before
 * updateEditButtonEnabled or the left-text handler can find toolbarLayout, and the single
 * clickEventController is rebound each time the mode changes.
 */
package com.linecorp.linemusic.android.contents.mymusic;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractPagerFragment;
import com.linecorp.linemusic.android.app.AbstractPagerModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralTabToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.helper.ViewTransitionHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadataAccessible;
import com.linecorp.linemusic.android.model.NullResponse;
import com.linecorp.linemusic.android.util.JavaUtils;

public class MyPlaylistPagerModelViewController extends AbstractPagerModelViewController<NullResponse>
{
	/**
	 * Null until inflateObject handles TOOLBAR; read later for enabling the edit button and for
	 * matching left-text clicks.
	 */
	private GeneralTabToolbarLayout toolbarLayout;

	public MyPlaylistPagerModelViewController()
	{
		super(true);
	}

	@Nullable
	@Override
	protected ListMetadataAccessible onCreateListMetadataAccessible()
	{
		return null;
	}

	@Override
	protected Object inflateObject(@NonNull InflateType type, @NonNull View rootView, NullResponse response)
	{
		Object object = null;

		// Only TOOLBAR is handled; every other inflate type returns null.
		switch (type)
		{
			case TOOLBAR:
			{
				final GeneralTabToolbarLayout toolbarLayout = new GeneralTabToolbarLayout(mContext);
				toolbarLayout.setType(Toolbar.Type.NONE_TITLE_TEXT);
				toolbarLayout.applyOnClickListener(clickEventController);

				ToolbarHelper.setText(toolbarLayout, Toolbar.Target.RIGHT_TEXT, ResourceHelper.getString(R.string.edit));
				final int rightEditTextId = ToolbarHelper.getViewId(toolbarLayout, Toolbar.Target.RIGHT_TEXT);
				// The edit-mode event is bound only when the helper finds a view id for the right
				// text.
				if (rightEditTextId != View.NO_ID)
				{
					clickEventController.prepareEditModeEvent(rightEditTextId, null);
				}

				clickEventController.prepareDeleteEvent(R.id.delete_btn);
				// The toolbar is kept in the field and also returned to the caller.
				object = this.toolbarLayout = toolbarLayout;
			}
		}

		return object;
	}

	@Override
	public void onViewCreated(Context context, View view, Bundle savedInstanceState)
	{
		super.onViewCreated(context, view, savedInstanceState);
		// Runs after the superclass has set up the view, so the toolbar reflects the initial data.
		notifyToolbarDataSetChanged();
	}

	@Override
	protected Fragment getPage(int position)
	{
		Fragment fragment = null;
		// Positions match getPageCount (2) and getPageTitle: 0 is ALL and 1 is PUBLIC; any other
		// index goes to JavaUtils.throwException.
		switch (position)
		{
			case 0:
				fragment = MyPlaylistTabFragment.newInstance(MyPlaylistTabFragment.TabType.ALL);
				break;

			case 1:
				fragment = MyPlaylistTabFragment.newInstance(MyPlaylistTabFragment.TabType.PUBLIC);
				break;

			default:
				JavaUtils.throwException("Unsupported page index:", position);
				break;
		}

		return fragment;
	}

	@Override
	protected String getPageTitle(int position)
	{
		String pageTitle = null;
		switch (position)
		{
			case 0:
				pageTitle = ResourceHelper.getString(R.string.tab_all);
				break;

			case 1:
				pageTitle = ResourceHelper.getString(R.string.tab_public);
				break;

			default:
				JavaUtils.throwException("Unsupported page index:", position);
				break;
		}

		return pageTitle;
	}

	@Override
	protected boolean isSupportEntireRequestApiOnStart()
	{
		return false;
	}

	@Override
	protected int getPageCount()
	{
		return 2;
	}

	@Override
	public void showEmptyView()
	{
	}

	@Override
	public void notifyInfoBarDataSetChanged()
	{
		super.notifyInfoBarDataSetChanged();
		// Changes to the info bar or to the editable state both re-check whether the current tab
		// has items to edit.
		updateEditButtonEnabled();
	}

	@Override
	public void onEditableStateChanged(boolean isEditableState, AbstractPagerFragment.PagerFragmentHandler.EditableEvent event)
	{
		super.onEditableStateChanged(isEditableState, event);
		updateEditButtonEnabled();
	}

	private void updateEditButtonEnabled()
	{
		final AbstractModelViewController modelViewController = getCurrentTabModelViewController();
		// With no current tab controller the adapter counts as empty, so Edit is disabled.
		final boolean isAdapterEmpty = (modelViewController == null ? true : modelViewController.isEmptyAdapter());
		ToolbarHelper.setEnable(toolbarLayout, Toolbar.Target.RIGHT_TEXT, !isAdapterEmpty);
	}

	@Nullable
	@Override
	protected String getDominantColor()
	{
		return null;
	}

	@Override
	protected String getTitle(@NonNull TitleType titleType)
	{
		String title = null;
		// Only the TOOLBAR title type has text; every other type gives null.
		switch (titleType)
		{
			case TOOLBAR:
				title = ResourceHelper.getString(R.string.navi_myplaylists);
				break;
		}

		return title;
	}

	@Override
	public boolean isSupportBackKey()
	{
		return true;
	}

	@Nullable
	@Override
	public BackKeyListener getBackKeyListener()
	{
		return backKeyListener;
	}

	@Override
	protected BasicClickEventController<?> getDefaultClickEventController()
	{
		return clickEventController;
	}

	@Override
	protected void onToolbarUpdate(Toolbar toolbar, ViewMode viewMode)
	{
		super.onToolbarUpdate(toolbar, viewMode);
		// The same right-text view switches roles. In DISPLAY it reads "Edit" and triggers edit
		// mode, while the display-mode event is unbound with NO_ID. In EDIT it reads "Done" and
		// triggers display mode, while the edit event is unbound. This way one tap never fires
		// both.
		if (viewMode == ViewMode.DISPLAY)
		{
			toolbar.setTitle(getTitle(TitleType.TOOLBAR));
			toolbar.setType(Toolbar.Type.NONE_TITLE_TEXT);

			ToolbarHelper.setText(toolbar, Toolbar.Target.RIGHT_TEXT, ResourceHelper.getString(R.string.edit));
			final int rightTextId = ToolbarHelper.getViewId(toolbar, Toolbar.Target.RIGHT_TEXT);
			if (rightTextId != View.NO_ID)
			{
				clickEventController.prepareEditModeEvent(rightTextId, null);
				clickEventController.prepareDisplayModeEvent(View.NO_ID);
			}
		}
		else if (viewMode == ViewMode.EDIT)
		{
			toolbar.setType(Toolbar.Type.TEXT_TITLE_TEXT);

			ToolbarHelper.setCompoundDrawables(toolbar, Toolbar.Target.LEFT_TEXT, new int[] { R.drawable.v3_selector_edit, 0, 0, 0 });
			ToolbarHelper.setVisiblity(toolbar, Toolbar.Target.TITLE, View.INVISIBLE);

			ToolbarHelper.setText(toolbar, Toolbar.Target.RIGHT_TEXT, ResourceHelper.getString(R.string.done));
			ViewTransitionHelper.requestFadeInAnimation((View)toolbar, null);

			final int rightTextId = ToolbarHelper.getViewId(toolbar, Toolbar.Target.RIGHT_TEXT);
			if (rightTextId != View.NO_ID)
			{
				clickEventController.prepareDisplayModeEvent(rightTextId);
				clickEventController.prepareEditModeEvent(View.NO_ID, null);
			}
		}

		// Reapplied after the rebinding above so the toolbar's views use the updated event ids.
		toolbar.applyOnClickListener(clickEventController);
	}

	@Override
	protected void onSelectableDataChanged(int selectedItemCount, int totalCount)
	{
		// The counter is updated only outside DISPLAY mode.
		if (getViewMode() != ViewMode.DISPLAY)
		{
			super.onSelectableDataChanged(selectedItemCount, totalCount);
			final Toolbar toolbar = getToolbar();
			if(toolbar != null)
			{
				// The left text is marked selected when every item is selected: 5/5 and 0/0 count
				// as selected, 2/5 does not.
				ToolbarHelper.setSelected(toolbar, Toolbar.Target.LEFT_TEXT, (selectedItemCount >= totalCount));
				ToolbarHelper.setText(toolbar, Toolbar.Target.LEFT_TEXT, selectedItemCount + "/" + totalCount);

				if (mDeleteModeBottombarLayout != null)
				{
					// Delete is enabled only when at least one item is selected.
					mDeleteModeBottombarLayout.delete.setEnabled(selectedItemCount > 0);
				}
			}
		}
	}

	/**
	 * Clicks that no other handler claims go to onLeftTextClick, which acts only when the id is
	 * the toolbar's left text.
	 */
	private final BasicClickEventController<NullResponse> clickEventController = new BasicClickEventController.SimpleBasicClickEventController()
	{
		@Override
		protected void onOtherwiseClick(View v, int id, int pos, BaseModel item, boolean isAbuse)
		{
			onLeftTextClick(v, id, pos, (NullResponse)item, isAbuse);
		}

		@Override
		protected void onDelete()
		{
			MyPlaylistPagerModelViewController.this.onRemove();
		}

		@Override
		protected void onEditMode()
		{
			MyPlaylistPagerModelViewController.this.onViewModeChange(ViewMode.EDIT);
		}

		@Override
		protected void onDisplayMode()
		{
			MyPlaylistPagerModelViewController.this.onViewModeChange(ViewMode.DISPLAY);
		}

		protected void onLeftTextClick(View v, int id, int pos, NullResponse item, boolean isAbuse)
		{
			// Looks up the id on the inflated toolbarLayout field, not on getToolbar().
			final int leftTextId = ToolbarHelper.getViewId(toolbarLayout, Toolbar.Target.LEFT_TEXT);
			if (leftTextId != View.NO_ID)
			{
				if (id == leftTextId)
				{
					MyPlaylistPagerModelViewController.this.onSelectAll();
				}
			}
		}
	};

	private final BackKeyListener backKeyListener = new BackKeyListener()
	{
		@Override
		public boolean OnBackKeyEvent()
		{
			boolean isConsumed = false;
			// Outside DISPLAY mode the key cancels the edit, returns to DISPLAY and reports the
			// event as consumed. In DISPLAY it returns false so normal back handling runs.
			if (getViewMode() != ViewMode.DISPLAY)
			{
				onCancel();
				onViewModeChange(ViewMode.DISPLAY);
				isConsumed = true;
			}

			return isConsumed;
		}
	};
}
