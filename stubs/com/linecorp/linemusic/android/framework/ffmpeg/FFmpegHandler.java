// Stand-in for the app's native ffmpeg binding (framework.ffmpeg.FFmpegHandler: ffmpeg's main()
// behind JNI), whose native library is not in the project. It runs an ffmpeg program found on the
// PATH with the same arguments instead; without one, the command fails (returns 1) and writes
// nothing, so the ringtone steps that need it find no output file.
package com.linecorp.linemusic.android.framework.ffmpeg;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegHandler {

    private static final String TAG = "FFmpegHandler";

    /**
     * @param args ffmpeg's argv: args[0] is the program name slot, the rest are its options
     * @return ffmpeg's exit code
     */
    public int ffmpegMain(String[] args) {
        final List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(args).subList(1, args.length));
        try {
            final Process process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            return process.waitFor();
        } catch (IOException e) {
            Log.w(TAG, "no ffmpeg program: " + e.getMessage());
            return 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 1;
        }
    }
}
