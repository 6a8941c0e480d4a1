/*
 * Builds the mini player bar. It inflates its layout into itself, wires one click listener to the
 * bar and its buttons, and offers setters for the play state, whether Next is enabled, and the
 * seek position. The seek bar is disabled, so it only displays the progress set through
 * setSeekBarMax and updateSeekBarProgress.
 */
package com.linecorp.linemusic.android.contents.view.player;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.ViewPagerEx;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.util.ViewUtils;

public class MiniPlayerLayout extends android.support.constraint.ConstraintLayout {
    public static final String TAG = "MiniPlayerLayout";
    public android.view.View miniPlayer;
    private SeekBar seekBar;
    public ViewPagerEx viewPager;
    private ImageView playStatus;
    private ProgressBar playProgress;
    private ImageViewEx playNext;

    public MiniPlayerLayout(Context context) {
        super(context);
        inflateView(context);
    }

    public void inflateView(Context context) {
        // With attachToRoot true, inflate returns this layout itself, so miniPlayer is this view
        // and the lookups below search the children just added.
        android.view.View v = android.view.LayoutInflater.from(context).inflate(R.layout.v3_mini_player_layout, this, true);
        this.setBackgroundColor(ResourceHelper.getColor(R.color.v3_color59));
        ViewUtils.setSize(this, ViewGroup.LayoutParams.MATCH_PARENT, ResourceHelper.getDimen(R.dimen.v3_mini_player_height));
        miniPlayer = v;
        seekBar = v.findViewById(R.id.mini_player_position_seekbar);
        seekBar.setEnabled(false);

        viewPager = v.findViewById(R.id.miniplayer_view_pager);
        viewPager.setTouchPageScrollable(true);
        playStatus = v.findViewById(R.id.mini_player_play_status);
        playProgress = v.findViewById(R.id.mini_player_play_progress);
        playNext = v.findViewById(R.id.mini_player_play_next);
    }

    /**
     * One listener serves all four views, so it must tell them apart by the view it receives. It
     * relies on inflateView having run, which the constructor already does.
     */
    public void applyOnClickListener(OnClickListener clickListener) {
        miniPlayer.setOnClickListener(clickListener);
        viewPager.setOnClickListener(clickListener);
        playStatus.setOnClickListener(clickListener);
        playNext.setOnClickListener(clickListener);
    }

    /**
     * PLAYING shows the pause icon and WAITING swaps the icon for the progress spinner. Any other
     * value, STOP or null included, shows the play icon.
     */
    public void updatePlayStatus(PlayType status) {
        if (status == PlayType.PLAYING) {
            playStatus.setImageResource(R.drawable.miniplayer_ic_pause);
            playStatus.setVisibility(View.VISIBLE);
            playProgress.setVisibility(View.GONE);
        } else if (status == PlayType.WAITING) {
            // INVISIBLE, unlike GONE, keeps the icon's space in the layout while the spinner
            // shows.
            playStatus.setVisibility(View.INVISIBLE);
            playProgress.setVisibility(View.VISIBLE);
        } else {
            playStatus.setImageResource(R.drawable.miniplayer_ic_play);
            playStatus.setVisibility(View.VISIBLE);
            playProgress.setVisibility(View.GONE);
        }
    }

    public void updateNextStatus() {
        // Reads the TrackContainerManager singleton at each call, so this has to be called again
        // whenever the queue changes.
        int nextCount = TrackContainerManager.getInstance().size(0);
        playNext.setEnabled(nextCount > 0);
    }

    public void setSeekBarMax(int max) {
        seekBar.setMax(max);
    }

    public void updateSeekBarProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public enum PlayType {
        PLAYING, WAITING, STOP
    }
}
