/*
 * Turns an audio file into an encrypted ringtone on a background executor. FFmpeg cuts the
 * requested segment to WAV, CheapSoundFile measures its loudness, the level is lowered if needed,
 * and the result is re-encoded as mono MP4 at 64k for ring-back tones or 192k otherwise. The
 * encoded file is streamed through a PixelUtils output stream built from a random key, and that
 * key is itself processed with the user id and a salt and returned Base64-encoded in a
 * SecurityHelper.Key. Intermediate files use fixed names inside outputDir and are deleted once the
 * next step has consumed them. Every listener callback except onStart is posted to the main
 * thread.
 */
package com.linecorp.linemusic.android.framework.ringtone;

import android.text.TextUtils;
import android.util.Base64;

import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.ffmpeg.FFmpegHandler;
import com.linecorp.linemusic.android.framework.ringtone.soundfile.CheapSoundFile;
import com.linecorp.linemusic.android.helper.SecurityHelper;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.PixelUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class RingToneGenerator
{
    /**
     * Shared by every FFmpeg call in this instance; each helper hands it a complete argument
     * array.
     */
    private FFmpegHandler ffmpegHandler = new FFmpegHandler();

    public static final String TAG = "RingToneGenerator";

    /**
     * onStart runs on the caller's thread, then onSucceed or onFailed is posted to the main
     * thread.
     */
    public interface RingToneListener
    {
        void onStart();
        void onSucceed(SecurityHelper.Key key, String encryptedPath);
        void onFailed();
    }

    /**
     * Times are in milliseconds and encryptedPath receives the final file.
     */
    public void generateRingTone(final boolean isRingBackTone,
                                 final String filePath, final boolean deleteSourceFile,
                                 final int startMillis, final int durationMillis, final String encryptedPath,
                                 final String outputDir, final RingToneListener listener)
    {
        if (listener != null)
        {
            // Runs synchronously before any work is queued, so it always precedes the result
            // callback.
            listener.onStart();
        }

        // All disk and FFmpeg work runs on the RINGTONE_DISK executor, off the calling thread.
        ExecutorPool.RINGTONE_DISK.execute(new Runnable()
        {
            @Override
            public void run()
            {
                File file = new File(filePath);
                // A missing source fails before any intermediate file is created.
                if (!file.exists())
                {
                    notifyFailed(listener);
                    return;
                }

                final String cutFilePath = outputDir + File.separator + "cutoff_file";

                StoreUtils.ensureDirectory(new File(cutFilePath));
                cutToSegment(filePath, cutFilePath, startMillis, durationMillis);
                float decibels = 0;
                try
                {
                    // If measuring throws, decibels stays 0, which is above -20, so the clip is
                    // lowered by a full 20 dB.
                    decibels = (float) CheapSoundFile.create(cutFilePath, null).getDecibels();
                }
                catch (Exception e)
                {
                    JavaUtils.eat(e);
                }
                // Clips louder than -20 dB are attenuated down to that level.
                float volume = 0;
                if (decibels > -20)
                {
                    // Example: at -12 dB this gives -20 + 12 = -8, lowering the clip 8 dB to -20;
                    // at -25 dB volume stays 0 and the level is untouched.
                    volume = -20 + (-decibels);
                }

                final String volumeNormalizePath = outputDir + File.separator + "volume_normalize_file";
                normalizeVolume(cutFilePath, volumeNormalizePath, volume);
                // The cut WAV is no longer needed once the normalized copy exists.
                new File(cutFilePath).delete();

                final String ringTonePath = outputDir + File.separator + "ring_tone";
                if (isRingBackTone)
                {
                    encodeLowQuality(volumeNormalizePath, ringTonePath);
                }
                else
                {
                    encodeHighQuality(volumeNormalizePath, ringTonePath);
                }
                new File(volumeNormalizePath).delete();

                // encryptRingTone deletes ringTonePath itself, so no plain encoded file is left
                // here.
                SecurityHelper.Key key = encryptRingTone(ringTonePath, encryptedPath);
                if (key == null)
                {
                    notifyFailed(listener);
                    return;
                }

                // The source is removed only after a key was produced, so a failed run keeps it.
                if (deleteSourceFile && file.exists())
                {
                    file.delete();
                }

                notifySucceed(listener, key, encryptedPath);
            }
        });
    }

    private SecurityHelper.Key encryptRingTone(String inputPath, String outputPath)
    {
        // A null random key aborts before any file is opened.
        byte[] keyBytes = SecurityHelper.getRandomKey();
        if (keyBytes == null)
            return null;

        byte[] lineIdBytes = UserManager.getInstance().getLineId().getBytes();
        // The id bytes are capped at 32 before being rebuilt as the string passed to aed2.
        if (lineIdBytes.length > 32)
        {
            lineIdBytes = Arrays.copyOf(lineIdBytes, 32);
        }
        String salt = SecurityHelper.getSalt();

        // The same 10000 is stored in the returned Key, so its holder receives the value used
        // here.
        byte[] encryptedKey = PixelUtils.aed2(PixelUtils.A, new String(lineIdBytes), salt,
                keyBytes, 10000);

        boolean copied = false;
        File inputFile = new File(inputPath);
        File outputFile = new File(outputPath);

        String retKey = null;
        if (encryptedKey != null && encryptedKey.length > 0)
        {
            retKey = Base64.encodeToString(encryptedKey,
                    Base64.NO_WRAP);
        }

        // A null or empty aed2 result leaves retKey null, and null is returned with the input file
        // still in place.
        if (TextUtils.isEmpty(retKey))
        {
            return null;
        }

        DataInputStream in = null;
        DataOutputStream ds = null;
        OutputStream os = null;
        try
        {
            in = StoreUtils.inputStream(inputFile);
            ds = StoreUtils.outputStream(outputFile);
            // Data written to os passes through aos2 with keyBytes before reaching ds and the
            // output file.
            os = PixelUtils.aos2(keyBytes, ds);
            copied = StoreUtils.copyThrows(in, os);
        }
        catch (Exception e)
        {
            // copied stays false, so null is returned; any partly written output is not removed.
            JavaUtils.log(TAG, "encryptRingTone:Encrypt failed.");
        }
        finally
        {
            StoreUtils.close(in);
            // Closes the outermost stream that was created; ds is closed directly only when
            // wrapping never happened.
            if (os != null)
            {
                StoreUtils.close(os);
            }
            else
            {
                StoreUtils.close(ds);
            }
        }

        // The unencrypted input is deleted whether or not the copy succeeded.
        inputFile.delete();
        if (copied)
        {
            // The Key carries the Base64 encrypted key, the salt, 10000 and 128; the raw keyBytes
            // are not returned.
            return new SecurityHelper.Key(retKey, salt,
                    10000, 128);
        }
        else
        {
            return null;
        }
    }

    private void notifyFailed(final RingToneListener listener)
    {
        if (listener == null)
            return;

        // Posting to the main thread lets the listener touch UI without its own thread switch.
        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onFailed();
            }
        }, null);
    }

    private void notifySucceed(final RingToneListener listener,
                               final SecurityHelper.Key key, final String encryptedPath)
    {
        if (listener == null)
            return;

        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onSucceed(key, encryptedPath);
            }
        }, null);
    }

    private void cutToSegment(String inputPath, String outputPath, int startMillis,
            int durationMillis)
    {
        // Example: 1500 ms becomes 1.5f and is formatted as "1.500".
        float startSeconds = startMillis / 1000.0f;
        float durationSeconds = durationMillis / 1000.0f;
        // Locale.US keeps the dot as the decimal separator whatever the device locale.
        String startSec = String.format(Locale.US, "%.3f", startSeconds);
        String durationSec = String.format(Locale.US, "%.3f", durationSeconds);

        List<String> command = new ArrayList<>();
        // The empty first element takes the program-name slot that a command-line main receives.
        command.add("");
        // -y lets FFmpeg overwrite a file left by an earlier run without prompting.
        command.add("-y");
        command.add("-i");
        command.add(inputPath);
        // Placed after -i, -ss acts as an output option, so FFmpeg decodes up to the start point.
        command.add("-ss");
        command.add(startSec);
        command.add("-t");
        command.add(durationSec);
        command.add("-f");
        command.add("wav");
        command.add("-c");
        command.add("copy");
        command.add(outputPath);

        ffmpegHandler.ffmpegMain(command.toArray(new String[command.size()]));
    }

    private void normalizeVolume(String inputPath, String outputPath, float dbValue)
    {
        List<String> command = new ArrayList<>();
        command.add("");
        command.add("-y");
        command.add("-i");
        command.add(inputPath);
        command.add("-af");
        // Example: -8.0f yields "volume=-8.0dB"; 0.0 leaves the gain unchanged.
        command.add("volume=" + dbValue + "dB");
        command.add("-f");
        command.add("wav");
        command.add(outputPath);

        ffmpegHandler.ffmpegMain(command.toArray(new String[command.size()]));
    }

    /**
     * Same arguments as encodeLowQuality except for the 192k bitrate.
     */
    private void encodeHighQuality(String inputPath, String outputPath)
    {
        List<String> command = new ArrayList<>();
        command.add("");
        command.add("-y");
        command.add("-i");
        command.add(inputPath);
        // Allows FFmpeg to use encoders marked experimental.
        command.add("-strict");
        command.add("experimental");
        // Downmixes to a single channel.
        command.add("-ac");
        command.add("1");
        command.add("-ab");
        command.add("192k");
        command.add("-f");
        command.add("mp4");
        command.add(outputPath);

        ffmpegHandler.ffmpegMain(command.toArray(new String[command.size()]));
    }

    /**
     * 64k bitrate, chosen for ring-back tones.
     */
    private void encodeLowQuality(String inputPath, String outputPath)
    {
        List<String> command = new ArrayList<>();
        command.add("");
        command.add("-y");
        command.add("-i");
        command.add(inputPath);
        command.add("-strict");
        command.add("experimental");
        command.add("-ac");
        command.add("1");
        command.add("-ab");
        command.add("64k");
        command.add("-f");
        command.add("mp4");
        command.add(outputPath);

        ffmpegHandler.ffmpegMain(command.toArray(new String[command.size()]));
    }

    /**
     * FFmpeg detects the input format itself, so this builds the same arguments as
     * convertM4aToWav.
     */
    public void convertTsToWav(String inputPath, String outputPath)
    {
        List<String> command = new ArrayList<>();
        command.add("");
        command.add("-y");
        command.add("-i");
        command.add(inputPath);
        command.add("-f");
        command.add("wav");
        command.add(outputPath);

        ffmpegHandler.ffmpegMain(command.toArray(new String[command.size()]));
    }

    public void convertM4aToWav(String inputPath, String outputPath)
    {
        List<String> command = new ArrayList<>();
        command.add("");
        command.add("-y");
        command.add("-i");
        command.add(inputPath);
        command.add("-f");
        command.add("wav");
        command.add(outputPath);

        ffmpegHandler.ffmpegMain(command.toArray(new String[command.size()]));
    }
}
