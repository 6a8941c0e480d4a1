/*
 * Writes small WAV files into a JUnit temporary folder and reads them back through
 * CheapSoundFile.create. The first test checks sample rate, frame count, per-frame gains and
 * loudness; the second checks that non-WAV input is refused and that a stopped read gives nothing.
 * writeWav builds the whole RIFF file in one little-endian buffer. The progress listener passed to
 * create is null in all but one call.
 */
package com.linecorp.linemusic.android.framework.ringtone.soundfile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class CheapSoundFileTest {

    /**
     * The rule makes a fresh folder for each test and deletes it afterwards, so both tests can use
     * the same file name.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A mono 16-bit WAV file holding the samples, with a LIST chunk before the data. */
    private File writeWav(short[] samples, int sampleRate) throws IOException {
        // The size is 44 bytes of RIFF, fmt and data headers, plus 12 for the empty LIST chunk,
        // plus 2 bytes per sample; for 2048 samples that is 4152.
        final ByteBuffer buffer = ByteBuffer.allocate(44 + 12 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8-byte header, 36 + 12 + data bytes, e.g.
        // 4144 for 2048 samples.
        buffer.put("RIFF".getBytes()).putInt(36 + 12 + samples.length * 2).put("WAVE".getBytes());
        // PCM format 1 with one channel; the byte rate is rate × 2 and the block align is 2,
        // because each mono 16-bit sample takes 2 bytes.
        buffer.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16);
        // A LIST chunk holding only the INFO type and no entries, so the reader must step over a
        // chunk before it reaches data.
        buffer.put("LIST".getBytes()).putInt(4).put("INFO".getBytes());
        buffer.put("data".getBytes()).putInt(samples.length * 2);
        for (short sample : samples) {
            buffer.putShort(sample);
        }
        // The name is fixed, so writeWav can run only once per test, because
        // TemporaryFolder.newFile throws if the file already exists.
        final File file = folder.newFile("cutoff_file");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(buffer.array());
        }
        return file;
    }

    /**
     * The ringtone editor draws a frame's gain per 1024 samples and the generator turns the
     * clip's loudness into its volume change: a loud frame and a quiet frame.
     */
    @Test
    public void framesGainsAndLoudnessComeFromTheSamples() throws IOException {
        // Two frames of 1024 samples each: the first alternates ±16384, the second ±512. The
        // expected gains 64 and 2 below keep the same 32:1 ratio as these amplitudes.
        final short[] samples = new short[2048];
        for (int i = 0; i < 1024; i++) {
            samples[i] = (short) (i % 2 == 0 ? 16384 : -16384);
            samples[1024 + i] = (short) (i % 2 == 0 ? 512 : -512);
        }
        final CheapSoundFile soundFile = CheapSoundFile.create(writeWav(samples, 44100).getPath(), null);

        assertEquals(44100, soundFile.getSampleRate());
        assertEquals(2, soundFile.getNumFrames());
        assertArrayEquals(new int[]{64, 2}, soundFile.getFrameGains());
        // RMS of the whole clip: sqrt((16384^2 + 512^2) / 2) of full scale 32768.
        final double rms = Math.sqrt((16384.0 * 16384 + 512.0 * 512) / 2);
        // The rms is about 11591, so the expected value is about 20·log10(0.3537) ≈ -9.03 dB; the
        // tolerance of 1e-9 allows only rounding.
        assertEquals(20 * Math.log10(rms / 32768), soundFile.getDecibels(), 1e-9);
    }

    @Test
    public void aFileThatIsNoWavIsRefusedAndAStoppedReadGivesNothing() throws IOException {
        final File text = folder.newFile("note.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a sound at all".getBytes());
        }
        try {
            // Reaching fail() would mean create accepted plain text as sound; the IOException is
            // the expected outcome.
            CheapSoundFile.create(text.getPath(), null);
            fail();
        } catch (IOException expected) {
        }

        // A silent WAV is valid input, so the null below comes from the listener returning false,
        // not from the file.
        final File wav = writeWav(new short[4096], 8000);
        assertNull(CheapSoundFile.create(wav.getPath(), new CheapSoundFile.ProgressListener() {
            @Override
            public boolean reportProgress(double fractionComplete) {
                return false;
            }
        }));
    }
}
