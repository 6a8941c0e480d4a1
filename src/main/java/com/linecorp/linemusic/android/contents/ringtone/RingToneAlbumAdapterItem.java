/*
 * Builds the rows of an album list in the ringtone flow, where a row is either a description block
 * or an album thumbnail. onCreateViewHolder turns each of the two view type ids into its holder,
 * bound to the base class's fragment.
 */
package com.linecorp.linemusic.android.contents.ringtone;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.item.ItemAlbumThumbnailVerticalLayout;
import com.linecorp.linemusic.android.contents.view.ringtone.ItemRingToneDescriptionLayout;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.util.JavaUtils;

public class RingToneAlbumAdapterItem extends AbstractAdapterItem<Album> {
	/**
	 * Type ids 0 and 1 match the count of 2 from getItemViewTypeCount, so a new row type needs a
	 * higher count and a new case below.
	 */
	public static final int VIEW_TYPE_DESCRIPTION			= 0;
	public static final int VIEW_TYPE_THUMBNAIL			= 1;

	public RingToneAlbumAdapterItem(@NonNull Fragment fragment, @NonNull final AdapterDataHolder<Album> adapterDataHolder, final BasicClickEventController<Album> basicClickEventController) {
		super(fragment, adapterDataHolder, basicClickEventController);
	}

	@Override
	public int getItemViewTypeCount() {
		return 2;
	}

	@SuppressWarnings("ConstantConditions")
	@NonNull
	@Override
	public RecyclerViewEx.ViewHolderEx<Album> onCreateViewHolder(final ViewGroup parent, final int viewType) {
		switch(viewType) {
			case VIEW_TYPE_DESCRIPTION:
				return ItemRingToneDescriptionLayout.newInstance(mFragment, parent);

			case VIEW_TYPE_THUMBNAIL:
				return ItemAlbumThumbnailVerticalLayout.newInstance(mFragment, parent, ItemAlbumThumbnailVerticalLayout.Type.NAME_ONLY_OFFLINE);

			default:
				// Unknown ids go to JavaUtils.throwException. The null after the switch is reached
				// only if that call returns, and the suppressed warning covers that null in a
				// @NonNull method.
				JavaUtils.throwException("Unsupported type:", viewType);
		}
		return null;
	}
}
