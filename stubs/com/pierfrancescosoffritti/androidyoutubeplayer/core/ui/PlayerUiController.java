// Stand-in for android-youtube-player 10's
// com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.PlayerUiController, written for this app
// (not that library's code). It draws no controls: it keeps the settings and the two custom actions
// it is given; tests can press the actions with performCustomAction1() / performCustomAction2().
package com.pierfrancescosoffritti.androidyoutubeplayer.core.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

public class PlayerUiController {

    private final View playerView;
    private View.OnClickListener customAction1;
    private View.OnClickListener customAction2;
    private boolean customAction1Shown;
    private boolean bufferingProgressShown = true;
    private boolean playPauseButtonShown = true;
    private boolean liveVideoUiEnabled;

    /** Made by YouTubePlayerView for itself. */
    public PlayerUiController(View playerView) {
        this.playerView = playerView;
    }

    public PlayerUiController showBufferingProgress(boolean show) {
        bufferingProgressShown = show;
        return this;
    }

    public PlayerUiController showPlayPauseButton(boolean show) {
        playPauseButtonShown = show;
        return this;
    }

    public PlayerUiController enableLiveVideoUi(boolean enable) {
        liveVideoUiEnabled = enable;
        return this;
    }

    /**
     * The icon is ignored here; the library's controller shows it on the action button.
     */
    public PlayerUiController setCustomAction1(Drawable icon, View.OnClickListener clickListener) {
        customAction1 = clickListener;
        return this;
    }

    public PlayerUiController showCustomAction1(boolean show) {
        customAction1Shown = show;
        return this;
    }

    public PlayerUiController setCustomAction2(Drawable icon, View.OnClickListener clickListener) {
        customAction2 = clickListener;
        return this;
    }

    // What tests read or trigger.

    public boolean isCustomAction1Shown() {
        return customAction1Shown;
    }

    public boolean isBufferingProgressShown() {
        return bufferingProgressShown;
    }

    public boolean isPlayPauseButtonShown() {
        return playPauseButtonShown;
    }

    public boolean isLiveVideoUiEnabled() {
        return liveVideoUiEnabled;
    }

    /** Presses custom action 1 as a user would; false when none was set. */
    public boolean performCustomAction1() {
        return press(customAction1);
    }

    /** Presses custom action 2 as a user would; false when none was set. */
    public boolean performCustomAction2() {
        return press(customAction2);
    }

    private boolean press(View.OnClickListener action) {
        if (action == null) {
            return false;
        }
        action.onClick(playerView);
        return true;
    }
}
