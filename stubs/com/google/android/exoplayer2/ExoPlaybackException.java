// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.ExoPlaybackException, written for this
// app (not that library's code).
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }

    /**
     * This records no error type, unlike the library, which marks an exception made here as a
     * source error.
     */
    public static ExoPlaybackException createForSource(IOException cause) {
        ExoPlaybackException exception = new ExoPlaybackException(cause.getMessage());
        exception.initCause(cause);
        return exception;
    }
}
