// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.ExoPlaybackException, written for this
// app (not that library's code).
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }
}
