/*
 * Inflates a vertical dialog body with a close button and a settings button, padded on the left
 * and right by a dialog dimension. The pressed state of the container is not passed to its
 * children. setOnClickListener forwards one listener to the two buttons instead of to this view,
 * so the caller has to tell the buttons apart inside the listener.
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

public class MyTasteSettingDialogLayout extends LinearLayout {
    public ImageViewEx mCloseBtn;
    public TextViewEx mSettingBtn;
    
    public MyTasteSettingDialogLayout(Context context) {
        super(context);
        inflateView(context);
    }
    
    private void inflateView(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.VERTICAL);
        View dialogLayout = inflater.inflate(R.layout.v3_dialog_my_taste_setting_layout, this,
                true);
        
        int sideMargin = ResourceHelper.getDimen(R.dimen.v3_my_taste_dialog_side_margin);
        ViewUtils.setLeftRightPadding(this, sideMargin, sideMargin);
        
        mCloseBtn = (ImageViewEx) dialogLayout.findViewById(R.id.close_btn);
        mSettingBtn = (TextViewEx) dialogLayout.findViewById(R.id.setting_btn);
    }
    
    /**
     * Left empty so that pressing the container does not show both buttons as pressed.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // ignoring
    }
    
    /**
     * super is not called, so the container itself never gets the listener. Both buttons are
     * already found by the constructor when this runs.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mCloseBtn.setOnClickListener(l);
        mSettingBtn.setOnClickListener(l);
    }
}
