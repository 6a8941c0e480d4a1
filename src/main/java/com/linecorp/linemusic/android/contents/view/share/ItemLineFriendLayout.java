/*
 * A RecyclerView row holder that shows a LineFriend as a name and a circular profile image, using
 * the same friend-row layout as the other share rows. A Mode chosen at creation decides whether
 * the email icon is shown. The icon is set once in the constructor and not changed on bind.
 * Recycling releases the image and blanks the name.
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
import com.linecorp.linemusic.android.model.friend.LineFriend;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemLineFriendLayout extends RecyclerViewEx.ViewHolderEx<LineFriend> {
    private final Fragment mFragment;
    private final ImageViewEx mThumbnailImage;
    private final TextView mName;
    private final ImageView mEmailImage;
    private final Mode mMode;

    /**
     * The mode is fixed per holder, so an adapter that mixes modes needs a separate view type for
     * each mode.
     */
    public static ItemLineFriendLayout newInstance(Fragment fragment, ViewGroup parent, Mode mode) {
        LayoutInflater inflater = LayoutInflater.from(fragment.getContext());

        View view = inflater.inflate(R.layout.v3_item_line_friend_layout, parent, false);
        return new ItemLineFriendLayout(fragment, view, mode);
    }

    public ItemLineFriendLayout(Fragment fragment, View view, Mode mode) {
        super(view, null);
        mFragment = fragment;
        mThumbnailImage = (ImageViewEx) view.findViewById(R.id.thumbnail_image);
        mName = (TextView) view.findViewById(R.id.name_text);
        mEmailImage = (ImageView) view.findViewById(R.id.email_image);
        mMode = mode;
        // Only EMAIL_ICON makes the icon visible. NORMAL leaves the visibility declared in the
        // layout.
        if(mMode == Mode.EMAIL_ICON) {
            mEmailImage.setVisibility(View.VISIBLE);
        }
        // The root view must implement ItemBehavior for this cast to succeed.
        final ItemBehavior behavior = (ItemBehavior) view;
        behavior.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));

    }

    /**
     * Reads data.name and data.image directly, so a non-null item is expected here. The image URL
     * is sized to the thumbnail's layout width, or is null when there is no image.
     */
    @Override
    public void onBindView(@Nullable LineFriend data, int position, int itemPosition) {

        mName.setText(data.name);

        Image image = data.image;
        final String url = null != image ? image.getObsUrl(ViewUtils.getLayoutParamsWidth(mThumbnailImage)) : null;
        ImageParam.Type type = ImageParam.Type.PROFILE_CIRCLE;
        ImageHelper.loadImage(mFragment, mThumbnailImage, url, type);
    }

    /**
     * Releases the loaded image and clears the name, so a reused holder shows no stale content
     * before it is bound again.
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

    /**
     * Picks the row variant at construction time: NORMAL or EMAIL_ICON.
     */
    public enum Mode {
        NORMAL,
        EMAIL_ICON
    }
}
