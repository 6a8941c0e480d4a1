/*
 * Downloads one track through the cache service while showing its progress, and reports the
 * outcome for that track once to an optional listener. The Builder passes the track and the
 * listener onto the fragment. onCreate starts the temporary cache download, onStart registers an
 * observer with CacheServiceUIManager, and onStop unregisters it. The observer ignores events for
 * other track ids and any event after the first success or error, and it updates the progress bar
 * in between. It dismisses the dialog on either outcome, and pressing the negative button or
 * stopping the fragment stops the download and dismisses the dialog.
 */
package com.linecorp.linemusic.android.contents.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractDialogFragment;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.cache.CacheState;
import com.linecorp.linemusic.android.contents.view.dialog.TempTrackDownloadDialogLayout;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.track.Track;

/**
 * 링톤을 변경할경우 트랙의 다운로드가 필요할 경우 사용하는 프로그래스 다이얼로그
 */
public class TempTrackDownloadDialogFragment extends AbstractDialogFragment
{
    public static final class Builder extends AbstractDialogFragment.Builder<TempTrackDownloadDialogFragment>
    {
        Track            track;
        DownloadListener downloadListener;

        public Builder(Track track)
        {
            // Both cancel flags are false, so closing is left to the observer's outcomes, the
            // negative button and onStop, which all call dismiss.
            setCancelable(false, false);
            setStyle(1, R.style.MusicDialogTheme);

            this.track = track;
        }

        public Builder setDownloadListener(DownloadListener downloadListener)
        {
            this.downloadListener = downloadListener;

            return this;
        }

        @NonNull
        @Override
        public TempTrackDownloadDialogFragment create()
        {
            TempTrackDownloadDialogFragment fragment = super.create();
            // The track chosen in the Builder constructor decides which cache events the observer
            // accepts.
            fragment.track = track;
            fragment.downloadListener = downloadListener;

            return fragment;
        }

        @NonNull
        @Override
        protected TempTrackDownloadDialogFragment instantiate()
        {
            return new TempTrackDownloadDialogFragment();
        }
    }

    /**
     * Cache Download Listener
     */
    public interface DownloadListener
    {
        /**
         * On Succeed
         *
         * @param trackId track Id
         */
        void onSucceed(@NonNull String trackId);

        /**
         * On Failed
         *
         * @param state   cache state
         * @param trackId track Id
         */
        void onFailed(int state, @NonNull String trackId);
    }

    class DownloadObserver implements CacheServiceUIManager.Observer
    {
        /**
         * Set after the first success or error, so later events for the same track, including an
         * error arriving after success, are dropped.
         */
        boolean finished = false;

        private DownloadObserver()
        {
        }

        @Override
        public void onDownloader(int remainTrackCount)
        {

        }

        @Override
        public void onDownloadTrack(int state, @NonNull String trackId)
        {
            if(finished)
            {
                return;
            }

            // Events for any other track id are ignored, and with a null track every event is
            // ignored.
            if(track == null || !trackId.equals(track.id))
            {
                return;
            }

            // Only a state that CacheState treats as normal counts as success; other states
            // reaching this method are ignored and the dialog stays open.
            if(CacheState.isNormalState(state))
            {
                // success
                if(downloadListener != null)
                {
                    downloadListener.onSucceed(trackId);
                }
                dismiss();

                finished = true;
            }
        }

        @Override
        public void onErrorTrack(int state, @NonNull String trackId, @Nullable String description, @Nullable Exception cause)
        {
            if(finished)
            {
                return;
            }

            if(track == null || !trackId.equals(track.id))
            {
                return;
            }

            if(downloadListener != null)
            {
                downloadListener.onFailed(state, trackId);
            }

            dismiss();

            finished = true;

            // The four ring-tone error types show the cause itself in the confirm dialog, and any
            // other error shows the generic save-failed message.
            ErrorType errType = ExceptionHelper.getErrorType(cause);
            if(errType == ErrorType.RING_TONE_INVALID_TRACK_ID
                    || errType == ErrorType.RING_TONE_DENY_TRACK
                    || errType == ErrorType.RING_TONE_CHANGE_TRACK_EXPIRED
                    || errType == ErrorType.RING_TONE_CURRENT_TRACK_EXPIRED)
            {
                AlertDialogHelper.showConfirmDialog(getActivity(),
                        null,
                        cause,
                        false);
            }
            else
            {
                String message = ResourceHelper.getString(R.string.ringtone_alert_search_save_fail);
                AlertDialogHelper.showConfirmDialog(getActivity(),
                        null,
                        message,
                        false,
                        null);
            }
        }

        @Override
        public void onProgressTrack(int state, @NonNull String trackId, int progress, int max)
        {
            if(finished)
            {
                return;
            }

            if(track == null || !trackId.equals(track.id))
            {
                return;
            }

            // For example, progress 30 of max 120 sets the bar's max to 120 and its position to
            // 30.
            setProgress(progress, max);
        }
    }

    private Track                   track;
    private DownloadListener        downloadListener;
    /**
     * There is one observer per fragment, so register and unregister in onStart and onStop act on
     * the same instance.
     */
    private DownloadObserver        observer = new DownloadObserver();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without a track no download starts, and the dialog stays open until the negative button
        // or onStop closes it.
        if(track != null)
        {
            CacheHelper.startTempTrackCacheDownload(track, this, null);
        }
    }

    @Override
    public View generateView()
    {
        FragmentActivity activity = getActivity();
        TempTrackDownloadDialogLayout layout = new TempTrackDownloadDialogLayout(activity);
        layout.mNegativeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancelDownload();
            }
        });

        return layout;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The observer is registered only while the fragment is started, so cache events arriving
        // while it is stopped are not seen.
        CacheServiceUIManager.getInstance().register(observer);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        CacheServiceUIManager.getInstance().unregister(observer);

        // This runs on every stop, including after the observer has finished, so leaving the
        // screen ends any running download and closes the dialog.
        cancelDownload();
    }

    private void cancelDownload()
    {
        // Stopping is requested with this fragment and null, the same arguments onCreate passed
        // after the track when starting the download.
        CacheHelper.stopTempTrackCacheDownload(this, null);
        dismiss();
    }

    public void setProgress(int progress, int max)
    {
        View view = getView();
        // Progress updates are dropped before the view exists, or when the view is of some other
        // type.
        if(!(view instanceof TempTrackDownloadDialogLayout))
        {
            return;
        }

        TempTrackDownloadDialogLayout layout = (TempTrackDownloadDialogLayout) view;
        layout.mProgressBar.setMax(max);
        layout.mProgressBar.setProgress(progress);
    }
}
