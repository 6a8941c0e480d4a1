/*
 * Provides the event popup body: the Mode chooses which of three layouts to inflate, and the same
 * ids are then looked up in whichever layout was chosen. Side padding comes from the shared dialog
 * margin dimension. The title, message, buttons, icon, empty view, reload button and progress bar
 * are public fields that the caller fills and wires, and press state is not passed down to the
 * children.
 */
package com.linecorp.linemusic.android.contents.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.ViewUtils;

public class EventPopupDialogLayout extends FrameLayout {

    /**
     * Each constant maps to one layout resource in inflateView.
     */
    public enum Mode {
        NORMAL, BUTTON, CUSTOM;
    }

    /**
     * Any of these fields is null if the chosen layout has no view with that id, so callers should
     * check before use when the mode can vary.
     */
    public TextView button2;
    public TextView button;
    public TextView description;
    public TextView message;
    public TextView title;
    public ImageView icon;
    public ImageView closeBtn;
    public View contentLayout;
    public View emptyLayout;
    public View emptyReloadBtn;
    public ProgressBar progressBar;

    public EventPopupDialogLayout(Context context, Mode mode) {
        super(context);
        inflateView(context, mode);
    }

    protected void inflateView(Context context, Mode mode) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The switch covers all three constants, so a valid mode always replaces the 0; mode must
        // not be null, since switching on a null enum throws NullPointerException.
        int layoutId = 0;
        switch (mode) {
            case NORMAL: {
                layoutId = R.layout.v3_dialog_eventpopup_layout;
                break;
            }
            case BUTTON: {
                layoutId = R.layout.v3_dialog_eventpopup_button_layout;
                break;
            }
            case CUSTOM: {
                layoutId = R.layout.v3_dialog_event_custom_popup_layout;
                break;
            }
        }
        View contentView = inflater.inflate(layoutId, this, true);

        // The same margin is applied on the left and the right as padding on this frame, so it
        // insets the whole popup.
        int margin = ResourceHelper.getDimen(R.dimen.v3_dialog_side_margin);
        ViewUtils.setLeftRightPadding(this, margin, margin);

        closeBtn = (ImageView) contentView.findViewById(R.id.eventpopup_top_close);
        icon = (ImageView) contentView.findViewById(R.id.eventpopup_icon);
        title = (TextView) contentView.findViewById(R.id.eventpopup_title);
        message = (TextView) contentView.findViewById(R.id.eventpopup_message);
        description = (TextView) contentView.findViewById(R.id.eventpopup_description);
        button = (TextView) contentView.findViewById(R.id.eventpopup_button);
        button2 = (TextView) contentView.findViewById(R.id.eventpopup_button2);
        contentLayout = contentView.findViewById(R.id.eventpopup_content_layout);
        emptyLayout = contentView.findViewById(R.id.eventpopup_empty_view);
        emptyReloadBtn = contentView.findViewById(R.id.eventpopup_emtpy_view_reload_btn);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progressbar);
    }

    /**
     * Leaving this empty stops a press on the frame from pressing every child along with it.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // no operation.
        // do nothing !!!
    }
}
