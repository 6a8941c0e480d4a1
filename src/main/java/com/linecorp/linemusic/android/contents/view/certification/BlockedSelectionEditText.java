/*
 * An EditText that keeps the caret after the last character, so the user cannot select text or
 * move the cursor inside it.
 */
package com.linecorp.linemusic.android.contents.view.certification;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class BlockedSelectionEditText extends AppCompatEditText {

    public BlockedSelectionEditText(Context context) {
        super(context);
    }

    public BlockedSelectionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlockedSelectionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Any selection change, including one from a tap or a drag, is replaced by a caret at the end,
     * and the superclass callback is never called.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        int len = length();
        setSelection(len);
    }
}
