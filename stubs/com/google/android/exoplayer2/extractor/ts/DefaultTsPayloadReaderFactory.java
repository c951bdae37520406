// Stand-in for ExoPlayer 2.9's
// com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory, written for this app
// (not that library's code): only the flag the app passes on.
package com.google.android.exoplayer2.extractor.ts;

public final class DefaultTsPayloadReaderFactory {

    public static final int FLAG_ALLOW_NON_IDR_KEYFRAMES = 1;

    private DefaultTsPayloadReaderFactory() {
    }
}
