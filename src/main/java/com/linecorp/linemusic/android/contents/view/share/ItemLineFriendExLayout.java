/*
 * A RecyclerView row holder that shows a LineFriendEx as a name and a circular profile image in
 * the shared friend-row layout. Binding loads the image through ImageHelper, recycling releases it
 * and blanks the name, and the whole row is reported as the clickable view.
 */
package com.linecorp.linemusic.android.contents.view.share;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.view.item.ItemBehavior;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.io.image.ImageParam;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.friend.LineFriendEx;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemLineFriendExLayout extends RecyclerViewEx.ViewHolderEx<LineFriendEx> {
    private final Fragment mFragment;
    private final ImageViewEx mThumbnailImage;
    private final TextView mName;
    private ImageView mThumbnailOverlayCircle;
    protected int mThumbnailSize;

    /**
     * Inflates without attaching, because the RecyclerView adds the row itself.
     */
    public static ItemLineFriendExLayout newInstance(Fragment fragment, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(fragment.getContext());

        View view = inflater.inflate(R.layout.v3_item_line_friend_layout, parent, false);
        return new ItemLineFriendExLayout(fragment, view);
    }

    public ItemLineFriendExLayout(Fragment fragment, View view) {
        super(view, null);
        mFragment = fragment;
        mThumbnailImage = (ImageViewEx) view.findViewById(R.id.thumbnail_image);
        mName = (TextView) view.findViewById(R.id.name_text);
        // The root of the inflated layout must implement ItemBehavior, or this cast throws. The
        // bottom border colour is set once here, not on each bind.
        final ItemBehavior behavior = (ItemBehavior) view;
        behavior.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));

    }

    @Override
    public void onBindView(@Nullable LineFriendEx data, int position, int itemPosition) {
        // A null item leaves the row as it is. Recycling has already cleared the name.
        if (null == data) {
            return;
        }
        mName.setText(data.name);

        Image image = data.image;
        // The image URL is sized to the thumbnail's layout width. With no image, a null URL is
        // handed to the loader along with the PROFILE_CIRCLE type.
        final String url = null != image ? image.getObsUrl(ViewUtils.getLayoutParamsWidth(mThumbnailImage)) : null;
        ImageParam.Type type = ImageParam.Type.PROFILE_CIRCLE;
        ImageHelper.loadImage(mFragment, mThumbnailImage, url, type);
    }

    /**
     * Releasing the image lets the loader drop the view before it is reused for another item.
     */
    @Override
    public void onViewRecycled() {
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
