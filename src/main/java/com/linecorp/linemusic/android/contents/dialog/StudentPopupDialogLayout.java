/*
 * White frame that inflates the student popup layout into itself and exposes its action button. It
 * also stops the pressed state from being passed down to its children.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;

public class StudentPopupDialogLayout extends FrameLayout
{
    public TextView message;
    public TextView button;

    public StudentPopupDialogLayout(Context context)
    {
        super(context);
        inflateView(context);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed)
    {
        // Disable children state change.
    }

    protected void inflateView(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);

        setBackgroundColor(Color.WHITE);

        // The layout is attached to this frame, so the button lookup searches the inflated
        // children.
        View view = inflater.inflate(R.layout.v3_dialog_studentpopup_layout, this, true);
        button = (TextView)view.findViewById(R.id.studentpopup_button);
    }
}
