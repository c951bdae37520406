// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.ExtractorMediaSource, written
// for this app (not that library's code): a progressive (mp4, mkv...) source that keeps its Uri.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource extends BaseMediaSource {

    private final ExtractorsFactory extractorsFactory;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
            ExtractorsFactory extractorsFactory, Handler eventHandler,
            MediaSourceEventListener eventListener) {
        super(uri, TYPE_PROGRESSIVE, dataSourceFactory);
        this.extractorsFactory = extractorsFactory;
    }

    public ExtractorsFactory getExtractorsFactory() {
        return extractorsFactory;
    }
}
