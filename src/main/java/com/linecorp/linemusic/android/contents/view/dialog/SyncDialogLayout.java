/*
 * Builds a vertical dialog body with a title, a message and three choice buttons, padded by the
 * shared dialog side margin. Construction inflates the layout and keeps public references so
 * callers can set the texts. The overridden setOnClickListener sends clicks from all three buttons
 * to one listener.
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

public class SyncDialogLayout extends LinearLayout {
    public TextView mTitle;
    public TextView mContent;
    public TextView mSync;
    public TextView mOriginal;
    public TextView mCancel;

    public SyncDialogLayout(Context context) {
        super(context);
        inflateView(context);
    }

    private void inflateView(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);

        this.setOrientation(LinearLayout.VERTICAL);

        int sideMargin = ResourceHelper.getDimen(R.dimen.v3_dialog_side_margin);
        ViewUtils.setLeftRightPadding(this, sideMargin, sideMargin);

        final View root = inflater
                .inflate(R.layout.v3_dialog_sync_layout, this, true);

        mTitle = (TextView) root.findViewById(R.id.sync_title);
        mContent = (TextView) root.findViewById(R.id.sync_content);

        mSync = (TextView) root.findViewById(R.id.sync_button);
        mOriginal = (TextView) root.findViewById(R.id.original_button);
        mCancel = (TextView) root.findViewById(R.id.cancel_button);
    }

    /**
     * Overridden so that the listener goes to the three buttons rather than to the layout, which
     * itself stays without a listener; the receiver identifies the button by the clicked view.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        mSync.setOnClickListener(listener);
        mOriginal.setOnClickListener(listener);
        mCancel.setOnClickListener(listener);
    }
}
