// Stand-in for android-youtube-player 10's
// com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener,
// written for this app (not that library's code): the callbacks the stand-in player makes.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

/**
 * Unlike the library's listener, this one has no onError or onVideoDuration callbacks.
 */
public interface YouTubePlayerListener {

    void onReady(YouTubePlayer youTubePlayer);

    void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state);

    void onCurrentSecond(YouTubePlayer youTubePlayer, float second);

    void onVideoId(YouTubePlayer youTubePlayer, String videoId);
}
