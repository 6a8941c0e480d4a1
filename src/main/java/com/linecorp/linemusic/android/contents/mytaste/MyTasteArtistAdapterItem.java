/*
 * Maps each list view type of the artist taste screens to the row holder that draws it: a title, a
 * description with or without a background, and two-column cover-art cells in plain, delete, add
 * and check styles. Most view types come in pairs whose second member marks the last cell, so one
 * switch case serves both and passes a boolean to the layout factory. Every cover-art holder also
 * receives mFragment; the title and description holders are built from the parent view alone.
 * getItemViewTypeCount must stay in step with the largest constant.
 */
package com.linecorp.linemusic.android.contents.mytaste;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.mytaste.ItemMyTasteArtistDescriptionLayout;
import com.linecorp.linemusic.android.contents.view.mytaste.ItemMyTasteArtistEditLayout;
import com.linecorp.linemusic.android.contents.view.mytaste.ItemMyTasteArtistLayout;
import com.linecorp.linemusic.android.contents.view.mytaste.ItemMyTasteArtistTitleLayout;
import com.linecorp.linemusic.android.model.mytaste.MyTasteArtist;
import com.linecorp.linemusic.android.util.JavaUtils;

public class MyTasteArtistAdapterItem extends AbstractAdapterItem<MyTasteArtist> {
	public static final int VIEW_TYPE_TITLE = 0;
	public static final int VIEW_TYPE_DESCRIPTION = 1;
	/**
	 * Sits outside the 0–9 run of the other ids; getItemViewTypeCount returns 11 so that ids 0
	 * through 10 are all covered.
	 */
	public static final int VIEW_TYPE_DESCRIPTION_WITH_BG = 10;

	/**
	 * Each cover-art style has a _LAST twin one higher, and both resolve to the same layout; only
	 * the "last" flag passed to newInstance differs.
	 */
	public static final int VIEW_TYPE_2COLUMN_COVER_ART = 2;
	public static final int VIEW_TYPE_2COLUMN_COVER_ART_LAST = 3;
	public static final int VIEW_TYPE_2COLUMN_EDIT_COVER_ART = 4;
	public static final int VIEW_TYPE_2COLUMN_EDIT_COVER_ART_LAST = 5;
	public static final int VIEW_TYPE_2COLUMN_ADD_COVER_ART = 6;
	public static final int VIEW_TYPE_2COLUMN_ADD_COVER_ART_LAST = 7;
	public static final int VIEW_TYPE_2COLUMN_CHECK_COVER_ART = 8;
	public static final int VIEW_TYPE_2COLUMN_CHECK_COVER_ART_LAST = 9;

	public MyTasteArtistAdapterItem(@NonNull final Fragment fragment,
	                                @NonNull final AbstractAdapterItem.AdapterDataHolder<MyTasteArtist> adapterDataHolder,
	                                final BasicClickEventController<MyTasteArtist> basicClickEventController) {
		super(fragment, adapterDataHolder, basicClickEventController);
	}

	@NonNull
	@Override
	public RecyclerViewEx.ViewHolderEx<MyTasteArtist> onCreateViewHolder(final ViewGroup parent, final int viewType) {
		switch(viewType) {
			case VIEW_TYPE_TITLE:
				return ItemMyTasteArtistTitleLayout.newInstance(parent);

			case VIEW_TYPE_DESCRIPTION:
			case VIEW_TYPE_DESCRIPTION_WITH_BG:
				// The flag is derived from the id, e.g. viewType 10 gives true (with background)
				// and viewType 1 gives false.
				return ItemMyTasteArtistDescriptionLayout.newInstance(parent, viewType == VIEW_TYPE_DESCRIPTION_WITH_BG);

			case VIEW_TYPE_2COLUMN_COVER_ART:
			case VIEW_TYPE_2COLUMN_COVER_ART_LAST:
				// For example viewType 3 creates an ItemMyTasteArtistLayout with last set to true,
				// while 2 passes false.
				return ItemMyTasteArtistLayout.newInstance(mFragment, parent, viewType == VIEW_TYPE_2COLUMN_COVER_ART_LAST);

			case VIEW_TYPE_2COLUMN_EDIT_COVER_ART:
			case VIEW_TYPE_2COLUMN_EDIT_COVER_ART_LAST:
				// The EDIT ids build the edit layout in its DELETE mode, not a separate edit mode.
				return ItemMyTasteArtistEditLayout.newInstance(mFragment, parent,
						ItemMyTasteArtistEditLayout.Type.DELETE, viewType == VIEW_TYPE_2COLUMN_EDIT_COVER_ART_LAST);

			case VIEW_TYPE_2COLUMN_ADD_COVER_ART:
			case VIEW_TYPE_2COLUMN_ADD_COVER_ART_LAST:
				return ItemMyTasteArtistEditLayout.newInstance(mFragment, parent,
						ItemMyTasteArtistEditLayout.Type.ADD, viewType == VIEW_TYPE_2COLUMN_ADD_COVER_ART_LAST);

			case VIEW_TYPE_2COLUMN_CHECK_COVER_ART:
			case VIEW_TYPE_2COLUMN_CHECK_COVER_ART_LAST:
				return ItemMyTasteArtistEditLayout.newInstance(mFragment, parent,
						ItemMyTasteArtistEditLayout.Type.CHECK, viewType == VIEW_TYPE_2COLUMN_CHECK_COVER_ART_LAST);
		}

		// Any viewType not matched above, such as 11 or -1, reaches this call; null is returned
		// only if the call comes back.
		JavaUtils.throwException("Unsupported type:", viewType);
		return null;
	}

	@Override
	public int getItemViewTypeCount() {
		// One more than the largest id (10), since ids start at 0.
		return 11;
	}
}
