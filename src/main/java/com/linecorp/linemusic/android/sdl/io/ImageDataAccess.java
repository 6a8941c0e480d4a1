/*
 * Loads the raw bytes of an image described by an ImageDataParam, from either an Android raw
 * resource or a file, and names ExecutorPool.DISK as its executor. operate posts onTry, then
 * loadImage opens the source with openStream and drains it with readStream. After that, operate
 * posts either the bytes as a result or the caught exception as a failure, and always finishes
 * with onFinally. SimpleResponseListener is a no-op adapter, so callers override only the
 * callbacks they need.
 */
package com.linecorp.linemusic.android.sdl.io;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.io.DataAccess;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

public class ImageDataAccess extends DataAccess<byte[]> {
    private static final String logTag = "ImageDataAccess";

    @Override
    public Executor executor() {
        return ExecutorPool.DISK;
    }

    /**
     * Copies the whole stream into memory in 4096-byte chunks and closes the stream whether or not
     * reading succeeded. A read error is rethrown, while an error from close is only printed.
     */
    private byte[] readStream(@NonNull InputStream is) throws IOException {
        byte[] resultArray = null;
        IOException tobe = null;
        try {
            // available() only sets the starting capacity, since the buffer grows as needed, so a
            // low or zero estimate is harmless.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(is.available());
            int nRead;
            byte[] data = new byte[4096];
            // read returns -1 at end of stream, so a zero-byte read just loops again.
            while ((nRead = is.read(data)) >= 0) {
                buffer.write(data, 0, nRead);
            }
            resultArray = buffer.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            tobe = e;
            resultArray = null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The read error is thrown only after the finally block has closed the stream, and the
        // result is then never returned.
        if (tobe != null) {
            throw tobe;
        }
        return resultArray;
    }

    private InputStream openStream(@NonNull ImageDataParam param)
            throws Resources.NotFoundException, FileNotFoundException {
        InputStream is = null;
        // Only FILE and RESOURCE are handled; any other kind is rejected with
        // IllegalArgumentException. A missing resource or file surfaces as
        // Resources.NotFoundException or FileNotFoundException.
        switch (param.imageType) {
            case RESOURCE:
                is = param.getResources().openRawResource(param.getResourceId());
                break;
            case FILE:
                is = new FileInputStream(param.getFile());
                break;
            default:
                throw new IllegalArgumentException();
        }
        return is;
    }

    private byte[] loadImage(@NonNull ImageDataParam param)
            throws Resources.NotFoundException, IOException {
        InputStream is = openStream(param);
        return readStream(is);
    }

    @Override
    public void operate(@NonNull DataParam p,
                        DataProvider.OnResultListener<byte[]> listener,
                        DataProvider.OnCancelListener cancelListener) {
        // Any param type other than ImageDataParam is rejected before any callback is posted.
        if (!(p instanceof ImageDataParam)) throw new IllegalArgumentException();
        ImageDataParam param = (ImageDataParam) p;
        if (listener != null) postOnTry(listener, param);
        byte[] resultArray = null;
        Exception e = null;
        // Every exception from opening or reading, including a missing resource or file, is caught
        // here and turned into a failure callback instead of propagating.
        try {
            resultArray = loadImage(param);
        } catch (Exception e1) {
            e = e1;
        }
        // readStream returns null only when it throws, so a null result means e holds the cause.
        // An empty image yields a zero-length array and is reported as a result.
        if (resultArray != null) {
            postOnResult(listener, resultArray, param);
        } else {
            postOnFail(listener, e, param);
        }
        // onFinally is posted after both the result path and the failure path.
        postOnFinally(listener, param);
    }

    /**
     * A no-op implementation of every callback; subclasses override only what they use.
     */
    public static abstract class SimpleResponseListener implements DataProvider.OnResultListener<byte[]> {
        @Override
        public void onTry(DataParam param) {
        }

        @Override
        public void onResult(DataParam param, @Nullable byte[] result) {
        }

        @Override
        public void onFail(DataParam param, @NonNull Exception e) {
        }

        @Override
        public void onFinally(DataParam param) {
        }

        @Override
        public void atTry(DataParam param) {
        }

        @Override
        public void atResult(DataParam param, @Nullable byte[] result) {
        }

        @Override
        public void atFail(DataParam param, @NonNull Exception e) {
        }

        @Override
        public void atFinally(DataParam param) {
        }
    }
}
