/*
 * Shows a row of share targets inside a ConstraintLayout with dialog side padding, and exposes
 * each target button as a public TextView. applyOnClickListener routes taps on all five buttons to
 * a single listener. performInstagramTutorial looks up a tutorial view inside the inflated layout
 * and, when it is there, points it at the Instagram button. Both methods rely on the views that
 * inflateView found during construction.
 */
package com.linecorp.linemusic.android.contents.view.dialog;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.contents.view.common.TutorialLayout;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ShareDialogLayout extends ConstraintLayout {
    public TextView mLineChat;
    public TextView mLineTimeLine;
    public TextView mTwitter;
    public TextView mFacebook;
    public TextView mInstagram;
    public TextView mTitle;

    public ShareDialogLayout(Context context) {
        super(context);
        inflateView(context);
    }

    private void inflateView(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);

        int sideMargin = ResourceHelper.getDimen(R.dimen.v3_dialog_side_margin);
        ViewUtils.setLeftRightPadding(this, sideMargin, sideMargin);

        // Inflating into this with attachToRoot true makes root this layout, so the lookups below
        // search its children.
        final View root = inflater.inflate(
                R.layout.v3_share_dialog_layout, this, true);

        mLineChat = (TextView) root.findViewById(R.id.share_line_chat_button);
        mLineTimeLine = (TextView) root.findViewById(R.id.share_line_time_line_button);
        mTwitter = (TextView) root.findViewById(R.id.share_twitter_button);
        mFacebook = (TextView) root.findViewById(R.id.share_facebook_button);
        mInstagram = (TextView) root.findViewById(R.id.share_instagram_button);
    }

    /**
     * One listener serves every button, so it needs to compare the clicked view with these fields
     * to know which target was chosen.
     */
    public void applyOnClickListener(View.OnClickListener listener) {
        mLineChat.setOnClickListener(listener);
        mLineTimeLine.setOnClickListener(listener);
        mTwitter.setOnClickListener(listener);
        mFacebook.setOnClickListener(listener);
        mInstagram.setOnClickListener(listener);
    }

    /**
     * Safe to call whether or not the inflated layout contains tutorial_view: when the lookup
     * finds nothing, it returns without showing anything.
     */
    public void performInstagramTutorial() {
        TutorialLayout tutorialLayout
                = (TutorialLayout)findViewById(R.id.tutorial_view);
        if(tutorialLayout == null) {
            return;
        }

        // The Instagram button is passed as the anchor the tutorial refers to.
        tutorialLayout.show(TutorialLayout.Type.INSTAGRAM, mInstagram);
    }
}
