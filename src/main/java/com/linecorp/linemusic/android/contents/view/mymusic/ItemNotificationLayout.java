/*
 * Displays one notification row in a RecyclerView: a user avatar, a strip of content thumbnails, a
 * message with chosen words in bold, and a date line. newInstance inflates the row and the private
 * constructor looks up the child views once and sizes the thumbnail strip. onBindView then refills
 * those cached views from each NotificationItem. The fragment kept at construction is the
 * lifecycle owner for every image load. The whole row is reported as the only clickable view.
 */
package com.linecorp.linemusic.android.contents.view.mymusic;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.view.VariousImageLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemBehavior;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.TextDecoratorHelper;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.notification.NotificationItem;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.util.Collections;
import java.util.List;

public class ItemNotificationLayout extends RecyclerViewEx.ViewHolderEx<NotificationItem> {

    private final Fragment mFragment;
    private final VariousImageLayout thumbnailImage;
    private final TextView descriptionText;
    private final TextView descriptionSubText;
    private final ImageViewEx userThumbnailImage;

    /**
     * Inflates with the parent only for its layout params (attachToRoot false), since the
     * RecyclerView attaches holder views itself.
     */
    public static ItemNotificationLayout newInstance(Fragment fragment, ViewGroup viewGroup) {
        Context context = fragment.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.v3_item_notification_layout, viewGroup, false);
        return new ItemNotificationLayout(fragment, view);
    }

    private ItemNotificationLayout(Fragment fragment, View itemView) {
        // No item-count callback is given, because nothing in this row depends on where it sits in
        // the list.
        super(itemView, null);

        mFragment = fragment;

        // The strip size is fixed once per holder from a dimension resource, since it does not
        // change between items.
        int size = ResourceHelper.getDimen(R.dimen.v3_notification_thumbnail_size);
        thumbnailImage = (VariousImageLayout) itemView.findViewById(R.id.thumbnail_image);
        thumbnailImage.setLayoutSize(size);

        descriptionText = (TextView) itemView.findViewById(R.id.description_text);
        descriptionSubText = (TextView) itemView.findViewById(R.id.description_sub_text);
        userThumbnailImage = (ImageViewEx) itemView.findViewById(R.id.user_thumbnail_image);

        // The inflated root must implement ItemBehavior, or this cast throws a ClassCastException
        // while the holder is being built.
        ItemBehavior behavior = (ItemBehavior) itemView;
        behavior.setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
    }

    @Override
    public void onBindView(@Nullable NotificationItem item, int position, int itemPosition) {
        // The avatar size is read on every bind, and setImage hides the avatar when item.image is
        // null.
        setImage(item.image, userThumbnailImage, ResourceHelper.getDimen(R.dimen.v3_notification_user_thumbnail_size));

        List<Image> imageList = item.entityThumbnailList;
        // An empty or null thumbnail list falls back to a one-element list of entityImage, so the
        // strip always gets a list, though its single element may itself be null.
        if (imageList == null || imageList.isEmpty()) {
            imageList = Collections.singletonList(item.entityImage);
        }
        thumbnailImage.applyImage(mFragment, imageList);

        // Marks each entry of boldWords as bold inside the message text.
        Spannable desc = TextDecoratorHelper.getBoldHighlight(item.message, item.boldWords);
        descriptionText.setText(desc);

        String date = item.getNotificationDate();
        descriptionSubText.setText(date);
    }

    @Override
    public void onViewRecycled() {
    }

    /**
     * A null image hides the view and releases its old image, so a reused row shows no stale
     * avatar. A non-null image makes the view visible again and loads the URL for the given pixel
     * size.
     */
    private void setImage(Image image, ImageView imageView, int size) {
        if (image == null) {
            ViewUtils.setVisibility(imageView, View.GONE);
            ImageHelper.release(imageView);
        } else {
            ViewUtils.setVisibility(imageView, View.VISIBLE);
            String url = image.getObsUrl(size);
            ImageHelper.loadImage(mFragment, imageView, url);
        }
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[]{
                getItemView()
        };
    }
}
