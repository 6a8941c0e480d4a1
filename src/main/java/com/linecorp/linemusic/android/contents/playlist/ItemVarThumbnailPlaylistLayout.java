/*
 * Binds a Playlist into a list row that shows a multi-image thumbnail, a title and an optional
 * owner line. newInstance inflates the row layout and passes it to the constructor, which looks up
 * the child views once and fixes the thumbnail size from a dimension resource. onBindView fills
 * those views from the playlist, and onViewRecycled releases the thumbnail images when the row is
 * recycled. The fragment given at creation is kept for image loading.
 */
package com.linecorp.linemusic.android.contents.playlist;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.contents.view.VariousImageLayout;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.util.MessageUtils;

import java.util.List;

@SuppressLint("ViewConstructor")
public class ItemVarThumbnailPlaylistLayout extends RecyclerViewEx.ViewHolderEx<Playlist> {

	private final Fragment fragment;
	private final VariousImageLayout thumbnailLayout;
	private final TextViewEx titleView;
	private final TextViewEx descriptionView;
	protected int mThumbnailSize;

	public static ItemVarThumbnailPlaylistLayout newInstance(Fragment fragment, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
		// Inflating with attachToRoot false lets the parent supply layout params while the
		// RecyclerView attaches the row itself.
		View inflatedView = inflater.inflate(R.layout.v3_item_var_thumbnail_layout, parent, false);
		return new ItemVarThumbnailPlaylistLayout(fragment, inflatedView);
	}

	public ItemVarThumbnailPlaylistLayout(Fragment fragment, View itemView) {
		super(itemView);
		this.fragment = fragment;
		// The size is read once per holder and kept in a protected field, so subclasses can read
		// or change it.
		mThumbnailSize = ResourceHelper.getDimen(R.dimen.v3_search_thumbnail_size);

		thumbnailLayout = (VariousImageLayout) itemView.findViewById(R.id.thumbnail_image);
		thumbnailLayout.setLayoutSize(mThumbnailSize);
		titleView = (TextViewEx) itemView.findViewById(R.id.title_text);
		descriptionView = (TextViewEx) itemView.findViewById(R.id.description_info);
	}

	@Override
	public void onBindView(@Nullable Playlist playlist, int position, int itemPosition) {
		View itemView = getItemView();

		// set tag
		itemView.setTag(R.id.tag_position, position);

		// These stay null when no playlist is given, so every view below is still set and no
		// values from an earlier bind remain.
		List<Image> imageArray = null;
		String title = null;
		String description = null;

		// The instanceof test is false for a null playlist, so it works as the null check here.
		if (playlist instanceof Playlist) {
			Playlist chartPlaylist = playlist;
			imageArray = ModelHelper.getPlaylistImage(chartPlaylist);
			title = chartPlaylist.getTitle();
			// A playlist without an owner yields a null description, which hides the description
			// view below.
			description = chartPlaylist.owner != null ? chartPlaylist.owner.getNameWithBy() : null;
			MessageUtils.numberFormat(chartPlaylist.subscriberCount);
		}
		thumbnailLayout.applyImage(fragment, imageArray);
		titleView.setText(title);
		// A null or empty description uses GONE, not INVISIBLE, so the view also gives up its
		// space in the row.
		descriptionView.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
		descriptionView.setText(description);
	}

	@Override
	public void onViewRecycled() {
		thumbnailLayout.releaseImage();
	}

	public Fragment getFragment() {
		return fragment;
	}

	@Nullable
	@Override
	public View[] getClickableViews() {
		return new View[] { getItemView() };
	}
}
