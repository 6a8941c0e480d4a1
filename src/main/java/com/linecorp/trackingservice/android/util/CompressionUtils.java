/*
 * Compresses and expands byte arrays in the zlib format of java.util.zip, draining the output in 4
 * KB chunks; TrackingServiceNetworkRequest.deflate uses deflate for large bodies.
 */
package com.linecorp.trackingservice.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class CompressionUtils {

    /**
     * deflate bytes.
     */
    public static byte[] deflate(byte[] src) throws IOException {
        Deflater deflater = new Deflater();
        deflater.setInput(src);
        ByteArrayOutputStream baos = new ByteArrayOutputStream(src.length);
        // finish marks the input as complete; without it finished never turns true and the loop
        // would not end.
        deflater.finish();
        byte[] buff = new byte[4096];
        while (!deflater.finished()) {
            int count = deflater.deflate(buff);
            baos.write(buff, 0, count);
        }
        baos.close();
        // end frees the Deflater's native memory.
        deflater.end();
        return baos.toByteArray();
    }

    /**
     * inflate bytes.
     */
    public static byte[] inflate(byte[] src) throws IOException, DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(src);
        ByteArrayOutputStream baos = new ByteArrayOutputStream(src.length);
        byte[] buff = new byte[4096];
        while (!inflater.finished()) {
          int count = inflater.inflate(buff);
          // No output while more input or a preset dictionary is still needed means the data is
          // cut short or cannot be read, so the loop stops instead of spinning.
          if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
            inflater.end();
            throw new DataFormatException("incomplete compressed data");
          }
          baos.write(buff, 0, count);
        }
        baos.close();
        inflater.end();
        return baos.toByteArray();
    }

}
