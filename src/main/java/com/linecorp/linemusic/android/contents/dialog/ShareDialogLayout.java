/*
 * Vertical container for the share choices: LINE chat, LINE timeline, Twitter and Facebook. It
 * pads itself on the left and right with the dialog side margin, then inflates the share layout
 * into itself and keeps the four buttons as public fields. The owner attaches one click handler to
 * all four through applyOnClickListener.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ShareDialogLayout extends LinearLayout
{
    public TextView mTitle;
    public TextView mLineChat;
    public TextView mLineTimeLine;
    public TextView mTwitter;
    public TextView mFacebook;

    public ShareDialogLayout(Context context)
    {
        super(context);
        initView(context);
    }

    private void initView(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.VERTICAL);

        // The same dimension resource is used for both sides, so the content is centred
        // horizontally.
        final int hPadding = ResourceHelper.getDimen(R.dimen.v3_dialog_side_margin);
        ViewUtils.setLeftRightPadding(this, hPadding, hPadding);

        View view = inflater.inflate(R.layout.v3_share_dialog_layout, this, true);
        mLineChat = (TextView)view.findViewById(R.id.share_line_chat_button);
        mLineTimeLine = (TextView)view.findViewById(R.id.share_line_time_line_button);
        mTwitter = (TextView)view.findViewById(R.id.share_twitter_button);
        mFacebook = (TextView)view.findViewById(R.id.share_facebook_button);
    }

    /**
     * All four buttons share one listener, which must tell them apart by the clicked view's id.
     * The fields are filled in the constructor, so this can be called any time after construction.
     */
    public void applyOnClickListener(OnClickListener clickListener)
    {
        mLineChat.setOnClickListener(clickListener);
        mLineTimeLine.setOnClickListener(clickListener);
        mTwitter.setOnClickListener(clickListener);
        mFacebook.setOnClickListener(clickListener);
    }
}
