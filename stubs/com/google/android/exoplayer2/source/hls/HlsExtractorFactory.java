// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.hls.HlsExtractorFactory,
// written for this app (not that library's code): a marker type; nothing is extracted.
package com.google.android.exoplayer2.source.hls;

public interface HlsExtractorFactory {
}
