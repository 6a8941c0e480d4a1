/*
 * Collects a 12-character code through an edit text and mirrors each character into twelve digit
 * slot views. A text watcher compares each new trimmed text with the one it saw before and applies
 * only the difference. Added characters fill the next empty slots, removed ones clear the last
 * filled slots, and an equal-length change rewrites the last filled slot. When the editor action
 * fires and the slots hold twelve characters in total, the joined text goes to the subclass's
 * handleDone. Subclasses also supply the title, and a non-empty title opens the keyboard when the
 * view is built.
 */
package com.linecorp.linemusic.android.contents.certification;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.contents.view.certification.BlockedSelectionEditText;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.InputMethodManagerHelper;
import com.linecorp.linemusic.android.util.EventUtils;

public abstract class AbstractCertificationFragment extends AbstractFragment {
	/**
	 * Passed to inputDigit to mean one deletion. At two characters long, it cannot match a single
	 * typed character.
	 */
	private static final String DELETE_KEY = String.valueOf(-2);
	private TextView titleView;
	/**
	 * Filled from the layout in onGenerateView. Each slot holds a num_input text and a num_secret
	 * image, and the image is shown while the slot is empty.
	 */
	private View[] numberViews = new View[12];
	private BlockedSelectionEditText inputEditText;
	/**
	 * Null until the first text change, which makes onTextChanged replay the whole text instead of
	 * taking a difference.
	 */
	private String previousText;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AppHelper.hideGnbTab(getActivity());
	}

	@Nullable
	@Override
	public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.v3_certification_fragment, container, false);

		String title = getTitle();
		titleView = (TextView) root.findViewById(R.id.ticket_title_text);
		titleView.setText(title);

		numberViews[0] = root.findViewById(R.id.num_input_1);
		numberViews[1] = root.findViewById(R.id.num_input_2);
		numberViews[2] = root.findViewById(R.id.num_input_3);
		numberViews[3] = root.findViewById(R.id.num_input_4);
		numberViews[4] = root.findViewById(R.id.num_input_5);
		numberViews[5] = root.findViewById(R.id.num_input_6);
		numberViews[6] = root.findViewById(R.id.num_input_7);
		numberViews[7] = root.findViewById(R.id.num_input_8);
		numberViews[8] = root.findViewById(R.id.num_input_9);
		numberViews[9] = root.findViewById(R.id.num_input_10);
		numberViews[10] = root.findViewById(R.id.num_input_11);
		numberViews[11] = root.findViewById(R.id.num_input_12);

		inputEditText = (BlockedSelectionEditText) root.findViewById(R.id.input_edit_text);
		inputEditText.addTextChangedListener(textWatcher);
		inputEditText.setOnEditorActionListener(editorActionListener);
		EventUtils.addEditTextLimiter(inputEditText, 12);
		// The keyboard opens only when the subclass returned a non-empty title.
		if (!TextUtils.isEmpty(title)) {
			showKeyboard();
		}

		return root;
	}

	@Nullable
	@Override
	public LifeCycleCallback getLifeCycleCallback() {
		return null;
	}

	@Nullable
	@Override
	public BackKeyListener.BackKeyDispatch getBackEventListener() {
		return null;
	}

	@Override
	public void restoreParam(@NonNull Bundle bundle) {
	}

	protected void setTitle(String title) {
		// titleView is assigned in onGenerateView, so this can only be called after the view has
		// been built.
		titleView.setText(title);
	}

	protected void showKeyboard() {
		// Returns early when the view has not been built yet.
		if (inputEditText == null) {
			return;
		}

		inputEditText.requestFocus();
		InputMethodManagerHelper.showKeyboard(getActivity(), inputEditText);
	}

	protected void hideKeyboard() {
		InputMethodManagerHelper.hideKeyboard(getActivity(), inputEditText);
	}

	/**
	 * Scans the slots left to right. A single character is written into the first empty slot and
	 * hides that slot's image; if every slot is full, nothing changes. DELETE_KEY clears the last
	 * filled slot: the filled slot whose next slot is empty, or the twelfth slot when all are
	 * filled. For example, with slots 1 to 3 filled, the scan clears slot 3 at i = 2 and stops.
	 * Other strings are ignored.
	 */
	private void inputDigit(String digit) {
		if (digit == null) {
			return;
		}

		if (DELETE_KEY.equals(digit) || digit.length() == 1) {
			int count = numberViews.length;
			for (int i = 0; i < count; i++) {
				View numberView = numberViews[i];

				final TextView numberText = (TextView) numberView.findViewById(R.id.num_input);
				final ImageView numberImage = (ImageView) numberView.findViewById(R.id.num_secret);

				if (!TextUtils.isEmpty(numberText.getText())) {
					if (DELETE_KEY.equals(digit)) {
						if (numberView == numberViews[11]) {
							clearDigitView(numberText, numberImage);
						} else {
							int index = i + 1;

							View nextView = null;
							if (index < count) {
								nextView = numberViews[i + 1];
							}

							if (nextView != null) {
								TextView nextNumberText = (TextView) nextView.findViewById(R.id.num_input);
								if (TextUtils.isEmpty(nextNumberText.getText())) {
									clearDigitView(numberText, numberImage);
									break;
								}
							}
						}
					}

					continue;
				}

				if (!DELETE_KEY.equals(digit)) {
					numberText.setText(digit);
					numberImage.setVisibility(View.INVISIBLE);
				}

				break;
			}
		}
	}

	private void fillDigits(String rightMostDigit) {
		// Only a single character is accepted.
		if (rightMostDigit == null || rightMostDigit.length() != 1) {
			return;
		}

		TextView theLastTextView = null;

		int count = numberViews.length;
		for (int i = 0; i < count; i++) {
			View numberView = numberViews[i];
			TextView numberText = (TextView) numberView.findViewById(R.id.num_input);

			// Keeps the latest filled slot seen so far and writes the character into it once an
			// empty slot or the twelfth slot is reached. For example, with slots 1 to 5 filled and
			// the character "7", slot 5 ends up as "7". When no slot is filled, nothing is
			// written.
			if (!TextUtils.isEmpty(numberText.getText())) {
				if (i < count - 1) {
					theLastTextView = numberText;
					continue;
				} else {
					theLastTextView = numberText;
				}
			}

			if (theLastTextView != null) {
				theLastTextView.setText(rightMostDigit);
			}
		}
	}

	private void clearDigitView(TextView numberText, ImageView numberImage) {
		numberText.setText("");
		// Asks for a redraw so the cleared slot updates on screen, and the image comes back to
		// mark the slot as empty.
		numberText.postInvalidate();
		numberImage.setVisibility(View.VISIBLE);
	}

	private String getEnteredText() {
		StringBuilder text = new StringBuilder();
		for (View view : numberViews) {
			TextView numberText = (TextView) view.findViewById(R.id.num_input);
			text.append(numberText.getText());
		}

		// A partly filled code returns null. For example, 11 filled slots join to 11 characters,
		// which gives null.
		if (text.length() != 12) {
			return null;
		}

		return text.toString();
	}

	protected abstract String getTitle();

	protected abstract void handleDone(String text);

	private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			String text = getEnteredText();
			if (!TextUtils.isEmpty(text) && text.length() == 12) {
				handleDone(text);
			}

			// Reports the action as handled whether or not the code was complete.
			return true;
		}
	};

	private final TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String currentText = s == null ? "" : s.toString();
			// Trimmed so leading or trailing whitespace never reaches the slots and the stored
			// text matches what afterTextChanged leaves.
			currentText = currentText.trim();

			if (previousText != null) {
				// Apply only the difference from the previous text to the digit views
				int previousTextLength = previousText.length();
				int currentTextLength = currentText.length();
				String addedText;

				// For example, going from "123" to "12345" sends "4" and then "5" to inputDigit.
				if (previousTextLength < currentTextLength) {
					addedText = currentText.substring(previousTextLength, currentTextLength);

					for (int i = 0, length = addedText.length(); i < length; i++) {
						inputDigit(addedText.substring(i, i + 1));
					}
				} else if (previousTextLength > currentTextLength) {
					// For example, going from "12345" to "123" sends two deletions, which clear
					// slot 5 and then slot 4.
					int diff = previousTextLength - currentTextLength;
					for (int i = 0; i < diff; i++) {
						inputDigit(DELETE_KEY);
					}
				} else {
					// A change that keeps the same length, such as "124" becoming "125", rewrites
					// the last filled slot with the new last character.
					if (currentTextLength > 0 && previousTextLength == currentTextLength) {
						addedText = currentText.substring(currentTextLength - 1, currentTextLength);
						fillDigits(addedText);
					}
				}
			} else {
				// The first change replays every character into the slots.
				for (int i = 0, length = currentText.length(); i < length; i++) {
					inputDigit(currentText.substring(i, i + 1));
				}
			}

			previousText = currentText;
		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = s == null ? "" : s.toString();
			String afterText = text.trim();

			// Replaces the edit text with its trimmed form, removing whitespace at either end.
			// This edit triggers the watcher again.
			if (!text.equals(afterText)) {
				int beforeLength = text.length();
				int afterLength = afterText.length();

				int count = beforeLength - afterLength;
				if (count > 0) {
					s.replace(0, beforeLength, afterText);
				}
			}
		}
	};
}
