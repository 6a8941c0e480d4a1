/*
 * Inflates the free-trial dialog layout into this frame and exposes its container, close, purchase
 * and shop views as public fields. NewFreeTrialDialogFragment builds this view in generateView and
 * attaches its click handler to the three buttons, telling them apart by these same ids. Pressed
 * state is not passed down to the children.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.linecorp.linemusic.android.R;

public class NewFreeTrialDialogLayout extends FrameLayout {

	/*******************************************************************************
	 * Instance Variants
	 ******************************************************************************/
	public View dialogLayout;
	public View closeButton;
	public View purchaseButton;
	public View shopButton;
	
	/*******************************************************************************
	 * Constructor
	 ******************************************************************************/
	public NewFreeTrialDialogLayout(Context context) {
		super(context);
		inflateView(context);
	}

	/*******************************************************************************
	 * Inflate View
	 ******************************************************************************/
	protected void inflateView(Context context) {
	
		LayoutInflater inflater = LayoutInflater.from(context);
		// With attachToRoot true the layout becomes this frame's child, and the call returns the
		// frame.
		View view = inflater.inflate(R.layout.v3_dialog_newfreetrial_layout, this, true);
		
		dialogLayout = view.findViewById(R.id.dialog_layout);
		// NewFreeTrialDialogFragment's click switch matches these three ids, so renaming one here
		// requires the same change there.
		closeButton = view.findViewById(R.id.dialog_close);
		purchaseButton = view.findViewById(R.id.newfreetrial_purchase);
		shopButton = view.findViewById(R.id.newfreetrial_shop);
	}
	
	/*******************************************************************************
	 * Handle Event
	 ******************************************************************************/
	@Override
	protected void dispatchSetPressed(boolean pressed) {}
}
