// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.DataSource, written for this
// app (not that library's code): the stand-in reads no data.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
