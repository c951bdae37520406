// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.MediaSource, written for this
// app (not that library's code). Each stand-in source keeps the Uri it was made for and tells its
// kind, so tests can check what a player was prepared with.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {

    String TYPE_PROGRESSIVE = "progressive";
    String TYPE_HLS = "hls";
    String TYPE_DASH = "dash";

    /** The media Uri this source was made for. */
    Uri getUri();

    /** One of TYPE_PROGRESSIVE, TYPE_HLS, TYPE_DASH. */
    String getType();
}
