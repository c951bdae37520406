// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.extractor.DefaultExtractorsFactory,
// written for this app (not that library's code): it only keeps the flags it is given.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory implements ExtractorsFactory {

    private int tsExtractorFlags;

    public DefaultExtractorsFactory() {
    }

    public DefaultExtractorsFactory setTsExtractorFlags(int flags) {
        this.tsExtractorFlags = flags;
        return this;
    }

    public int getTsExtractorFlags() {
        return tsExtractorFlags;
    }
}
