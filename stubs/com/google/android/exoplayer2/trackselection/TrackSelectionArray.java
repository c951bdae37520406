// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.trackselection.TrackSelectionArray,
// written for this app (not that library's code): a parameter type of
// Player.EventListener.onTracksChanged.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {

    public TrackSelectionArray() {
    }
}
