/*
 * Builds the body of a feature announcement dialog entirely from a FeatureType. It inflates the
 * type's layout, sets a background on the content view when the type gives one, and resolves the
 * type's clickable, text and image id lists into three public arrays. Each array keeps the order
 * of its id list, so the caller can match views by index. An array is null when its id list is
 * null or empty.
 */
package com.linecorp.linemusic.android.contents.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.contents.dialog.NewFeatureDialogFragment;

@SuppressLint("ViewConstructor")
public class NewFeatureDialogLayout extends FrameLayout {

    public final View[] clickableViews;
    public final TextView[] textViews;
    public final ImageView[] imageViews;
    
    public NewFeatureDialogLayout(@NonNull Context context, NewFeatureDialogFragment.FeatureType
            type) {
        super(context);
        
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View contentView = inflater.inflate(type.layoutResId, this, true);
    
        final View contentLayout = contentView.findViewById(type.contentLayoutId);
        // A background id of 0 keeps whatever background the layout itself declares.
        if (type.backgroundDrawableResId != 0) {
            contentLayout.setBackgroundResource(type.backgroundDrawableResId);
        }
        
        final int[] clickableViewIds = type.clickableViewIds;
        if (clickableViewIds != null && type.clickableViewIds.length != 0) {
            final int length = clickableViewIds.length;
            clickableViews = new View[length];
            for (int i = 0; i < length; i++) {
                // findViewById returns null for an id that is not in the inflated layout, so a
                // slot can be null even when the array exists.
                clickableViews[i] = contentView.findViewById(clickableViewIds[i]);
            }
        } else {
            clickableViews = null;
        }
    
        final int[] textViewIds = type.textViewIds;
        if (textViewIds != null && type.textViewIds.length != 0) {
            final int length = textViewIds.length;
            textViews = new TextView[length];
            for (int i = 0; i < length; i++) {
                textViews[i] = (TextView) contentView.findViewById(textViewIds[i]);
            }
        } else {
            textViews = null;
        }
    
        final int[] imageViewIds = type.imageViewIds;
        if (imageViewIds != null && type.imageViewIds.length != 0) {
            final int length = imageViewIds.length;
            imageViews = new ImageView[length];
            for (int i = 0; i < length; i++) {
                imageViews[i] = (ImageView) contentView.findViewById(imageViewIds[i]);
            }
        } else {
            imageViews = null;
        }
    }
}
