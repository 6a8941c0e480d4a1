/*
 * Abstract base for row holders that show a thumbnail with up to three lines of text. The
 * constructor looks up the image and text views in the row view and fixes the thumbnail to one
 * size. Binding, recycling and clicks are left to subclasses, which reach the views through the
 * public fields.
 */
package com.linecorp.linemusic.android.contents.view.mymusic;

import android.view.View;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.view.VariousImageLayout;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.BaseModel;

public abstract class ItemHorizontalThumbnailLayout<E extends BaseModel> extends RecyclerViewEx .ViewHolderEx<E> {
	public       VariousImageLayout thumbnailImage;
	public       TextView           contentInfo;
	public       TextView           descriptionInfo;
	public       TextView           subDescriptionInfo;
	protected    int                mThumbnailWidth;

    public ItemHorizontalThumbnailLayout(View convertView) {
        super(convertView);

		thumbnailImage      = (VariousImageLayout) convertView.findViewById(R.id.thumbnail_image);

		// Every instance reads the same dimension resource, so all rows of any subclass pass one
		// common size to setLayoutSize, whatever the layout file declares.
		final int imageSize = ResourceHelper.getDimen(R.dimen.v3_my_horizontal_image_size);
		thumbnailImage.setLayoutSize(imageSize);

		contentInfo         = (TextView          ) convertView.findViewById(R.id.content_info);
		descriptionInfo     = (TextView          ) convertView.findViewById(R.id.description_info);
		subDescriptionInfo  = (TextView          ) convertView.findViewById(R.id.sub_description_info);
    }
}
