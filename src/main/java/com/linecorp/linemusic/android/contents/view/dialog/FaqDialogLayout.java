/*
 * Provides the FAQ dialog body: a vertical layout, padded on both sides, holding a body text and
 * one button that the caller fills and wires through public fields.
 */
package com.linecorp.linemusic.android.contents.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.ViewUtils;

public class FaqDialogLayout extends LinearLayout {

    public TextViewEx mBodyTextView;
    public TextViewEx mButton;

    public FaqDialogLayout(Context context) {
        super(context);
        inflateView(context);
    }

    private void inflateView(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        // This uses its own FAQ side-margin dimension, not the v3_dialog_side_margin used by the
        // other dialog layouts here.
        int margin = ResourceHelper.getDimen(R.dimen.v3_faq_dialog_side_margin);
        ViewUtils.setLeftRightPadding(this, margin, margin);

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentLayout = inflater.inflate(R.layout.v3_dialog_faq_layout, this, true);

        // The lookups cast to TextViewEx, so both ids in v3_dialog_faq_layout must be that type,
        // or a ClassCastException is thrown.
        mBodyTextView = (TextViewEx) contentLayout.findViewById(R.id.body_text);
        mButton = (TextViewEx) contentLayout.findViewById(R.id.button);
    }
}
