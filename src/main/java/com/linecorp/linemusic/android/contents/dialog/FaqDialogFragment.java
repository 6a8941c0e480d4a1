/*
 * Shows a FAQ dialog whose body text is set through the Builder and whose single button dismisses
 * it; create() copies the text onto the fragment, and generateView reads it from there.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.support.annotation.NonNull;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;
import com.linecorp.linemusic.android.contents.view.dialog.FaqDialogLayout;

public class FaqDialogFragment extends AbstractDialogFragment {

    private String bodyText;

    @Override
    public View generateView() {
        FaqDialogLayout layout = new FaqDialogLayout(getContext());
        layout.mBodyTextView.setText(bodyText);
        layout.mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return layout;
    }

    /**
     * Holds bodyText until create() copies it; calling setBodyText again replaces the earlier
     * value.
     */
    public static final class Builder extends AbstractDialogFragment.Builder<FaqDialogFragment> {

        String bodyText;

        public Builder() {
            setCancelable(true, true);
            setStyle(STYLE_NO_TITLE, R.style.BaseDialogTheme);
        }

        @NonNull
        @Override
        protected FaqDialogFragment instantiate() {
            return new FaqDialogFragment();
        }

        public Builder setBodyText(String bodyText) {
            this.bodyText = bodyText;
            return this;
        }

        @NonNull
        @Override
        public FaqDialogFragment create() {
            FaqDialogFragment fragment = super.create();

            fragment.bodyText = this.bodyText;

            return fragment;
        }
    }
}
