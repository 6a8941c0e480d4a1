/*
 * Provides the LINE melody dialog body: a vertical layout, padded by the shared dialog margin,
 * with BGM, sectioned BGM, ring tone and ring back tone buttons. applyOnClickListener gives all
 * four the same listener, which tells them apart by view.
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

public class LineMelodyDialogLayout extends LinearLayout {

    public TextView mBgm;
    public TextView mRingTone;
    public TextView mRingBackTone;
    /**
     * Unlike the matching field in LineBgmDialogLayout, this one is cast to TextView, so the
     * layout's sectioned_bgm_button must be a TextView.
     */
    public TextView mSectionedBgm;

    public LineMelodyDialogLayout(Context context) {
        super(context);
        inflateView(context);
    }

    private void inflateView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.VERTICAL);

        int margin = ResourceHelper.getDimen(R.dimen.v3_dialog_side_margin);
        ViewUtils.setLeftRightPadding(this, margin, margin);

        View contentLayout = inflater.inflate(R.layout.v3_line_melody_dialog_layout, this, true);
        mBgm = (TextView) contentLayout.findViewById(R.id.bgm_button);
        mSectionedBgm = (TextView) contentLayout.findViewById(R.id.sectioned_bgm_button);
        mRingTone = (TextView) contentLayout.findViewById(R.id.ring_tone_button);
        mRingBackTone = (TextView) contentLayout.findViewById(R.id.ring_back_tone_button);
    }

    /**
     * Each of the four buttons gets the same listener; none is wired until this is called.
     */
    public void applyOnClickListener(OnClickListener onClickListener) {
        mBgm.setOnClickListener(onClickListener);
        mSectionedBgm.setOnClickListener(onClickListener);
        mRingTone.setOnClickListener(onClickListener);
        mRingBackTone.setOnClickListener(onClickListener);
    }
}
