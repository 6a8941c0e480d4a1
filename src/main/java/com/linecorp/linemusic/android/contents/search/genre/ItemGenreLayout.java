/*
 * Holds one cell of a two-column genre grid: a cover image sized from GenreItemViewSize and a
 * title. On bind it first sets the cell's outer margins from the owner's item count and the int it
 * is given, then loads the name and background image, or clears both when there is no genre.
 * Recycling frees the image load and empties the title.
 */
package com.linecorp.linemusic.android.contents.search.genre;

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
import com.linecorp.linemusic.android.helper.ImageUrlBuilder;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.io.image.ImageParam;
import com.linecorp.linemusic.android.model.genre.Genre;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemGenreLayout extends RecyclerViewEx.ViewHolderEx<Genre> {

	private final Fragment fragment;
	private final View rootView;
	private final ImageViewEx coverImage;
	private final TextView titleText;
	
	private final int sideMargin = ResourceHelper.getDimen(R.dimen.m_side_genre_grid_margin);
	private final int insideMargin = ResourceHelper.getDimen(R.dimen.m_inside_genre_grid_margin);

	@Nullable
	@Override
	public View[] getClickableViews() {
		// The whole cell is the only clickable view.
		return new View[] {getItemView()};
	}

	public ItemGenreLayout(Fragment fragment, View itemView, @Nullable OnItemCountCallback onItemCountCallback) {
		super(itemView, onItemCountCallback);
		this.fragment = fragment;
		this.rootView = itemView;
		coverImage = (ImageViewEx) itemView.findViewById(R.id.cover_image);
		titleText = (TextView) itemView.findViewById(R.id.title_text);

		// The cover's width and height come from the shared static size array, so every cell gets
		// the same image size whatever the layout file says.
		ViewUtils.setSize(coverImage, GenreItemViewSize.GENRE_ITEM_SIZE[0], GenreItemViewSize.GENRE_ITEM_SIZE[1]);
	}

	public static ItemGenreLayout newInstance(Fragment fragment, ViewGroup parent,
											  @Nullable OnItemCountCallback onItemCountCallback) {
		return new ItemGenreLayout(fragment,
				LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_genre_layout, parent, false),
				onItemCountCallback);
	}

	@Override
	public void onBindView(@Nullable Genre dataModel, int mediaType, int itemPosition) {
		// Margins are set before the null check, so an empty cell keeps its grid spacing.
		applyMargins(mediaType);

		if (dataModel == null) {
			onViewRecycled();
			return;
		}

		titleText.setText(dataModel.name);
		ImageHelper.loadImage(fragment, coverImage, ImageParam.Type.GENRE, dataModel.backgroundImage, ImageUrlBuilder.Type.SQUARE);
	}

	private void applyMargins(int position) {
		final int itemCount = getItemCount();
		// With no items the method returns early and the view keeps whatever margins it had
		// before.
		if (itemCount <= 0) {
			return;
		}

		// Even values form the left column. Values 0 and 1 are the top row; their top margin is
		// sideMargin minus twice insideMargin. Example with 5 items: value 4 is left column and
		// equals itemCount minus 1, so it gets top insideMargin, bottom sideMargin, start
		// sideMargin, end insideMargin.
		final boolean leftTop = position == 0 || position == 1;
		final boolean leftColumn = position % 2 == 0;

		int startPadding;
		int endPadding;
		int topPadding;
		int bottomPadding;

		if (leftTop) {
			topPadding = sideMargin - insideMargin * 2;
			bottomPadding = insideMargin;
		} else {
			topPadding = insideMargin;
			bottomPadding = insideMargin;
		}

		if (leftColumn) {
			if (position == itemCount || position == itemCount - 1) {
				topPadding = insideMargin;
				bottomPadding = sideMargin;
			}
			startPadding = sideMargin;
			endPadding = insideMargin;
		} else {
			// In the right column the bottom margin is widened only when the value equals
			// itemCount itself.
			if (position == itemCount) {
				topPadding = insideMargin;
				bottomPadding = sideMargin;
			}
			startPadding = insideMargin;
			endPadding = sideMargin;
		}

		ViewUtils.setMarginLayoutParams(rootView, startPadding, topPadding, endPadding, bottomPadding);
	}
	
	@Override
	public void onViewRecycled() {
		ImageHelper.release(coverImage);
		titleText.setText(null);
	}
	
}
