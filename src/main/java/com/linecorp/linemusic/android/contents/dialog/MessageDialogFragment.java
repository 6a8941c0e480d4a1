/*
 * Shows a dialog with a title, a message and three buttons: primary, secondary and close. A
 * Builder fills one DialogParameter and hands it to the fragment in create(). The parameter is
 * saved in the instance state bundle under "dialogparameter" and read back in onCreate, so text,
 * colors and sizes survive recreation. Its listeners are transient and come back null.
 * generateView builds the layout from the parameter and routes each button to its listener, or to
 * dismiss() when that listener is null.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;
import com.linecorp.linemusic.android.contents.view.dialog.MessageDialogLayout;
import com.linecorp.linemusic.android.helper.ResourceHelper;

import java.io.Serializable;

public class MessageDialogFragment extends AbstractDialogFragment {

	/**
	 * Set by Builder.create() on a new instance, or restored in onCreate. generateView reads its
	 * fields, so one of these must have run before the view is built.
	 */
	private DialogParameter mParameter;

	public static class Builder extends AbstractDialogFragment.Builder<MessageDialogFragment> {
		/**
		 * create() gives the fragment this same object, not a copy, so setters called on the
		 * Builder after create() still change that dialog's parameter.
		 */
		final MessageDialogFragment.DialogParameter mParameter;

		public Builder(FragmentActivity activity) {
			super(activity);
			setCancelable(true, true);
			setStyle(1, R.style.MusicDialogTheme);
			mParameter =  new DialogParameter();
		}

		public Builder setText(@StringRes int titleResId, @StringRes int messageResId, int titleColor, int messageColor) {
			mParameter.title = ResourceHelper.getString(titleResId);
			mParameter.message = ResourceHelper.getString(messageResId);
			mParameter.titleColor = titleColor;
			mParameter.messageColor = messageColor;
			// These four-color overloads reset both sizes to 0, which undoes any sizes set by an
			// earlier call to the six-argument form. The 0 is passed unchanged to
			// MessageDialogLayout.
			mParameter.titleSize = 0;
			mParameter.messageSize = 0;
			return this;
		}

		public Builder setText(String title, String message, int titleColor, int messageColor) {
			mParameter.title = title;
			mParameter.message = message;
			mParameter.titleColor = titleColor;
			mParameter.messageColor = messageColor;
			mParameter.titleSize = 0;
			mParameter.messageSize = 0;
			return this;
		}

		public Builder setText(@StringRes int titleResId, @StringRes int messageResId, int titleColor, int messageColor, int titleSize, int messageSize) {
			mParameter.title = ResourceHelper.getString(titleResId);
			mParameter.message = ResourceHelper.getString(messageResId);
			mParameter.titleColor = titleColor;
			mParameter.messageColor = messageColor;
			mParameter.titleSize = titleSize;
			mParameter.messageSize = messageSize;
			return this;
		}

		public Builder setButtonClickListener(@Nullable DialogInterface.OnClickListener primaryClickListener, @Nullable DialogInterface.OnClickListener secondaryClickListener, @Nullable DialogInterface.OnClickListener closeClickListener) {
			mParameter.primaryClickListener = primaryClickListener;
			mParameter.secondaryClickListener = secondaryClickListener;
			mParameter.closeClickListener = closeClickListener;
			return this;
		}

		@Override
		@NonNull
		public MessageDialogFragment create() {
			final MessageDialogFragment dialog = super.create();
			dialog.mParameter = mParameter;
			return dialog;
		}

		@NonNull
		@Override
		protected MessageDialogFragment instantiate() {
			return new MessageDialogFragment();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Only a DialogParameter is accepted; a missing or different value leaves mParameter
			// unchanged.
			Serializable obj = savedInstanceState.getSerializable("dialogparameter");
			if (obj instanceof DialogParameter) {
				mParameter = (DialogParameter) obj;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the non-transient fields are written. On recreation all three listeners are null,
		// so each button then just dismisses the dialog.
		outState.putSerializable("dialogparameter", mParameter);
	}

	@Override
	public final View generateView() {
		FragmentActivity activity = getActivity();
		MessageDialogLayout layout = new MessageDialogLayout(activity, mParameter.title, mParameter.message, mParameter.titleColor, mParameter.messageColor, mParameter.titleSize, mParameter.messageSize);
		layout.closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mParameter.closeClickListener == null) {
					dismiss();
				} else {
					// The close button reports 0 as the which value rather than a BUTTON_
					// constant. dismiss() is not called on this path, so the listener decides
					// whether the dialog closes.
					mParameter.closeClickListener.onClick(getDialog(), 0);
				}
			}
		});
		layout.primaryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mParameter.primaryClickListener == null) {
					dismiss();
				} else {
					// Primary maps to BUTTON_POSITIVE and secondary to BUTTON_NEGATIVE. As with
					// close, a set listener replaces the automatic dismiss.
					mParameter.primaryClickListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
				}
			}
		});
		layout.secondaryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mParameter.secondaryClickListener == null) {
					dismiss();
				} else {
					mParameter.secondaryClickListener.onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
				}
			}
		});
		return layout;
	}

	/**
	 * Holds what the dialog displays. The private constructor leaves creation to code inside
	 * MessageDialogFragment, and the fixed serialVersionUID keeps saved bundles readable if the
	 * class is recompiled.
	 */
	static final class DialogParameter implements Serializable {
		private static final long serialVersionUID = 9017898565421018217L;
		String title;
		String message;
		int titleColor;
		int messageColor;
		int titleSize;
		int messageSize;
		transient DialogInterface.OnClickListener primaryClickListener;
		transient DialogInterface.OnClickListener secondaryClickListener;
		transient DialogInterface.OnClickListener closeClickListener;

		private DialogParameter() {}
	}
}
