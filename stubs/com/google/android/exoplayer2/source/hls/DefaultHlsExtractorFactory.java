// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory,
// written for this app (not that library's code): it only keeps the payload reader flags.
package com.google.android.exoplayer2.source.hls;

public final class DefaultHlsExtractorFactory implements HlsExtractorFactory {

    private final int payloadReaderFactoryFlags;

    public DefaultHlsExtractorFactory(int payloadReaderFactoryFlags) {
        this.payloadReaderFactoryFlags = payloadReaderFactoryFlags;
    }

    public int getPayloadReaderFactoryFlags() {
        return payloadReaderFactoryFlags;
    }
}
