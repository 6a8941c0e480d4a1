/*
 * A full-width bottom action button: a FrameLayout sized to the bottom-button height that inflates
 * one TextView and passes text, click listener and enabled state on to it. The constructor runs
 * inflateView before applyClickListener because the listener is attached to the inflated TextView,
 * not to the frame. setType chooses a label and a background colour together from ButtonType,
 * replacing the drawable background set during inflation.
 */
package com.linecorp.linemusic.android.contents.view.bottombar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.ViewUtils;

public class BottomButton extends FrameLayout {

    /**
     * Inner label inflated from the layout; it is null until inflateView runs, so every other
     * method relies on construction having finished.
     */
    private TextView mButton;

    public BottomButton(@NonNull Context context) {
        this(context, null);
    }

    /**
     * The listener may be null, in which case no click handler is attached.
     */
    public BottomButton(@NonNull Context context, View.OnClickListener listener) {
        super(context);
        inflateView(context);

        applyClickListener(listener);
    }

    protected void inflateView(@NonNull Context context) {
        ViewUtils.setSize(this, ViewGroup.LayoutParams.MATCH_PARENT, ResourceHelper.getDimen(R.dimen.v3_bottom_button_height));
        ViewUtils.setBackgroundResource(this, R.drawable.v3_btn_01);

        mButton = (TextView) LayoutInflater.from(context).inflate(R.layout.v3_bottom_button_layout, this, true)
                .findViewById(R.id.bottom_view_btn);
    }

    /**
     * Clicks are registered on the inner TextView, so disabling that view is what stops them from
     * firing; disabling only the frame would leave it clickable.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Just pass-through the enable attribute
        mButton.setEnabled(enabled);
    }

    /**
     * A null listener is ignored rather than clearing an existing handler, so this method cannot
     * remove one.
     */
    public void applyClickListener(View.OnClickListener listener) {
        if (listener == null) {
            return;
        }

        mButton.setOnClickListener(listener);
    }

    public void setText(@NonNull String text) {
        mButton.setText(text);
    }

    public enum ButtonType {
        DELETE,
        ADD,
        EDIT,
        DONE
    }

    /**
     * DELETE gets its own colour, while EDIT, DONE and ADD share default_green; setBackgroundColor
     * replaces the v3_btn_01 drawable set in inflateView.
     */
    public void setType(@NonNull ButtonType type) {
        switch (type) {
            case DELETE:
                mButton.setText(R.string.delete);
                setBackgroundColor(ResourceHelper.getColor(R.color.v3_btn02));
                break;

            case EDIT:
                mButton.setText(R.string.edit);
                setBackgroundColor(ResourceHelper.getColor(R.color.default_green));
                break;

            case DONE:
                mButton.setText(R.string.button_done);
                setBackgroundColor(ResourceHelper.getColor(R.color.default_green));
                break;

            case ADD:
                mButton.setText(R.string.add);
                setBackgroundColor(ResourceHelper.getColor(R.color.default_green));
                break;
        }
    }
}
