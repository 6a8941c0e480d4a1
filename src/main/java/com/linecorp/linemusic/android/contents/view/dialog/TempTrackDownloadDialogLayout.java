/*
 * Inflates a vertical dialog body holding a download progress bar and one negative button, exposed
 * as public fields. Callers drive the progress and attach their own handler to the button, since
 * this class sets neither.
 */
package com.linecorp.linemusic.android.contents.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;

public class TempTrackDownloadDialogLayout extends LinearLayout {
    public ProgressBar mProgressBar;
    public TextView mNegativeButton;

    public TempTrackDownloadDialogLayout(Context context) {
        super(context);
        inflateView(context);
    }

    private void inflateView(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);

        this.setOrientation(LinearLayout.VERTICAL);

        final View root = inflater
                .inflate(R.layout.v3_dialog_temp_track_download_layout, this, true);

        mProgressBar = (ProgressBar) root.findViewById(R.id.download_progress);
        mNegativeButton = (TextView) root.findViewById(R.id.negative_button);
    }
}
