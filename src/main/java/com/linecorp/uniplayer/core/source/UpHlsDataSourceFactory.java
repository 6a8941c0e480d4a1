/*
 * Chooses a data source for each HLS request by data type: requests tagged as DRM go to a separate
 * factory, and all others go to the default one.
 */
package com.linecorp.uniplayer.core.source;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.hls.HlsDataSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * HlsDataSourceFactory that routes DRM data requests to a separate factory
 */
public class UpHlsDataSourceFactory implements HlsDataSourceFactory {

    private final DataSource.Factory defaultFactory;
    private final DataSource.Factory drmFactory;

    public UpHlsDataSourceFactory(DataSource.Factory defaultFactory, DataSource.Factory drmFactory) {
        this.defaultFactory = defaultFactory;
        this.drmFactory = drmFactory;
    }

    @Override
    public DataSource createDataSource(int dataType) {
        // Only C.DATA_TYPE_DRM is routed to drmFactory; every other type, such as media segments
        // or playlists, falls through to defaultFactory.
        if(dataType == C.DATA_TYPE_DRM) {
            return drmFactory.createDataSource();
        }
        // use default
        return defaultFactory.createDataSource();
    }
}
