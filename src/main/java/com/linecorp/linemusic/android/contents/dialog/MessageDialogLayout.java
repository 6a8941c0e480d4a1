/*
 * Builds a message dialog body from resource ids. The constructor inflates a fixed layout, pads it
 * by the dialog side margin, sets the title and message, and shows or hides each button depending
 * on whether its text id is positive. The positive, negative and close views are exposed as public
 * fields so the caller can attach listeners. Pressed state is not passed down to the children.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.ViewUtils;

/**
 * The only constructor takes resource ids, so this view cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class MessageDialogLayout extends FrameLayout {

	/*******************************************************************************
	 * Instance Variants
	 ******************************************************************************/
	public View closeButton;
	public View negativeButton;
	public View positiveButton;

	public MessageDialogLayout(Context context, int titleResId, int messageResId, int positiveTextResId, int negativeResId) {
		super(context);
		inflateView(context, titleResId, messageResId, positiveTextResId, negativeResId);
	}
	
	/*******************************************************************************
	 * Inflate View
	 ******************************************************************************/
	protected void inflateView(Context context, int titleResId, int messageResId, int positiveTextResId, int negativeResId) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.v3_dialog_message_layout, this, true);
		
		// initialize view
		int sideMargin = ResourceHelper.getDimen(R.dimen.v3_dialog_side_margin);
		ViewUtils.setLeftRightPadding(this, sideMargin, sideMargin);
		
		// initialize title
		final TextView title = (TextView) view.findViewById(R.id.message_title);
		// The title and message ids are not checked, so each must name an existing string
		// resource.
		title.setText(titleResId);
		
		// initialize message
		final TextView message = (TextView) view.findViewById(R.id.message);
		message.setText(messageResId);
				
		// positive button
		final TextView positiveTextView = (TextView) view.findViewById(R.id.message_positive_button);
		// A positive id sets the label; 0 or a negative value hides the button with GONE, so it
		// takes no space.
		if (positiveTextResId > 0) {
			positiveTextView.setText(positiveTextResId);
		} else {
			positiveTextView.setVisibility( View.GONE );
		}
		// The field is assigned even when the button is hidden, so the caller can attach a
		// listener without a null check.
		positiveButton = positiveTextView;
		
		// negative button
		final TextView negativeTextView = (TextView) view.findViewById(R.id.message_negative_button);
		// Same rule as for the positive button: only a positive id shows the negative button.
		if (negativeResId > 0) {
			negativeTextView.setText(negativeResId);
		} else {
			negativeTextView.setVisibility( View.GONE );
		}
		negativeButton = negativeTextView;
		
		// close button
		closeButton = view.findViewById(R.id.message_close);
	}
	
	/*******************************************************************************
	 * Handle Event
	 ******************************************************************************/
	@Override
	protected void dispatchSetPressed(boolean pressed) {}
}
