/*
 * Provides a search toolbar built from one of two layouts, chosen by Mode, with a text field, a
 * delete button, a filter button, a cancel button and a back button. Each edit while the view is
 * attached shows or hides the delete button and passes the trimmed text to the
 * OnTextInputListener. The IME search action or a pressed Enter key hands the final non-blank,
 * trimmed text to the same listener, after hiding the keyboard. Most Toolbar methods do nothing
 * here, and getView returns null for every target.
 */
package com.linecorp.linemusic.android.contents.view.toolbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.contents.view.item.ItemBehaviorConstraintLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.InputMethodManagerHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.SearchHelper;
import com.linecorp.linemusic.android.util.EventUtils;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

@SuppressLint("ViewConstructor")
public class SearchToolBarLayout extends ItemBehaviorConstraintLayout implements Toolbar {

    public static final String TAG = "SearchTitleBarLayout";

    public interface OnTextInputListener {
        /**
         * 칸에 텍스트 입력 시 불립니다.
         * @param text trim 된 텍스트
         */
        void onTextInput(String text);
        /**
         * Called from handleSearchAction only when the field holds non-blank text, with leading
         * and trailing spaces removed, after the keyboard has been hidden.
         */
        void onTextInputCompleted(String slot);
    }

    /**
     * Each mode pairs a layout resource with a toolbar height. The heights are read through
     * ResourceHelper once, when the enum class is first initialized, not each time a toolbar is
     * built.
     */
    public enum Mode {
        FILTER(R.layout.v3_toolbar_search_filter_layout, ResourceHelper.getDimen(R.dimen.v3_search_title_height)),
        CANCEL(R.layout.v3_toolbar_search_cancel_layout, ResourceHelper.getDimen(R.dimen.v3_toolbar_height));

        final int layoutResId;
        final int height;

        Mode(int layoutResId, int height) {
            this.layoutResId = layoutResId;
            this.height = height;
        }
    }

    private final EditText mEditText;
    private final View mDeleteBtn;
    public final View mFilterBtn;
    private final View mCancelBtn;
    private final View mBackBtn;
    private OnTextInputListener mTextInputListener;

