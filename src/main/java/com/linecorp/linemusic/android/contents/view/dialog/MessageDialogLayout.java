/*
 * Lays out a message dialog with a title, a message, an optional primary button and an optional
 * secondary button block. The buttons are exposed as public fields for the caller to wire. Passing
 * 0 as a button text id hides that button. The secondary image tag and the secondary description
 * are only looked up and shown when the secondary button is shown and their own ids are nonzero,
 * so those fields can stay null.
 */
package com.linecorp.linemusic.android.contents.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.ViewUtils;

/**
 * The lint suppression covers the missing standard XML constructors; this view can only be built
 * in code, with its texts.
 */
@SuppressLint("ViewConstructor")
public class MessageDialogLayout extends FrameLayout {
    
    public TextView primaryButton;
    
    public TextView secondaryButton;
    public TextView secondaryDescription;
    public ImageView secondaryImageTag;
    
    public View closeButton;
    
    public MessageDialogLayout(Context context, String title, String message,
            @StringRes int primaryButtonText,
            @StringRes int secondaryButtonText,
            @DrawableRes int buttonImageTagResId,
            @StringRes int secondaryDescriptionText) {
        super(context);
        inflateView(context, title, message, primaryButtonText, secondaryButtonText, buttonImageTagResId,
                secondaryDescriptionText);
    }
    
    /**
     * This method is protected so subclasses can override it. It runs from the superclass
     * constructor, before any field initializers of a subclass.
     */
    protected void inflateView(Context context, String title, String message,
            @StringRes int primaryButtonText, @StringRes int secondaryButtonText,
            @DrawableRes int buttonImageTagResId, @StringRes int secondaryDescriptionText) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        View messageDialogLayout = inflater.inflate(R.layout.v3_dialog_message_layout, this, true);
        
        int sideMargin = ResourceHelper.getDimen(R.dimen.v3_dialog_side_margin);
        ViewUtils.setLeftRightPadding(this, sideMargin, sideMargin);
        
        TextView messageTitleText = (TextView) messageDialogLayout.findViewById(R.id.message_title);
        messageTitleText.setText(title);
        
        TextView messageText = (TextView) messageDialogLayout.findViewById(R.id.message);
        messageText.setText(message);
        
        primaryButton = (TextView) messageDialogLayout.findViewById(R.id.primary_btn);
        // Real resource ids are never 0, so 0 stands for "no primary button" and the button is
        // hidden.
        if (primaryButtonText != 0) {
            primaryButton.setText(primaryButtonText);
        } else {
            primaryButton.setVisibility(GONE);
        }
        
        View secondaryButtonLayout = messageDialogLayout.findViewById(R.id.secondary_btn_layout);
        secondaryButton = (TextView) messageDialogLayout.findViewById(R.id.secondary_btn);
        // The image tag and description sit inside the secondary block, so they are only looked at
        // when a secondary text is given.
        if (secondaryButtonText != 0) {
            secondaryButtonLayout.setVisibility(VISIBLE);
            secondaryButton.setText(secondaryButtonText);
            
            if (buttonImageTagResId != 0) {
                secondaryImageTag = (ImageView) messageDialogLayout.findViewById(R.id
                        .secondary_btn_image_tag);
                secondaryImageTag.setImageResource(buttonImageTagResId);
                secondaryImageTag.setVisibility(VISIBLE);
            }
            
            if (secondaryDescriptionText != 0) {
                secondaryDescription = (TextView) messageDialogLayout.findViewById(R.id
                        .secondary_description);
                secondaryDescription.setText(secondaryDescriptionText);
                secondaryDescription.setVisibility(VISIBLE);
            }
        } else {
            secondaryButtonLayout.setVisibility(GONE);
        }
        
        // The close view is only looked up here; no listener is attached in this class.
        closeButton = messageDialogLayout.findViewById(R.id.message_close);
    }
    
    /**
     * Left empty so that the pressed state of the container is not passed to its children.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
    
    }
    
}
