// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.extractor.ExtractorsFactory, written
// for this app (not that library's code): a marker type; nothing is extracted.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
