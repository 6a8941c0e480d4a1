/*
 * Provides the playlist title and description editor as a vertical LinearLayout filled from a
 * layout resource. Each text field has a CountTextWatcher that shows a character count, strips
 * line breaks and then tells the single ModificationListener whether the title is non-empty.
 * Tapping the public toggle flips publicFlag and then forwards the click to the listener given to
 * applyOnClickListener. The AttributeType passed to setEditorMode sets the title's IME action and
 * whether loaded text puts the cursor at the end.
 */
package com.linecorp.linemusic.android.contents.playlist;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.helper.InputMethodManagerHelper;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public class PlaylistEditDecoratorLayout extends LinearLayout implements PlaylistEditDecorator
{
	EditText titleEdit;
	TextView titleCountText;
	EditText descriptionEdit;
	TextView descriptionCountText;
	private ImageView publicButton;

	private OnClickListener clickListener;
	/**
	 * Holds one listener at a time: registerListener replaces any earlier one, and
	 * unregisterListener clears it whatever argument it gets.
	 */
	private ModificationListener modificationListener;

	/**
	 * Starts false and changes only in setPublic, which also swaps the toggle image.
	 */
	private boolean publicFlag;

	private boolean isDoneAction;
	private boolean cursorToEnd;

	/**
	 * CREATE gives the title the IME next action and leaves the cursor where setText puts it. EDIT
	 * gives the title the done action and moves the cursor to the end of text loaded by setTitle
	 * or setDescription.
	 */
	public enum AttributeType
	{
		CREATE(false, false),
		EDIT(true, true);

		final boolean isDoneAction;
		final boolean cursorToEnd;

		AttributeType(boolean doneAction, boolean cursorToEnd) {
			this.isDoneAction = doneAction;
			this.cursorToEnd = cursorToEnd;
		}
	}

	public PlaylistEditDecoratorLayout(Context context)
	{
		super(context);

		initView(context);
	}

	public PlaylistEditDecoratorLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initView(context);
	}

	public PlaylistEditDecoratorLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		initView(context);
	}

	/**
	 * Shared by all three constructors. The watchers and the focus listener are field
	 * initializers, which run before any constructor body, so they already exist when they are
	 * registered here.
	 */
	private void initView(Context context)
	{
		setId(R.id.decorator_view);

		View view = LayoutInflater.from(context).inflate(R.layout.v3_playlist_edit_decorator_layout, this, true); // always use parent view

		titleEdit = (EditText) view.findViewById(R.id.title_edit);
		titleEdit.addTextChangedListener(titleTextWatcher);
		titleEdit.setHorizontallyScrolling(false);
		titleEdit.setMaxLines(Integer.MAX_VALUE);
		titleEdit.setOnFocusChangeListener(focusChangeListener);
		titleCountText = (TextView) view.findViewById(R.id.title_count_text);

		descriptionEdit = (EditText) view.findViewById(R.id.description_edit);
		descriptionEdit.addTextChangedListener(descriptionTextWatcher);
		descriptionEdit.setOnFocusChangeListener(focusChangeListener);
		descriptionEdit.setHorizontallyScrolling(false);
		descriptionEdit.setMaxLines(Integer.MAX_VALUE);
		descriptionCountText = (TextView) view.findViewById(R.id.description_count_text);

		publicButton = (ImageView) view.findViewById(R.id.public_btn);
		publicButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The flag flips before the outside listener runs, so that listener reads the new
				// isPublic value.
				setPublic(!publicFlag);

				if(clickListener != null)
				{
					clickListener.onClick(v);
				}
			}
		});

		// Starts in CREATE. setEditorMode must run before setTitle or setDescription for EDIT's
		// cursor placement to apply.
		setEditorMode(AttributeType.CREATE);

		setOrientation(LinearLayout.VERTICAL);
		ViewUtils.setHeight(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * A null mode keeps the previous flags but still reapplies the IME action from them. The
	 * description's IME action is never changed here.
	 */
	public void setEditorMode(AttributeType mode)
	{
		applyAttributeType(mode);

		if(isDoneAction)
		{
			titleEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
		else
		{
			titleEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}
	}

	private void applyAttributeType(AttributeType mode)
	{
		if(mode != null)
		{
			isDoneAction = mode.isDoneAction;
			cursorToEnd = mode.cursorToEnd;
		}
	}

	@Override
	public CharSequence getTitle()
	{
		return titleEdit.getText();
	}

	@Override
	public CharSequence getDescription()
	{
		return descriptionEdit.getText();
	}

	@Override
	public boolean isPublic()
	{
		return publicFlag;
	}

	@Override
	public void setPublic(boolean isPublic)
	{
		publicFlag = isPublic;

		if (publicFlag)
		{
			publicButton.setImageResource(R.drawable.img_toggle_on);
		}
		else
		{
			publicButton.setImageResource(R.drawable.img_toggle_off);
		}
	}

	@Override
	public void registerListener(ModificationListener listener)
	{
		modificationListener = listener;
	}

	@Override
	public void unregisterListener(ModificationListener listener)
	{
		modificationListener = null;
	}

	@Override
	public void setTitle(@Nullable CharSequence text)
	{
		// Null keeps the current text, while an empty string clears it. setText runs the watcher,
		// so loaded text loses its line breaks and the listener hears the new validity.
		if (text == null)
		{
			return;
		}

		titleEdit.setText(text);
		if (cursorToEnd)
		{
			titleEdit.setSelection(text.length());
		}
	}

	@Override
	public void setDescription(@Nullable CharSequence text)
	{
		if (text == null)
		{
			return;
		}

		descriptionEdit.setText(text);
		if (cursorToEnd)
		{
			descriptionEdit.setSelection(text.length());
		}
	}

	@Override
	public void applyOnClickListener(OnClickListener clickListener)
	{
		this.clickListener = clickListener;
	}

	/**
	 * The Decorator button, sub-text and color setters from here on have no effect on this layout.
	 */
	@Override
	public void setSubButtonText(@Nullable CharSequence text)
	{
	}

	@Override
	public void setSubButtonSelected(boolean selected)
	{
	}

	@Override
	public void setSubDescription(@Nullable CharSequence text)
	{
	}

	@Override
	public void setButtonText(@Nullable CharSequence text)
	{
	}

	@Override
	public void setButtonEnabled(boolean enable)
	{
	}

	@Override
	public void setButtonSelected(boolean selected)
	{
	}

	@Override
	public void setButtonVisibility(int visibility)
	{
	}

	@Override
	public void setDominantColor(@ColorInt @Nullable Integer color, @Nullable FontColorType colorType)
	{
	}

	@Override
	public void setButtonBackground(@DrawableRes int resId)
	{
	}

	@Override
	public void setButtonCompoundDrawablesWithIntrinsicBounds(@DrawableRes int left, @DrawableRes int top, @DrawableRes int right, @DrawableRes int bottom)
	{
	}

	/**
	 * Hides the keyboard when either field loses focus. getContext() is cast to FragmentActivity,
	 * so the layout must be created with such a context.
	 */
	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			if (v == null)
			{
				return;
			}

			if(!hasFocus)
			{
				InputMethodManagerHelper.hideKeyboardLatest((FragmentActivity) getContext(), v);
			}
		}

	};

	private final TextWatcher titleTextWatcher = new CountTextWatcher()
	{
		@NonNull
		@Override
		EditText getEditText()
		{
			return titleEdit;
		}

		@NonNull
		@Override
		TextView getCountView()
		{
			return titleCountText;
		}
	};

	private final TextWatcher descriptionTextWatcher = new CountTextWatcher()
	{
		@NonNull
		@Override
		EditText getEditText()
		{
			return descriptionEdit;
		}

		@NonNull
		@Override
		TextView getCountView()
		{
			return descriptionCountText;
		}
	};


	public void setKeyboardEnabled(FragmentActivity activity, boolean enabled)
	{
		if(activity == null)
		{
			return;
		}

		if (enabled)
		{
			InputMethodManagerHelper.showKeyboard(activity, titleEdit);
			InputMethodManagerHelper.showKeyboard(activity, descriptionEdit);
		}
		else
		{
			InputMethodManagerHelper.hideKeyboard(activity, titleEdit);
			InputMethodManagerHelper.hideKeyboard(activity, descriptionEdit);
		}
	}

	/**
	 * Validity is only whether the untrimmed title is non-empty. Description edits never change it
	 * but still report it again.
	 */
	private void notifyListener()
	{
		if (modificationListener == null)
		{
			return;
		}

		final String title = readText(titleEdit, false);
		if(title == null || TextUtils.isEmpty(title))
		{
			modificationListener.onChanged(false);
		}
		else
		{
			modificationListener.onChanged(true);
		}
	}

	private String readText(EditText editText, boolean isTrimmable)
	{
		if (editText == null)
		{
			return null;
		}

		Editable temp = editText.getText();
		if (temp == null)
		{
			return null;
		}

		if (!isTrimmable)
		{
			return temp.toString();
		}

		return MessageUtils.trim(temp.toString());
	}


	abstract class CountTextWatcher implements TextWatcher
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Example: typing a space into an empty field gives s = " ", and if MessageUtils.trim
			// drops it the text becomes "", so isEmpty and isOldEmpty differ and the field is
			// reset to empty. With "ab " both are non-empty, the text stays as typed, and the
			// count shows 2.
			String text = MessageUtils.trim(s.toString());
			boolean isEmpty = TextUtils.isEmpty(text);
			boolean isOldEmpty = TextUtils.isEmpty(s);
			getCountView().setText(text.length() + " / " + "Max length");

			if (isOldEmpty != isEmpty)
			{
				// Calling setText here fires this watcher again with the reset text. That text is
				// already trimmed, so the nested pass finds both checks equal and does not reset
				// again.
				getEditText().setText(text);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			if (s == null)
			{
				return;
			}

			final String origin = s.toString();
			final String oneLined = origin.replace("\n", "").replace("\r", ""); // replace brute-force but simply;
			if (!origin.equals(oneLined))
			{
				// Example: "ab\ncd" has length 5 and "abcd" has length 4, so diff is 1 and the
				// whole buffer is replaced by the one-line text.
				int originLen = origin.length();
				int newLen = oneLined.length();
				int diff = originLen - newLen;
				if (diff > 0)
				{
					// Replacing the Editable's text fires the watcher again. That nested pass finds
					// no line breaks and only notifies the listener.
					s.replace(0, originLen, oneLined);
				}
			}

			// This also runs in the outer pass, after the nested one, so an edit that removes a
			// line break notifies the listener twice.
			notifyListener();
		}

		@NonNull
		abstract EditText getEditText();

		@NonNull
		abstract TextView getCountView();
	}
}
