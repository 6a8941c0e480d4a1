/*
 * Builds a vertically stacked, centred toast-style panel whose icon, title and subtitle are chosen
 * by the Type passed at construction. The constructor records the type and then inflates the
 * layout, so the switch in inflateView always sees the caller's type. The three child views stay
 * public so callers can change them after the defaults are applied. Pressed state is deliberately
 * kept from reaching the children.
 */
package com.linecorp.linemusic.android.contents.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.util.JavaUtils;

/**
 * Layout for notification messages such as adding to or removing from My Music.
 */
@SuppressLint("ViewConstructor")
public class NotificationMessageLayout extends LinearLayout {
    /**
     * Each constant selects one icon drawable and one pair of title and subtitle strings in
     * inflateView; a new constant also needs a case there, or it falls into the default branch.
     */
    public enum Type {
        FAVORITE_ON, // added to favorites
        FAVORITE_OFF, // removed from favorites
        OFFLINE_ON, // saved for offline
        OFFLINE_OFF, // removed from offline
        PLAY_NEXT, // queued to play next
        TRACK_LIKED, // for liking a track.
        TRACK_DISLIKED // for disliking a track.
    }

    public ImageViewEx mIconImage;
    public TextView messageTitle;
    public TextView messageContent;
    /**
     * Set once in the constructor before inflation; inflateView reads it and nothing changes it
     * afterwards.
     */
    private Type mType;

    /**
     * The layoutInflater may be null, in which case inflateView looks one up from the context; a
     * null type makes the switch on mType throw a NullPointerException.
     */
    public NotificationMessageLayout(Context context, LayoutInflater layoutInflater, Type type) {
        super(context);
        mType = type;
        inflateView(context, layoutInflater);
    }

    /**
     * Left empty so that pressing the panel does not switch the icon and texts into their pressed
     * look.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // Pressed state is not propagated to children.
    }

    /**
     * Protected so subclasses can override it, but any override runs from the superclass
     * constructor path here, before subclass fields are initialised.
     */
    protected void inflateView(Context context, LayoutInflater inflater) {
        LayoutInflater layoutInflater;
        if (inflater != null) {
            layoutInflater = inflater;
        } else {
            layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // With attachToRoot true and this as the parent, inflate returns this layout, so the
        // lookups below search the inflated children attached to it.
        final View root = layoutInflater.inflate(
                R.layout.v3_dialog_notification_message_layout, this, true);
        mIconImage = (ImageViewEx) root.findViewById(R.id.icon_image);
        messageTitle = (TextView) root.findViewById(R.id.main_txt);
        messageContent = (TextView) root.findViewById(R.id.sub_txt);

        switch (mType) {
            case FAVORITE_ON:
                mIconImage.setImageResource(R.drawable.popup_ic_like_on);
                messageTitle.setText(R.string.toast_favorite_on);
                messageContent.setText(R.string.toast_addto_mymusic);
                break;
            case FAVORITE_OFF:
                mIconImage.setImageResource(R.drawable.popup_ic_like_off);
                messageTitle.setText(R.string.toast_favorite_off);
                messageContent.setText(R.string.toast_removefrom_mymusic);
                break;
            case OFFLINE_ON:
                mIconImage.setImageResource(R.drawable.popup_ic_check);
                messageTitle.setText(R.string.toast_music_saved);
                messageContent.setText(R.string.toast_saveto_mymusic);
                break;
            case OFFLINE_OFF:
                mIconImage.setImageResource(R.drawable.popup_ic_delete);
                messageTitle.setText(R.string.toast_music_delete);
                messageContent.setText(R.string.toast_deletefrom_mymusic);
                break;
            case PLAY_NEXT:
                mIconImage.setImageResource(R.drawable.popup_ic_next_02);
                messageTitle.setText(R.string.toast_play_next_title);
                messageContent.setText(R.string.toast_play_next_description);
                break;
            case TRACK_LIKED:
                mIconImage.setImageResource(R.drawable.popup_liked_on);
                messageTitle.setText(R.string.toast_like_title);
                messageContent.setText(R.string.toast_like_description);
                break;
            case TRACK_DISLIKED:
                mIconImage.setImageResource(R.drawable.popup_disliked_on);
                messageTitle.setText(R.string.toast_dislike_title);
                messageContent.setText(R.string.toast_dislike_description);
                break;
            // Reached only by a Type value that has no case above; every constant currently
            // declared has one.
            default:
                JavaUtils.throwException("Unsupported type:", mType);
                break;
        }
    }
}
