// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.TrackGroupArray, written for
// this app (not that library's code): a parameter type of Player.EventListener.onTracksChanged.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    public TrackGroupArray() {
    }
}
