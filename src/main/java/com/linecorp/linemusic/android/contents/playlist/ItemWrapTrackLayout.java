/*
 * Binds a WrapTrack into a list row that shows album art, the track title, the artist names and a
 * menu button. newInstance inflates the row layout, the constructor caches the child views, and
 * onBindView fills them from the wrapped track. onViewRecycled undoes a bind by releasing the
 * image and clearing both texts. The whole row and the menu button are both reported as clickable.
 */
package com.linecorp.linemusic.android.contents.playlist;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.model.track.WrapTrack;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemWrapTrackLayout extends RecyclerViewEx.ViewHolderEx<WrapTrack> {

	private final Fragment fragment;

	private final ImageViewEx thumbnailView;
	private final ImageViewEx menuButton;
	private final TextView titleView;
	private final TextView artistView;

	public static ItemWrapTrackLayout newInstance(ViewGroup parent, Fragment fragment) {
		LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
		View inflatedView = inflater.inflate(R.layout.v3_item_track_thumbnail_layout, parent, false);
		return new ItemWrapTrackLayout(inflatedView, fragment);
	}

	public ItemWrapTrackLayout(View itemView, Fragment fragment) {
		super(itemView);
		this.fragment = fragment;
		thumbnailView = (ImageViewEx) itemView.findViewById(R.id.thumbnail);
		menuButton = (ImageViewEx) itemView.findViewById(R.id.item_menu_btn);
		titleView = (TextView) itemView.findViewById(R.id.title_text);
		artistView = (TextView) itemView.findViewById(R.id.artist_text);
	}

	@Override
	public void onBindView(@Nullable WrapTrack item, int position, int itemPosition) {
		// A null item or a WrapTrack with no track returns early and leaves the views as they
		// were; only onViewRecycled resets them.
		if (item == null || item.track == null) {
			return;
		}
		setImage(item);
		titleView.setText(item.track.title);
		// The artist text combines the names of all artists in the track's list.
		artistView.setText(ModelHelper.getAllArtistName(item.track.artistList));
	}

	@Override
	public void onViewRecycled() {
		// The image and texts are reset here, so a recycled row shows nothing stale before its
		// next bind.
		ImageHelper.release(thumbnailView);
		titleView.setText(null);
		artistView.setText(null);
	}

	private void setImage(WrapTrack wrapTrack) {
		// Art is loaded only when both the album and its image exist; otherwise the thumbnail is
		// left untouched.
		if (wrapTrack.track.album != null) {
			if (wrapTrack.track.album.image != null) {
				// The requested image size is the view's layout-params width, so the URL asks for
				// art at the size the thumbnail is laid out at.
				int imageSize = ViewUtils.getLayoutParamsWidth(thumbnailView);
				String url = wrapTrack.track.album.image.getObsUrl(imageSize);
				ImageHelper.loadImage(fragment, thumbnailView, url);
			}
		}
	}

	public Fragment getFragment() {
		return fragment;
	}

	@Nullable
	@Override
	public View[] getClickableViews() {
		// Both the row and the menu button are returned, so taps on either one can be handled on
		// their own.
		return new View[] { getItemView(), menuButton };
	}
}
