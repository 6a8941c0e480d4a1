/*
 * Provides the LINE BGM dialog body: a vertical layout, padded by the shared dialog margin, with
 * BGM, sectioned BGM and premium buttons and an RFT availability text, all exposed as public
 * fields.
 */
package com.linecorp.linemusic.android.contents.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.ViewUtils;

public class LineBgmDialogLayout extends LinearLayout {

    public TextView mBgm;
    public TextView mPremium;
    public TextView mRftAvailable;
    /**
     * Kept as a plain View, so it can be any view type in the layout, not only a TextView.
     */
    public View   mSectionedBgm;

    public LineBgmDialogLayout(Context context) {
        super(context);
        inflateView(context);
    }

    private void inflateView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.VERTICAL);

        int margin = ResourceHelper.getDimen(R.dimen.v3_dialog_side_margin);
        ViewUtils.setLeftRightPadding(this, margin, margin);

        View contentLayout = inflater.inflate(R.layout.v3_line_bgm_dialog_layout, this, true);
        mBgm = (TextView) contentLayout.findViewById(R.id.bgm_button);
        mSectionedBgm = contentLayout.findViewById(R.id.sectioned_bgm_button);
        mPremium = (TextView) contentLayout.findViewById(R.id.premium_button);
        mRftAvailable = (TextView) contentLayout.findViewById(R.id.rft_available_text);
    }

    /**
     * Only the BGM and sectioned BGM views get the listener; mPremium has to be wired by the
     * caller through its public field.
     */
    public void applyOnClickListener(OnClickListener onClickListener) {
        mBgm.setOnClickListener(onClickListener);
        mSectionedBgm.setOnClickListener(onClickListener);
    }
}
