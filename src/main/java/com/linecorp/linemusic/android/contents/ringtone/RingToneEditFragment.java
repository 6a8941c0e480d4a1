/*
 * Lets the user choose a segment of a cached track and save it as a ringtone or ringback tone.
 * startFragment pushes the fragment with the track, mode flag and cache type as arguments, and
 * restoreParam reads them and starts decrypting the cached file. The decryption listener converts
 * the result, prepares a MediaPlayer on it and loads a waveform into the selection view. The
 * waveform listener, the play button and progressRunnable share startPosition, endPosition and the
 * stopped flag, so playback starts at the selected start and is paused once progressRunnable sees
 * the end passed. Saving passes the range to RingToneGenerator, whose listener returns the output
 * path and key fields to the activity; the back, error and success paths release the player and
 * schedule deletion of the temporary files.
 */
package com.linecorp.linemusic.android.contents.ringtone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.MusicApplication;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.helper.SecurityHelper;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.app.replica.Base64Re;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.ProgressDialogEx;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.cache.TempUserCacheManager;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.view.ringtone.RingToneWaveFormLayout;
import com.linecorp.linemusic.android.framework.GAManager;
import com.linecorp.linemusic.android.framework.ringtone.RingToneGenerator;
import com.linecorp.linemusic.android.framework.ringtone.TsDecryptor;
import com.linecorp.linemusic.android.framework.ringtone.soundfile.CheapSoundFile;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

public class RingToneEditFragment extends AbstractFragment
{
    public static final String TAG = "RingToneSelectPagerFragment";

    /**
     * Shared by EXTERNAL_ROOT_DIR and both PATH_ROOT paths, so generated tones and decrypted
     * working files sit under one root in each files directory; the leading dot makes the entry
     * hidden on Unix-like file systems.
     */
    private static final String ROOT_DIR_NAME = "." + Base64Re.encodeToString(new byte[]{}, 2);
    /**
     * Parent directory of PATH_ROOT_EXTERNAL and the place generateRingTone writes the finished
     * .m4a file, outside the two paths that deleteUnNecessaryFiles clears.
     */
    private static final String EXTERNAL_ROOT_DIR = DataProvider.getExternalFilesDir() + File.separator + ROOT_DIR_NAME;
    private static final String SUB_DIR_NAME = Base64Re.encodeToString(new byte[]{}, 2);

    /**
     * Working directories handed to TsDecryptor for the decrypted output; generateRingTone also
     * passes the external one as its source path, and deleteUnNecessaryFiles empties both.
     */
    public static final String PATH_ROOT_INTERNAL = DataProvider.getInternalFilesDir() + File.separator + ROOT_DIR_NAME + File.separator + SUB_DIR_NAME;
    public static final String PATH_ROOT_EXTERNAL = DataProvider.getExternalFilesDir() + File.separator + ROOT_DIR_NAME + File.separator + SUB_DIR_NAME;
    /**
     * File name TsDecryptor uses for the decrypted track inside the working directories.
     */
    public static final String DECRYPTED_FILE_NAME = Base64Re.encodeToString(new byte[]{}, 2);

    /**
     * Selects which cache CacheHelper searches for the encrypted track; value is the int code
     * passed to hasCache and getPathCache.
     */
    public enum CacheType
    {
        USER(1),
        USER_TEMP(4);

        final int value;

        CacheType(int value)
        {
            this.value = value;
        }
    }

    /**
     * Read from the arguments; when it is null, startDecryption shows the load error instead of
     * decrypting.
     */
    private Track track;
    private TsDecryptor tsDecryptor = new TsDecryptor();
    private RingToneGenerator ringToneGenerator = new RingToneGenerator();
    /**
     * Replaced in atSucceed by a player prepared on the converted file; releasePlayer sets it to
     * null, which is why every user of it checks for null first.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    private boolean isRingBackTone = false;

    private Handler handler = MusicApplication.getHandler();

    /**
     * Set only when decryption succeeds; generateRingTone does nothing while it is null or empty.
     */
    private String decryptedPath = null;
    /**
     * Selection bounds in milliseconds, 0 to 30000 by default; once decryption succeeds
     * endPosition is clamped to the track length, so a 25000 ms track gives a 0 to 25000
     * selection.
     */
    private int startPosition = 0;
    private int endPosition = 30000;
    private CacheType cacheType = CacheType.USER;

