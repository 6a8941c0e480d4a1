/*
 * Binds one LineFriend row: the name, a thumbnail and an email icon whose visibility depends on
 * Mode. newInstance inflates the same friend row layout used by the other share rows, and the
 * constructor caches the views. It also fixes the mode once for the holder's lifetime. onBindView
 * fills the name and image, and onViewRecycled clears them.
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
import com.linecorp.linemusic.android.model.friend.LineFriend;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemLineFriendLayout extends RecyclerViewEx.ViewHolderEx<LineFriend> {

    /**
     * Chosen per holder at creation. EMAIL_ICON makes email_image visible, while NORMAL leaves it
     * as the layout defines it.
     */
    public enum Mode {
        NORMAL,
        EMAIL_ICON,
    }

    private final Fragment fragment;
    private final Mode mode;

    private final ImageView thumbnailImage;
    private final TextView nameText;
    private final ImageView emailImage;

    public static ItemLineFriendLayout newInstance(Fragment fragment, ViewGroup parent, Mode mode) {
        View itemLayout = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_line_friend_layout, parent, false);

        return new ItemLineFriendLayout(fragment, itemLayout, mode);
    }

    public ItemLineFriendLayout(Fragment fragment, View itemView, Mode mode) {
        super(itemView);

        this.fragment = fragment;

        this.thumbnailImage = (ImageView) itemView.findViewById(R.id.thumbnail_image);
        this.nameText = (TextView) itemView.findViewById(R.id.name_text);
        this.emailImage = (ImageView) itemView.findViewById(R.id.email_image);

        this.mode = mode;
        // Visibility is set only here and never in onBindView, so a holder shows the same icon
        // state for every item it binds.
        if(this.mode == Mode.EMAIL_ICON) {
            this.emailImage.setVisibility(View.VISIBLE);
        }

        ((ItemBehavior)itemView).setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
    }

    @Override
    public void onBindView(@Nullable LineFriend item, int position, int itemPosition) {
        // item is read without a null check, so binding needs a non-null item despite the
        // annotation.
        nameText.setText(item.name);

        if(item.image != null) {
            // The width comes from the thumbnail's layout params, so the URL targets the view's
            // declared size.
            String url = item.image.getObsUrl(ViewUtils.getLayoutParamsWidth(thumbnailImage));
            if(!TextUtils.isEmpty(url)) {
                ImageHelper.loadImage(fragment, thumbnailImage, url);
            } else {
                // The same default icon covers both an empty URL and a null image.
                thumbnailImage.setImageResource(R.drawable.icon82circle);
            }
        } else {
            thumbnailImage.setImageResource(R.drawable.icon82circle);
        }
    }

    @Override
    public void onViewRecycled() {
        // Releases the image and clears the name before the holder is reused.
        ImageHelper.release(thumbnailImage);
        nameText.setText(null);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // The entire row is the only clickable view.
        return new View[]{getItemView()};
    }

    public Fragment getFragment() {
        return fragment;
    }

}
