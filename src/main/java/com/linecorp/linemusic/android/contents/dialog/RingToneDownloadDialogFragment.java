/*
 * Shows a centred download-progress dialog that has a single negative button. The Builder passes
 * false for both cancel flags and applies the no-title music dialog style. Its create() then
 * copies the negative-click listener onto the fragment. generateView builds the layout and wires
 * the negative button to dismiss the dialog before forwarding the click. Callers push progress
 * through setProgress once the view exists.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;

public class RingToneDownloadDialogFragment extends AbstractDialogFragment
{
    /**
     * Copied in from the Builder by create(); when null, the negative button only dismisses the
     * dialog.
     */
    private View.OnClickListener negativeClickListener;

    @Override
    protected View generateView()
    {
        FragmentActivity activity = getActivity();
        RingToneDownloadDialogLayout layout = new RingToneDownloadDialogLayout(activity);
        layout.mNegativeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is dismissed before the caller's listener runs, so the listener sees
                // a dialog that is already closing.
                dismiss();
                if (null != negativeClickListener)
                {
                    negativeClickListener.onClick(v);
                }
            }
        });
        return layout;
    }

    @Override
    protected Integer getWindowGravity()
    {
        return Gravity.CENTER;
    }

    public void setProgress(int nowProgress, int maxProgress)
    {
        View view = getView();
        // getView() is null before the view is created and after it is destroyed; the instanceof
        // test then fails and the call does nothing.
        if (view instanceof RingToneDownloadDialogLayout)
        {
            RingToneDownloadDialogLayout layout = (RingToneDownloadDialogLayout)view;
            // The max is set before the progress because ProgressBar clamps progress to the
            // current max. With the old max at 100, setting 150 first would stick at 100; setting
            // max 200 first keeps 150.
            layout.mProgressBar.setMax(maxProgress);
            layout.mProgressBar.setProgress(nowProgress);
        }
    }

    public static final class Builder extends AbstractDialogFragment.Builder<RingToneDownloadDialogFragment>
    {
        View.OnClickListener negativeClickListener;

        public Builder(FragmentActivity activity)
        {
            super(activity);
            setCancelable(false, false);
            setStyle(STYLE_NO_TITLE, R.style.MusicDialogTheme);
        }

        public Builder setOnNegativeClickListener(View.OnClickListener listener)
        {
            negativeClickListener = listener;
            return this;
        }

        @Override
        public RingToneDownloadDialogFragment create()
        {
            RingToneDownloadDialogFragment dialog = super.create();
            // A null from the base create() is passed on, and the listener is copied only onto a
            // real fragment.
            if (dialog == null)
            {
                return null;
            }
            dialog.negativeClickListener = negativeClickListener;
            return dialog;
        }

        @Override
        protected RingToneDownloadDialogFragment instantiate()
        {
            return new RingToneDownloadDialogFragment();
        }

        @Override
        protected int builderHashCode(RingToneDownloadDialogFragment valueObject)
        {
            final int prime = 31;
            // The hash depends only on the activity: with one, it is 31 * 1 + activity.hashCode();
            // with none, it stays 1.
            int result = 1;
            if (activity != null)
            {
                result = prime * result + activity.hashCode();
            }
            return result;
        }
    }
}