    /**
     * Releases the player and schedules temp-file deletion before popping the fragment, so nothing
     * plays or stays on disk after leaving with the back key.
     */
    private final BackKeyListener backKeyListener = new BackKeyListener() {
        @Override
        public boolean OnBackKeyEvent() {
            releasePlayer();
            deleteUnNecessaryFiles();
            AppHelper.popStack((Stackable.StackableAccessible) getActivity(), false);
            return true;
        }
    };

    // UI
    private ImageViewEx albumImage;
    private TextView trackNameText;
    private TextView artistNameText;
    private RingToneWaveFormLayout waveFormLayout;
    private View playButton;

    /**
     * Passed to CheapSoundFile.create when the waveform is built; it returns true for every
     * progress report.
     */
    private CheapSoundFile.ProgressListener progressListener = new CheapSoundFile.ProgressListener() {
        @Override
        public boolean reportProgress(double fractionComplete) {
            return true;
        }
    };

    /**
     * Set false by startPlayback and true by pausePlayback; progressRunnable checks it first, so a
     * run already queued when playback paused does nothing.
     */
    private boolean stopped = true;
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run()
        {
            if (stopped || mediaPlayer == null || waveFormLayout == null)
            {
                return;
            }

            // Moves the waveform cursor to the player position, then reschedules itself every 100
            // ms while the position is before endPosition and the player is still playing;
            // otherwise it pauses. With a 10000 to 40000 selection, a tick at 40050 calls
            // pausePlayback, which rewinds to 10000.
            int current = mediaPlayer.getCurrentPosition();
            waveFormLayout.setCurrentTime(current);

            if (current < endPosition && mediaPlayer.isPlaying())
            {
                handler.postDelayed(this, 100);
            }
            else
            {
                pausePlayback();
            }
        }
    };

    private RingToneWaveFormLayout.WaveFormListener waveFormListener = new RingToneWaveFormLayout.WaveFormListener() {
        // Remembers whether playback was running when a drag began, so onPositionConfirmed resumes
        // only in that case.
        private boolean seekWasPlaying = false;

        @Override
        public void onPositionChangeStarted()
        {
            seekWasPlaying = (mediaPlayer != null && mediaPlayer.isPlaying());
            pausePlayback();
        }

        @Override
        public void onPositionChanged(int totalDuration, int startPosition, int endPosition)
        {
            // The new bounds are stored only while a player exists; seeking to the new start means
            // the next play begins at the selection.
            if (mediaPlayer != null)
            {
                RingToneEditFragment.this.startPosition = startPosition;
                RingToneEditFragment.this.endPosition = endPosition;
                mediaPlayer.seekTo(startPosition);
            }
        }

        @Override
        public void onPositionConfirmed()
        {
            if (seekWasPlaying)
            {
                startPlayback();
            }
        }
    };

    private RingToneGenerator.RingToneListener ringToneListener = new RingToneGenerator.RingToneListener() {
        // Created on the first save attempt and reused for later ones; it cannot be dismissed by
        // the user, so only onSucceed or onFailed closes it.
        private ProgressDialogEx progressDialog = null;

        @Override
        public void onStart()
        {
            if (progressDialog == null)
            {
                progressDialog = new ProgressDialogEx(getContext(), R.style.MusicDialogTheme);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }

            progressDialog.show();
        }

        @Override
        public void onSucceed(SecurityHelper.Key key, String targetPath)
        {
            // Stops playback and schedules cleanup, then returns the track details, output path
            // and key fields to the activity as RESULT_OK and finishes it; if the fragment is
            // detached, no result is set.
            progressDialog.dismiss();

            releasePlayer();
            deleteUnNecessaryFiles();

            Intent data = new Intent();
            data.putExtra("ringtonetrackid", track.id);
            data.putExtra("ringtonetracktitle", track.title);
            data.putExtra("ringtonetrackartist", ModelHelper.getAllArtistName(track.artistList));

            data.putExtra("ringtonetrackpath", targetPath);
            data.putExtra("ringtonetrackkey", key.mKey);
            data.putExtra("ringtonetracksalt", key.mSalt);
            data.putExtra("ringtonetracksaltiteration", key.mSaltIteration);
            data.putExtra("ringtonetracksaltlength", key.mSaltLength);

            FragmentActivity activity = getActivity();
            if (activity != null)
            {
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        }

        @Override
        public void onFailed()
        {
            progressDialog.dismiss();
            showSaveError();
        }
    };

    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange)
        {
            // Only a permanent loss of focus pauses; transient losses leave playback running.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
            {
                pausePlayback();
            }
        }
    };

    /**
     * Routes clicks from the back, done and play buttons, which onGenerateView all wire to this
     * controller.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Null> clickController = new BasicClickEventController.SimpleBasicClickEventController()
    {
        @Override
        protected void onOtherwiseClick(View view, int viewId, int position, BaseModel data, boolean isAbuse)
        {
            handleClick(view, viewId, position, (Null)data, isAbuse);
        }

        protected void handleClick(View view, int viewId, int position, Null baseModel, boolean isAbuse)
        {
            switch (viewId)
            {
                case R.id.back_btn:
                    // Back and done act only when isAbuse is false; the play button toggles
                    // regardless of it.
                    if (!isAbuse)
                    {
                        pausePlayback();
                        AppHelper.popStack((Stackable.StackableAccessible) getActivity(), false);
                    }
                    break;
                case R.id.done_btn:
                    if (!isAbuse)
                    {
                        sendGaEvent("v3_Save");

                        pausePlayback();
                        // The generator takes a start and a length, so the end is converted: a
                        // 5000 to 35000 selection gives start 5000 and duration 30000.
                        int startMsec = startPosition;
                        int duration = endPosition - startMsec;

                        generateRingTone(startPosition, duration);
                    }

                    break;
                case R.id.ringtone_play_btn:
                    // The button's selected state mirrors playback, since startPlayback selects it
                    // and pausePlayback clears it, so it decides which way the click toggles.
                    boolean isPlaying = view.isSelected();
                    if (isPlaying)
                    {
                        sendGaEvent("v3_Pause");
                        pausePlayback();
                    }
                    else
                    {
                        sendGaEvent("v3_Play");
                        startPlayback();
                    }
                    break;
            }
        }
    };

    private BroadcastReceiver noisyReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, Intent intent)
        {
            // Keeps the logged action non-null when the intent is null; a null action then simply
            // fails the equals check.
            String action = "";
            if (intent != null)
            {
                action = intent.getAction();
            }

            JavaUtils.log(TAG, "onReceive {0}", action);

            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action))
            {
                pausePlayback();
            }
        }
    };

    /**
     * Does nothing unless the activity supports the fragment stack; otherwise stops current
     * playback and pushes this fragment with arguments under the keys restoreParam reads back.
     */
    public static void startFragment(final FragmentActivity activity, final Track track, final boolean isRingbackTone, CacheType cacheType)
    {
        if (!(activity instanceof Stackable.StackableAccessible))
        {
            return;
        }

        Stackable.StackableAccessible stackable = (Stackable.StackableAccessible)activity;
        PlaybackUserInterfaceManager.getInstance().stop(0);

        Bundle args = new Bundle();
        args.putParcelable("track", track);
        // Stored as a boxed Boolean through putSerializable; restoreParam reads it with
        // getBoolean, which returns that stored Boolean.
        args.putSerializable("isRingBackTone", isRingbackTone);
        args.putSerializable("cacheType", cacheType);

        AppHelper.pushStack(stackable, TAG, RingToneEditFragment.class, args, null);
    }

    public String getGAScreenName(@Nullable String action)
    {
        // The screen name depends only on the mode flag and uses the same strings as the category
        // in sendGaEvent.
        return isRingBackTone ? "v3_Ringbacktone_Edit" : "v3_Ringtone_Edit";
    }

    @Override
    protected LifeCycleCallback getLifeCycleCallback()
    {
        return null;
    }

    @Override
    protected void restoreParam(@NonNull Bundle args)
    {
        // Each value is read only when its key is present, so missing keys keep the field
        // defaults, such as cacheType USER.
        if (args.containsKey("isRingBackTone"))
        {
            isRingBackTone = args.getBoolean("isRingBackTone");
        }

        if (args.containsKey("track"))
        {
            this.track = args.getParcelable("track");
        }

        if (args.containsKey("cacheType"))
        {
            this.cacheType = (CacheType)args.getSerializable("cacheType");
        }

        // Decryption begins as soon as the arguments are read, and its dialog appears straight
        // away.
        startDecryption();
    }

    @Nullable
    @Override
    protected View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mainView = inflater.inflate(R.layout.v3_ringtone_edit_fragment, container, false);

        mainView.findViewById(R.id.back_btn).setOnClickListener(clickController);
        mainView.findViewById(R.id.done_btn).setOnClickListener(clickController);

        TextView titleText = (TextView)mainView.findViewById(R.id.title_text);
        titleText.setText(isRingBackTone ? R.string.ringbacktone_edit_title : R.string.ringtone_edit_title);

        albumImage = (ImageViewEx)mainView.findViewById(R.id.ringtone_album_img);
        trackNameText = (TextView)mainView.findViewById(R.id.ringtone_track_name);
        artistNameText = (TextView)mainView.findViewById(R.id.ringtone_artist_name);

        TextView description = (TextView)mainView.findViewById(R.id.ringtone_description);
        description.setText(isRingBackTone ? R.string.ringbacktone_edit_description : R.string.ringtone_edit_description);

        waveFormLayout = (RingToneWaveFormLayout)mainView.findViewById(R.id.ringtone_wave_form_layout);
        waveFormLayout.setOnWaveFormListener(waveFormListener);
        // The two values match the 30000 ms default selection end and the 3000 ms too-short
        // threshold used after decryption.
        waveFormLayout.setPlayDuration(30000, 3000);

        playButton = mainView.findViewById(R.id.ringtone_play_btn);
        playButton.setOnClickListener(clickController);

        return mainView;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The thumbnail is loaded again on every start, preferring a locally cached file when one
        // exists.
        loadThumbnail();

        // 브로드 캐스트 리시버를 등록한다.
        try
        {
            // Any failure to register is swallowed, and onStop swallows the matching unregister
            // failure in the same way.
            getContext().registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        }
        catch (Exception e)
        {
            JavaUtils.eat(e);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Resets the waveform view and pauses before the receiver is removed, so playback never
        // continues while the fragment is stopped.
        waveFormLayout.initUI();

        pausePlayback();

        // 브로드 캐스트 리시버를 해제한다.
        if (noisyReceiver != null)
        {
            try
            {
                getContext().unregisterReceiver(noisyReceiver);
            }
            catch (Exception e)
            {
                JavaUtils.eat(e);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The back-key listener is active only between onResume and onPause.
        AppHelper.registerBackableListener(getActivity(), backKeyListener);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        AppHelper.unregisterBackableListener(getActivity(), backKeyListener);

        pausePlayback();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Frees the player on destroy; because releasePlayer nulls the field, an earlier release
        // on the back, error or success path makes this a no-op.
        releasePlayer();
    }

    @Override
    protected BackKeyListener.BackKeyDispatch getBackEventListener()
    {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // With no track, the name and artist views keep their inflated contents.
        if (track != null)
        {
            trackNameText.setText(track.title);
            String artistName = ModelHelper.getAllArtistName(track.artistList);
            artistNameText.setText(artistName);
        }
    }

    private void loadThumbnail()
    {
        Image image = getThumbnailImage();
        if (image != null)
        {
            // The view's layout width selects the size of the remote image URL.
            int width = albumImage.getLayoutParams().width;
            String url = image.getObsUrl(width);

            ImageHelper.loadImage(this, albumImage, url);
        }
        else
        {
            ImageHelper.release(albumImage);
        }
    }

    /**
     * Returns a RAW image on the locally cached album thumbnail when that file exists, otherwise
     * the album's remote image, or null when the track has no album.
     */
    protected Image getThumbnailImage()
    {
        Image image = null;
        String thumbCachePath = CacheHelper.getUserCacheAlbumThumbPath(track.album);

        if (StoreUtils.isExistPathFile(thumbCachePath))
        {
            image = new Image(Image.ResourceType.RAW.code, thumbCachePath);
        }
        else // load remote image
        {
            Album album = track.album;
            if (album != null)
            {
                image = album.image;
            }
        }

        return image;
    }

    private void startDecryption()
    {
        // Decrypts only when a track was passed and the chosen cache holds its file; any other
        // case goes straight to the load error dialog, which pops the fragment.
        if (this.track != null && CacheHelper.hasCache(this.cacheType.value, this.track.id))
        {
            final String encryptedTrackPath = CacheHelper.getPathCache(this.cacheType.value, this.track.id);

            // A non-cancelable dialog blocks input until onSucceed or onFailed dismisses it.
            final ProgressDialogEx progressDialog = new ProgressDialogEx(getContext(), R.style.MusicDialogTheme);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            tsDecryptor.decrypt(encryptedTrackPath, PATH_ROOT_INTERNAL, PATH_ROOT_EXTERNAL, DECRYPTED_FILE_NAME, new TsDecryptor.DecryptionListener() {
               private CheapSoundFile soundFile = null;

               private boolean tooShort = false;

                @Override
                public boolean atSucceed(String decryptedPath)
                {
                    boolean result = true;
                    File file = new File(decryptedPath);
                    FileInputStream inputStream = null;

                    try
                    {
                        String tempPath = decryptedPath + "";

                        // Converts the decrypted file with RingToneGenerator, after which the
                        // converted file is moved onto decryptedPath so later steps read it from
                        // there.
                        ringToneGenerator.convertTsToWav(decryptedPath, tempPath);

                        if(file.exists()){
                            file.delete();
                        }

                        file = new File(tempPath);

                        File targetFile = new File(decryptedPath);
                        file.renameTo(targetFile);

                        file = targetFile;

                        // The player reads through the stream's file descriptor and is prepared
                        // before the finally block closes the stream.
                        inputStream = new FileInputStream(file);
                        FileDescriptor pcmDescriptor = inputStream.getFD();

                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(pcmDescriptor);
                        mediaPlayer.prepare();

                        long duration = mediaPlayer.getDuration();

                        // Tracks of 3000 ms or less count as too short, 3000 exactly included; a
                        // 2500 ms track sets tooShort and skips building the waveform.
                        if (duration <= 3000)
                        {
                            tooShort = true;
                        }
                        else
                        {
                            soundFile = CheapSoundFile.create(decryptedPath, progressListener);
                        }
                    }
                    catch (Exception e)
                    {
                        // Any exception in conversion, preparation or waveform loading makes the
                        // step report failure.
                        JavaUtils.log(TAG, e);
                        result = false;
                    }
                    finally
                    {
                        StoreUtils.close((Closeable) null);
                        StoreUtils.close(inputStream);
                    }

                    return result;
                }

                @Override
                public void onSucceed(String decryptedPath)
                {
                    progressDialog.dismiss();

                    // Stored even for a too-short track, so the OK button in showTooShortDialog
                    // can still generate from it.
                    RingToneEditFragment.this.decryptedPath = decryptedPath;

                    if (tooShort)
                    {
                        showTooShortDialog();
                    }
                    else
                    {
                        waveFormLayout.setSoundFile(soundFile);
                        if (mediaPlayer != null)
                        {
                            int duration = mediaPlayer.getDuration();
                            // Clamps the default end to the track length: 20000 ms gives 20000,
                            // while 240000 ms stays at 30000.
                            endPosition = (duration < 30000 ? duration : 30000);
                            waveFormLayout.setRunningTime(duration);
                        }
                    }
                }

                @Override
                public void onFailed()
                {
                    progressDialog.dismiss();
                    showLoadError();
                }
            });
        }
        else
        {
            showLoadError();
        }
    }

    /**
     * Confirming the error releases the player, schedules temp-file deletion and pops the fragment
     * when the activity supports the stack.
     */
    private void showLoadError()
    {
        String message = ResourceHelper.getString(R.string.ringtone_alert_load_track_error);
        AlertDialogHelper.showConfirmDialog(getActivity(), null, message, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

                releasePlayer();
                deleteUnNecessaryFiles();

                FragmentActivity activity = getActivity();
                if (activity instanceof Stackable.StackableAccessible)
                {
                    AppHelper.popStack((Stackable.StackableAccessible)activity, false);
                }
            }
        });
    }
    /**
     * Same cleanup and exit as the load error, shown when ring-tone generation fails.
     */
    private void showSaveError()
    {
        String message = ResourceHelper.getString(R.string.ringtone_alert_save_track_error);
        AlertDialogHelper.showConfirmDialog(getActivity(), null, message, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

                releasePlayer();
                deleteUnNecessaryFiles();

                FragmentActivity activity = getActivity();
                if (activity instanceof Stackable.StackableAccessible)
                {
                    AppHelper.popStack((Stackable.StackableAccessible)activity, false);
                }
            }
        });
    }

    /**
     * For tracks of 3000 ms or less: OK generates a tone from 0 over the whole track length, and
     * cancel pops the fragment.
     */
    private void showTooShortDialog()
    {
        FragmentActivity activity = getActivity();

        int messageId = (isRingBackTone ? R.string.ringbacktone_alert_30_under : R.string.ringtone_alert_30_under);

        AlertMessageDialogFragment alert =  new AlertMessageDialogFragment.Builder(activity, false)
                .setType(AlertMessageDialogFragment.TYPE_2_BUTTON)
                .setMessage(messageId)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();

                        int duration = mediaPlayer.getDuration();
                        generateRingTone(0, duration);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();

                        FragmentActivity activity = getActivity();
                        if (activity instanceof Stackable.StackableAccessible)
                        {
                            AppHelper.popStack((Stackable.StackableAccessible)activity, false);
                        }
                    }
                })
                .create();

        if (alert != null)
        {
            alert.show(activity);
        }
    }

    /**
     * Static and asynchronous: the deletes run on the DISK executor, so the method returns before
     * the files are gone; the task also empties the temporary user cache.
     */
    public static void deleteUnNecessaryFiles()
    {
        // remove temp files.
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                StoreUtils.deleteAllFiles(PATH_ROOT_INTERNAL);
                StoreUtils.deleteAllFiles(PATH_ROOT_EXTERNAL);

                TempUserCacheManager.getInstance().deleteCacheAll();
            }
        };

        ExecutorPool.DISK.execute(task);
    }

    /**
     * Stops playback, rewinding to startPosition when the player was playing, and resets the
     * cursor; playButton and waveFormLayout are used without checks, so the view must already
     * exist.
     */
    private void pausePlayback()
    {
        playButton.setSelected(false);
        if (mediaPlayer != null)
        {
            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.pause();
                mediaPlayer.seekTo(startPosition);
            }
        }
        stopped = true;
        waveFormLayout.setCurrentTime(0);
    }

    /**
     * Requests audio focus on each start, seeks to the selection start, then sets stopped to false
     * before posting progressRunnable so its first check passes.
     */
    private void startPlayback()
    {
        playButton.setSelected(true);
        if (mediaPlayer != null)
        {
            AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            mediaPlayer.seekTo(startPosition);
            mediaPlayer.start();
        }
        stopped = false;
        handler.post(progressRunnable);
    }

    /**
     * stop can throw in some player states; the error is logged and release and the null reset
     * still run.
     */
    private void releasePlayer()
    {
        if(mediaPlayer != null)
        {
            try
            {
                mediaPlayer.stop();
            }
            catch (Exception e)
            {
                JavaUtils.log(TAG, "releasePlayer:e = " + e);
            }

            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Does nothing until a track and a decrypted file exist; the output goes to a fixed file name
     * per mode under EXTERNAL_ROOT_DIR, and the result arrives through ringToneListener.
     */
    private void generateRingTone(int start, int duration)
    {
        if (this.track != null && !TextUtils.isEmpty(decryptedPath))
        {
            final String srcPath = PATH_ROOT_EXTERNAL;
            final String destExternalRootPath = EXTERNAL_ROOT_DIR + File.separator;
            final String destFileName = isRingBackTone ? destExternalRootPath + "RingBackTone.m4a" : destExternalRootPath + "RingTone.m4a";

            ringToneGenerator.generateRingTone(isRingBackTone, decryptedPath, true, start, duration, destFileName, srcPath, ringToneListener);
        }
    }

    // Ga Event
    public void sendGaEvent(String action)
    {
        // Uses the same category strings as the screen name, chosen by the mode flag.
        String category = isRingBackTone ? "v3_Ringbacktone_Edit" : "v3_Ringtone_Edit";

        GAManager.GA.s(category, action);
    }
}
