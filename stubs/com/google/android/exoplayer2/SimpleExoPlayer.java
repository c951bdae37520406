// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.SimpleExoPlayer, written for this app
// (not that library's code). It decodes and loads nothing: it keeps what it is handed (the prepared
// media source, play-when-ready, position, volume) and tells its listeners, on the main looper, the
// states a player would pass through: prepare -> BUFFERING -> READY, stop -> IDLE. Tests can read
// getMediaSource() and make it fail with reportError(...) or finish with reportPlaybackEnded().
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    /** What getDuration answers while the duration is unknown (always, for this stand-in). */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /**
     * Callbacks always go to the main looper, while the library uses the looper of the thread that
     * built the player.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final TrackSelector trackSelector;
    private final LoadControl loadControl;

    private MediaSource mediaSource;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private long positionMs;
    private float volume = 1f;
    private boolean released;
    /** Bumped by prepare, stop and release so callbacks posted before them are dropped. */
    private int generation;

    SimpleExoPlayer(Context context, TrackSelector trackSelector, LoadControl loadControl) {
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
    }

    @Override
    public void addListener(Player.EventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Keeps the source and reports BUFFERING then READY. A null source throws a
     * NullPointerException, as the library's prepare does when it registers with the source.
     */
    @Override
    public void prepare(MediaSource mediaSource) {
        if (released) {
            return;
        }
        if (mediaSource == null) {
            throw new NullPointerException("mediaSource");
        }
        this.mediaSource = mediaSource;
        positionMs = 0;
        generation++;
        changeState(STATE_BUFFERING);
        changeState(STATE_READY);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (playbackState != STATE_IDLE) {
            postStateChanged(playbackState);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void seekTo(long positionMs) {
        if (!released) {
            this.positionMs = Math.max(0, positionMs);
        }
    }

    @Override
    public long getCurrentPosition() {
        // Only prepare and seekTo change this. Unlike the library player, it does not advance
        // during playback.
        return positionMs;
    }

    @Override
    public long getDuration() {
        return TIME_UNSET;
    }

    public void setVolume(float volume) {
        // The volume is only stored, while the library player also applies it to its audio output.
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    @Override
    public void stop() {
        if (released) {
            return;
        }
        generation++;
        if (playbackState != STATE_IDLE) {
            changeState(STATE_IDLE);
        }
    }

    /** Releases the player: it drops its listeners and reports nothing more. */
    @Override
    public void release() {
        released = true;
        generation++;
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    // What tests read or trigger.

    /** The source last handed to prepare (kept after stop and release), or null. */
    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public boolean isReleased() {
        return released;
    }

    public TrackSelector getTrackSelector() {
        return trackSelector;
    }

    public LoadControl getLoadControl() {
        return loadControl;
    }

    /** Makes the player fail as on a broken stream: onPlayerError, then IDLE. */
    public void reportError(ExoPlaybackException error) {
        if (released) {
            return;
        }
        final int expected = generation;
        mainHandler.post(() -> {
            if (expected != generation) {
                return;
            }
            for (Player.EventListener listener : listeners) {
                listener.onPlayerError(error);
            }
        });
        if (playbackState != STATE_IDLE) {
            changeState(STATE_IDLE);
        }
    }

    /** Makes the player reach the end of its media: ENDED. */
    public void reportPlaybackEnded() {
        if (!released && playbackState != STATE_IDLE) {
            changeState(STATE_ENDED);
        }
    }

    private void changeState(int state) {
        playbackState = state;
        postStateChanged(state);
    }

    private void postStateChanged(int state) {
        final int expected = generation;
        final boolean reportedPlayWhenReady = playWhenReady;
        mainHandler.post(() -> {
            if (expected != generation) {
                return;
            }
            for (Player.EventListener listener : listeners) {
                listener.onPlayerStateChanged(reportedPlayWhenReady, state);
            }
        });
    }
}
