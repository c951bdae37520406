// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.MediaSourceEventListener,
// written for this app (not that library's code): the app only ever passes null for it.
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {
}
