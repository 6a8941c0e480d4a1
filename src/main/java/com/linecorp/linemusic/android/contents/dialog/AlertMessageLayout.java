/*
 * Builds the body of an alert dialog. The constructor inflates a fixed layout into this vertical
 * LinearLayout and exposes its title, content and two button TextViews as public fields for the
 * caller to fill and wire. Pressed state is not passed down to the children.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;

/**
 * The class has no (Context, AttributeSet) constructor, so it can only be created from code and
 * not from a layout XML file.
 */
@SuppressLint("ViewConstructor")
public class AlertMessageLayout extends LinearLayout {
	/**
	 * Each of these four fields is set by inflateView from the view with the matching id, and is
	 * null if the layout lacks that id.
	 */
	public TextView messageTitle;
	public TextView messageContent;
	public TextView positiveButton;
	public TextView negativeButton;
	
	/*******************************************************************************
	 * Constructor
	 ******************************************************************************/
	public AlertMessageLayout(Context context, LayoutInflater inflater) {
		super(context);
		inflateView(context, inflater);
	}
	
	/*******************************************************************************
	 * Inflate View
	 ******************************************************************************/
	protected void inflateView(Context context, LayoutInflater inflater) {
		// If the caller passes no inflater, the context's inflater system service is used instead.
		if(inflater == null)
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setOrientation(LinearLayout.VERTICAL);
		
		// With attachToRoot true the inflated views become children of this layout and the call
		// returns this layout, so the lookups below search its children.
		View view = inflater.inflate(R.layout.v3_dialog_alert_message_layout, this, true);
		messageTitle = (TextView) view.findViewById(R.id.message_title);
		messageContent = (TextView) view.findViewById(R.id.message_content);
		positiveButton = (TextView) view.findViewById(R.id.positive_button);
		negativeButton = (TextView) view.findViewById(R.id.negative_button);
	}
	
	/*******************************************************************************
	 * Handle Event
	 ******************************************************************************/
	@Override
	protected void dispatchSetPressed(boolean pressed) {}
}
