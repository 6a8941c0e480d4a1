/*
 * Builds the content view of an event popup in one of two layouts chosen by Mode, pads it by the
 * dialog side margin, and exposes the close button, icon, texts, action button and content area as
 * public fields. The caller creates it with a Mode and then fills and wires those fields. A field
 * stays null when the chosen layout has no view with its id. Pressed state is not passed down to
 * the children.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.ViewUtils;

public class EventPopupDialogLayout extends FrameLayout {

	/*******************************************************************************
	 * Instance Variants
	 ******************************************************************************/
	public ImageView icon;
	public ImageView closeBtn;
	public TextView title;
	public TextView message;
	public TextView description;
	public TextView button;
	public View contentLayout;

	public EventPopupDialogLayout(Context context, Mode mode) {
		super(context);
		inflateView(context, mode);
	}
	
	/**
	 * Inflate layout
	 */
	protected void inflateView(Context context, Mode mode) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Only Mode.NORMAL picks the plain layout; BUTTON, and also a null mode, pick the layout
		// with a button.
		View view = inflater.inflate(mode == Mode.NORMAL ? R.layout.v3_dialog_eventpopup_layout : R.layout.v3_dialog_eventpopup_button_layout, this, true);
		
		int sideMargin = ResourceHelper.getDimen(R.dimen.v3_dialog_side_margin);
		// The padding is set on this outer frame, so both layouts get the same left and right
		// inset.
		ViewUtils.setLeftRightPadding(this, sideMargin, sideMargin);
		
		closeBtn = (ImageView)view.findViewById(R.id.eventpopup_top_close);
		icon = (ImageView)view.findViewById(R.id.eventpopup_icon);
		title = (TextView)view.findViewById(R.id.eventpopup_title);
		message = (TextView)view.findViewById(R.id.eventpopup_message);
		description = (TextView)view.findViewById(R.id.eventpopup_description);
		button = (TextView)view.findViewById(R.id.eventpopup_button);
		contentLayout = view.findViewById(R.id.eventpopup_content_layout);
	}
	
	/*******************************************************************************
	 * Handle Event
	 ******************************************************************************/
	@Override
	protected void dispatchSetPressed(boolean pressed) {}

	/*******************************************************************************
	 * type of layout
	 ******************************************************************************/
	/**
	 * type of EventPopup
	 */
	public enum Mode {
		/**
		 * NORMAL selects the layout without a button and BUTTON the one with it, as inflateView
		 * shows.
		 */
		NORMAL,
		BUTTON;
	}
}
