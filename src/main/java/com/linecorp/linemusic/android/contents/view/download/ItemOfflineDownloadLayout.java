/*
 * Binds one Track to a row of the offline download list, showing a thumbnail, the title, a check
 * button and a menu handle that depend on the view mode, a status label and a progress bar.
 * onBindView runs these steps in order: image, title, view mode, status text, progress bar.
 * updateDownloadStatusText and updateProgressBar are public, so a caller can refresh only the
 * progress parts while a download runs. The bar is indeterminate when the track's progress max is
 * negative, determinate for other downloads, and uses a fail drawable for every other status.
 * onViewRecycled releases the thumbnail and resets the check button and title.
 */
package com.linecorp.linemusic.android.contents.view.download;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.contents.view.VariousImageLayout;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ViewTransitionHelper;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 오프라인 다운로드 목록 보여주는 뷰
 */
public class ItemOfflineDownloadLayout extends RecyclerViewEx.ViewHolderEx<Track> {

    /**
     * Passed to thumbnailImage.applyImage on every image bind.
     */
    private final Fragment mFragment;

    private final ViewGroup mTrackInfoViewGroup;
    private final VariousImageLayout thumbnailImage;
    private final TextViewEx titleInfo;
    private final ImageView checkButton;
    private final ProgressBar progressBar;
    private final TextViewEx status;
    private final ImageViewEx mMenuBtn;

    public static ItemOfflineDownloadLayout newInstance(Fragment fragment, ViewGroup parent) {
        final View view = LayoutInflater.from(fragment.getContext())
                .inflate(R.layout.v3_item_offline_download_layout, parent, false);

        return new ItemOfflineDownloadLayout(fragment, view);
    }

    /**
     * Passes null as the base class's second argument and looks up every child view once. The
     * thumbnail gets a fixed layout size from a dimen resource here, not on each bind.
     */
    ItemOfflineDownloadLayout(Fragment fragment, View itemView) {
        super(itemView, null);

        mFragment = fragment;

        checkButton = (ImageView) getItemView().findViewById(R.id.check_btn);
        thumbnailImage = (VariousImageLayout) itemView.findViewById(R.id.thumbnail_image);
        thumbnailImage.setLayoutSize(ResourceHelper.getDimen(R.dimen.v3_offline_progress_thumbnail_size));
        titleInfo = (TextViewEx) itemView.findViewById(R.id.title_text);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        status = (TextViewEx) itemView.findViewById(R.id.status);
        mTrackInfoViewGroup = (ViewGroup) itemView.findViewById(R.id.trackinfo_viewgroup);
        mMenuBtn = (ImageViewEx) itemView.findViewById(R.id.item_menu_btn);
    }

    @Override
    public void onBindView(@Nullable Track track, int position, int itemPosition) {
        // A null track returns without touching any view, so the row keeps whatever it showed
        // before.
        if(track == null) {
            return;
        }

        // track.album must be non-null at this point; only the image inside it may be null.
        applyImage(track.album.image);
        titleInfo.setText(track.title);

        // left check
        bindViewMode(getViewMode(), track);

        // infomation
        updateDownloadStatusText(track);

        // progress
        updateProgressBar(track);
    }

    public void applyImage(Image image) {
        // Wraps the single image in a one-element list. A null image passes a null list instead of
        // an empty one.
        final List<Image> imageList = image == null ? null : Arrays.asList(image);

        thumbnailImage.applyImage(mFragment, imageList);
    }

    public void bindViewMode(ViewMode viewMode, Track track) {
        // DISPLAY hides both the check button and the menu button. Any other mode shows the check
        // button with the track's selection and shows the menu button with the select icon.
        // getDragView returns mMenuBtn, so the drag handle is only visible outside DISPLAY. Both
        // branches set the same right margin.
        switch (viewMode) {
            case DISPLAY:
                ViewUtils.setRightMargin(mTrackInfoViewGroup, ResourceHelper.getDimen(R.dimen.m_item_list_normalmode_rightmargin));
                if (checkButton != null) {
                    ViewTransitionHelper.setVisibility(checkButton, View.GONE, null);
                }
                ViewTransitionHelper.setVisibility(mMenuBtn, View.GONE, null);
                break;
            default:
                ViewUtils.setRightMargin(mTrackInfoViewGroup, ResourceHelper.getDimen(R.dimen.m_item_list_normalmode_rightmargin));
                ViewTransitionHelper.setVisibility(checkButton, View.VISIBLE, null);
                checkButton.setSelected(track.isSelected());

                mMenuBtn.setImageResource(R.drawable.ic_sort_bar_select);
                ViewTransitionHelper.setVisibility(mMenuBtn, View.VISIBLE, null);
                break;
        }
    }

