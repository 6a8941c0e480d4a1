/*
 * A bottom bar showing a single delete TextView, sized to the bottom-button height and inflated
 * from its layout. The four constructors mirror the standard View constructors so the bar can be
 * built from code or XML, and each one finishes with inflateView. Callers reach the button through
 * the public delete field, and the bar's pressed state is not passed on to its children.
 */
package com.linecorp.linemusic.android.contents.view.bottombar;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.ViewUtils;

public class DeleteModeBottomBarLayout extends FrameLayout {

    /**
     * Public so callers can attach listeners; it is assigned in inflateView, which every
     * constructor calls.
     */
    public TextView delete;

    public DeleteModeBottomBarLayout(@NonNull Context context) {
        super(context);
        inflateView(context);
    }

    public DeleteModeBottomBarLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    public DeleteModeBottomBarLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView(context);
    }

    /**
     * The four-argument superclass constructor exists only from API 21, so callers on older
     * versions must use the other constructors.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DeleteModeBottomBarLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateView(context);
    }

    protected void inflateView(@NonNull Context context) {
        ViewUtils.setHeight(this, ResourceHelper.getDimen(R.dimen.v3_bottom_button_height));
        ViewUtils.setBackgroundResource(this, R.drawable.v3_btn_01);

        View root = LayoutInflater.from(context).inflate(R.layout.v3_bottombar_deletemode_layout, this, true);
        delete = (TextView) root.findViewById(R.id.delete_btn);
    }

    /**
     * The empty override keeps the frame's pressed state from reaching the delete view.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {}
}
