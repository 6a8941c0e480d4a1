/*
 * Centred popup whose button closes it and opens the student verification screen with
 * LaunchMode.NONE. The Builder passes true for both cancel flags and applies the no-title music
 * dialog style. create() narrows the base result to this type. The Builder's hash is derived from
 * its activity alone.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;
import com.linecorp.linemusic.android.contents.settings.StudentVerificationFragment;

public class StudentPopupDialogFragment extends AbstractDialogFragment
{
    @Override
    protected View generateView()
    {
        FragmentActivity activity = getActivity();
        StudentPopupDialogLayout layout = new StudentPopupDialogLayout(activity);
        layout.button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismissal comes first, and getActivity() is read at click time to launch the
                // verification fragment. If the fragment is no longer attached, that activity may
                // be null.
                dismiss();
                StudentVerificationFragment.startFragment(getActivity(), StudentVerificationFragment.LaunchMode.NONE);
            }
        });
        return layout;
    }

    @Override
    protected Integer getWindowGravity()
    {
        return Gravity.CENTER;
    }

    public static final class Builder extends com.linecorp.linemusic.android.app.AbstractDialogFragment.Builder<StudentPopupDialogFragment>
    {
        public Builder(FragmentActivity activity)
        {
            super(activity);
            // Both cancel flags are true here, unlike the ringtone dialog, so this popup follows
            // the base class's cancelable behaviour.
            setCancelable(true, true);
            setStyle(STYLE_NO_TITLE, R.style.MusicDialogTheme);
        }

        @Override
        public StudentPopupDialogFragment create()
        {
            // A null from the base create() is returned as is; otherwise the result is cast. The
            // cast holds because instantiate() builds this type.
            AbstractDialogFragment dialog = super.create();
            if (dialog == null)
            {
                return null;
            }
            return (StudentPopupDialogFragment)dialog;
        }

        @Override
        protected StudentPopupDialogFragment instantiate()
        {
            return new StudentPopupDialogFragment();
        }

        @Override
        protected int builderHashCode(StudentPopupDialogFragment valueObject)
        {
            // The hash is 31 * 1 + activity.hashCode() when there is an activity, and 1 when there
            // is none.
            final int prime = 31;
            int result = 1;
            if (activity != null)
            {
                result = prime * result + activity.hashCode();
            }
            return result;
        }
    }
}
