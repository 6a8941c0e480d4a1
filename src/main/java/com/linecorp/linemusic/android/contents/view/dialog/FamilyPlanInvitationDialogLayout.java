/*
 * Provides the family plan invitation dialog body: a vertical layout with a close button, user
 * name lines, a title and subtitle, and confirm and refuse buttons. Side padding comes from the
 * shared dialog margin. setOnClickListener sends one listener to the close, confirm and refuse
 * views instead of the layout, and press state is not passed down to the children.
 */
package com.linecorp.linemusic.android.contents.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.ViewUtils;

public class FamilyPlanInvitationDialogLayout extends LinearLayout {
    /**
     * Public so the caller can set texts directly; the three clickable ones get their listener
     * only through setOnClickListener.
     */
    public TextView mConfirm;
    public TextView mRefuse;
    public TextView mSubTitleText;
    public TextView mTitleText;
    public TextView mUserNameSubText;
    public TextView mUserNameText;
    public ImageViewEx mCloseBtn;

    public FamilyPlanInvitationDialogLayout(Context context) {
        super(context);
        inflateView(context);
    }

    private void inflateView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.VERTICAL);

        View contentLayout = inflater.inflate(R.layout.v3_dialog_family_plan_invitation_layout, this, true);

        // The padding is applied after inflation, but it still insets the children, since padding
        // belongs to this layout.
        int margin = ResourceHelper.getDimen(R.dimen.v3_dialog_side_margin);
        ViewUtils.setLeftRightPadding(this, margin, margin);

        mCloseBtn = (ImageViewEx) contentLayout.findViewById(R.id.close_btn);
        mUserNameText = (TextView) contentLayout.findViewById(R.id.user_name_text);
        mUserNameSubText = (TextView) contentLayout.findViewById(R.id.user_name_sub_text);
        mTitleText = (TextView) contentLayout.findViewById(R.id.title_text);
        mSubTitleText = (TextView) contentLayout.findViewById(R.id.sub_title_text);
        mConfirm = (TextView) contentLayout.findViewById(R.id.confirm_btn);
        mRefuse = (TextView) contentLayout.findViewById(R.id.refuse_btn);
    }

    /**
     * super is not called, so taps on the layout background report nothing; the one listener has
     * to switch on the view's id.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        mCloseBtn.setOnClickListener(onClickListener);
        mConfirm.setOnClickListener(onClickListener);
        mRefuse.setOnClickListener(onClickListener);
    }

    /**
     * Leaving this empty stops a press on the layout from pressing the confirm and refuse buttons
     * together.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // no operation.
        // do nothing !!!
    }
}
