/*
 * A grid cell that shows one genre's cover image and name. newInstance inflates the item layout
 * against the parent without attaching it, and the constructor looks up the image and title views
 * once. onBindView sizes the title by whether the name is pure ASCII, sets the text, and loads the
 * background image through ImageHelper with the fragment. A null genre clears the cell the same
 * way recycling does, and the whole item view is the single clickable view.
 */
package com.linecorp.linemusic.android.contents.category;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.genre.Genre;
import com.linecorp.linemusic.android.util.JavaUtils;

/**
 * v3_item_genre_layout
 */
public class ItemGenreLayout extends RecyclerViewEx.ViewHolderEx<Genre>
{
	private final Fragment fragment;
	private final ImageViewEx coverImage;
	private final TextView titleText;

	public static ItemGenreLayout newInstance(Fragment fragment, ViewGroup container)
	{
		// The inflater comes from the fragment's context, so the fragment must be attached when
		// cells are created.
		View itemView = LayoutInflater.from(fragment.getContext())
				.inflate(R.layout.v3_item_genre_layout, container, false);
		return new ItemGenreLayout(fragment, itemView);
	}

	public ItemGenreLayout(Fragment fragment, View itemView)
	{
		super(itemView);
		this.fragment = fragment;

		// The casts assume the layout defines cover_image as an ImageViewEx and title_text as a
		// TextView; otherwise construction fails.
		coverImage = (ImageViewEx) itemView.findViewById(R.id.cover_image);
		titleText = (TextView) itemView.findViewById(R.id.title_text);
	}

	@Override
	public void onBindView(@Nullable Genre tarObject, int position, int what)
	{
		if(tarObject == null)
		{
			// Binding null reuses the recycle path, which releases the image and clears the text,
			// so no earlier genre stays visible in the cell.
			onViewRecycled();
		}
		else
		{
			// 영문일 때와 일본어일 때 글자 크기를 다르게 한다.
			if(JavaUtils.isPureAscii(tarObject.name))
				titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimen(R.dimen.v3_category_font_size_english));
			else
				titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimen(R.dimen.v3_category_font_size_japanese));
			titleText.setText(tarObject.name);

			// backgroundImage is dereferenced without a check, so a genre without one throws
			// NullPointerException during binding.
			String url = tarObject.backgroundImage.getObsUrl(1182);
			ImageHelper.loadImage(fragment, coverImage, url);
		}
	}

	@Override
	public void onViewRecycled()
	{
		// Releasing the image lets a reused cell drop the previous genre's cover before it is
		// bound again.
		ImageHelper.release(coverImage);
		titleText.setText(null);
	}

	@Nullable
	@Override
	public View[] getClickableViews()
	{
		// A single-element array: the entire cell reacts to taps, not only the image or the text.
		return new View[] {getItemView()};
	}


	@Override
	public Fragment getFragment()
	{
		return fragment;
	}

}
