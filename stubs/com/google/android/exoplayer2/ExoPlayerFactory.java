// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.ExoPlayerFactory, written for this app
// (not that library's code).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector,
            LoadControl loadControl) {
        // The context is ignored here, while the library builds the player's renderers from it.
        return new SimpleExoPlayer(context, trackSelector, loadControl);
    }
}
