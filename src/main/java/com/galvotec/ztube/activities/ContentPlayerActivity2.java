/*
 * Plays a single YouTube video full screen with the android-youtube-player view, using the link
 * held in a static field that the one-argument constructor sets. Once the player reports ready, it
 * adds ten-second back and forward controls, enters full screen, writes a record of the link under
 * the Firebase Realtime Database node "youtubetv", and loads the video from the start. The
 * controls seek from the last playback second the player reported. Lifecycle hooks and a
 * close-system-dialogs receiver call Helper.markWelcome on resume and Helper.markByeBye when the
 * user leaves. The receiver and the player view are released in onDestroy.
 */
package com.galvotec.ztube.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.galvotec.ztube.R;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.PlayerUiController;

import java.util.HashMap;

public class ContentPlayerActivity2 extends AppCompatActivity {
    /**
     * Set in onReady; the seek button listeners read the player from here rather than from the
     * callback argument.
     */
    private static YouTubePlayer player;
    /**
     * Static, so the link given to the one-argument constructor is what an instance created by the
     * system through the no-argument constructor reads in onReady.
     */
    private static String link;
    private YouTubePlayerView mYoutube;
    /**
     * Last playback position in seconds, updated by onCurrentSecond and used as the base for both
     * ten-second seeks.
     */
    private float currentTime;
    private Helper helper;
    private BroadcastReceiver receiver;
    public ContentPlayerActivity2(String link){
        this.link = link;
    }
    public ContentPlayerActivity2(){

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with markByeBye in onUserLeaveHint and in the receiver, so each time the screen
        // resumes it is reported again.
        helper.markWelcome();
    }

    @Override
    protected void onUserLeaveHint() {
        helper.markByeBye();
        super.onUserLeaveHint();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate registers the receiver without conditions, so it is there to unregister;
        // releasing the view also frees the embedded player, which onBackPressed may already have
        // done.
        unregisterReceiver(receiver);
        mYoutube.release();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView to apply to the inflated
        // views; a stored value other than light or dark leaves the manifest theme in place.
        SharedPreferenceHelper sHelper = new SharedPreferenceHelper(this);
        String theme = sHelper.getStringPreference("theme");
        if("light".equalsIgnoreCase(theme)){
            setTheme(R.style.lightTheme);
        }else if("dark".equalsIgnoreCase(theme)){
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_player2);
        helper = new Helper(this);
        mYoutube = findViewById(R.id.youtubeLone);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Unregistered at onDestroy.
        registerReceiver(receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast, among other cases, when the user
                // presses Home or opens recent apps, so this reports leaving the screen.
                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    helper.markByeBye();
                }
            }
        }, intentFilter);
        mYoutube.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {

            @Override
            public void onCurrentSecond(@NonNull YouTubePlayer youTubePlayer, float second) {
                super.onCurrentSecond(youTubePlayer, second);
                // Runs as playback advances, so currentTime tracks the position the seek buttons
                // start from.
                currentTime = second;
            }

            @Override
            public void onReady(@NonNull final YouTubePlayer youTubePlayer) {
                player = youTubePlayer;
                final PlayerUiController playerUiController = mYoutube.getPlayerUiController();
                playerUiController.showBufferingProgress(true);
                final Drawable backIcon = getResources().getDrawable(R.drawable.ic_keyboard_arrow_left_white_24dp, null);
                View.OnClickListener backListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Example: at 25.0 seconds this seeks to 15.0.
                        player.seekTo(currentTime - 10.0f);

                    }
                };

                playerUiController.setCustomAction1(backIcon, backListener);
                playerUiController.showCustomAction1(true);
                final Drawable forwardIcon = getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_white_24dp, null);
                View.OnClickListener forwardListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Example: at 25.0 seconds this seeks to 35.0.
                        player.seekTo(currentTime + 10.0f);
                    }
                };

                playerUiController.setCustomAction2(forwardIcon, forwardListener);

                super.onReady(youTubePlayer);
                // Full screen is entered as soon as the player is ready; the full-screen listener
                // below sets the window flags to match.
                mYoutube.enterFullScreen();
                // Only a non-empty link is recorded; the entry holds the signed-in user's id, the
                // link, a reload value of "true" and the current time in milliseconds, under a new
                // push key of "youtubetv".
                if (link != null && !link.equalsIgnoreCase("")) {
                    HashMap<String, Object> chat_msg = new HashMap<>();
                    chat_msg.put("chatId", FirebaseAuth.getInstance().getCurrentUser().getUid());
                    chat_msg.put("link", link);
                    chat_msg.put("reload", "true");

                    chat_msg.put("time", System.currentTimeMillis());
                    FirebaseDatabase.getInstance().getReference().child("youtubetv").push().setValue(chat_msg);

                }

                // setValue is asynchronous, so loading the video from 0 seconds does not wait for
                // the database write.
                youTubePlayer.loadVideo(link, 0f);
            }
        });
        mYoutube.addFullScreenListener(new YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerEnterFullScreen() {
                // Hides the status bar while the player is full screen.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            @Override
            public void onYouTubePlayerExitFullScreen() {
                // Adds FLAG_FORCE_NOT_FULLSCREEN so the window shows the status bar again on
                // leaving full screen.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        });




    }

    @Override
    public void onBackPressed() {
        // Releases the player view at once instead of waiting for onDestroy; the null check covers
        // a back press before onCreate set the view.
        super.onBackPressed();
        if (mYoutube != null) {
            mYoutube.release();
        }
        finish();
    }
}
