/*
 * The tests exercise RingToneGenerator without running ffmpeg: reflection replaces its private
 * ffmpegHandler field with an FFmpegHandler whose ffmpegMain records each argument into a list and
 * returns 0. The tests then read the argument list for the flags they care about. The private
 * cutToSegment is reached by reflection as well.
 */
package com.linecorp.linemusic.android.framework.ringtone;

import com.linecorp.linemusic.android.framework.ffmpeg.FFmpegHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RingToneGeneratorTest {

    /** The generator with its ffmpeg binding swapped for one that keeps the arguments it is given. */
    private RingToneGenerator generatorRecording(final List<String> arguments) throws Exception {
        final RingToneGenerator generator = new RingToneGenerator();
        // Looked up by name, so renaming the field makes this throw NoSuchFieldException.
        final Field handler = RingToneGenerator.class.getDeclaredField("ffmpegHandler");
        handler.setAccessible(true);
        handler.set(generator, new FFmpegHandler() {
            @Override
            public int ffmpegMain(String[] args) {
                arguments.addAll(Arrays.asList(args));
                return 0;
            }
        });
        return generator;
    }

    /** The m4a is converted into a WAV file at the given output path. */
    @Test
    public void convertM4aToWavWritesWavToOutputPath() throws Exception {
        final List<String> arguments = new ArrayList<>();
        generatorRecording(arguments).convertM4aToWav("song.m4a", "song.wav");

        // Only the last three arguments are pinned: the wav format flag followed by the output
        // path; the rest of the command line may change freely.
        assertEquals(Arrays.asList("-f", "wav", "song.wav"),
                arguments.subList(arguments.size() - 3, arguments.size()));
    }

    /** The cut's start and length reach ffmpeg as seconds with a decimal point on any locale. */
    @Test
    public void cutSecondsUseDecimalPointUnderGermanLocale() throws Exception {
        final List<String> arguments = new ArrayList<>();
        final RingToneGenerator generator = generatorRecording(arguments);
        final Method cutToSegment = RingToneGenerator.class.getDeclaredMethod("cutToSegment",
                String.class, String.class, int.class, int.class);
        cutToSegment.setAccessible(true);
        final Locale locale = Locale.getDefault();
        // The German locale formats decimals with a comma, so a default-locale format would give
        // "12,345" instead of "12.345".
        Locale.setDefault(Locale.GERMANY);
        try {
            // The start and length go in as milliseconds: 12345 becomes "12.345" and 30000 becomes
            // "30.000", seconds with three decimals.
            cutToSegment.invoke(generator, "song.wav", "cutoff_file", 12345, 30000);
        } finally {
            // Restored in finally so that later tests keep the original locale even if the call
            // throws.
            Locale.setDefault(locale);
        }

        assertEquals("12.345", arguments.get(arguments.indexOf("-ss") + 1));
        assertEquals("30.000", arguments.get(arguments.indexOf("-t") + 1));
    }
}
