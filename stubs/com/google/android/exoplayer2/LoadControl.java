// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.LoadControl, written for this app (not
// that library's code): a marker type; the stand-in player buffers nothing.
package com.google.android.exoplayer2;

public interface LoadControl {
}
