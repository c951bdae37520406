// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.trackselection.TrackSelector, written
// for this app (not that library's code): the stand-in player selects no tracks.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
