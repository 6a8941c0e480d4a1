/*
 * A search bar that is a horizontal strip holding an EditText and a clear-button ImageView, with a
 * thin bottom line drawn over its children. Subclasses supply the layout, view ids and height. The
 * constructor inflates and wires them at once. Typing reports each trimmed keyword through
 * OnActionListener.onReserve and switches the clear button and search icon. The Enter or search
 * key reports onSearch or onCancel, and the clear button empties the field and reports onCancel
 * then onClear. setKeyword can mark the next text change so that it skips onReserve, using a
 * one-shot Boolean tag on the EditText.
 */
package com.linecorp.linemusic.android.contents.view.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.InputMethodManagerHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.EventUtils;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

/**
 * Subclasses must supply the four abstract getters. Those getters and the optional hooks run from
 * the constructor, so they must not read fields of the subclass, which are still unset at that
 * point.
 */
public abstract class SearchLayerLayout extends LinearLayout {
    private final int mBottomLineHeight;
    private final int mBottomLineColor;

    private Context mContext;
    private EditText mEditText;
    private ImageView mImageView;
    private View.OnFocusChangeListener mOnFocusChangeListener;
    private OnActionListener mOnActionListener;

    private int mWidth;
    private int mHeight;
    private int mBottomLineTop;

    /**
     * Installed only by setOnActionListener with a non-null listener, so mOnActionListener is set
     * whenever this runs.
     */
    private final TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Enter key released, or the search action from the keyboard
            final boolean isKeyEventCancelable = null != event && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            // Both triggers are handled the same way. Any other action id or key event returns
            // false, so the framework does its default handling.
            final boolean isEditorInfoOpDone = EditorInfo.IME_ACTION_SEARCH == actionId;