    // 진행 상황을 나타내는 텍스트 영역 업데이트
    public void updateDownloadStatusText(Track track) {
        // IDENTITY_HASHCODE is logged next to the track id so log lines from different holders can
        // be told apart.
        JavaUtils.log("ViewHolderEx", "updateDownloadStatusText({0}) - track.id: {1}, downloadStatus: {2}",
                IDENTITY_HASHCODE, track.id, track.getDownloadStatus());

        // DOWNLOADING with a non-negative max shows the downloading text. A negative max shows the
        // converting text, which matches the indeterminate bar in showProgressWorking. ERROR and
        // WAITING share the waiting text and grey colour. Any other status leaves the label's text
        // and colour unchanged.
        switch (track.getDownloadStatus()) {
            case DOWNLOADING:
				if (track.getProgressMax() >= 0) {
					status.setTextColor(ResourceHelper.getColor(R.color.default_green));
					status.setText(ResourceHelper.getString(R.string.offline_music_downloading));
				} else {
					status.setTextColor(ResourceHelper.getColor(R.color.default_green));
					status.setText(ResourceHelper.getString(R.string.downloaded_file_converting));
				}
                break;
            case ERROR:
            case WAITING:
                status.setTextColor(ResourceHelper.getColor(R.color.v3_com01_30));
                status.setText(ResourceHelper.getString(R.string.offline_music_waiting));
                break;
            default:
                break;
        }
    }

    // 진행 상황을 나타내는 프로그레스바 업데이트
    public void updateProgressBar(Track track) {
        JavaUtils.log("ViewHolderEx", "updateProgressBar({0}) - track.id: {1}, progressCur/Max: {2}/{3}",
                IDENTITY_HASHCODE, track.id, track.getProgressCurrent(), track.getProgressMax());

        if (progressBar == null) {
            return;
        }

        // Only DOWNLOADING uses the working style. WAITING, ERROR and every other status fall
        // through to showProgressFail.
        switch (track.getDownloadStatus()) {
            case DOWNLOADING: // 다운로드중
                showProgressWorking(track);
                break;

            case WAITING:
            case ERROR:   // 다운로드중에 에러난 경우
            default:
                showProgressFail(track);
                break;
        }
    }

    /**
     * 다운로드 진행중 관련 프로그레스 뷰 처리
     */
    private void showProgressWorking(Track track) {
        // A negative max selects the indeterminate style. If the bar is already indeterminate, the
        // early return avoids reloading and re-applying the drawable on every progress update.
        if (track.getProgressMax() < 0) {
            if (progressBar.isIndeterminate()) {
                return;
            }
            Drawable bg = ViewUtils.getDrawable(R.drawable.v3_progressbar_indeterminate_horizontal);
            if (bg != null) {
                // The bounds come from the bar's current size, which is 0 by 0 if the bar has not
                // been laid out yet.
                bg.setBounds(0, 0, progressBar.getWidth(), progressBar.getHeight());
                progressBar.setIndeterminateDrawable(bg);
            }
            progressBar.setIndeterminate(true);
            // Clears the determinate drawable so it is not shown while the indeterminate one is in
            // use.
            progressBar.setProgressDrawable(null);
        } else {
            // Leaves indeterminate mode first, so that max and progress are drawn. Example: max
            // 200 and current 50 draw a quarter-filled bar.
            if (progressBar.isIndeterminate()) {
                progressBar.setIndeterminate(false);
            }
            Drawable bg = ViewUtils.getDrawable(R.drawable.v3_progressbar_horizontal);
            if (bg != null) {
                bg.setBounds(0, 0, progressBar.getWidth(), progressBar.getHeight());
                progressBar.setProgressDrawable(bg);
            }
            progressBar.setMax(track.getProgressMax());
            progressBar.setProgress(track.getProgressCurrent());
        }
    }

    // 다운로드 실패시 관련 프로그레스 뷰 처리
    private void showProgressFail(Track track) {
        // Uses the track's current max and progress, so a waiting or failed track shows how far it
        // got, drawn with the fail drawable.
        if (progressBar.isIndeterminate()) {
            progressBar.setIndeterminate(false);
        }
        Drawable bg = ViewUtils.getDrawable(R.drawable.v3_progressbar_fail_horizontal);
        if (bg != null) {
            bg.setBounds(0, 0, progressBar.getWidth(), progressBar.getHeight());
            progressBar.setProgressDrawable(bg);
        }
        progressBar.setMax(track.getProgressMax());
        progressBar.setProgress(track.getProgressCurrent());
    }

    @Override
    @Nullable
    public View[] getClickableViews() {
        // Clicks on the whole row and on the check button are reported. The menu button is not in
        // this array; it is returned as the drag view instead.
        return new View[] {
                getItemView(),
                checkButton
        };
    }

    @Override
    public View getDragView() {
        return mMenuBtn;
    }

    /**
     * Resets the check button to unselected and hidden. The next bindViewMode call shows it again
     * if the mode needs it.
     */
    @Override
    public void onViewRecycled() {
        thumbnailImage.releaseImage();

        if (checkButton != null) {
            checkButton.setSelected(false);
            checkButton.setVisibility(View.GONE);
        }

        titleInfo.setText(null);
    }
}
