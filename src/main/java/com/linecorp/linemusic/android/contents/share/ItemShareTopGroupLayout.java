/*
 * Binds a ShareTopGroup row by showing its myGroup's name and image in the shared friend row
 * layout. newInstance inflates the layout, and the constructor caches the views and sets the
 * bottom border through ItemBehavior. onBindView fills the views from item.myGroup, and
 * onViewRecycled releases the image and clears the name.
 */
package com.linecorp.linemusic.android.contents.share;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.view.item.ItemBehavior;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.share.ShareTopGroup;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemShareTopGroupLayout extends RecyclerViewEx.ViewHolderEx<ShareTopGroup> {

    private final Fragment fragment;

    private final ImageView thumbnailImage;

    private final TextView nameText;

    public static ItemShareTopGroupLayout newInstance(Fragment fragment, ViewGroup parent) {
        View itemLayout = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_line_friend_layout, parent, false);

        return new ItemShareTopGroupLayout(fragment, itemLayout);
    }

    public ItemShareTopGroupLayout(Fragment fragment, View itemView) {
        super(itemView);

        this.fragment = fragment;

        this.thumbnailImage = (ImageView) itemView.findViewById(R.id.thumbnail_image);
        this.nameText = (TextView) itemView.findViewById(R.id.name_text);

        ((ItemBehavior)itemView).setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
    }

    @Override
    public void onBindView(@Nullable ShareTopGroup item, int position, int itemPosition) {
        // Nothing is bound when either item or myGroup is null, so both levels are guarded.
        if(item != null && item.myGroup != null) {
            nameText.setText(item.myGroup.name);

            if(item.myGroup.image != null) {
                // The image URL is sized to the thumbnail's layout-params width.
                String url = item.myGroup.image.getObsUrl(ViewUtils.getLayoutParamsWidth(thumbnailImage));
                if(!TextUtils.isEmpty(url)) {
                    ImageHelper.loadImage(fragment, thumbnailImage, url);
                } else {
                    // When the group has an image with an empty URL, icon82circle is shown. When
                    // the group has no image at all, logo03 is shown instead.
                    thumbnailImage.setImageResource(R.drawable.icon82circle);
                }
            } else {
                thumbnailImage.setImageResource(R.drawable.logo03);
            }
        }
    }

    @Override
    public void onViewRecycled() {
        ImageHelper.release(thumbnailImage);
        // Clears the name so a later bind that is skipped by the null guard leaves the row blank.
        nameText.setText(null);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[]{getItemView()};
    }

    public Fragment getFragment() {
        return fragment;
    }
}
