// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.DefaultLoadControl, written for this
// app (not that library's code).
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {

    public DefaultLoadControl() {
    }
}
