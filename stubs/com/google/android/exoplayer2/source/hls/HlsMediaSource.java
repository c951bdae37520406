// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.hls.HlsMediaSource, written for
// this app (not that library's code): an HLS source that keeps its playlist Uri, built either
// directly or through its Factory.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource extends BaseMediaSource {

    private final HlsExtractorFactory extractorFactory;

    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory,
            Handler eventHandler, MediaSourceEventListener eventListener) {
        this(manifestUri, dataSourceFactory, null);
    }

    private HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory,
            HlsExtractorFactory extractorFactory) {
        super(manifestUri, TYPE_HLS, dataSourceFactory);
        this.extractorFactory = extractorFactory;
    }

    /** The extractor factory given to the Factory, or null when built directly. */
    public HlsExtractorFactory getExtractorFactory() {
        return extractorFactory;
    }

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;
        /**
         * This stays null until it is set, while the library's Factory starts with its default
         * extractor factory.
         */
        private HlsExtractorFactory extractorFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setExtractorFactory(HlsExtractorFactory extractorFactory) {
            this.extractorFactory = extractorFactory;
            return this;
        }

        public HlsMediaSource createMediaSource(Uri playlistUri) {
            return new HlsMediaSource(playlistUri, dataSourceFactory, extractorFactory);
        }
    }
}
