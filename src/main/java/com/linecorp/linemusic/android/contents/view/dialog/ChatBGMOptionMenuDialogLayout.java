/*
 * Provides the chat BGM option menu: it inflates a fixed layout and keeps a close button, two
 * section buttons, two alternative items and a condition text. setOnClickListener gives the
 * listener to the three buttons instead of the layout itself. setRFTMode shows exactly one of the
 * two items and picks the matching string for the text.
 */
package com.linecorp.linemusic.android.contents.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;

public class ChatBGMOptionMenuDialogLayout extends LinearLayout {

    private View mCloseBtn;
    /**
     * Only one of mRFTItem and mNonRFTItem is visible once setRFTMode has run; both keep their
     * layout defaults until then.
     */
    private View mRFTItem;
    private View mNonRFTItem;
    private TextView mRFTChangedText;
    private View mSectionedButton;
    private View mUnSectionedButton;

    public ChatBGMOptionMenuDialogLayout(Context context) {
        super(context);
        inflateView(context);
    }

    private void inflateView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentLayout = inflater.inflate(R.layout.v3_dialog_chat_bgm_option_menu_layout, this, true);

        mCloseBtn = contentLayout.findViewById(R.id.chat_bgm_dialog_close);
        mRFTItem = contentLayout.findViewById(R.id.chat_bgm_rft);
        mNonRFTItem = contentLayout.findViewById(R.id.chat_bgm_non_rft);
        mRFTChangedText = (TextView) contentLayout.findViewById(R.id.chat_bgm_condition_1_text);
        mSectionedButton = contentLayout.findViewById(R.id.chat_bgm_sectioned_btn);
        mUnSectionedButton = contentLayout.findViewById(R.id.chat_bgm_un_sectioned_btn);
    }

    /**
     * super is not called, so the layout itself gets no listener; only the close and the two
     * section buttons report clicks.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        mCloseBtn.setOnClickListener(onClickListener);
        mSectionedButton.setOnClickListener(onClickListener);
        mUnSectionedButton.setOnClickListener(onClickListener);
    }

    /**
     * true shows mRFTItem with the rftrequest_text string; false shows mNonRFTItem with the
     * popup_norft_freemusic string.
     */
    public void setRFTMode(boolean enableRFT) {
        mRFTItem.setVisibility(enableRFT ? View.VISIBLE : View.GONE);
        mNonRFTItem.setVisibility(enableRFT ? View.GONE : View.VISIBLE);
        mRFTChangedText.setText(enableRFT ? R.string.rftrequest_text : R.string.popup_norft_freemusic);
    }
}
