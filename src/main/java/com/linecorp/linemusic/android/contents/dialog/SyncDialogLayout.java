/*
 * Vertical container for a sync choice dialog with a title, body text and three buttons: sync,
 * original and cancel. It pads itself on the left and right with the dialog side margin and
 * inflates the sync layout into itself. The text views are left for the caller to fill.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.ViewUtils;

public class SyncDialogLayout extends LinearLayout
{
    public TextView mTitle;
    public TextView mContent;
    public TextView mSync;
    public TextView mOriginal;
    public TextView mCancel;

    public SyncDialogLayout(Context context)
    {
        super(context);
        initView(context);
    }

    private void initView(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.VERTICAL);

        // The same margin resource is used on both sides, keeping the content horizontally
        // centred.
        final int hPadding = ResourceHelper.getDimen(R.dimen.v3_dialog_side_margin);
        ViewUtils.setLeftRightPadding(this, hPadding, hPadding);

        View view = inflater.inflate(R.layout.v3_dialog_sync_layout, this, true);
        mTitle = (TextView)view.findViewById(R.id.sync_title);
        mContent = (TextView)view.findViewById(R.id.sync_content);
        mSync = (TextView)view.findViewById(R.id.sync_button);
        mOriginal = (TextView)view.findViewById(R.id.original_button);
        mCancel = (TextView)view.findViewById(R.id.cancel_button);
    }

    @Override
    public void setOnClickListener(OnClickListener l)
    {
        mSync.setOnClickListener(l);
        mOriginal.setOnClickListener(l);
        mCancel.setOnClickListener(l);
    }
}
