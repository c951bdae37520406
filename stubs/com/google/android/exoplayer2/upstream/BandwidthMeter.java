// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.BandwidthMeter, written for
// this app (not that library's code): a marker type; nothing is measured.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
