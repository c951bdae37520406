// Stand-in for android-youtube-player 10's
// com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView, written for
// this app (not that library's code). A plain FrameLayout, usable from XML layouts, that
// initialises itself: the first time it is attached to a window it posts onReady(player) to the
// listeners added with addYouTubePlayerListener. A listener added after that gets its own onReady
// too, so the order of attaching and adding listeners does not matter. It shows no video.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.PlayerUiController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class YouTubePlayerView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final YouTubePlayer youTubePlayer = new YouTubePlayer();
    private final PlayerUiController playerUiController = new PlayerUiController(this);
    private final List<YouTubePlayerListener> playerListeners = new CopyOnWriteArrayList<>();
    private final List<YouTubePlayerFullScreenListener> fullScreenListeners =
            new CopyOnWriteArrayList<>();
    private boolean readyScheduled;
    private boolean ready;
    private boolean fullScreen;
    private boolean released;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (readyScheduled || released) {
            return;
        }
        readyScheduled = true;
        mainHandler.post(() -> {
            if (released) {
                return;
            }
            ready = true;
            for (YouTubePlayerListener listener : playerListeners) {
                listener.onReady(youTubePlayer);
            }
        });
    }

    public boolean addYouTubePlayerListener(YouTubePlayerListener listener) {
        if (released || !youTubePlayer.addListener(listener)) {
            return false;
        }
        playerListeners.add(listener);
        if (ready) {
            mainHandler.post(() -> {
                if (!released) {
                    listener.onReady(youTubePlayer);
                }
            });
        }
        return true;
    }

    public PlayerUiController getPlayerUiController() {
        return playerUiController;
    }

    public boolean addFullScreenListener(YouTubePlayerFullScreenListener listener) {
        if (listener == null || fullScreenListeners.contains(listener)) {
            return false;
        }
        return fullScreenListeners.add(listener);
    }

    /**
     * This only sets the flag and notifies listeners; the library's view also resizes itself to
     * fill its parent.
     */
    public void enterFullScreen() {
        if (fullScreen) {
            return;
        }
        fullScreen = true;
        for (YouTubePlayerFullScreenListener listener : fullScreenListeners) {
            listener.onYouTubePlayerEnterFullScreen();
        }
    }

    public void exitFullScreen() {
        if (!fullScreen) {
            return;
        }
        fullScreen = false;
        for (YouTubePlayerFullScreenListener listener : fullScreenListeners) {
            listener.onYouTubePlayerExitFullScreen();
        }
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /** Releases the player: no more callbacks, later calls on it are ignored. */
    public void release() {
        released = true;
        youTubePlayer.release();
        playerListeners.clear();
        fullScreenListeners.clear();
    }

    // What tests read.

    /** The view's player, also before onReady. */
    public YouTubePlayer getYouTubePlayer() {
        return youTubePlayer;
    }

    /** The id the player was last told to load or cue, or null. */
    public String getVideoId() {
        return youTubePlayer.getVideoId();
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isReleased() {
        return released;
    }
}
