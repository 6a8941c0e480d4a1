package com.linecorp.uniplayer.core.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.linecorp.uniplayer.core.MediaSpec;
import com.linecorp.uniplayer.core.drm.DrmPlugin;
import com.linecorp.uniplayer.core.drm.DrmSecretKey;

import java.io.IOException;

/**
 * DataSource for decrypting HLS contents
 * Not read actual contents, reads Key Data only
 */
public class DrmDataSource implements DataSource {

    private final DrmPlugin drmPlugin;
    private final MediaSpec mediaSpec;
    private DrmSecretKey contentKey;
    private Uri contentUri;

    // if it read key, no more data will be read so fake to return EOS(Any data)
    private boolean keyRead = false;

    public DrmDataSource(MediaSpec mediaSpec, DrmPlugin drmPlugin) {
        this.mediaSpec = mediaSpec;
        this.drmPlugin = drmPlugin;
    }

    /**
     * Key reads are no media transfer, so no listener is told of them.
     */
    @Override
    public void addTransferListener(TransferListener transferListener) {
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // With no URI or plugin, no key is fetched and read reports end of input unless a key was
        // fetched earlier.
        if (dataSpec == null || dataSpec.uri == null || drmPlugin == null) {
            return C.LENGTH_UNSET;
        }
        contentKey = drmPlugin.getContentKey(dataSpec.uri, mediaSpec);
        this.contentUri = dataSpec.uri;
        // The length is unknown, so the caller keeps reading until end of input.
        return C.LENGTH_UNSET;
    }

    @Override
    public int read(byte[] target, int offset, int readLength) throws IOException {
        // Reads alternate: one call copies the key, the next reports end of input and clears the
        // flag so a later read copies it again.
        if(keyRead || contentKey == null) {
            // report read all
            keyRead = false;
            return C.RESULT_END_OF_INPUT;
        }
        // report key data
        int keyLen = contentKey.keyLen;
        // The target needs at least keyLen bytes free from offset, whatever readLength says.
        System.arraycopy(contentKey.key, 0, target, offset, keyLen);
        keyRead = true;
        return keyLen;

    }

    @Override
    public Uri getUri() {
        return this.contentUri;
    }

    @Override
    public void close() throws IOException {
    }

}
