/*
 * Binds one LineFriendEx row: the friend's name and a thumbnail image. newInstance inflates the
 * friend row layout, and the constructor caches its views. onBindView then fills them, and
 * onViewRecycled clears them so a reused holder carries no old data. The whole row is reported as
 * the clickable view, and the fragment is kept for image loading and for callers through
 * getFragment.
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
import com.linecorp.linemusic.android.model.friend.LineFriendEx;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemLineFriendExLayout extends RecyclerViewEx.ViewHolderEx<LineFriendEx> {

    private final Fragment fragment;

    private final ImageView thumbnailImage;

    private final TextView nameText;

    protected int mThumbnailSize;

    public static ItemLineFriendExLayout newInstance(Fragment fragment, ViewGroup parent) {
        View itemLayout = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_line_friend_layout, parent, false);

        return new ItemLineFriendExLayout(fragment, itemLayout);
    }

    /**
     * itemView must implement ItemBehavior, because the constructor casts it to set the bottom
     * border color, and any other view throws ClassCastException.
     */
    public ItemLineFriendExLayout(Fragment fragment, View itemView) {
        super(itemView);

        this.fragment = fragment;

        this.thumbnailImage = (ImageView) itemView.findViewById(R.id.thumbnail_image);
        this.nameText = (TextView) itemView.findViewById(R.id.name_text);

        ((ItemBehavior)itemView).setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
    }

    @Override
    public void onBindView(@Nullable LineFriendEx item, int position, int itemPosition) {
        // A null item binds nothing, so the views keep whatever they held, which is blank after a
        // recycle.
        if(item != null) {
            nameText.setText(item.name);

            if(item.image != null) {
                // The URL is requested for the thumbnail's layout-params width, so the fetched
                // image matches the view's declared size.
                String url = item.image.getObsUrl(ViewUtils.getLayoutParamsWidth(thumbnailImage));
                if(!TextUtils.isEmpty(url)) {
                    ImageHelper.loadImage(fragment, thumbnailImage, url);
                } else {
                    // The default icon is shown both for an empty URL and, below, for a missing
                    // image.
                    thumbnailImage.setImageResource(R.drawable.icon82circle);
                }
            } else {
                thumbnailImage.setImageResource(R.drawable.icon82circle);
            }
        }
    }

    @Override
    public void onViewRecycled() {
        // Releases the thumbnail and clears the name, so a recycled holder that is rebound with a
        // null item shows nothing stale.
        ImageHelper.release(thumbnailImage);
        nameText.setText(null);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // The whole row is the single clickable view.
        return new View[]{getItemView()};
    }

    public Fragment getFragment() {
        return fragment;
    }
}