    /**
     * The watcher and listener fields are initialized before this body runs, right after super, so
     * they are already non-null when they are registered on the edit text.
     */
    public SearchToolBarLayout(Context context, Mode mode) {
        super(context);

        final View rootView = LayoutInflater.from(context).inflate(mode.layoutResId, this, true);
        // Overrides the inflated root's height with the mode's height so the toolbar matches the
        // chosen layout.
        ViewUtils.setHeight(rootView, mode.height, -1);

        // Edit text
        mEditText = rootView.findViewById(R.id.search_edit_text);
        mEditText.setOnEditorActionListener(mOnEditorActionListener);
        mEditText.addTextChangedListener(mTextWatcher);

        EventUtils.addEditTextLimiter(mEditText, 40);

        // Delete button
        mDeleteBtn = rootView.findViewById(R.id.search_delete_btn);
        mDeleteBtn.setOnClickListener(mOnDeleteBtnClickListener);

        // Filter button
        mFilterBtn = rootView.findViewById(R.id.search_filter_btn);
        // The filter button starts selected or not, depending on what SearchHelper.ExcludeFilter
        // reports at construction time.
        final boolean needExcludeFilter = new SearchHelper.ExcludeFilter().isNeedExcludeFilter();
        enableFilter(needExcludeFilter);

        // Cancel button
        mCancelBtn = rootView.findViewById(R.id.search_right_btn);

        mBackBtn = rootView.findViewById(R.id.back_btn);
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {
    }

    @Override
    public void setTransientEffectEnabled(boolean enabled) {
    }

    @Nullable
    @Override
    public View getView(@NonNull Target target) {
        return null;
    }

    /**
     * A single listener serves the filter, cancel and back buttons, so callers tell them apart by
     * the clicked view.
     */
    @Override
    public void applyOnClickListener(@Nullable OnClickListener clickListener) {
        EventUtils.setClickListener(mFilterBtn, clickListener);
        EventUtils.setClickListener(mCancelBtn, clickListener);
        EventUtils.setClickListener(mBackBtn, clickListener);
    }

    public void setOnDeleteButtonClickListener(@Nullable OnClickListener clickListener) {
        EventUtils.setClickListener(mDeleteBtn, clickListener);
    }

    @Override
    public void setType(@NonNull Type type) {
    }

    @Override
    public void setDominantColor(@ColorInt @Nullable Integer dominantColor, @Nullable FontColorType fontColorType) {
    }

    /**
     * Filter state is kept as the button's selected flag. The null check allows a layout that has
     * no filter button.
     */
    public void enableFilter(boolean enable) {
        if (mFilterBtn != null) {
            mFilterBtn.setSelected(enable);
        }
    }

    public void setOnTextInputCompleteListener(OnTextInputListener listener) {
        mTextInputListener = listener;
    }

    public void setText(@Nullable String text) {
        mEditText.setText(text);

        // Moves the cursor to the end of non-empty text. Empty or null text skips this because
        // there is nothing to select.
        if (!TextUtils.isEmpty(text)) {
            final int length = text.length();
            mEditText.setSelection(length);
        }
    }

    /**
     * 텍스트 선택 or 마지막 글자로 커서 이동
     * @param selectedText : true 이면 전체 선택, false 면 커서 마지막 글자로 이동
     */
    public void performSetSelection(boolean selectedText) {
        // With empty text there is nothing to select, so neither branch runs. For "abc", true
        // selects 0..3 and false puts the cursor at 3.
        final Editable text = mEditText.getText();
        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (selectedText) {
            mEditText.setSelection(0, text.length());
        } else {
            mEditText.setSelection(text.length());
        }
    }

    public void setHintText(String text) {
        mEditText.setHint(text);
    }

    /**
     * Does nothing unless the view's context is a FragmentActivity. showKeyboard follows the same
     * rule, so in that case it also skips requesting focus.
     */
    public void hideKeyboard() {
        final Context context = getContext();
        if (context instanceof FragmentActivity) {
            InputMethodManagerHelper.hideKeyboard((FragmentActivity) context, mEditText);
        }
    }

    public void showKeyboard() {
        final Context context = getContext();
        if (context instanceof FragmentActivity) {
            mEditText.requestFocus();
            InputMethodManagerHelper.showKeyboard((FragmentActivity) context, mEditText);
        }
    }

    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Text set before the view is attached, such as an initial setText, neither toggles
            // the delete button nor notifies the listener.
            if (!ViewCompat.isAttachedToWindow(SearchToolBarLayout.this)) {
                return;
            }

            final String text = (s == null) ? "" : s.toString();
            // The delete button is visible only while the field is non-empty. Clearing the text
            // hides it again through this same path.
            final int visibility = TextUtils.isEmpty(text) ? GONE : VISIBLE;
            mDeleteBtn.setVisibility(visibility);

            final String trimmedText = MessageUtils.trim(text);

            if (mTextInputListener != null) {
                mTextInputListener.onTextInput(trimmedText);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Nothing
        }
    };

    /**
     * Returning true consumes the event so the editor takes no default action. Any other action
     * falls through and returns false.
     */
    private final TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            JavaUtils.log(TAG, "onEditorAction() - v: {0}, actionId: {1}, event: {2}", v, actionId, event);

            final boolean actionSearch = (actionId == EditorInfo.IME_ACTION_SEARCH);
            if (actionSearch) {
                handleSearchAction();
                return true;
            }

            // Only ACTION_DOWN counts, so a single Enter press, whose key-up also arrives here,
            // starts one search and not two.
            final boolean pressEnterKey = (event != null) && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            if (pressEnterKey) {
                handleSearchAction();
                return true;
            }

            return false;
        }
    };

    /**
     * Clearing the text goes through the watcher, which hides this button and reports an empty
     * string to onTextInput. The keyboard is then reopened so the user can type a new query.
     */
    private final View.OnClickListener mOnDeleteBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalysisManager.event("v3_Search_SearchResults","v3_DeleteKeyword");
            mEditText.setText("");
            showKeyboard();
        }
    };

    private void handleSearchAction() {
        if (mTextInputListener == null) {
            return;
        }

        final Editable text = mEditText.getText();
        if (text == null) {
            return;
        }

        // 공백 문자열 처리
        String slot = text.toString();
        // The blank check runs on the untrimmed text, so a field of only spaces is dropped before
        // trimming. For example, "  abc " passes and becomes "abc".
        if (MessageUtils.isBlank(slot)) {
            return;
        }

        // 앞 뒤 공백 제거
        slot = slot.trim();

        hideKeyboard();

        mTextInputListener.onTextInputCompleted(slot);
    }
}
