/*
 * Binds a Topic to a list row showing a thumbnail, a title and a description. newInstance inflates
 * the row with the fragment's context, and the fragment is kept to pass to ImageHelper.loadImage.
 * onViewRecycled releases the image and clears both texts.
 */
package com.linecorp.linemusic.android.contents.view.item;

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
import com.linecorp.linemusic.android.model.topic.Topic;

/**
 * Topic 목록
 */
public class ItemTopicLayout extends RecyclerViewEx.ViewHolderEx<Topic> {
	private final Fragment mFragment;
	private final ImageViewEx mImage;
	private final TextView mTitle;
	private final TextView mDescription;

	public static ItemTopicLayout newInstance(ViewGroup parent, Fragment fragment) {
		View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_topiclist_layout, parent, false);
		return new ItemTopicLayout(view, fragment);
	}

	public ItemTopicLayout(View view, Fragment fragment) {
		super(view, null);
		mFragment = fragment;
		mImage = (ImageViewEx) view.findViewById(R.id.thumbnail);
		mTitle = (TextView) view.findViewById(R.id.title_text);

		mDescription = (TextView) view.findViewById(R.id.description_info);
	}

	@Override
	public void onBindView(@Nullable Topic data, int groupPosition, int childIndex) {
		if (data == null) {
			return;
		}

		if (data.image != null) {
			// The image is always requested at size 1440, not the view's size. A topic without an
			// image loads nothing, and the thumbnail keeps what it had until onViewRecycled
			// releases it.
			String imageUrl = data.image.getObsUrl(1440);
			ImageHelper.loadImage(mFragment, mImage, imageUrl);
		}

		mTitle.setText(data.title);
		mDescription.setText(data.description);
	}

	@Override
	public void onViewRecycled() {
		ImageHelper.release(mImage);

		mTitle.setText(null);
		mDescription.setText(null);
	}

	@Override
	@Nullable
	public View[] getClickableViews() {
		// Only the whole row reacts to clicks.
		return new View[]{getItemView()};
	}

}
