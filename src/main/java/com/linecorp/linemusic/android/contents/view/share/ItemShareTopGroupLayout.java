/*
 * A RecyclerView row holder that shows the group inside a ShareTopGroup as a name and a thumbnail,
 * reusing the friend-row layout. It falls back to bundled drawables when the group has no image or
 * the image URL is empty. Recycling releases the image and clears the name.
 */
package com.linecorp.linemusic.android.contents.view.share;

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
    private final Fragment mFragment;
    private final ImageView mThumbnailImage;
    private final TextView mName;

    public static ItemShareTopGroupLayout newInstance(Fragment fragment, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(fragment.getContext());

        View view = inflater.inflate(R.layout.v3_item_line_friend_layout, parent, false);
        return new ItemShareTopGroupLayout(fragment, view);
    }

    /**
     * The thumbnail is used as a plain ImageView, and the root view must implement ItemBehavior
     * for the border cast.
     */
    public ItemShareTopGroupLayout(Fragment fragment, View view) {
        super(view, null);
        mFragment = fragment;
        mThumbnailImage = (ImageView) view.findViewById(R.id.thumbnail_image);
        mName = (TextView) view.findViewById(R.id.name_text);
        final ItemBehavior behavior = (ItemBehavior) view;
        behavior.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));

    }

    @Override
    public void onBindView(@Nullable ShareTopGroup data, int position, int itemPosition) {
        // A missing item or group leaves the row as it is.
        if(data==null || data.myGroup==null) {
            return;
        }
        mName.setText(data.myGroup.name);

        // There are three outcomes. A non-empty URL is loaded, an image with an empty URL shows
        // icon82circle, and no image at all shows logo03.
        if(data.myGroup.image!=null) {
            final String url = data.myGroup.image.getObsUrl(ViewUtils.getLayoutParamsWidth(mThumbnailImage));
            if(!TextUtils.isEmpty(url)) {
                // Uses the loader overload without an image type, so no profile-circle treatment
                // is requested here.
                ImageHelper.loadImage(mFragment, mThumbnailImage, url);
            }
            else {
                mThumbnailImage.setImageResource(R.drawable.icon82circle);
            }
        }
        else{
            mThumbnailImage.setImageResource(R.drawable.logo03);
        }
    }

    @Override
    public void onViewRecycled() {
        // Called before reuse, so the previous group's image and name do not show on the next row.
        ImageHelper.release(mThumbnailImage);
        mName.setText(null);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[]{
                getItemView()
        };
    }
}
