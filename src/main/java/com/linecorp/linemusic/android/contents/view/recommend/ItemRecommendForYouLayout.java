/*
 * Row holder that shows a full-width recommendation image with a weekly date line. newInstance
 * inflates the layout and passes in the fragment, which the holder keeps for image loading and
 * returns from getFragment. The constructor sizes the image to the current display width and a
 * fixed dimension height, and onBindView then requests an image URL for that width. onViewRecycled
 * releases the image and clears the text, and a null model is bound the same way. The whole row is
 * the click target.
 */
package com.linecorp.linemusic.android.contents.view.recommend;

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
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemRecommendForYouLayout extends RecyclerViewEx.ViewHolderEx<Playlist> {

    private final Fragment    mFragment;
    private final ImageViewEx mImageView;
    private final TextView    mInfoText;

    public static ItemRecommendForYouLayout newInstance(final Fragment fragment, ViewGroup parent) {
        final View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_recommend_foryou_layout, parent, false);
        return new ItemRecommendForYouLayout(view, fragment);
    }

    public ItemRecommendForYouLayout(View itemView, Fragment fragment) {
        super(itemView);

        this.mFragment  = fragment;
        this.mImageView = (ImageViewEx) itemView.findViewById(R.id.thumbnail_image);

        // The size is set here, before any bind, so getLayoutParamsWidth in onBindView reads back
        // this display width when it picks the image URL.
        int width  = DisplayUtils.getCurrentWidth();
        int height = ResourceHelper.getDimen(R.dimen.v3_timelyrecommend_foryou_height);
        ViewUtils.setSize(mImageView, width, height);

        this.mInfoText = (TextView) itemView.findViewById(R.id.info_text);
    }

    @Override
    public void onBindView(@Nullable Playlist model, int position, int itemPosition) {
        // A null model clears the row exactly as recycling does, so no image or date from an
        // earlier item stays visible.
        if (model == null) {
            onViewRecycled();
            return;
        }

        if (model.image == null) {
            ImageHelper.release(mImageView);
        } else {
            int    width    = ViewUtils.getLayoutParamsWidth(mImageView);
            String imageUrl = model.image.getObsUrl(width);
            ImageHelper.loadImage(mFragment, mImageView, imageUrl);
        }

        mInfoText.setText(ResourceHelper.getWeeklyDate(model.created));
    }

    @Override
    public void onViewRecycled() {
        ImageHelper.release(mImageView);
        mInfoText.setText(null);
    }

    @Override
    @Nullable
    public View[] getClickableViews() {
        return new View[]{getItemView()};
    }

    @Override
    public Fragment getFragment() {
        return mFragment;
    }
}
