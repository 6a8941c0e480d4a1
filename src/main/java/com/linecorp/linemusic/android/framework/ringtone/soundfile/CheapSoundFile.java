package com.linecorp.linemusic.android.framework.ringtone.soundfile;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The level of a 16-bit PCM WAV file (the format the ringtone editor's ffmpeg steps write), read
 * in frames of {@link #SAMPLES_PER_FRAME} samples: a gain per frame for the waveform, and the
 * loudness of the whole file.
 */
public class CheapSoundFile {

    public interface ProgressListener {
        /**
         * @return false to stop reading
         */
        boolean reportProgress(double fractionComplete);
    }

    public static final int SAMPLES_PER_FRAME = 1024;

    private int sampleRate;
    private int channels;
    private int numFrames;
    private int[] frameGains;
    private double decibels;

    private CheapSoundFile() {
    }

    /**
     * Reads the file, or returns null when the listener stops the reading.
     *
     * @throws IOException when the file is no 16-bit PCM WAV file
     */
    public static CheapSoundFile create(String fileName, ProgressListener progressListener) throws IOException {
        final File file = new File(fileName);
        final CheapSoundFile soundFile = new CheapSoundFile();
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            // The file length stands in for the data size when the data chunk gives none. It
            // overshoots by the header bytes, and readSamples stops at end of file.
            if (!soundFile.read(new DataInputStream(in), file.length(), progressListener)) {
                return null;
            }
        }
        return soundFile;
    }

    private boolean read(DataInputStream in, long fileLength, ProgressListener progressListener) throws IOException {
        // Tags are read little-endian, so the four ASCII bytes compare equal to these ints.
        if (readTag(in) != 0x46464952 /* RIFF */) {
            throw new IOException("not a RIFF file");
        }
        // The RIFF size is ignored; the chunks are walked until the data chunk.
        readLittleInt(in);
        if (readTag(in) != 0x45564157 /* WAVE */) {
            throw new IOException("not a WAVE file");
        }

        boolean hasFormat = false;
        // A file with no data chunk ends here in an EOFException from readTag.
        while (true) {
            final int chunkId = readTag(in);
            final long chunkSize = readLittleInt(in) & 0xffffffffL;
            if (chunkId == 0x20746d66 /* "fmt " */) {
                final int format = readLittleShort(in);
                channels = readLittleShort(in);
                sampleRate = readLittleInt(in);
                // Skips the byte rate (4 bytes) and block align (2 bytes).
                in.skipBytes(6);
                final int bitsPerSample = readLittleShort(in);
                if (format != 1 || bitsPerSample != 16 || channels <= 0) {
                    throw new IOException("not 16-bit PCM");
                }
                // The fields above take 16 bytes; any format extension is skipped.
                skipFully(in, chunkSize - 16);
                hasFormat = true;
            } else if (chunkId == 0x61746164 /* data */) {
                if (!hasFormat) {
                    throw new IOException("data before format");
                }
                // ffmpeg writing to a pipe leaves the size unset; the data then runs to the end.
                final long dataSize = (chunkSize == 0 || chunkSize == 0xffffffffL) ? fileLength : chunkSize;
                return readSamples(in, dataSize, progressListener);
            } else {
                // RIFF pads odd-sized chunks to an even length, e.g. size 7 skips 8 bytes.
                skipFully(in, chunkSize + (chunkSize & 1));
            }
        }
    }

    private boolean readSamples(DataInputStream in, long dataSize, ProgressListener progressListener) throws IOException {
        // Each sample frame holds 2 bytes per channel. E.g. 1 s of 44100 Hz stereo is 176400
        // bytes, so 44100 samples and 44 frames, the last one partial.
        final long totalSamples = dataSize / (2L * channels);
        final int maxFrames = (int) ((totalSamples + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME);
        frameGains = new int[maxFrames];

        double sumOfSquares = 0;
        long sampleCount = 0;
        int frame = 0;
        try {
            for (; frame < maxFrames; frame++) {
                int peak = 0;
                for (int i = 0; i < SAMPLES_PER_FRAME && sampleCount < totalSamples; i++, sampleCount++) {
                    int sum = 0;
                    for (int c = 0; c < channels; c++) {
                        sum += readLittleShort(in);
                    }
                    // Channels are averaged, and the division truncates toward zero.
                    final int value = sum / channels;
                    sumOfSquares += (double) value * value;
                    peak = Math.max(peak, Math.abs(value));
                }
                // A peak of 0 to 32768 gives a gain of 0 to 128.
                frameGains[frame] = peak >> 8;
                if (progressListener != null && !progressListener.reportProgress((frame + 1) / (double) maxFrames)) {
                    return false;
                }
            }
        } catch (EOFException e) {
            // A data chunk longer than the file: the frames read so far are the sound.
        }

        // After an EOF, the interrupted frame is not counted, though its samples are in the
        // loudness. frameGains can be longer than numFrames.
        numFrames = frame;
        final double rms = sampleCount == 0 ? 0 : Math.sqrt(sumOfSquares / sampleCount);
        // E.g. an rms of 3277 gives about -20 dB; an rms of 0 gives negative infinity.
        decibels = 20 * Math.log10(rms / 32768.0);
        return true;
    }

    private static int readTag(DataInputStream in) throws IOException {
        return readLittleInt(in);
    }

    private static int readLittleInt(DataInputStream in) throws IOException {
        // DataInputStream reads big-endian, but WAV fields are little-endian.
        return Integer.reverseBytes(in.readInt());
    }

    private static short readLittleShort(DataInputStream in) throws IOException {
        return Short.reverseBytes(in.readShort());
    }

    private static void skipFully(DataInputStream in, long count) throws IOException {
        while (count > 0) {
            final long skipped = in.skip(count);
            // skip returns 0 at end of stream; this throws instead of looping forever.
            if (skipped <= 0) {
                throw new EOFException();
            }
            count -= skipped;
        }
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    /**
     * The loudness of the whole file in dB below full scale (0 is the loudest; silence gives
     * negative infinity).
     */
    public double getDecibels() {
        return decibels;
    }
}