            boolean handled = false;
            if (isKeyEventCancelable || isEditorInfoOpDone) {
                final String keyword = getKeyword();
                // A non-empty trimmed keyword goes to onSearch, and an empty one goes to onCancel.
                // Returning true consumes the key.
                final OnActionListener onActionListener = mOnActionListener;

                if (!TextUtils.isEmpty(keyword)) {
                    onActionListener.onSearch(keyword);
                } else {
                    onActionListener.onCancel();
                }

                handled = true;
            }
            return handled;
        }
    };

    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing...
        }

        // Runs on every edit, including setText calls from setKeyword and from the clear button.
        // The icon state and the ignore flag are updated before the listener is told.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String keyword;
            if (null == s) {
                keyword = null;
            } else {
                keyword = s.toString();
            }
            if (null != keyword) {
                keyword = MessageUtils.trim(keyword);
            }

            // An empty trimmed keyword hides the clear button and shows the grey search icon. For
            // example, text made only of what MessageUtils.trim strips counts as empty here.
            boolean isEmpty = TextUtils.isEmpty(keyword);
            int visibility = isEmpty ? View.GONE : View.VISIBLE;
            mImageView.setVisibility(visibility);

            int resId = isEmpty ? R.drawable.my_search_icon_g : R.drawable.my_search_icon;
            mEditText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);

            // The flag is one-shot. If it is TRUE, this change skips onReserve and the flag goes
            // back to FALSE, so later typing reports again. A missing tag or a non-Boolean tag
            // counts as false.
            Object object = mEditText.getTag(R.id.tag_ignore_event);
            boolean isIgnoreEvent = null != object && object instanceof Boolean ? (Boolean) object : false;
            if (isIgnoreEvent) {
                mEditText.setTag(R.id.tag_ignore_event, Boolean.FALSE);
            } else if (null != mOnActionListener) {
                mOnActionListener.onReserve(keyword);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Do nothing...
        }
    };

    /**
     * Bound to the clear button only when a listener is set, and performClear triggers it in code.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EditText editText = mEditText;
            // Clearing the text fires onTextChanged first, so onReserve with an empty keyword
            // reaches the listener before onCancel and onClear, unless the ignore flag was set.
            editText.setText(null);

            if (!editText.hasFocus()) {
                editText.requestFocus();
            }

            OnActionListener onActionListener = mOnActionListener;
            onActionListener.onCancel();
            onActionListener.onClear();
        }
    };

    /**
     * The dimension and colour for the bottom line are read before inflateView, because those
     * fields are final and needed by the drawing code.
     */
    public SearchLayerLayout(Context context) {
        super(context);

        mContext = context;
        mBottomLineHeight = ResourceHelper.getDimen(R.dimen.v3_border_size);
        mBottomLineColor = ResourceHelper.getColor(R.color.v3_com07);
        inflateView(context);
    }

    /**
     * The layout itself is focusable, so focus can move off the EditText when isFocusOnInflated
     * returns false.
     */
    protected void inflateView(Context context) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
        setBackgroundColor(ResourceHelper.getColor(R.color.v3_com02));

        int leftRightMargin = ResourceHelper.getDimen(R.dimen.v3_infobar_20dp_space);
        ViewUtils.setLeftRightPadding(SearchLayerLayout.this, leftRightMargin, leftRightMargin);

        // The height comes from the subclass, and the width matches the parent.
        ViewUtils.setHeight(SearchLayerLayout.this, getLayoutHeight(getResources()), ViewGroup.LayoutParams.MATCH_PARENT);

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the returned view is this layout, and the id lookups below
        // search inside it.
        View view = inflater.inflate(getLayoutResId(), SearchLayerLayout.this, true);

        EditText editText = (EditText) view.findViewById(getEditTextId());
        // Focus is taken first and given back below only when the subclass opts out. The text
        // watcher is added before any text can be set.
        editText.requestFocus();
        editText.addTextChangedListener(mTextWatcher);

        // A value of zero or below, which is the default, means no length limiter is attached.
        int inputLimit = getInputLimit();
        if (0 < inputLimit) {
            EventUtils.addEditTextLimiter(editText, inputLimit);
        }

        if (!isFocusOnInflated()) {
            editText.clearFocus();
        }

        mEditText = editText;
        mImageView = (ImageView) view.findViewById(getImageViewId());
    }

    /**
     * Needs the activity, so it is called after construction. When the field gains focus, it is
     * recorded as the last view that showed the keyboard for that activity.
     */
    public void onActivityCreated(final FragmentActivity activity) {
        mOnFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManagerHelper.setLastShowKeyboardView(activity, mEditText);
                }
            }
        };
        mEditText.setOnFocusChangeListener(mOnFocusChangeListener);
    }

    public void setHintText(String str) {
        mEditText.setHint(str);
    }

    /**
     * A null listener also detaches the editor-action and clear-click handlers, since both call
     * the listener without a null check.
     */
    public void setOnActionListener(OnActionListener listener) {
        mOnActionListener = listener;

        if (null != listener) {
            mEditText.setOnEditorActionListener(mOnEditorActionListener);
            mImageView.setOnClickListener(mOnClickListener);
        } else {
            mEditText.setOnEditorActionListener(null);
            mImageView.setOnClickListener(null);
        }
    }

    /**
     * Returns an empty string when there is no editable text, and otherwise the text trimmed by
     * MessageUtils.trim.
     */
    public String getKeyword() {
        Editable editable = mEditText.getEditableText();
        if (null == editable) {
            return "";
        }

        String s = editable.toString();
        return null != s ? MessageUtils.trim(s) : s;
    }

    /**
     * The tag must be set before setText so that the resulting onTextChanged sees it. Passing
     * false also resets any flag left from before.
     */
    public void setKeyword(String str, boolean ignoreEvent) {
        if (ignoreEvent) {
            mEditText.setTag(R.id.tag_ignore_event, Boolean.TRUE);
        } else {
            mEditText.setTag(R.id.tag_ignore_event, Boolean.FALSE);
        }
        mEditText.setText(str);
    }

    public void setEditTextEnabled(boolean enabled) {
        mEditText.setEnabled(enabled);
    }

    public void showKeyboard(FragmentActivity activity) {
        InputMethodManagerHelper.showKeyboard(activity, mEditText);
    }

    public void hideKeyboard(FragmentActivity activity) {
        InputMethodManagerHelper.hideKeyboard(activity, mEditText);
    }

    /**
     * Runs the same path as a user tap on the clear button, including the listener callbacks.
     */
    public void performClear() {
        mImageView.performClick();
    }

    /**
     * Caches the size for dispatchDraw. For example, a height of 48 and a line height of 1 give a
     * line top of 47.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        mWidth = right - left;
        mHeight = bottom - top;
        mBottomLineTop = mHeight - mBottomLineHeight;
    }

    /**
     * The line is drawn after the children so it sits on top of them. drawColor fills only the
     * saved layer's rectangle, which is the strip from mBottomLineTop to mHeight across the full
     * width. Restoring to the first save count also pops that layer.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        int save = canvas.save();
        canvas.saveLayer(0, mBottomLineTop, mWidth, mHeight, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(mBottomLineColor);
        canvas.restoreToCount(save);
    }

    /**
     * Left empty so that a pressed state on this layout does not reach the EditText or the clear
     * button.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // Do not dispatch pressed state..
    }

    /**
     * Subclasses return false to leave the field unfocused after inflation.
     */
    protected boolean isFocusOnInflated() {
        return true;
    }

    /**
     * Maximum input length passed to EventUtils.addEditTextLimiter. Zero disables the limit.
     */
    protected int getInputLimit() {
        return 0;
    }

    /**
     * All four are called from the constructor through inflateView.
     */
    protected abstract int getLayoutHeight(Resources resources);
    protected abstract int getLayoutResId();

    protected abstract int getEditTextId();
    protected abstract int getImageViewId();

    /**
     * onReserve gets each trimmed keyword as the user types, and onSearch gets a submitted
     * non-empty keyword. onCancel and onClear follow a clear-button tap, and onCancel also follows
     * an empty submit.
     */
    public interface OnActionListener {
        void onCancel();
        void onClear();
        void onSearch(String keyword);
        void onReserve(String keyword);
    }
}
