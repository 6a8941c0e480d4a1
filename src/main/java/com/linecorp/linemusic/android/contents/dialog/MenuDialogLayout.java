/*
 * Builds the menu dialog for a track, album, artist or playlist: a header with thumbnail and title
 * sits above rows that are each created on demand from a ViewStub. The caller constructs the
 * layout, calls one of the inflate... methods to add the rows for its screen, and then calls
 * setOnClickListener so every created row shares one listener. Each inflate method passes the
 * number of rows it added to setHeight, which fixes the layout's pixel height to the header plus
 * the rows.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.contents.view.VariousImageLayout;
import com.linecorp.linemusic.android.util.ViewUtils;

public class MenuDialogLayout extends LinearLayout {

	/*******************************************************************************
	 * Member Variables
	 ******************************************************************************/
	public ViewGroup headerSection;
	public VariousImageLayout thumbnailImage;
	public TextViewEx menuTitleInfo;
	public TextView menuDescriptionInfo;
	public TextView addFavorite;
	public TextView addPlaylist;
	public TextView relatedPlaylist;
	public TextView editPlaylist;
	public TextView renamePlaylist;
	public TextView changePrivacyPlaylist;
	public TextView offlineMode;
	public TextView shareLine;
	public TextView artistEnd;
	public TextView albumEnd;
	/**
	 * Header height that setHeight adds. It starts as the thumbnail size dimension and
	 * inflateTrackPlayer sets it to 0 when the header is hidden.
	 */
	private int thumbnailHeight;
	private int firstPadding;
	/**
	 * Read from the same dimension as thumbnailHeight but never zeroed; it sizes the thumbnail
	 * image and is what getThumbnailSize returns.
	 */
	private int thumbnailSize;
	/**
	 * Height of one menu row, multiplied by the row count in setHeight.
	 */
	private int itemHeight;

	/*******************************************************************************
	 * Constructor
	 ******************************************************************************/
	public MenuDialogLayout(Context context) {
		super(context);
		inflateView(context, null);
	}

	/*******************************************************************************
	 * Inflate View
	 ******************************************************************************/
	protected void inflateView(Context context, LayoutInflater inflater) {
		if(inflater == null)
			inflater = LayoutInflater.from(context);

		setOrientation(LinearLayout.VERTICAL);
		// Only the rows and header draw anything; the container itself is transparent.
		setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
		Resources resources = context.getResources();
		// thumbnailHeight and thumbnailSize read the same dimension, but only thumbnailHeight can
		// change later.
		thumbnailHeight = resources.getDimensionPixelSize(R.dimen.v3_dialog_thumbnail_size);
		firstPadding = resources.getDimensionPixelSize(R.dimen.m_item_first_padding);
		thumbnailSize = resources.getDimensionPixelSize(R.dimen.v3_dialog_thumbnail_size);
		itemHeight = resources.getDimensionPixelSize(R.dimen.v3_dialog_menu_height);
		
		// Gives an initial height of header plus first padding with no rows. Each inflate method
		// later overwrites it using its own row count.
		setHeight(0);
		View view = inflater.inflate(R.layout.v3_dialog_menu_layout, this, true);
		headerSection = (ViewGroup) view.findViewById(R.id.header_section);
		thumbnailImage = (VariousImageLayout) view.findViewById(R.id.thumbnail_image);
		thumbnailImage.setLayoutSize(thumbnailSize);
		menuTitleInfo = (TextViewEx)view.findViewById(R.id.menu_title_info);
		menuDescriptionInfo = (TextView) view.findViewById(R.id.menu_descroption_info);
	}

	/**
	 * Story
	 * • Share > Favorite > Add to Playlist > Go to Artist > Go to Album > Save
	 * 	 to Offline
	 */
	public void inflateTrackFavorite(boolean offline, boolean enabledLine) {
		// Counts the rows as they are added so the height matches. Example: offline and Line both
		// true gives Share, Favorite, Playlist, Album, Artist and Offline, which is 6 rows; both
		// false gives 4.
		int count = 0;
		if (enabledLine) {
			this.inflateShareButton();
			++count;
		}
		this.inflateFavoriteButton();
		++count;
		this.inflatePlaylistButton(false);
		++count;
		this.inflateAlbumButton(false);
		++count;
		// The offline case adds two rows here, Artist and Offline, instead of one.
		if (offline) {
			this.inflateArtistButton(false);
			++count;
			this.inflateOfflineButton(true);
			++count;
		} else {
			this.inflateArtistButton(true);
			++count;
		}
		this.setHeight(count);
	}
	
	public void inflateTrackPlayer() {
		// This must happen before setHeight, which adds thumbnailHeight; with the header hidden
		// the height becomes first padding plus 4 rows.
		thumbnailHeight = 0;
		headerSection.setVisibility(View.GONE);
		this.inflateShareButton();
		this.inflatePlaylistButton(false);
		this.inflateAlbumButton(false);
		this.inflateArtistButton(true);
		// The count is fixed at 4 because this method adds the same four rows every time.
		this.setHeight(4);
	}

	/**
	 * Story
	 * • Share > Favorite > Add to Playlist > Go to Album > Save to Offline
	 */
	public void inflateArtistTrackFavorite(boolean offline, boolean enabledLine) {
		// Example: Line enabled and offline false gives Share, Favorite, Playlist and Album, which
		// is 4 rows; with offline true it is 5.
		int count = 0;
		if (enabledLine) {
			this.inflateShareButton();
			++count;
		}
		this.inflateFavoriteButton();
		++count;
		this.inflatePlaylistButton(false);
		++count;
		if (offline) {
			this.inflateAlbumButton(false);
			++count;
			this.inflateOfflineButton(true);
			++count;
		} else {
			// The album row gets the m_bg04_selector background only when no offline row is added
			// after it.
			this.inflateAlbumButton(true);
			++count;
		}
		this.setHeight(count);
	}

	/**
	 * Story
	 * • Share > Favorite > Add to Playlist > Go to Artist > Save to Offline
	 */
	public void inflateAlbumTrackFavorite(boolean offline, boolean enabledLine) {
		// Example: Line disabled and offline true gives Favorite, Playlist, Artist and Offline,
		// which is 4 rows.
		int count = 0;
		if (enabledLine) {
			this.inflateShareButton();
			++count;
		}
		this.inflateFavoriteButton();
		++count;
		this.inflatePlaylistButton(false);
		++count;
		if (offline) {
			this.inflateArtistButton(false);
			++count;
			this.inflateOfflineButton(true);
			++count;
		} else {
			this.inflateArtistButton(true);
			++count;
		}
		this.setHeight(count);
	}

	/**
	 * Story
	 * • Share > Favorite > Go to Artist > Save to Offline
	 */
	public void inflateAlbumFavorite(boolean offline, boolean enabledLine) {
		// Example: Line enabled and offline true gives Share, Favorite, Artist and Offline, which
		// is 4 rows.
		int count = 0;
		if (enabledLine) {
			this.inflateShareButton();
			++count;
		}
		this.inflateFavoriteButton();
		++count;
		if (offline) {
			this.inflateArtistButton(false);
			++count;
			this.inflateOfflineButton(true);
			++count;
			// Must follow inflateOfflineButton, because offlineMode is only assigned there; it
			// replaces the row text with the album wording.
			offlineMode.setText(R.string.save_to_offline_album);
		} else {
			this.inflateArtistButton(true);
			++count;
		}
		this.setHeight(count);
	}

	/**
	 * <pre>
	 * Story 1
	 * • Share > Favorite > Save to Offline
	 * </pre>
	 */
	public void inflatePlaylist(boolean offline, boolean enabledLine) {
		// Ranges from 1 row (Favorite only) to 3 rows (Share, Favorite, Offline).
		int count = 0;
		if (enabledLine) {
			this.inflateShareButton();
			++count;
		}
		this.inflateFavoriteButton();
		++count;
		if (offline) {
			this.inflateOfflineButton(true);
			++count;
			// Runs after inflateOfflineButton for the same reason as in inflateAlbumFavorite; it
			// sets the playlist wording.
			offlineMode.setText(R.string.save_to_offline_playlist);
		}
		this.setHeight(count);
	}

	/**
	 * <pre>
	 * My Playlist:
	 * - Title / Thumbnail / Song Count, Play Time / 
	 * • Share > Edit My Playlist > Rename Playlist > Change Privacy Settings > Save to Offline
	 * </pre>
	 */
	public void inflateMyPlaylist() {
		this.inflateShareButton();
		this.inflateOfflineButton(true);
		// The three edit rows are looked up in the inflated layout and made visible, rather than
		// created from stubs.
		this.inflateEditButtons();
		offlineMode.setText(R.string.save_to_offline_playlist);
		// 5 rows are Share, Offline and the three edit rows. The header stays visible, so the
		// height includes thumbnailHeight.
		this.setHeight(5);
	}

	/**
	 * Gets the playlist row through ViewUtils.inflateViewStub from the row id and the stub id.
	 * When line is true the row gets the m_bg04_selector background.
	 */
	private void inflatePlaylistButton(boolean line) {
		addPlaylist = (TextView) ViewUtils.inflateViewStub(MenuDialogLayout.this, R.id.playlist_button, R.id.viewstub_playlist_button);
		if (line) {
			ViewUtils.setBackgroundResource(addPlaylist, R.drawable.m_bg04_selector);
		}
	}

	private void inflateArtistButton(boolean line) {
		artistEnd = (TextView) ViewUtils.inflateViewStub(MenuDialogLayout.this, R.id.artist_button, R.id.viewstub_artist_button);
	}

	private void inflateAlbumButton(boolean line) {
		albumEnd = (TextView) ViewUtils.inflateViewStub(MenuDialogLayout.this, R.id.album_button, R.id.viewstub_album_button);
		if (line) {
			ViewUtils.setBackgroundResource(albumEnd, R.drawable.m_bg04_selector);
		}
	}

	private void inflateFavoriteButton() {
		addFavorite = (TextView) ViewUtils.inflateViewStub(MenuDialogLayout.this, R.id.favorite_button, R.id.viewstub_favorite_button);
	}

	private void inflateShareButton() {
		shareLine = (TextView) ViewUtils.inflateViewStub(MenuDialogLayout.this, R.id.share_button, R.id.viewstub_share_button);
	}

	private void inflateOfflineButton(boolean border) {
		offlineMode = (TextView) ViewUtils.inflateViewStub(MenuDialogLayout.this, R.id.offline_button, R.id.viewstub_offline_button);
	}

	/**
	 * These rows are found by id and set VISIBLE, so they must already exist in
	 * v3_dialog_menu_layout.
	 */
	private void inflateEditButtons() {
		editPlaylist = (TextView) findViewById(R.id.edit_button);
		editPlaylist.setVisibility(VISIBLE);

		renamePlaylist = (TextView) findViewById(R.id.rename_button);
		renamePlaylist.setVisibility(VISIBLE);

		changePrivacyPlaylist = (TextView) findViewById(R.id.change_privacy_button);
		changePrivacyPlaylist.setVisibility(VISIBLE);
	}

	/**
	 * Height = thumbnailHeight + firstPadding + itemHeight × count, and a count of 0 or less adds
	 * no rows. Example: a 60px thumbnail, 10px padding and 48px rows with count 4 give 60 + 10 +
	 * 192 = 262px.
	 */
	private void setHeight(int count) {
		int height = thumbnailHeight + firstPadding + (count > 0 ? ((itemHeight * count)) : 0);
		ViewUtils.setHeight(MenuDialogLayout.this, height);
	}

	/*******************************************************************************
	 * Override methods
	 ******************************************************************************/
	@Override
	protected void dispatchSetPressed(boolean pressed) {
	}

	/**
	 * Sets the listener on each row that has been created instead of on the container, skipping
	 * null fields. The listener is not stored, so this must be called after the inflate method, or
	 * later rows get no listener.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		if (addPlaylist != null) {
			addPlaylist.setOnClickListener(l);
		}

		if (artistEnd != null) {
			artistEnd.setOnClickListener(l);
		}

		if (albumEnd != null) {
			albumEnd.setOnClickListener(l);
		}

		if (addFavorite != null) {
			addFavorite.setOnClickListener(l);
		}

		if (shareLine != null) {
			shareLine.setOnClickListener(l);
		}

		if (offlineMode != null) {
			offlineMode.setOnClickListener(l);
		}

		if (offlineMode != null) {
			offlineMode.setOnClickListener(l);
		}

		if (editPlaylist != null) {
			editPlaylist.setOnClickListener(l);
		}

		if (renamePlaylist != null) {
			renamePlaylist.setOnClickListener(l);
		}

		if (changePrivacyPlaylist != null) {
			changePrivacyPlaylist.setOnClickListener(l);
		}
		
		if (relatedPlaylist != null) {
			relatedPlaylist.setOnClickListener(l);
		}
	}

	
	/**
	 * Returns the configured thumbnail size even after inflateTrackPlayer has zeroed the header
	 * height.
	 */
	public int getThumbnailSize() {
		return thumbnailSize;
	}
}
