package com.linecorp.linemusic.android.contents.dialog;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;

/**
 * Shows a centered free-trial dialog with close, purchase and shop buttons. The Builder collects
 * one DialogInterface listener per button and copies them into the fragment in create.
 * generateView builds the layout and sends all three buttons to one click handler, which tells
 * them apart by view id. A button without a listener just dismisses the dialog; otherwise its
 * listener receives the dialog and a button code, and dismissing is left to that listener.
 */
public class NewFreeTrialDialogFragment extends AbstractDialogFragment {

	/**
	 * These three listeners are set only by Builder.create; a null listener makes its button
	 * dismiss the dialog.
	 */
	private DialogInterface.OnClickListener closeListener;
	private DialogInterface.OnClickListener purchaseListener;
	private DialogInterface.OnClickListener shopListener;
	
	@Override
	protected View generateView() {
		FragmentActivity activity = getActivity();
		
		NewFreeTrialDialogLayout layout = new NewFreeTrialDialogLayout(activity);
		
		// All three buttons share one listener, which switches on the view id.
		layout.closeButton.setOnClickListener(buttonClickListener);
		layout.purchaseButton.setOnClickListener(buttonClickListener);
		layout.shopButton.setOnClickListener(buttonClickListener);
		
		return layout;
	}
	
	@Override
	protected Integer getWindowGravity() {
		return Gravity.CENTER;
	}

	private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The ids must match those used in NewFreeTrialDialogLayout; a click on any other id
			// does nothing.
			switch (v.getId()) {
				case R.id.dialog_close:
					if (closeListener == null) {
						NewFreeTrialDialogFragment.this.dismiss();
					} else {
						// Close passes 0 as which, a value distinct from the DialogInterface
						// BUTTON_ constants used for the other two buttons.
						closeListener.onClick(NewFreeTrialDialogFragment.this.getDialog(), 0);
					}
					break;

				case R.id.newfreetrial_purchase:
					if (purchaseListener == null) {
						NewFreeTrialDialogFragment.this.dismiss();
					} else {
						// Purchase is reported as BUTTON_POSITIVE and shop, below, as
						// BUTTON_NEGATIVE.
						purchaseListener.onClick(NewFreeTrialDialogFragment.this.getDialog(), DialogInterface.BUTTON_POSITIVE);
					}
					break;

				case R.id.newfreetrial_shop:
					if (shopListener == null) {
						NewFreeTrialDialogFragment.this.dismiss();
					} else {
						shopListener.onClick(NewFreeTrialDialogFragment.this.getDialog(), DialogInterface.BUTTON_NEGATIVE);
					}
					break;
			}
		}
	};
	
	public static final class Builder extends AbstractDialogFragment.Builder<NewFreeTrialDialogFragment> {
		DialogInterface.OnClickListener closeClickListener;
		DialogInterface.OnClickListener purchaseClickListener;
		DialogInterface.OnClickListener shopClickListener;
		
		public Builder(FragmentActivity activity) {
			super(activity);
			this.setCancelable(true, true);
			this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MusicDialogTheme);
		}
		
		public Builder setPurchaseClickListener(DialogInterface.OnClickListener purchaseClickListener) {
			this.purchaseClickListener = purchaseClickListener;
			return this;
		}
		
		public Builder setShopClickListener(DialogInterface.OnClickListener shopClickListener) {
			this.shopClickListener = shopClickListener;
			return this;
		}
		
		public Builder setCloseClickListener(DialogInterface.OnClickListener closeClickListener) {
			this.closeClickListener = closeClickListener;
			return this;
		}
		
		@Override
		protected NewFreeTrialDialogFragment instantiate() {
			return new NewFreeTrialDialogFragment();
		}

		@Override
		protected int builderHashCode(NewFreeTrialDialogFragment newFreeTrialDialogFragment) {
			// Depends only on the activity: 1 when there is none, otherwise 31 plus the activity's
			// hash. Builders for the same activity therefore give the same value whatever
			// listeners they hold.
			return this.activity == null? 1 : 31 + this.activity.hashCode();
		}
		
		@Override
		public NewFreeTrialDialogFragment create() {
			final NewFreeTrialDialogFragment dialog = super.create();

			// super.create can return null, and the listeners are copied only into a dialog that
			// was created. The nested Builder can assign the fragment's private fields directly.
			if (dialog != null) {
				// purchase 버튼 리스너 설정
				dialog.purchaseListener = purchaseClickListener;

				// shop 버튼 리스너 설정
				dialog.shopListener = shopClickListener;

				// close 버튼 리스너 설정
				dialog.closeListener = closeClickListener;
			}
			return dialog;
		}
	}
}
