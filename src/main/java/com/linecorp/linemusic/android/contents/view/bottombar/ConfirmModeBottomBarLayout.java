/*
 * A horizontal bottom bar holding one confirm TextView whose label is switched by an integer mode.
 * The constructor inflates the layout and exposes the TextView through the public confirm field,
 * so callers attach their own click handling to it. setMode maps MODE_OK, MODE_SHARE, MODE_DONE
 * and MODE_SELECT_COMPLETE to string resources; MODE_ADD and any other value fall through the
 * switch and leave the current label unchanged.
 */
package com.linecorp.linemusic.android.contents.view.bottombar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ConfirmModeBottomBarLayout extends LinearLayout {

    /**
     * Mode codes accepted by setMode; they serve as switch labels, so each value must stay
     * distinct.
     */
    public static final int MODE_OK = 1;
    public static final int MODE_ADD = 2;
    public static final int MODE_SHARE = 3;
    public static final int MODE_DONE = 4;
    public static final int MODE_SELECT_COMPLETE = 5;


    /**
     * Public so callers can wire listeners to it directly; it is assigned in inflateView and is
     * null before that.
     */
    public TextView confirm;

    public ConfirmModeBottomBarLayout(Context context) {
        super(context);
        inflateView(context);
    }

    protected void inflateView(@NonNull Context context) {
        setOrientation(LinearLayout.HORIZONTAL);

        ViewUtils.setHeight(this, getResources().getDimensionPixelSize(R.dimen.v3_bottom_button_height), ViewGroup.LayoutParams.MATCH_PARENT);
        ViewUtils.setBackgroundResource(this, R.drawable.v3_btn_02);

        View root = LayoutInflater.from(context).inflate(R.layout.v3_bottombar_confirmmode_layout, this, true);
        confirm = (TextView) root.findViewById(R.id.confirm_btn);
    }

    public void setMode(int mode) {
        switch (mode) {
            case MODE_OK :
                String ok = ResourceHelper.getString(R.string.ok);
                confirm.setText(ok);
                break;

            case MODE_SHARE :
                String share = ResourceHelper.getString(R.string.share);
                confirm.setText(share);
                break;

            case MODE_DONE :
                String done = ResourceHelper.getString(R.string.button_done);
                confirm.setText(done);
                break;

            case MODE_SELECT_COMPLETE :
                String complete = ResourceHelper.getString(R.string.button_mytaste_select_artist_done);
                confirm.setText(complete);
                break;
        }
    }

    /**
     * The empty override stops this bar's pressed state from being passed down to its children, so
     * pressing the bar does not also highlight the confirm view.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {}
}
