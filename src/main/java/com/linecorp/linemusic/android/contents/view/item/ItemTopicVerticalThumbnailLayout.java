/*
 * Binds a Topic to one cell of a two-column grid. The constructor sizes a square thumbnail to half
 * the screen width and gives the content area a top border. onBindView loads the image at that
 * size, sets the texts and picks the cell's side borders from its position, so neighbouring cells
 * share one line. onViewRecycled releases the image and clears the texts.
 */
package com.linecorp.linemusic.android.contents.view.item;

import android.graphics.Color;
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
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.topic.Topic;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemTopicVerticalThumbnailLayout extends RecyclerViewEx.ViewHolderEx<Topic> {

	private final int mThumbnailSize;

	private final ImageViewEx mThumbnailImage;
	private final TextView mContentText;
	private final TextView mDescriptionText;

	/**
	 * Resolved once per holder and used for every border drawn here.
	 */
	private final int mBorderColor = ResourceHelper.getColor(R.color.v3_com07);

	private static final int COLUMN_COUNT = 2;

	private final Fragment mFragment;

	public ItemTopicVerticalThumbnailLayout(View view, Fragment fragment) {
		super(view, null);

		mFragment = fragment;
		mThumbnailImage = (ImageViewEx) view.findViewById(R.id.thumbnail_image);

		// Integer division: on a 1080 px wide screen each thumbnail is 540 by 540, and an odd
		// width drops the remainder pixel.
		mThumbnailSize = DisplayUtils.getCurrentWidth() / COLUMN_COUNT;
		ViewUtils.setSize(mThumbnailImage, mThumbnailSize, mThumbnailSize);

		mContentText = (TextView) view.findViewById(R.id.content_text);
		mDescriptionText = (TextView) view.findViewById(R.id.description_text);


		// The view parameter is reused to point at content_layout, which must implement
		// ItemBehavior for the cast.
		view = view.findViewById(R.id.content_layout);
		((ItemBehavior)view).setTopBorderColor(mBorderColor);

	}

	public static ItemTopicVerticalThumbnailLayout newInstance(ViewGroup parent, Fragment fragment) {
		View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_topic_thumbnail_vertical_layout, parent, false);
		return new ItemTopicVerticalThumbnailLayout(view, fragment);
	}

	/**
	 * As in the other holders, a null topic binds nothing.
	 */
	@Override
	public void onBindView(@Nullable Topic data, int groupPosition, int childIndex) {
		if (data == null) {
			return;
		}

		// A topic without an image passes a null URL to ImageHelper; otherwise the URL is sized to
		// the thumbnail.
		String imageUrl = data.image == null ? null : data.image.getObsUrl(mThumbnailSize);
		ImageHelper.loadImage(mFragment, mThumbnailImage, imageUrl);

		mContentText.setText(data.title);
		mDescriptionText.setText(data.description);

		ItemBehavior item = ((ItemBehavior)getItemView());

		// Only even positions draw a left border. Position 0 draws left, right and bottom;
		// position 1 draws only right and bottom, its left edge meeting cell 0's right border.
		item.setLeftBorderColor(groupPosition % COLUMN_COUNT == 0 ? mBorderColor : Color.TRANSPARENT);
		item.setRightBorderColor(mBorderColor);
		item.setBottomBorderColor(mBorderColor);
	}

	@Override
	public void onViewRecycled() {

		ImageHelper.release(mThumbnailImage);

		mContentText.setText(null);
		mDescriptionText.setText(null);
	}

	@Override
	@Nullable
	public View[] getClickableViews() {
		return new View[]{getItemView()};
	}
}
