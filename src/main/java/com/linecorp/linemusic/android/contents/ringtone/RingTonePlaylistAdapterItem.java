/*
 * Builds the rows of a playlist list in the ringtone flow, made of the shared description block
 * and general playlist rows. onCreateViewHolder maps the two type ids reported by
 * getItemViewTypeCount to their holders.
 */
package com.linecorp.linemusic.android.contents.ringtone;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.item.ItemPlaylistGeneralLayout;
import com.linecorp.linemusic.android.contents.view.ringtone.ItemRingToneDescriptionLayout;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.util.JavaUtils;

public class RingTonePlaylistAdapterItem extends AbstractAdapterItem<Playlist> {
	/**
	 * Ids 0 and 1 line up with the count of 2, so keep them in step when adding a row type.
	 */
	public static final int VIEW_TYPE_DESCRIPTION			= 0;
	public static final int VIEW_TYPE_THUMBNAIL			= 1;

	public RingTonePlaylistAdapterItem(@NonNull Fragment fragment, @NonNull final AdapterDataHolder<Playlist> adapterDataHolder, final BasicClickEventController<Playlist> basicClickEventController) {
		super(fragment, adapterDataHolder, basicClickEventController);
	}

	@Override
	public int getItemViewTypeCount() {
		return 2;
	}

	@NonNull
	@SuppressWarnings("ConstantConditions")
	@Override
	public RecyclerViewEx.ViewHolderEx<Playlist> onCreateViewHolder(final ViewGroup parent, final int viewType) {
		switch(viewType) {
			case VIEW_TYPE_DESCRIPTION:
				return ItemRingToneDescriptionLayout.newInstance(mFragment, parent);

			case VIEW_TYPE_THUMBNAIL:
				// Playlist rows use the WITHOUT_DESCRIPTION_WITH_OWNER_OFFLINE layout type, with
				// both boolean options passed as true.
				return ItemPlaylistGeneralLayout.newInstance(mFragment, parent, ItemPlaylistGeneralLayout.Type.WITHOUT_DESCRIPTION_WITH_OWNER_OFFLINE, true, true);

			default:
				// Unsupported ids go to JavaUtils.throwException, and the null after the switch is
				// returned only if that call returns normally.
				JavaUtils.throwException("Unsupported type:", viewType);
		}
		return null;
	}
}
