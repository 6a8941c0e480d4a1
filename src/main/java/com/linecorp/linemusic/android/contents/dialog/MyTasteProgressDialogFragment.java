/*
 * Shows a progress dialog with a try-next button. Its Builder sets the cancel flags and style and
 * passes an optional click listener to the fragment. Tapping try-next dismisses the dialog and
 * then forwards the click. The dialog also dismisses itself whenever the fragment pauses.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;
import com.linecorp.linemusic.android.contents.view.dialog.MyTasteProgressDialogLayout;

public class MyTasteProgressDialogFragment extends AbstractDialogFragment {

    private View.OnClickListener tryNextClickListener;

    @Override
    public View generateView() {
        FragmentActivity activity = getActivity();
        MyTasteProgressDialogLayout layout = new MyTasteProgressDialogLayout(activity);
        layout.mTryNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() runs before the null check, so the button closes the dialog even when
                // no listener was set.
                dismiss();

                if (MyTasteProgressDialogFragment.this.tryNextClickListener != null) {
                    MyTasteProgressDialogFragment.this.tryNextClickListener.onClick(v);
                }
            }
        });
        return layout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Because the dialog is dismissed on every pause, it is never shown again after the
        // fragment resumes. Nothing needs to be saved for that case, and the listener is kept only
        // in a plain field.
        dismiss();
    }

    public static final class Builder extends AbstractDialogFragment.Builder<MyTasteProgressDialogFragment> {
        View.OnClickListener tryNextClickListener;

        public Builder(FragmentActivity activity) {
            super(activity);
            setCancelable(false, false);
            setStyle(1, R.style.MusicDialogTheme);
        }

        public Builder setTryNextClickListener(View.OnClickListener listener) {
            tryNextClickListener = listener;
            return this;
        }

        @NonNull
        @Override
        public MyTasteProgressDialogFragment create() {
            final MyTasteProgressDialogFragment dialog = super.create();
            if (dialog == null) {
                return null;
            }
            dialog.tryNextClickListener = tryNextClickListener;
            return dialog;
        }

        @NonNull
        @Override
        protected MyTasteProgressDialogFragment instantiate() {
            return new MyTasteProgressDialogFragment();
        }
    }
}
