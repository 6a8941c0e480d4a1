/*
 * Builds a new DrmDataSource on each call, with every source sharing one MediaSpec and the DRM
 * plugin held by that spec.
 */
package com.linecorp.uniplayer.core.upstream;

import com.google.android.exoplayer2.upstream.DataSource;
import com.linecorp.uniplayer.core.MediaSpec;

/**
 * Factory for DrmDataSource
 */
public class DrmDataSourceFactory implements DataSource.Factory {

    private final MediaSpec mediaSpec;

    public DrmDataSourceFactory(MediaSpec mediaSpec) {
        this.mediaSpec = mediaSpec;
    }

    @Override
    public DataSource createDataSource() {
        // The plugin is read from the spec on each call.
        return new DrmDataSource(this.mediaSpec, mediaSpec.drmPlugin);
    }

}
