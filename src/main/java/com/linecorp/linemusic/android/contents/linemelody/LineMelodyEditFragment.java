package com.linecorp.linemusic.android.contents.linemelody;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.FragmentResponsable;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.OnWorks;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.ProgressDialogEx;
import com.linecorp.linemusic.android.cache.TempUserCacheManager;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.dialog.AlertMessageDialogFragment;
import com.linecorp.linemusic.android.contents.view.ringtone.RingToneWaveFormLayout;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.framework.ringtone.RingToneDecryptor;
import com.linecorp.linemusic.android.framework.ringtone.RingToneGenerator;
import com.linecorp.linemusic.android.framework.ringtone.soundfile.CheapSoundFile;
import com.linecorp.linemusic.android.helper.AlertDialogHelper;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ExceptionHelper;
import com.linecorp.linemusic.android.helper.FragmentMoveHelper;
import com.linecorp.linemusic.android.helper.ImageHelper;
import com.linecorp.linemusic.android.helper.LineBgmHelper;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.SecurityHelper;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.http.api.ApiResponseException;
import com.linecorp.linemusic.android.model.ErrorType;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.track.LineBgmTrack;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.PixelUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * Single-screen editor kept on the app's fragment stack; it owns one MediaPlayer and the temporary
 * decrypted files for the track being edited.
 */
public class LineMelodyEditFragment extends AbstractFragment {

    public static final String TAG = "LineMelodyEditFragment";

    /**
     * The folder name is built by Base64-encoding a byte array with NO_WRAP, behind a leading dot,
     * so it stays out of ordinary listings.
     */
    private static final String hiddenDirName = "." + Base64.encodeToString(new byte[]{}, Base64.NO_WRAP);

    /**
     * Base folder under the external files dir; TargetType.getOutputPath places the generated
     * RING_TONE and RING_BACK_TONE files here.
     */
    private static final String externalBaseDir = DataProvider.getExternalFilesDir() + File.separator + hiddenDirName;
    private static final String subDirName = Base64.encodeToString(new byte[]{}, Base64.NO_WRAP);
    /**
     * Decryption writes into these internal and external working folders, and
     * deleteUnNecessaryFiles clears the current file name from both.
     */
    private static final String internalCacheDir = DataProvider.getInternalFilesDir() + File.separator + hiddenDirName + File.separator + subDirName;
    private static final String externalCacheDir = DataProvider.getExternalFilesDir() + File.separator + hiddenDirName + File.separator + subDirName;

    /**
     * getFileName picks between these two names; the ringback name is built from its own encoded
     * part followed by the ringtone name.
     */
    private static final String ringToneFileName = Base64.encodeToString(new byte[]{}, Base64.NO_WRAP);
    private static final String ringBackToneFileName = Base64.encodeToString(new byte[]{}, Base64.NO_WRAP) + ringToneFileName;

    private RingToneWaveFormLayout waveFormLayout;
    private View playButton;

    private ImageViewEx albumImage;
    private TextView trackNameText;
    private TextView artistNameText;

    private Track track;
    private TargetType targetType;
    /**
     * Both helpers are created once per fragment: the decryptor prepares the playable file and the
     * generator cuts the saved tone.
     */
    private RingToneDecryptor decryptor = new RingToneDecryptor();
    private RingToneGenerator generator = new RingToneGenerator();

    /**
     * Replaced with a fresh player in atSucceed and set to null by releasePlayer, so every use
     * checks for null first.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean startedByLine = false;
    /**
     * Set only when decryption succeeds; generateRingTone does nothing while it is empty.
     */
    private String soundFilePath = null;
    /**
     * The selected section in milliseconds; it defaults to 0..30000 and is narrowed by the
     * waveform listener and by the track duration in onSucceed.
     */
    private int startPosition = 0;
    private int endPosition = 30 * 1000;

    /**
     * Chooses which cache typeId is looked up for the track; the "cacheType" argument overrides
     * the USER default.
     */
    private CacheType cacheType = CacheType.USER;

    /**
     * True between onStop and the next onStart; a tone that finishes generating while this is set
     * is thrown away instead of being delivered.
     */
    private boolean stopped = false;

    /**
     * Registered in onResume and removed in onPause; returning true consumes the back key after
     * cleanup and a stack pop.
     */
    private final BackKeyListener backKeyListener = new BackKeyListener() {
        @Override
        public boolean OnBackKeyEvent() {
            releasePlayer();
            deleteUnNecessaryFiles();
            AppHelper.popStack((Stackable.StackableAccessible) getActivity(), false);
            return true; // eat.
        }
    };

