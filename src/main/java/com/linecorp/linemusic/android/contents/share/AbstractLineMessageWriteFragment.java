/*
 * A base screen for writing a share message. It inflates one fixed layout and fills the toolbar
 * title, input hint, input limit, thumbnail texts, thumbnail image and receiver label from
 * abstract hooks that a subclass supplies. Taps on the close, done and receiver controls all go
 * through one listener that logs an analytics event and then finishes the activity, passes the
 * typed text to handleMessageShare, or calls handleReceiverChoice. onGenerateView must run before
 * onViewCreated, onStart and any click, because those use the view fields it assigns.
 */
package com.linecorp.linemusic.android.contents.share;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.InputMethodManagerHelper;
import com.linecorp.linemusic.android.util.EventUtils;

public abstract class AbstractLineMessageWriteFragment extends AbstractFragment {
	public static String TAG = "AbstractLineMessageWriteFragment";

	private EditText editText;
	private View receiverChoiceButton;
	private TextView receiverText;
	private ImageView thumbnailImage;
	private TextView titleText;
	private TextView subTitleText;

	@Override
	@Nullable
	public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v3_line_message_write_fragment, container, false);

		TextViewEx toolbarTitleText = (TextViewEx) view.findViewById(R.id.toolbar_title_text);
		toolbarTitleText.setText(getTitle());

		ImageViewEx leftImageButton = (ImageViewEx) view.findViewById(R.id.toolbar_left_image_btn);
		leftImageButton.setImageResource(R.drawable.tool_ic_close);
		leftImageButton.setOnClickListener(clickListener);

		TextViewEx rightTextButton = (TextViewEx) view.findViewById(R.id.toolbar_right_text_btn);
		rightTextButton.setOnClickListener(clickListener);

		editText = (EditText) view.findViewById(R.id.edit_text);
		// A limit of zero or below leaves the field without a length limiter, so a subclass
		// returns 0 to allow any length.
		if(getInputLimit() > 0) {
			EventUtils.addEditTextLimiter(editText, getInputLimit());
		}
		editText.setHint(getEditTextHint());

		receiverChoiceButton = view.findViewById(R.id.receiver_choice_btn);
		receiverChoiceButton.setOnClickListener(clickListener);
		receiverText = (TextView) view.findViewById(R.id.receiver_text);
		receiverText.setOnClickListener(clickListener);

		thumbnailImage = (ImageView) view.findViewById(R.id.thumbnail_image);
		titleText = (TextView) view.findViewById(R.id.title_text);
		subTitleText = (TextView) view.findViewById(R.id.sub_title_text);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Only the texts are set here. The thumbnail image is applied in onStart through
		// restoreThumbnailImage.
		titleText.setText(getThumbnailTitle());
		subTitleText.setText(getThumbnailSubTitle());
	}

	@Override
	public LifeCycleCallback getLifeCycleCallback() {
		return null;
	}

	@Override
	public BackKeyListener.BackKeyDispatch getBackEventListener() {
		return null;
	}

	@Override
	public void onStart() {
		super.onStart();

		// onStart runs each time the fragment becomes visible again, so the keyboard, the
		// thumbnail image and the receiver label from getReceiver are all refreshed after another
		// screen has covered this one.
		InputMethodManagerHelper.showKeyboard(getActivity(), editText);
		restoreThumbnailImage(thumbnailImage);

		updateReceiver();
	}

	@Override
	public void onStop() {
		super.onStop();

		// The keyboard opened in onStart is hidden here, so it does not stay up once the fragment
		// stops.
		InputMethodManagerHelper.hideKeyboard(getActivity(), editText);
	}

	protected abstract String getCategory();

	protected abstract String getLabel();

	protected abstract int getInputLimit();

	protected abstract String getReceiver();

	protected abstract String getTitle();

	protected abstract CharSequence getEditTextHint();

	protected abstract String getThumbnailTitle();

	protected abstract String getThumbnailSubTitle();

	protected abstract void restoreThumbnailImage(ImageView imageView);

	protected abstract void handleMessageShare(String message);

	protected abstract void handleReceiverChoice();

	private void updateReceiver() {
		receiverText.setText(getReceiver());
	}

	/**
	 * A single listener for the close button, the done button, the receiver button and the
	 * receiver label, dispatched by view id. Ids not listed below do nothing.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.toolbar_left_image_btn:
				// The close event is logged before the null check, so it is recorded even when the
				// fragment is no longer attached and nothing can be finished.
				AnalysisManager.event(getCategory(), "v3_Close", getLabel());

				FragmentActivity activity = getActivity();
				if(activity == null) {
					return;
				}
				activity.finish();
				break;
			case R.id.toolbar_right_text_btn:
				// When EventUtils.isAbuseRequest reports a repeated request, done returns before
				// logging, hiding the keyboard or sharing.
				if (EventUtils.isAbuseRequest()) {
					return;
				}

				AnalysisManager.event(getCategory(), "v3_Done", getLabel());

				InputMethodManagerHelper.hideKeyboard(getActivity(), editText);

                Editable editable = editText.getText();
                // A null Editable becomes an empty string, so handleMessageShare always receives a
                // non-null message, possibly empty.
                String message = editable == null ? "" : editable.toString();
				handleMessageShare(message);

				break;
			// The receiver button and the receiver label fall through to the same action: log,
			// hide the keyboard, then let the subclass choose a receiver.
			case R.id.receiver_choice_btn:
			case R.id.receiver_text:
				AnalysisManager.event(getCategory(), "v3_ShareWith", getLabel());
				InputMethodManagerHelper.hideKeyboard(getActivity(), editText);

				handleReceiverChoice();
				break;
			}
		}
	};
}
