/*
 * Inflates a taste summary dialog body. It holds a close button, user name and title texts, two
 * side-by-side thumbnail cards each with a title and subtitle, and summary and recommend buttons,
 * all public for the caller to fill. The two thumbnail containers are sized as equal squares from
 * the current display width. The three buttons share one listener through setOnClickListener.
 */
package com.linecorp.linemusic.android.contents.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.DisplayUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public class MyTasteSummaryDialogLayout extends LinearLayout {
    public ImageViewEx mCloseBtn;
    
    public TextView mUserNameText;
    public TextView mUserNameSubText;
    public TextView mTitleText;
    public TextView mSubTitleText;
    
    public View mLeftThumbLayout;
    public ImageViewEx mLeftThumb;
    public TextView mLeftTitle;
    public TextView mLeftSubTitle;
    
    public View mRightThumbLayout;
    public ImageViewEx mRightThumb;
    public TextView mRightTitle;
    public TextView mRightSubTitle;
    
    public TextViewEx mSummaryBtn;
    public TextViewEx mRecommendBtn;
    
    public MyTasteSummaryDialogLayout(final Context context) {
        super(context);
        
        inflateView(context);
    }
    
    private void inflateView(final Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.VERTICAL);
        View dialogLayout = inflater.inflate(R.layout.v3_dialog_my_taste_summary_layout, this,
                true);
        
        final int sideMargin = ResourceHelper.getDimen(R.dimen.v3_my_taste_dialog_side_margin);
        ViewUtils.setLeftRightPadding(this, sideMargin, sideMargin);
        
        mCloseBtn = (ImageViewEx) dialogLayout.findViewById(R.id.close_btn);
        
        mUserNameText = (TextView) dialogLayout.findViewById(R.id.user_name_text);
        mUserNameSubText = (TextView) dialogLayout.findViewById(R.id.user_name_sub_text);
        mTitleText = (TextView) dialogLayout.findViewById(R.id.title_text);
        mSubTitleText = (TextView) dialogLayout.findViewById(R.id.sub_title_text);
        
        // Each card is half of the width left after the two side paddings. For example, a 1080 px
        // display with a 48 px margin gives (1080 - 96) / 2 = 492 px, and integer division drops
        // any odd pixel. The width is read only once, at construction.
        final int size = (DisplayUtils.getCurrentWidth() - (sideMargin * 2)) / 2;
        
        mLeftThumbLayout = dialogLayout.findViewById(R.id.left_thumbnail_layout);
        // Width and height are both set to size, which makes each thumbnail container square.
        ViewUtils.setSize(mLeftThumbLayout, size, size);
        mLeftThumb = (ImageViewEx) dialogLayout.findViewById(R.id.left_thumbnail);
        
        mLeftTitle = (TextView) dialogLayout.findViewById(R.id.left_title);
        mLeftSubTitle = (TextView) dialogLayout.findViewById(R.id.left_sub_title);
        
        mRightThumbLayout = dialogLayout.findViewById(R.id.right_thumbnail_layout);
        ViewUtils.setSize(mRightThumbLayout, size, size);
        mRightThumb = (ImageViewEx) dialogLayout.findViewById(R.id.right_thumbnail);
        
        mRightTitle = (TextView) dialogLayout.findViewById(R.id.right_title);
        mRightSubTitle = (TextView) dialogLayout.findViewById(R.id.right_sub_title);
        
        // These are looked up on this view instead of on dialogLayout. Since the layout was
        // inflated with attachToRoot true, both refer to the same view tree.
        mSummaryBtn = (TextViewEx) findViewById(R.id.summary_btn);
        mRecommendBtn = (TextViewEx) findViewById(R.id.recommend_btn);
    }
    
    /**
     * Left empty so that the pressed state of the container is not passed to its children.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // ignoring
    }
    
    /**
     * Only the close, summary and recommend buttons get the listener; the thumbnails and texts get
     * none, and super is not called.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mCloseBtn.setOnClickListener(l);
        mSummaryBtn.setOnClickListener(l);
        mRecommendBtn.setOnClickListener(l);
    }
}
