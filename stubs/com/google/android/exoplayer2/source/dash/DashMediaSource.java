// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.dash.DashMediaSource, written
// for this app (not that library's code): a DASH source that keeps its manifest Uri.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource extends BaseMediaSource {

    private final DashChunkSource.Factory chunkSourceFactory;

    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
            DashChunkSource.Factory chunkSourceFactory, Handler eventHandler,
            MediaSourceEventListener eventListener) {
        super(manifestUri, TYPE_DASH, manifestDataSourceFactory);
        this.chunkSourceFactory = chunkSourceFactory;
    }

    public DashChunkSource.Factory getChunkSourceFactory() {
        return chunkSourceFactory;
    }
}
