// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.dash.DefaultDashChunkSource,
// written for this app (not that library's code): only its Factory, which keeps its data source
// factory.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultDashChunkSource implements DashChunkSource {

    private DefaultDashChunkSource() {
    }

    public static final class Factory implements DashChunkSource.Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public DataSource.Factory getDataSourceFactory() {
            return dataSourceFactory;
        }
    }
}
