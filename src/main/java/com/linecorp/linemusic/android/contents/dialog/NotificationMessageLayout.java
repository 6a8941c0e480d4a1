/*
 * Builds a small centered notification body with an icon, a title and a subtitle chosen by Type,
 * covering favorite on and off and offline save and delete. The constructor stores the type before
 * inflating, because inflateView reads it to pick the icon and texts. The two button fields are
 * not assigned by this class.
 */
package com.linecorp.linemusic.android.contents.dialog;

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

@SuppressLint("ViewConstructor")
public class NotificationMessageLayout extends LinearLayout {

	/*******************************************************************************
	 * Instance Variables
	 ******************************************************************************/
	public ImageViewEx mIconImage;
	public TextView messageTitle;
	public TextView messageContent;
	public TextView positiveButton;
	public TextView negativeButton;
	/**
	 * Set once in the constructor; it chooses the icon and texts in inflateView.
	 */
	private Type type;

	/*******************************************************************************
	 * Constructor
	 ******************************************************************************/
	public NotificationMessageLayout(Context context, LayoutInflater inflater, Type type) {
		super(context);
		// Must come before inflateView, which switches on this field.
		this.type = type;
		inflateView(context, inflater);
	}

	/*******************************************************************************
	 * Inflate View
	 ******************************************************************************/
	protected void inflateView(Context context, LayoutInflater inflater) {
		// If the caller passes no inflater, the context's inflater system service is used.
		if (inflater == null)
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);

		View view = inflater.inflate(R.layout.v3_dialog_notification_message_layout, this, true);
		mIconImage = (ImageViewEx) view.findViewById(R.id.icon_image);
		// The title is the layout's main_txt view and the content is its sub_txt view.
		messageTitle = (TextView) view.findViewById(R.id.main_txt);
		messageContent = (TextView) view.findViewById(R.id.sub_txt);

		// A null type throws NullPointerException at this switch. Each constant sets its own icon,
		// title and subtitle.
		switch (type) {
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
		default:
			// Reached only by a type not listed above; it hands the type to
			// JavaUtils.throwException.
			JavaUtils.throwException("Unsupported type:", type);
			break;
		}
	}

	/**
	 * notification message dialog type
	 */
	public enum Type {
		/**
		 * Each constant maps to one icon, title and subtitle in inflateView: favorite added or
		 * removed, and music saved or deleted.
		 */
		FAVORITE_ON,
		FAVORITE_OFF,
		OFFLINE_ON,
		OFFLINE_OFF;
	}
	
	/*******************************************************************************
	 * Handle Event
	 ******************************************************************************/
	@Override
	protected void dispatchSetPressed(boolean pressed) {}
}
