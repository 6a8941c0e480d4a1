/*
 * A ProgressDialog that is always indeterminate. The three-argument constructor forwards dismissal
 * to a DataProvider.OnProgressListener when one is given. The static factories build one in the
 * app's dialog theme, with no progress listener, and apply the cancel settings and cancel
 * listener.
 */
package com.linecorp.linemusic.android.app.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.io.DataProvider;

/**
 * An indeterminate progress dialog that tells a {@link DataProvider.OnProgressListener} when it
 * is dismissed.
 */
public class ProgressDialogEx extends ProgressDialog {

    public ProgressDialogEx(Context context, int theme) {
        this(context, theme, null);
    }

    public ProgressDialogEx(Context context, int theme, final DataProvider.OnProgressListener progressListener) {
        super(context, theme);
        setIndeterminate(true);
        if (progressListener != null) {
            // This takes the dialog's single dismiss-listener slot, so a later
            // setOnDismissListener call replaces the forwarding.
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    progressListener.onDismiss();
                }
            });
        }
    }

    /**
     * A dialog over a dimmed background, not cancelled by a touch outside it.
     */
    public static ProgressDialogEx generateDimmedProgressDialog(Context context, DialogInterface.OnCancelListener onCancelListener) {
        return generateDimmedProgressDialog(context, false, onCancelListener);
    }

    public static ProgressDialogEx generateDimmedProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        final ProgressDialogEx progressDialog = new ProgressDialogEx(context, R.style.MusicDialogTheme);
        progressDialog.setCancelable(cancelable);
        // The back key follows cancelable, but a touch outside never cancels; the cancel listener
        // may be null.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(onCancelListener);
        return progressDialog;
    }
}
