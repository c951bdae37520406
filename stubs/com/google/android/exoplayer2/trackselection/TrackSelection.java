// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.trackselection.TrackSelection, written
// for this app (not that library's code).
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
