// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.TransferListener, written for
// this app (not that library's code): the app only ever passes null for it.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
