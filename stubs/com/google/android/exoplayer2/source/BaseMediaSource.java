// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.BaseMediaSource, written for
// this app (not that library's code): holds the Uri, the kind and the data source factory.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public abstract class BaseMediaSource implements MediaSource {

    private final Uri uri;
    private final String type;
    private final DataSource.Factory dataSourceFactory;

    protected BaseMediaSource(Uri uri, String type, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.type = type;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public String getType() {
        return type;
    }

    public DataSource.Factory getDataSourceFactory() {
        return dataSourceFactory;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + type + ", " + uri + ")";
    }
}
