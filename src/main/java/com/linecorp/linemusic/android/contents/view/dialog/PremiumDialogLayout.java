/*
 * Lays out a vertical upsell panel with an image, title, description and two buttons, padded on
 * the left and right by the premium side margin. Construction inflates the layout and keeps public
 * references to all five views so callers can fill in content. applyOnClickListener gives both
 * buttons one listener.
 */
package com.linecorp.linemusic.android.contents.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.ViewUtils;

public class PremiumDialogLayout extends LinearLayout {
    public ImageViewEx mImage;
    public TextViewEx mTry;
    public TextViewEx mLater;
    public TextViewEx mTitle;
    public TextViewEx mDesc;

    public PremiumDialogLayout(Context context) {
        super(context);
        inflateView(context);
    }

    /**
     * Padding is set before inflating, so the inflated children are laid out inside the side
     * margins.
     */
    private void inflateView(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        int sideMargin = ResourceHelper.getDimen(R.dimen.v3_premium_dialog_side_margin);
        ViewUtils.setLeftRightPadding(this, sideMargin, sideMargin);

        View root = LayoutInflater.from(context)
                .inflate(R.layout.v3_premium_dialog_layout, this, true);

        mImage = (ImageViewEx)root.findViewById(R.id.premium_image);
        mTitle = (TextViewEx) root.findViewById(R.id.premium_title);
        mDesc = (TextViewEx) root.findViewById(R.id.premium_description);
        mLater = (TextViewEx) root.findViewById(R.id.premium_later_button);
        mTry = (TextViewEx) root.findViewById(R.id.premium_try_button);
    }

    /**
     * Both buttons share one listener, so it must tell them apart by the clicked view, for example
     * by comparing it with mLater or mTry.
     */
    public void applyOnClickListener(OnClickListener listener) {
        mLater.setOnClickListener(listener);
        mTry.setOnClickListener(listener);
    }
}
