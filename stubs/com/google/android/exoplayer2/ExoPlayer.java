// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.ExoPlayer, written for this app (not
// that library's code).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {

    void prepare(MediaSource mediaSource);

    /** The older name of {@link Player.EventListener}, which the app still uses. */
    interface EventListener extends Player.EventListener {
    }
}
