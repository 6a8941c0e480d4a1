/*
 * Builds the rows of an artist list in the ringtone flow, pairing the shared description layout
 * with a horizontal artist thumbnail layout. getItemViewTypeCount reports two types, and
 * onCreateViewHolder maps each id to its holder.
 */
package com.linecorp.linemusic.android.contents.ringtone;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.item.ItemArtistThumbnailHorizontalLayout;
import com.linecorp.linemusic.android.contents.view.ringtone.ItemRingToneDescriptionLayout;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.util.JavaUtils;

public class RingToneArtistAdapterItem extends AbstractAdapterItem<Artist> {
	/**
	 * Ids 0 and 1 are the only values onCreateViewHolder handles, and getItemViewTypeCount returns
	 * 2 to match.
	 */
	public static final int VIEW_TYPE_DESCRIPTION			= 0;
	public static final int VIEW_TYPE_THUMBNAIL			= 1;

	public RingToneArtistAdapterItem(@NonNull Fragment fragment, @NonNull final AdapterDataHolder<Artist> adapterDataHolder, final BasicClickEventController<Artist> basicClickEventController) {
		super(fragment, adapterDataHolder, basicClickEventController);
	}

	@Override
	public int getItemViewTypeCount() {
		return 2;
	}

	@SuppressWarnings("ConstantConditions")
	@NonNull
	@Override
	public RecyclerViewEx.ViewHolderEx<Artist> onCreateViewHolder(final ViewGroup parent, final int viewType) {
		switch(viewType) {
			case VIEW_TYPE_DESCRIPTION:
				return ItemRingToneDescriptionLayout.newInstance(mFragment, parent);

			case VIEW_TYPE_THUMBNAIL:
				// Thumbnail rows use the SONG_OFFLINE_WITHOUT_COUNT variant of the artist layout.
				return ItemArtistThumbnailHorizontalLayout.newInstance(mFragment, parent, ItemArtistThumbnailHorizontalLayout.Type.SONG_OFFLINE_WITHOUT_COUNT);

			default:
				// Any other id reaches JavaUtils.throwException, and the trailing null is returned
				// only if that call comes back.
				JavaUtils.throwException("Unsupported type:", viewType);
		}
		return null;
	}
}
