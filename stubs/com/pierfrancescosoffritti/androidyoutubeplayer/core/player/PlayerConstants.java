// Stand-in for android-youtube-player 10's
// com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants, written for this app
// (not that library's code): only the player states.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

public final class PlayerConstants {

    private PlayerConstants() {
    }

    public enum PlayerState {
        UNKNOWN, UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, VIDEO_CUED
    }
}
