/*
 * Sizes a VideoView from the width and height given to setVideoSize, keeping that aspect ratio
 * within the parent's measure specs. Until both values are positive it measures with
 * getDefaultSize alone. setVideoSize does not request a layout, so a new size takes effect at the
 * next measure pass.
 */
package com.linecorp.linemusic.android.app.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.VideoView;

public class VideoViewEx extends VideoView {

    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    public VideoViewEx(Context context) {
        super(context);
    }

    public VideoViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoViewEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        this.mVideoWidth = videoWidth;
        this.mVideoHeight = videoHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a zero video size, getDefaultSize gives 0 for an unspecified spec and the spec size
        // otherwise.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            width = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                // Ratios are compared by cross-multiplying to avoid division; for example, video
                // 1920x1080 in an exact 1000x1000 box gives 1,920,000 > 1,080,000, so height
                // becomes 1080*1000/1920 = 562.
                if (mVideoWidth * height < mVideoHeight * width) {
                    width = mVideoWidth * height / mVideoHeight;
                } else if (mVideoWidth * height > mVideoHeight * width) {
                    height = mVideoHeight * width / mVideoWidth;
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                // Width is fixed, and height follows the ratio; for example, width 800 with
                // 1920x1080 gives 450, used unless it exceeds an AT_MOST limit.
                int i = mVideoHeight * width / mVideoWidth;
                if (heightSpecMode != MeasureSpec.AT_MOST || i <= height) {
                    height = i;
                }
            } else {
                int w;
                int h;
                if (heightSpecMode == MeasureSpec.EXACTLY) {
                    w = mVideoWidth * height / mVideoHeight;
                    if (widthSpecMode != MeasureSpec.AT_MOST || w <= width) {
                        width = w;
                    }
                } else {
                    // With neither side exact, the video's own size is used, then scaled down to
                    // fit each AT_MOST bound it exceeds.
                    w = mVideoWidth;
                    h = mVideoHeight;
                    if (heightSpecMode == MeasureSpec.AT_MOST && h > height) {
                        w = mVideoWidth * height / mVideoHeight;
                    } else {
                        height = h;
                    }
                    if (widthSpecMode == MeasureSpec.AT_MOST && w > width) {
                        height = mVideoHeight * width / mVideoWidth;
                    } else {
                        width = w;
                    }
                }
            }
        }

        setMeasuredDimension(width, height);
    }

}
