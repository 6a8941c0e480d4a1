/*
 * Extends TextSwitcher to turn off switch animations on platform versions before Jelly Bean, and
 * to skip a switch when the text shown already equals the new text.
 */
package com.linecorp.linemusic.android.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.linecorp.linemusic.android.util.AppUtils;

public class TextSwitcherEx extends TextSwitcher {

    public TextSwitcherEx(Context context) {
        super(context);

        disableAnimationIfNeeded();
    }

    public TextSwitcherEx(Context context, AttributeSet attrs) {
        super(context, attrs);

        disableAnimationIfNeeded();
    }

    private void disableAnimationIfNeeded() {
        if (AppUtils.isJellyBeanOrHigher()) {
            return;
        }

        setInAnimation(null);
        setOutAnimation(null);
    }

    @Override
    public void setText(CharSequence text) {
        final TextView textView = (TextView) getCurrentView();
        CharSequence oldText = textView.getText();
        // Returning here avoids swapping views and running an animation for text that would not
        // change; empty current text always goes on to switch.
        if (!TextUtils.isEmpty(oldText) && oldText.equals(text)) {
            return;
        }

        super.setText(text);
    }
}
