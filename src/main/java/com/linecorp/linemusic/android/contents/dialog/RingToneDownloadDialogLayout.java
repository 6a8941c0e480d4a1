/*
 * Vertical container that inflates the ringtone download layout into itself. It exposes the
 * progress bar and negative button as public fields, which the fragment uses for progress updates
 * and for wiring the dismiss click.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;

public class RingToneDownloadDialogLayout extends LinearLayout
{
    public ProgressBar mProgressBar;
    public TextView mNegativeButton;

    public RingToneDownloadDialogLayout(Context context)
    {
        super(context);
        initView(context);
    }

    private void initView(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with attachToRoot true adds the XML's children to this layout and returns this
        // layout, so the lookups below search those children.
        View view = inflater.inflate(R.layout.v3_dialog_ringtone_download_layout, this, true);
        mProgressBar = (ProgressBar)view.findViewById(R.id.download_progress);
        mNegativeButton = (TextView)view.findViewById(R.id.negative_button);

    }
}
