/*
 * Supplies the single cell type of the category grid. It declares one view type and builds an
 * ItemGenreLayout for it, while data lookup and clicks come from the holder and the click
 * controller passed to the constructor.
 */
package com.linecorp.linemusic.android.contents.category;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.model.genre.Genre;
import com.linecorp.linemusic.android.util.JavaUtils;

/**
 * v3_item_genre_layout
 */
public class GenreAdapterItem extends AbstractAdapterItem<Genre>
{
	/**
	 * The category data holder tags every genre with this value, so 0 is the only type that
	 * reaches onCreateViewHolder in normal use.
	 */
	public static final int VIEW_TYPE_SQUARE_THUMBNAIL_ONLY = 0;

	public GenreAdapterItem(Fragment fragment, AdapterDataHolder<Genre> dataHolder, BasicClickEventController<Genre> clickEventController)
	{
		super(fragment, dataHolder, clickEventController);
	}


	@Override
	public int getItemViewTypeCount()
	{
		// 아이템 타입이 하나밖에 없음
		return 1;
	}

	@NonNull
	@Override
	public RecyclerViewEx.ViewHolderEx<Genre> onCreateViewHolder(ViewGroup parent, int viewType)
	{
		ItemGenreLayout layout;
		switch (viewType)
		{
			case VIEW_TYPE_SQUARE_THUMBNAIL_ONLY:
				layout = ItemGenreLayout.newInstance(mFragment, parent);
				break;

			// Any other view type leaves layout null and goes to throwException with the offending
			// type.
			default:
				layout = null;
				JavaUtils.throwException("Unsupported type:", viewType);
		}
		return layout;
	}

}
