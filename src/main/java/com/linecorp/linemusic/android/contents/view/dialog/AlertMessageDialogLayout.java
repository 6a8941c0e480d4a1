/*
 * Provides the body of an alert dialog: a vertical layout holding a title, a message and positive
 * and negative buttons. These are public fields, so the caller sets their text and click listeners
 * directly. Press state is not passed down to the children.
 */
package com.linecorp.linemusic.android.contents.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;

/**
 * The only constructor takes a LayoutInflater, so lint's warning about missing standard view
 * constructors is silenced, and this view cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class AlertMessageDialogLayout extends LinearLayout {

    public TextView messageTitle;
    public TextView messageContent;
    public TextView positiveButton;
    public TextView negativeButton;

    public AlertMessageDialogLayout(Context context, LayoutInflater inflater) {
        super(context);
        inflateView(context, inflater);
    }

    protected void inflateView(Context context, LayoutInflater inflater) {
        // A null inflater falls back to the system inflater service taken from the context.
        if (inflater == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        setOrientation(LinearLayout.VERTICAL);

        // With attachToRoot set to true, the returned view is this layout, so the lookups below
        // search this layout's children.
        View contentLayout = inflater.inflate(R.layout.v3_dialog_alert_message_layout, this, true);

        messageTitle = (TextView) contentLayout.findViewById(R.id.message_title);
        messageContent = (TextView) contentLayout.findViewById(R.id.message_content);
        positiveButton = (TextView) contentLayout.findViewById(R.id.positive_button);
        negativeButton = (TextView) contentLayout.findViewById(R.id.negative_button);
    }

    /**
     * Leaving this empty stops a press on the layout from putting every child into the pressed
     * state at once.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // no operation.
        // do nothing !!!
    }
}
