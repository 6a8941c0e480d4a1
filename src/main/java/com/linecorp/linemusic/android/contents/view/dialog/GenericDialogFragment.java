/*
 * Shows a dialog whose content is described by a serializable DialogParam holding a layout id and
 * the ids of views to make clickable. The Builder stores that parameter and an optional click
 * listener on the fragment it creates. generateView builds a GenericDialogLayout from the
 * parameter and applies the listener. Only the parameter goes into the saved state and is restored
 * in onCreate, so a recreated fragment rebuilds the same layout, while the listener lives only in
 * memory.
 */
package com.linecorp.linemusic.android.contents.view.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;

import java.io.Serializable;

public class GenericDialogFragment extends AbstractDialogFragment {

    /**
     * Bundle key shared by onSaveInstanceState and onCreate.
     */
    private static final String INSTANCE_PARAMETER = "instanceParameter";

    private GenericDialogLayout.DialogParam mParameter;
    private GenericDialogLayout mGenericDialogLayout;
    private View.OnClickListener mOnClickListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null) {
            Serializable serializable = savedInstanceState.getSerializable(INSTANCE_PARAMETER);
            // The instanceof test also rejects a missing entry, so mParameter keeps whatever value
            // it had when nothing usable was saved.
            if(serializable instanceof GenericDialogLayout.DialogParam) {
                mParameter = (GenericDialogLayout.DialogParam) serializable;
            }
        }
    }

    @Override
    public View generateView() {
        // A null mParameter gives an empty layout. The listener, if set, is applied here.
        mGenericDialogLayout = new GenericDialogLayout(getContext(), mParameter);
        if(mOnClickListener != null) {
            mGenericDialogLayout.applyClickListener(mOnClickListener);
        }
        return mGenericDialogLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mParameter may be null here; onCreate then ignores the entry because the instanceof test
        // fails.
        outState.putSerializable(INSTANCE_PARAMETER, mParameter);
    }

    /**
     * Preset for a cancelable, title-less dialog in MusicDialogTheme; the setters only store
     * values until create copies them onto the fragment.
     */
    public static final class Builder extends AbstractDialogFragment.Builder<GenericDialogFragment> {

        private GenericDialogLayout.DialogParam mDialogParam;
        private View.OnClickListener mOnClickListener;

        public Builder() {
            setCancelable(true, true);
            setStyle(STYLE_NO_TITLE, R.style.MusicDialogTheme);
        }

        public Builder setDialogParam(GenericDialogLayout.DialogParam dialogParam) {
            mDialogParam = dialogParam;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener onClickListener) {
            mOnClickListener = onClickListener;
            return this;
        }

        @NonNull
        @Override
        public GenericDialogFragment create() {
            GenericDialogFragment dialogFragment = super.create();

            // The nested Builder can write the fragment's private fields directly, so no setters
            // exist on the fragment for them.
            dialogFragment.mParameter = mDialogParam;
            dialogFragment.mOnClickListener = mOnClickListener;

            // The view is normally built later, in generateView, which applies this listener.
            // This branch runs only if a view already exists.
            if(dialogFragment.mGenericDialogLayout != null) {
                dialogFragment.mGenericDialogLayout.applyClickListener(mOnClickListener);
            }

            return dialogFragment;
        }

        /**
         * Supplies the concrete fragment type to the base builder.
         */
        @NonNull
        @Override
        protected GenericDialogFragment instantiate() {
            return new GenericDialogFragment();
        }
    }
}
