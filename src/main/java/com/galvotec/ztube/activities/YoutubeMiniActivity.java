/*
 * Plays one YouTube video in a player view. onCreate reads the watch URL that the two-argument
 * constructor stored statically and takes its "v" parameter as the video id. The video loads from
 * the start once the player reports ready, and the player is released when the activity is
 * destroyed.
 */
package com.galvotec.ztube.activities;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.galvotec.ztube.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

/**
 * Plays the video of the watch page that YoutubeActivity caught. The URL is handed in through
 * the constructor before the activity is started, as YoutubeActivity does.
 */
public class YoutubeMiniActivity extends AppCompatActivity {

    /**
     * This field is static so the value set on the constructed object reaches the instance the
     * system starts.
     */
    private static String url;
    private YouTubePlayerView youTubePlayerView;

    public YoutubeMiniActivity() {
    }

    public YoutubeMiniActivity(YoutubeActivity youtubeActivity, String url) {
        YoutubeMiniActivity.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_mini);
        youTubePlayerView = findViewById(R.id.youtubeMini);
        // The id is read before the player is ready so the listener can capture it. A URL with no
        // v parameter gives null.
        String videoId = Uri.parse(url).getQueryParameter("v");
        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                youTubePlayer.loadVideo(videoId, 0f);
            }
        });
    }

    @Override
    protected void onDestroy() {
        youTubePlayerView.release();
        super.onDestroy();
    }
}
