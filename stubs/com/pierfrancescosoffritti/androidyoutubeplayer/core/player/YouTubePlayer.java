// Stand-in for android-youtube-player 10's
// com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer, written for this app
// (not that library's code). It plays nothing: it keeps the video id, second and volume it is told
// and reports, on the main looper, what a player would: loadVideo -> onVideoId, onCurrentSecond,
// onStateChange(PLAYING); cueVideo -> VIDEO_CUED; pause -> PAUSED; play -> PLAYING;
// seekTo -> onCurrentSecond. Tests read getVideoId(), getState(), getCurrentSecond(), getVolume().
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

import android.os.Handler;
import android.os.Looper;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class YouTubePlayer {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<YouTubePlayerListener> listeners = new CopyOnWriteArrayList<>();

    private String videoId;
    private PlayerConstants.PlayerState state = PlayerConstants.PlayerState.UNSTARTED;
    private float currentSecond;
    private int volume = 100;
    private boolean released;

    /** Made by YouTubePlayerView; the app only receives it in onReady. */
    public YouTubePlayer() {
    }

    public void loadVideo(String videoId, float startSeconds) {
        if (released) {
            return;
        }
        this.videoId = videoId;
        this.currentSecond = Math.max(0f, startSeconds);
        reportVideoId(videoId);
        reportCurrentSecond(currentSecond);
        // The second never advances after this; the library's player keeps calling onCurrentSecond
        // while a video plays.
        changeState(PlayerConstants.PlayerState.PLAYING);
    }

    public void cueVideo(String videoId, float startSeconds) {
        if (released) {
            return;
        }
        this.videoId = videoId;
        this.currentSecond = Math.max(0f, startSeconds);
        reportVideoId(videoId);
        reportCurrentSecond(currentSecond);
        changeState(PlayerConstants.PlayerState.VIDEO_CUED);
    }

    public void play() {
        if (!released && videoId != null && state != PlayerConstants.PlayerState.PLAYING) {
            changeState(PlayerConstants.PlayerState.PLAYING);
        }
    }

    public void pause() {
        if (!released && (state == PlayerConstants.PlayerState.PLAYING
                || state == PlayerConstants.PlayerState.BUFFERING)) {
            changeState(PlayerConstants.PlayerState.PAUSED);
        }
    }

    /** 0 to 100. */
    public void setVolume(int volumePercent) {
        if (!released) {
            this.volume = Math.max(0, Math.min(100, volumePercent));
        }
    }

    public void seekTo(float time) {
        if (!released) {
            this.currentSecond = Math.max(0f, time);
            reportCurrentSecond(currentSecond);
        }
    }

    public boolean addListener(YouTubePlayerListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return false;
        }
        return listeners.add(listener);
    }

    public boolean removeListener(YouTubePlayerListener listener) {
        return listeners.remove(listener);
    }

    /** Called by YouTubePlayerView.release(): drops the listeners and ignores later calls. */
    public void release() {
        released = true;
        listeners.clear();
    }

    // What tests read.

    /** The id last given to loadVideo or cueVideo, or null. */
    public String getVideoId() {
        return videoId;
    }

    public PlayerConstants.PlayerState getState() {
        return state;
    }

    public float getCurrentSecond() {
        return currentSecond;
    }

    public int getVolume() {
        return volume;
    }

    public boolean isReleased() {
        return released;
    }

    private void changeState(PlayerConstants.PlayerState newState) {
        state = newState;
        post(listener -> listener.onStateChange(this, newState));
    }

    private void reportCurrentSecond(float second) {
        post(listener -> listener.onCurrentSecond(this, second));
    }

    private void reportVideoId(String id) {
        post(listener -> listener.onVideoId(this, id));
    }

    private interface Call {
        void on(YouTubePlayerListener listener);
    }

    private void post(Call call) {
        mainHandler.post(() -> {
            if (released) {
                return;
            }
            for (YouTubePlayerListener listener : listeners) {
                call.on(listener);
            }
        });
    }
}