    /**
     * Passed to CheapSoundFile.create; it answers true to every progress report.
     */
    private CheapSoundFile.ProgressListener progressListener = new CheapSoundFile.ProgressListener() {
        @Override
        public boolean reportProgress(double v) {
            return true;
        }
    };

    /**
     * Starts true; while it is true the progress runnable stops rescheduling itself.
     */
    private boolean paused = true;
    /**
     * Polls the player every 100 ms to move the waveform cursor, and pauses once playback reaches
     * endPosition or stops on its own.
     */
    private Runnable playbackProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (paused) {
                return;
            }
            if (mediaPlayer == null || waveFormLayout == null) {
                return;
            }

            int currentPosition = mediaPlayer.getCurrentPosition();
            waveFormLayout.setCurrentTime(currentPosition);
            // Example: with a 5000..35000 selection, polling continues until the position reaches
            // 35000; then pausePlayback seeks back to 5000.
            if (currentPosition < endPosition && mediaPlayer.isPlaying()) {
                MainThreadExecutor.dispatchRunnableOnHandler(this, new FragmentResponsable(LineMelodyEditFragment.this), 100);
            } else {
                pausePlayback();
            }
        }
    };

    /**
     * Receives the start, change and confirm events of a waveform drag and keeps the selection and
     * playback in step with it.
     */
    private RingToneWaveFormLayout.WaveFormListener waveFormListener = new RingToneWaveFormLayout.WaveFormListener() {

        private boolean wasPlaying = false;

        @Override
        public void onPositionChangeStarted() {
            // Remembers whether audio was playing before the drag paused it, so
            // onPositionConfirmed can resume it.
            wasPlaying = (mediaPlayer != null && mediaPlayer.isPlaying());
            pausePlayback();
        }

        @Override
        public void onPositionChanged(int positionMillis, int startMillis, int endMillis) {
            if (mediaPlayer == null) {
                return;
            }

            // Both bounds are stored before seeking, so later playback and save() use the new
            // section.
            startPosition = startMillis;
            endPosition = endMillis;

            mediaPlayer.seekTo(startMillis);
        }

        @Override
        public void onPositionConfirmed() {
            if (wasPlaying) {
                startPlayback();
            }
        }
    };

    /**
     * Reports tone generation from RingToneGenerator; it shows a blocking dialog while generating
     * and routes the finished file.
     */
    private RingToneGenerator.RingToneListener ringToneListener = new RingToneGenerator.RingToneListener() {

        // Created on the first onStart and reused for later saves, so the callbacks dismiss the
        // same dialog they showed.
        private ProgressDialogEx progressDialog = null;

        @Override
        public void onStart() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialogEx(getContext(), R.style.MusicDialogTheme);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            progressDialog.show();
        }

        @Override
        public void onSucceed(SecurityHelper.Key encryptKey, String tonePath) {
            // The player and temporary files are cleaned up before the result is routed, whichever
            // branch runs next.
            progressDialog.dismiss();
            releasePlayer();
            deleteUnNecessaryFiles();
            // If the screen stopped during generation, the tone is not delivered: a line-started
            // screen is popped, otherwise the activity finishes with RESULT_CANCELED.
            if (stopped) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    if (startedByLine) {
                        AppHelper.popStack((Stackable.StackableAccessible) activity, false);
                    } else {
                        activity.setResult(Activity.RESULT_CANCELED, null);
                        activity.finish();
                    }
                }
                return;
            }

            if (startedByLine) {
                sendResultToLine(encryptKey, tonePath);
            } else {
                returnResult(encryptKey, tonePath);
            }
        }

        @Override
        public void onFailed() {
            progressDialog.dismiss();
            showSaveTrackError();
        }

        // Puts the track metadata, the output path and the four key fields into the intent extras
        // for the calling activity.
        private void returnResult(SecurityHelper.Key encryptKey, String ringToneFilePath) {
            Intent result = new Intent();
            result.putExtra("ringtonetrackid", track.id);
            result.putExtra("ringtonetracktitle", track.title);
            result.putExtra("ringtonetrackartist", ModelHelper.getAllArtistName(track.artistList));
            result.putExtra("ringtonetrackpath", ringToneFilePath);

            result.putExtra("ringtonetrackkey", encryptKey.mKey);
            result.putExtra("ringtonetracksalt", encryptKey.mSalt);
            result.putExtra("ringtonetracksaltiteration", encryptKey.mSaltIteration);
            result.putExtra("ringtonetracksaltlength", encryptKey.mSaltLength);

            // If the fragment is already detached, the built intent is dropped and nothing is
            // finished.
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        }

        // Passes the tone data to LINE as an encrypted payload inside a settings URI.
        private void sendResultToLine(SecurityHelper.Key encryptKey, String ringToneFilePath) {
            // MessageUtils.format fills the placeholders {0}..{7} by position; the text values are
            // Base64-encoded, while the key and the two numbers go in as they are.
            String format = "ringtonetrackid={0}&" +
                    "ringtonetracktitle={1}&" +
                    "ringtonetrackartist={2}&" +
                    "ringtonetrackpath={3}&" +
                    "ringtonetrackkey={4}&" +
                    "ringtonetracksalt={5}&" +
                    "ringtonetracksaltiteration={6}&" +
                    "ringtonetracksaltlength={7}";

            String artistName = ModelHelper.getAllArtistName(track.artistList);
            // A null artist name becomes an empty byte array, so the artist field is still present
            // in the payload.
            byte[] data = MessageUtils.format(format,
                    Base64.encodeToString(track.id.getBytes(), Base64.NO_WRAP),
                    Base64.encodeToString(track.title.getBytes(), Base64.NO_WRAP),
                    Base64.encodeToString(artistName == null ? new byte[0] : artistName.getBytes(), Base64.NO_WRAP),
                    Base64.encodeToString(ringToneFilePath.getBytes(), Base64.NO_WRAP),
                    encryptKey.mKey,
                    Base64.encodeToString(encryptKey.mSalt.getBytes(), Base64.NO_WRAP),
                    String.valueOf(encryptKey.mSaltIteration),
                    String.valueOf(encryptKey.mSaltLength)
            ).getBytes();

            // IDs longer than 32 bytes are cut to their first 32; for example, a 40-byte ID keeps
            // bytes 0..31. The same bytes serve as the key string and, Base64-encoded, as the iv.
            byte[] lineId = UserManager.getInstance().getLineId().getBytes();
            if (lineId.length > 32) {
                lineId = Arrays.copyOf(lineId, 32);
            }
            String iv = Base64.encodeToString(lineId, Base64.NO_WRAP);
            // The formatted bytes pass through PixelUtils.aed2 in ENCRYPT_MODE with the count
            // 10000; the result may be null or empty.
            byte[] result = PixelUtils.aed2(Cipher.ENCRYPT_MODE, new String(lineId), iv, data, 10000);

            // Stays null unless aed2 returned at least one byte.
            String encodedKey = null;
            if (result != null && result.length > 0) {
                encodedKey = Base64.encodeToString(result, Base64.NO_WRAP);
            }

            // The settings path segment depends on the target: RING_BACK_TONE uses "ringbacktone",
            // and every other target uses "ringtone".
            String uriString = "line://nv/settings/" + (targetType == TargetType.RING_BACK_TONE ? "ringbacktone" : "ringtone") + "" + encodedKey;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
            // The intent is started with NEW_TASK and CLEAR_TOP added to its flags.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            // A failure to start the external activity is only printed; the editor is popped
            // either way.
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppHelper.popStack((Stackable.StackableAccessible) activity, false);
        }

    };

    /**
     * Only a permanent AUDIOFOCUS_LOSS pauses the preview; transient losses and ducking leave
     * playback running.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                pausePlayback();
            }
        }
    };

    /**
     * Handles the three buttons; back and done are ignored while isAbuse is set, but the play
     * button always toggles.
     */
    private final BasicClickEventController.SimpleBasicClickEventController<Null> clickController = new BasicClickEventController.SimpleBasicClickEventController<Null>() {
        @Override
        public void onOtherwiseClick(View v, int resId, int position, Null model, boolean isAbuse) {
            switch (resId) {
                case R.id.back_btn: {
                    if (isAbuse) {
                        return;
                    }
                    goBack();
                    break;
                }
                case R.id.done_btn: {
                    if (isAbuse) {
                        return;
                    }
                    save();
                    break;
                }
                case R.id.ringtone_play_btn: {
                    togglePlayback(v);
                    break;
                }
            }
        }

        private void togglePlayback(View v) {
            // The button's selected state tracks playback, which startPlayback and pausePlayback
            // set, so its inverse is the action to take.
            boolean toPlay = !v.isSelected();
            if (toPlay) {
                sendEvent("v3_Play");
                startPlayback();
            } else {
                sendEvent("v3_Pause");
                pausePlayback();
            }
        }

        // Stops the preview first, then cuts the selected section; for example, a 12000..42000
        // selection gives position 12000 and duration 30000. Ring targets go to the generator, and
        // BGM targets go to LineBgmHelper.
        private void save() {
            sendEvent("v3_Save");
            pausePlayback();
            int position = startPosition;
            int duration = endPosition - position;
            switch (targetType) {
                case RING_TONE:
                case RING_BACK_TONE: {
                    generateRingTone(startPosition, duration);
                    break;
                }
                case PROFILE_BGM:
                case CHAT_ROOM_BGM: {
                    saveLineBgm(targetType, track, startPosition, duration);
                    break;
                }
            }
        }

        // Temporary-file deletion is queued before the pause and the pop, so it runs even though
        // the fragment is leaving.
        private void goBack() {
            deleteUnNecessaryFiles();
            pausePlayback();
            AppHelper.popStack((Stackable.StackableAccessible) getActivity(), false);
        }

    };

    /**
     * Pauses the preview on ACTION_AUDIO_BECOMING_NOISY, such as when headphones are unplugged; it
     * is registered in onStart and unregistered in onStop.
     */
    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent gives an empty action, which fails the check below and is ignored.
            String action = (intent != null ? intent.getAction() : "");
            JavaUtils.log(TAG, "onReceive {0}", action);

            if (!AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                return;
            }
            pausePlayback();
        }
    };

    /**
     * Shortcut for the ring targets: isCaller selects RING_BACK_TONE, and false selects RING_TONE.
     */
    public static void startFragment(FragmentActivity activity, Track track, boolean isCaller, CacheType cacheType) {
        startFragment(activity, track, isCaller ? TargetType.RING_BACK_TONE : TargetType.RING_TONE, cacheType, false);
    }

    public static void startFragment(FragmentActivity activity, Track track, TargetType targetType, CacheType cacheType) {
        startFragment(activity, track, targetType, cacheType, false);
    }

    /**
     * Does nothing unless the activity is a StackableAccessible. It pauses the main player and
     * pushes this fragment; the bundle keys must match those read in restoreParam.
     */
    public static void startFragment(FragmentActivity activity, Track track, TargetType targetType, CacheType cacheType, boolean startLine) {
        if (!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }
        Stackable.StackableAccessible accessible = (Stackable.StackableAccessible) activity;
        PlaybackUserInterfaceManager.getInstance().pause(0);

        Bundle arguments = new Bundle();
        arguments.putParcelable("track", track);
        arguments.putSerializable("targetType", targetType);
        arguments.putSerializable("cacheType", cacheType);
        arguments.putBoolean("startLine", startLine);
        AppHelper.pushStack(accessible, "LineMelodyEditFragment", LineMelodyEditFragment.class,
                arguments, null);
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return null;
    }

    /**
     * Depends on targetType, so it is only valid after restoreParam has set it.
     */
    @Nullable
    @Override
    public AnalysisManager.ScreenName getScreenName() {
        return new AnalysisManager.ScreenName(targetType.screenName);
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return null;
    }

    @Override
    public void restoreParam(@NonNull Bundle bundle) {
        if (bundle.containsKey("targetType")) {
            targetType = (TargetType) bundle.getSerializable("targetType");
        }
        if (bundle.containsKey("track")) {
            track = bundle.getParcelable("track");
        }
        if (bundle.containsKey("cacheType")) {
            cacheType = (CacheType) bundle.getSerializable("cacheType");
        }
        if (bundle.containsKey("startLine")) {
            startedByLine = bundle.getBoolean("startLine");
        }

        startDecryption();
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back and done share clickController with the play button; the back icon becomes a close
        // icon when the screen was opened through startLine.
        View view = inflater.inflate(R.layout.v3_line_melody_edit_fragment, container, false);

        ImageViewEx backBtn = (ImageViewEx) view.findViewById(R.id.back_btn);
        backBtn.setImageResource(startedByLine ? R.drawable.tool_ic_close : R.drawable.tool_ic_back);
        backBtn.setOnClickListener(clickController);

        View doneBtn = view.findViewById(R.id.done_btn);
        doneBtn.setOnClickListener(clickController);

        TextView titleText = (TextView) view.findViewById(R.id.title_text);
        TextView descriptionText = (TextView) view.findViewById(R.id.ringtone_description);

        titleText.setText(targetType.titleResId);
        descriptionText.setText(targetType.descriptionResId);

        albumImage = (ImageViewEx) view.findViewById(R.id.ringtone_album_img);
        trackNameText = (TextView) view.findViewById(R.id.ringtone_track_name);
        artistNameText = (TextView) view.findViewById(R.id.ringtone_artist_name);

        waveFormLayout = (RingToneWaveFormLayout) view.findViewById(R.id.ringtone_wave_form_layout);
        waveFormLayout.setOnWaveFormListener(waveFormListener);
        // The 30 s maximum and 3 s minimum match the 30000 default of endPosition and the 3000
        // short-track threshold in atSucceed.
        waveFormLayout.setPlayDuration(30 * 1000, 3 * 1000);

        playButton = view.findViewById(R.id.ringtone_play_btn);
        playButton.setOnClickListener(clickController);

        return view;
    }

    @Override
    public void onStart() {
        // The flag is cleared before anything else, so a tone generated after a restart is
        // delivered normally.
        stopped = false;
        super.onStart();
        AppHelper.hideGnbTab(getActivity());
        loadThumbnail();
        // A failure to register the noisy receiver is swallowed; the only effect is that unplug
        // events are not caught.
        try {
            getContext().registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        } catch (Exception e) {
            JavaUtils.eat(e);
        }
    }

    @Override
    public void onStop() {
        // Set first, so a generation callback arriving during teardown sees the screen as stopped.
        stopped = true;
        super.onStop();
        waveFormLayout.initUI();
        pausePlayback();
        if (noisyReceiver != null) {
            try {
                // Unregistering can throw when registration failed in onStart; that exception is
                // swallowed.
                getContext().unregisterReceiver(noisyReceiver);
            } catch (Exception e) {
                JavaUtils.eat(e);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister call in onPause, so the back listener is active only while
        // the fragment is resumed.
        AppHelper.registerBackableListener(getActivity(), backKeyListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppHelper.unregisterBackableListener(getActivity(), backKeyListener);
        // Leaving the foreground also stops the preview.
        pausePlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Final release of the player; releasePlayer does nothing if an exit path already freed
        // it.
        releasePlayer();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a track the labels stay empty; startDecryption has already reported the error.
        if (this.track == null) return;

        trackNameText.setText(this.track.title);

        String artistName = ModelHelper.getAllArtistName(this.track.artistList);
        artistNameText.setText(artistName);
    }

    private void loadThumbnail() {
        // The view's layout width is the size requested from getObsUrl; with no image, the view is
        // released.
        Image image = getThumbnailImage();
        if (image != null) {
            int size = albumImage.getLayoutParams().width;
            String url = image.getObsUrl(size);
            ImageHelper.loadImage(this, albumImage, url);
        } else {
            ImageHelper.release(albumImage);
        }
    }

    /**
     * Returns a RAW image for the cached thumbnail file when that file exists, otherwise the
     * album's image, or null when the track has no album.
     */
    protected Image getThumbnailImage() {
        String cachePath = CacheHelper.getUserCacheAlbumThumbPath(track.album);
        if (StoreUtils.isExistPathFile(cachePath)) {
            return new Image(Image.ResourceType.RAW.code, cachePath);
        }

        Album album = track.album;
        if (album == null) {
            return null;
        }

        return track.album.image;
    }

    private String getFileName() {
        return (startedByLine ? ringBackToneFileName : ringToneFileName);
    }

    private void startDecryption() {
        // The track must be in the cache chosen by cacheType; otherwise the error dialog appears
        // and no decryption starts.
        if (track == null || !CacheHelper.hasCache(cacheType.typeId, track.id)) {
            showLoadTrackError();
            return;
        }

        String input = CacheHelper.getPathCache(cacheType.typeId, track.id);

        // A modal, non-cancelable dialog blocks input until one of the decryption callbacks
        // dismisses it.
        final ProgressDialogEx progressDialog = new ProgressDialogEx(getContext(), R.style.MusicDialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        decryptor.decrypt(cacheType.typeId, input, track.id, internalCacheDir, externalCacheDir, getFileName(), new RingToneDecryptor.DecryptionListener() {

            // Shared between atSucceed and onSucceed: atSucceed decides which one is filled, and
            // onSucceed reads the result.
            private CheapSoundFile soundFile = null;
            private boolean shortTrack = false;

            @Override
            public boolean atSucceed(String path) {

                boolean result = false;

                File file = new File(path);
                FileInputStream fis = null;
                try {
                    String toConvertName = path + "";
                    generator.convertTsToWav(path, toConvertName);

                    if (file.exists()) {
                        file.delete();
                    }

                    File convertFile = new File(toConvertName);
                    file = new File(path);
                    convertFile.renameTo(file);

                    fis = new FileInputStream(file);
                    FileDescriptor fd = fis.getFD();

                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(fd);
                    mediaPlayer.prepare();

                    int duration = mediaPlayer.getDuration();
                    // Example: a 2500 ms track is short and gets no waveform; a 3001 ms track is
                    // decoded into a CheapSoundFile.
                    if (duration <= 3 * 1000) { // play duration = 3 seconds.
                        shortTrack = true;
                    } else {
                        soundFile = CheapSoundFile.create(path, progressListener);
                    }

                    result = true;
                } catch (Exception e) {
                    JavaUtils.log(TAG, e);
                } finally {
                    // The stream is closed once the player has been prepared from its descriptor.
                    StoreUtils.close(fis);
                }

                return result;
            }

            @Override
            public void onSucceed(String path) {
                progressDialog.dismiss();
                // The decrypted path is kept here; generateRingTone later uses it as the source.
                soundFilePath = path;
                if (shortTrack) {
                    showShortTrackDialog();
                } else {
                    waveFormLayout.setSoundFile(soundFile);
                    if (mediaPlayer == null) {
                        return;
                    }
                    int duration = mediaPlayer.getDuration();
                    // The selection end is limited to the track length: 20000 ms gives 20000, and
                    // 95000 ms gives 30000.
                    endPosition = duration < 30 * 1000 ? duration : 30 * 1000;
                    waveFormLayout.setRunningTime(duration);
                }
            }

            @Override
            public void onFailed() {
                progressDialog.dismiss();
                showLoadTrackError();
            }
        });
    }

    private void showLoadTrackError() {
        // After confirmation, the player and temporary files are cleaned up and the editor is
        // popped, if the activity supports the stack.
        String messageString = ResourceHelper.getString(R.string.ringtone_alert_load_track_error);
        AlertDialogHelper.showConfirmDialog(getActivity(), null, messageString, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                releasePlayer();
                deleteUnNecessaryFiles();
                FragmentActivity activity = getActivity();
                if (!(activity instanceof Stackable.StackableAccessible)) {
                    return;
                }
                AppHelper.popStack((Stackable.StackableAccessible) activity, false);
            }
        });
    }

    private void showSaveTrackError() {
        // Follows the same flow as the load error, but with the save-failure message.
        String messageString = ResourceHelper.getString(R.string.ringtone_alert_save_track_error);
        AlertDialogHelper.showConfirmDialog(getActivity(), null, messageString, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                releasePlayer();
                deleteUnNecessaryFiles();
                FragmentActivity activity = getActivity();
                if (!(activity instanceof Stackable.StackableAccessible)) {
                    return;
                }
                AppHelper.popStack((Stackable.StackableAccessible) activity, false);
            }
        });
    }

    /**
     * Offers to use the whole short track. BGM targets are saved with position -2 and duration 0;
     * ring targets are cut from 0 to the player's full duration. Cancel pops the editor.
     */
    private void showShortTrackDialog() {
        FragmentActivity activity = getActivity();
        AlertMessageDialogFragment dialog = new AlertMessageDialogFragment.Builder(activity, false)
                .setType(6)
                .setMessage(targetType.shortTrackMsgResId)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (targetType == TargetType.PROFILE_BGM || targetType == TargetType.CHAT_ROOM_BGM) {
                            saveLineBgm(targetType, track, -2, 0);
                        } else {
                            int duration = mediaPlayer.getDuration();
                            generateRingTone(0, duration);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        FragmentActivity activity = getActivity();
                        if (!(activity instanceof Stackable.StackableAccessible)) {
                            return;
                        }
                        AppHelper.popStack((Stackable.StackableAccessible) activity, false);
                    }
                })
                .create();
        // create can return null, in which case no dialog appears.
        if (dialog != null) {
            dialog.show(activity);
        }
    }

    /**
     * Deletion runs on the RINGTONE_DISK executor, so callers go on while the current file name is
     * removed from both working folders and the temp user cache is emptied.
     */
    public void deleteUnNecessaryFiles() {
        ExecutorPool.RINGTONE_DISK.execute(new Runnable() {
            @Override
            public void run() {
                String fileName = getFileName();
                StoreUtils.deleteAllFiles(internalCacheDir + File.separator + fileName);
                StoreUtils.deleteAllFiles(externalCacheDir + File.separator + fileName);

                TempUserCacheManager.getInstance().deleteCacheAll();
            }
        });
    }

    private void pausePlayback() {
        // The views from onGenerateView are used without checks. The player is rewound to
        // startPosition, so the next play starts at the selection.
        playButton.setSelected(false);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(startPosition);
        }
        // Setting paused ends the progress polling on its next run, and the cursor is reset to 0.
        paused = true;
        waveFormLayout.setCurrentTime(0);
    }

    private void startPlayback() {
        playButton.setSelected(true);
        if (mediaPlayer != null) {
            // Audio focus is requested on every start; the listener pauses playback if focus is
            // lost for good.
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            mediaPlayer.seekTo(startPosition);
            mediaPlayer.start();
        }
        paused = false;
        // The first progress check is dispatched without a delay; after that, the runnable
        // reschedules itself every 100 ms.
        MainThreadExecutor.dispatchRunnableOnHandler(playbackProgressRunnable, new FragmentResponsable(this));
    }

    private void releasePlayer() {
        // Nothing to do after an earlier release, because the player is set to null below.
        if (mediaPlayer == null) {
            return;
        }

        // stop() can throw in some player states; the error is only logged, so release() still
        // runs.
        try {
            mediaPlayer.stop();
        } catch (Exception e) {
            JavaUtils.log(TAG, "releasePlayer:e = " + e);
        }
        mediaPlayer.release();
        mediaPlayer = null;
    }

    private void saveLineBgm(final TargetType type, final Track track, int position, int duration) {
        // With no track, nothing is saved and the screen stays.
        if (track == null) {
            return;
        }
        final FragmentActivity activity = getActivity();
        LineBgmTrack lineBgmTrack = new LineBgmTrack(track.getId(), position, duration,
                type == TargetType.CHAT_ROOM_BGM ? LineBgmTrack.Type.CHAT_ROOM : LineBgmTrack.Type.PROFILE);

        // A chat-room BGM without a section is returned to the caller at once, with a null BGM ID,
        // and no server call is made.
        if (type == TargetType.CHAT_ROOM_BGM && !lineBgmTrack.isSectionedTrack()) {
            releasePlayer();
            deleteUnNecessaryFiles();
            activity.setResult(Activity.RESULT_OK, LineBgmHelper.generateLineChatRoomResultIntent(null, track));
            activity.finish();
            return;
        }

        // The BGM is registered asynchronously; the screen stays until onSuccess or onFail
        // arrives.
        LineBgmHelper.performLineBgm(activity, lineBgmTrack, new OnWorks() {
            @Override
            public void onSuccess(@Nullable Object entity) {
                handleResult((LineBgmHelper.BgmResult) entity);
            }

            public void handleResult(@Nullable LineBgmHelper.BgmResult result) {
                // A null or unsuccessful result is ignored, so the user can edit the section and
                // save again.
                if (result == null || !result.isSuccess) {
                    return;
                }
                releasePlayer();
                deleteUnNecessaryFiles();
                if (type == TargetType.CHAT_ROOM_BGM) {
                    activity.setResult(Activity.RESULT_OK, LineBgmHelper.generateLineChatRoomResultIntent(result.sectionedBgmId, track));
                    activity.finish();
                } else {
                    // A line-started profile BGM shows a completion dialog and pops the editor;
                    // otherwise the activity finishes with RESULT_OK and no data.
                    if (startedByLine) {
                        AlertDialogHelper.showConfirmDialog(activity,ResourceHelper.getString(R.string.alert_title_complete_bgm), ResourceHelper.getString(R.string.alert_message_complete_bgm), false);
                        AppHelper.popStack((Stackable.StackableAccessible) LineMelodyEditFragment.this.getActivity(), false);
                    } else {
                        activity.setResult(Activity.RESULT_OK, null);
                        activity.finish();
                    }
                }
            }

            @Override
            public void onFail(@NonNull Throwable error) {
                // A MY_TICKET_NOT_FOUND error offers a choice that opens the "shop" music URI;
                // other API errors show a dialog, and anything else shows a toast.
                if (ExceptionHelper.getErrorType(error) == ErrorType.MY_TICKET_NOT_FOUND) {
                    String message = ExceptionHelper.getMessage(error);
                    AlertDialogHelper.showChoiceDialog(activity, new AlertDialogHelper.OnDialogButtonClickListener() {
                        @Override
                        public boolean onClickPositive(@NonNull DialogInterface dialog) {
                            FragmentMoveHelper.move(activity, MessageUtils.getMusicUri("shop"));
                            return false;
                        }

                        @Override
                        public boolean onClickNegative(@NonNull DialogInterface dialog) {
                            return false;
                        }
                    }, R.string.ticket, R.string.cancel, null, message);
                } else if (error instanceof ApiResponseException) {
                    AlertDialogHelper.showConfirmDialog(activity, null, error, false);
                } else {
                    ToastHelper.show(error);
                }
            }
        });
    }

    private void generateRingTone(int position, int duration) {
        // Needs a track and a decrypted source file; otherwise the save does nothing.
        if (track == null || TextUtils.isEmpty(soundFilePath)) {
            return;
        }

        // The external cache folder is the generator's working directory; the output file location
        // comes from the target type.
        String workDir = externalCacheDir;
        String outputPath = targetType.getOutputPath();

        boolean isBackTone = (targetType == TargetType.RING_BACK_TONE);
        generator.generateRingTone(isBackTone, soundFilePath, true, position, duration, outputPath, workDir, ringToneListener);
    }

    /**
     * Logs a button event under the current target's screen name.
     */
    public void sendEvent(String event) {
        AnalysisManager.event(targetType.screenName, event);
    }

    /**
     * Each target holds its title, description and short-track message strings and its analytics
     * screen name; only the ring targets have an output file path.
     */
    public enum TargetType {

        RING_TONE("", "v3_Ringtone_Edit", R.string.ringtone_edit_title, R.string.ringtone_edit_description, R.string.ringtone_alert_30_under) {
            @Override
            String getOutputPath() {
                return externalBaseDir + File.separator + "RingTone.m4a";
            }
        },

        RING_BACK_TONE("", "v3_Ringbacktone_Edit", R.string.ringbacktone_edit_title, R.string.ringbacktone_edit_description, R.string.ringbacktone_alert_30_under) {
            @Override
            String getOutputPath() {
                return externalBaseDir + File.separator + "RingBackTone.m4a";
            }
        },

        PROFILE_BGM("", "", R.string.navi_edit_bgm, R.string.edit_bgm_edit_description, R.string.edit_bgm_alert_3_under) {
            @Override
            String getOutputPath() {
                return null;
            }
        },

        CHAT_ROOM_BGM("", "v3_BGM_EditChatroomBGM", R.string.navi_edit_bgm, R.string.edit_bgm_edit_description, R.string.edit_bgm_alert_3_under) {
            @Override
            String getOutputPath() {
                return null;
            }
        };

        public final String code;
        public final String screenName;
        public final int titleResId;
        public final int descriptionResId;
        public final int shortTrackMsgResId;

        TargetType(String code, String screenName, @StringRes int titleResId, @StringRes int descriptionResId, @StringRes int shortTrackMsgResId) {
            this.code = code;
            this.screenName = screenName;
            this.titleResId = titleResId;
            this.descriptionResId = descriptionResId;
            this.shortTrackMsgResId = shortTrackMsgResId;
        }

        abstract String getOutputPath();
    }

    /**
     * The typeId is the cache category passed to CacheHelper for lookups and paths.
     */
    public enum CacheType {

        USER(1),

        USER_TEMP(4),

        PURCHASE(5),

        PURCHASE_TEMP(6);

        final int typeId;

        CacheType(int typeId) {
            this.typeId = typeId;
        }

        /**
         * Checks the caches in the order USER, USER_TEMP, PURCHASE, PURCHASE_TEMP, returns the
         * first one holding the track, and returns null when none does.
         */
        public static CacheType checkCacheType(String trackId) {
            if (CacheHelper.hasCache(CacheType.USER.typeId, trackId)) {
                return CacheType.USER;
            }
            if (CacheHelper.hasCache(CacheType.USER_TEMP.typeId, trackId)) {
                return CacheType.USER_TEMP;
            }
            if (CacheHelper.hasCache(CacheType.PURCHASE.typeId, trackId)) {
                return CacheType.PURCHASE;
            }
            if (CacheHelper.hasCache(CacheType.PURCHASE_TEMP.typeId, trackId)) {
                return CacheType.PURCHASE_TEMP;
            }
            return null;
        }
    }

}
