// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.DefaultDataSourceFactory,
// written for this app (not that library's code): it keeps what it is built from and reads nothing.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final DataSource.Factory baseDataSourceFactory;

    /** Over an http factory with the given user agent. */
    public DefaultDataSourceFactory(Context context, String userAgent) {
        this(context, null, new DefaultHttpDataSourceFactory(userAgent));
    }

    public DefaultDataSourceFactory(Context context, TransferListener listener,
            DataSource.Factory baseDataSourceFactory) {
        // The context and the listener are ignored, while the library uses both when it creates
        // data sources.
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    public DataSource.Factory getBaseDataSourceFactory() {
        return baseDataSourceFactory;
    }

    /** The user agent of the underlying http factory, or null when it is not an http one. */
    public String getUserAgent() {
        if (baseDataSourceFactory instanceof DefaultHttpDataSourceFactory) {
            return ((DefaultHttpDataSourceFactory) baseDataSourceFactory).getUserAgent();
        }
        return null;
    }
}
