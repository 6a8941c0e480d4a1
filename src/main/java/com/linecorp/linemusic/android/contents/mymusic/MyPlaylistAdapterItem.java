/*
 * Adapter item for the user's playlists, with two cell kinds: a "create playlist" cell and a
 * cover-art cell for each Playlist. It builds the cell for the requested view type. Playlists
 * become selectable only while the view is not in DISPLAY mode.
 */
package com.linecorp.linemusic.android.contents.mymusic;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.item.ItemPlaylistCoverArtLayout;
import com.linecorp.linemusic.android.contents.view.mymusic.ItemCreatePlaylistLayout;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.util.JavaUtils;

public class MyPlaylistAdapterItem extends AbstractAdapterItem<Playlist>
{
	/**
	 * View type values accepted by onCreateViewHolder; getItemViewTypeCount returns 2 to match
	 * these two constants.
	 */
	public static final int PLAYLIST_TYPE_CREATE = 0;
	public static final int PLAYLIST_TYPE_COVERART = 1;

	public MyPlaylistAdapterItem(Fragment fragment, AdapterDataHolder<Playlist> adapterDataHolder, BasicClickEventController<Playlist> eventController)
	{
		super(fragment, adapterDataHolder, eventController);
	}

	@Override
	public int getItemViewTypeCount()
	{
		return 2;
	}

	@NonNull
	@Override
	public RecyclerViewEx.ViewHolderEx<Playlist> onCreateViewHolder(ViewGroup parent, int viewType)
	{
		switch (viewType)
		{
			case PLAYLIST_TYPE_CREATE:
				return ItemCreatePlaylistLayout.newInstance(mFragment, parent);

			case PLAYLIST_TYPE_COVERART:
				return ItemPlaylistCoverArtLayout.newInstance(mFragment, parent, ItemPlaylistCoverArtLayout.Type.MY);

			default:
				// Any other viewType is passed to JavaUtils.throwException; the null after it is
				// returned only if that call comes back normally.
				JavaUtils.throwException("Unsupported type:", viewType);
				return null;
		}
	}

	@Override
	public SelectableItem getSelectableItem(Playlist item)
	{
		// In DISPLAY mode no item is selectable; in any other mode, such as EDIT, the Playlist
		// itself serves as its SelectableItem.
		if (item == null || getViewMode() == ViewMode.DISPLAY)
		{
			return null;
		}

		return item;
	}

}
