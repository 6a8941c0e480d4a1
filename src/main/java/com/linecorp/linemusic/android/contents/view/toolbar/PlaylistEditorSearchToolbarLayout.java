/*
 * Serves a search layer as a toolbar. It supplies the layout, the edit text id, the clear button
 * id, an input limit of 40 and a height equal to the toolbar dimension as overrides of
 * SearchLayerLayout hooks. Every Toolbar method either does nothing or returns null.
 */
package com.linecorp.linemusic.android.contents.view.toolbar;

import android.content.res.Resources;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.contents.view.search.SearchLayerLayout;

/**
 * Search layer used as the toolbar of the playlist editor
 */
public class PlaylistEditorSearchToolbarLayout extends SearchLayerLayout implements Toolbar
{
	public PlaylistEditorSearchToolbarLayout(@NonNull FragmentActivity activity)
	{
		super(activity);
	}

	@Override
	public int getLayoutResId()
	{
		return R.layout.v3_toolbar_playlisteditor_search_layout;
	}

	@Override
	public int getEditTextId()
	{
		return R.id.keyword_text;
	}

	@Override
	public int getImageViewId()
	{
		return R.id.clear_btn;
	}

	@Override
	public int getInputLimit()
	{
		return 40;
	}

	@Override
	public int getLayoutHeight(Resources resources)
	{
		// Uses the same toolbar height dimension as the general toolbar.
		return resources.getDimensionPixelSize(R.dimen.v3_toolbar_height);
	}

	@Nullable
	@Override
	public View getView(@NonNull Target target)
	{
		// Returns null for every target, so callers of getView must cope with null.
		return null;
	}

	@Override
	public void applyOnClickListener(@Nullable View.OnClickListener listener)
	{
		// Do nothing
	}

	@Override
	public void setTitle(@Nullable CharSequence title)
	{
		// Do nothing, this layout has no title view
	}

	@Override
	public void setType(@NonNull Type type)
	{
		// Do nothing, the type is fixed
	}

	@Override
	public void setDominantColor(@ColorInt @Nullable Integer dominatedColor, @Nullable FontColorType fontColorType)
	{
		// Do nothing
	}

	@Override
	public void setTransientEffectEnabled(boolean enabled)
	{
		// Do nothing
	}
}
