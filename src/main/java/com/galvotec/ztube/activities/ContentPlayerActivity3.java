/*
 * Plays one channel's stream full screen with ExoPlayer, taking the channel from a static field
 * set by the one-argument constructor. onCreate applies the stored theme, wires the reload, cast
 * and touch-overlay controls, builds a player with adaptive track selection, and records the
 * stream link under the Firebase Realtime Database node "youtubetv". It then picks a media source
 * by testing the link for substrings in a fixed order (mxplayer, mp4, mpd, mkv, then m3u8 or http)
 * and prepares the player, reporting a broken stream when none matches. The player listener keeps
 * the screen on only while playback is ready and shows an error dialog on failure. Back, reload
 * and destroy each stop, release and null the player.
 */
package com.galvotec.ztube.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.galvotec.ztube.R;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.utils.HeavySmokerDialogCreator;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.HashMap;

public class ContentPlayerActivity3 extends AppCompatActivity {

    /**
     * reload restarts the screen, showTouch reveals the touch overlay for a few seconds, and cast
     * opens the system cast settings.
     */
    private  ImageView reload,showTouch,cast;
    /**
     * Static, so the channel given to the one-argument constructor is what the system-created
     * instance reads in onCreate; if it is null, onCreate closes the screen.
     */
    private static Channels channels;
    private SimpleExoPlayerView playerView;
    /**
     * Built in onCreate; back, reload and onDestroy each stop, release and null it, and their null
     * checks keep a second release from running.
     */
    private SimpleExoPlayer player;
    private String linkStored;
    private RelativeLayout relativeLayout;
    private TextView nowPlaying;
    private Helper helper;
    private BroadcastReceiver receiver;

    public ContentPlayerActivity3(Channels channels){
        this.channels = channels;
    }
    public ContentPlayerActivity3(){

    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // receiver stays null when onCreate returned early for a missing channel, so it is only
        // unregistered if it was registered.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if(player!=null){
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity; the player is released here at once, and
        // onDestroy then skips it because the field is null.
        super.onBackPressed();
        if(player!=null){
            player.stop();
            player.release();
            player = null;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferenceHelper preferenceHelper = new SharedPreferenceHelper(this);
        String theme = preferenceHelper.getStringPreference("theme");
        // Set before super.onCreate so the dialog-style theme applies; a stored value other than
        // light or dark keeps the manifest theme.
        if("light".equalsIgnoreCase(theme)){
            setTheme(R.style.Theme_ZTubeDialog);
        }else if("dark".equalsIgnoreCase(theme)){
            setTheme(R.style.Theme_ZTubeDialogDark);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_content_player);
        nowPlaying = findViewById(R.id.nowPlaying);
        helper = new Helper(this);
        if (channels == null) {
            finish();
            return;
        }
        nowPlaying.setText("Now playing: "+Helper.getChannelName(channels.getChannelName()));
        reload = findViewById(R.id.reload);
        relativeLayout = findViewById(R.id.touchListener);
        // The touch overlay starts hidden; showTouch and a tap on the player view reveal it.
        relativeLayout.setVisibility(View.GONE);
        showTouch = findViewById(R.id.displayTouch);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Unregistered at onDestroy, so reloads do not pile up receivers.
        registerReceiver(receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    helper.markByeBye();
                }
            }
        }, intentFilter);

        showTouch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relativeLayout.setVisibility(View.VISIBLE);
                // Hides the overlay again 4000 ms after each tap; quick repeated taps each post
                // their own hide, so the earliest one to fire hides it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        relativeLayout.setVisibility(View.GONE);
                    }
                },4000);
            }
        });


reload.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        // Releasing before finish stops the old stream; startActivity with the same intent creates
        // a fresh instance, which plays the same channel because the static field still holds it.
        if(player!=null){
            player.stop();
            player.release();
            player = null;
        }
        finish();
        startActivity(getIntent());
    }
});


        // The bandwidth meter feeds adaptive track selection, so the player can switch between the
        // stream's quality levels as measured bandwidth changes.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);

        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);
        cast = findViewById(R.id.cast);
        cast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Settings.ACTION_CAST_SETTINGS);
                    // FLAG_ACTIVITY_NO_HISTORY keeps the settings screen out of the back stack
                    // once left; on a device with no handler for the action startActivity throws,
                    // and the toast is shown instead.
                    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                }catch (Exception e){
                    Toasty.info(ContentPlayerActivity3.this,"Your device does not support this feature", Toast.LENGTH_SHORT).show();
                }
            }
        });

        DefaultLoadControl loadControl = new DefaultLoadControl();
        playerView = findViewById(R.id.video_frame);
        RelativeLayout layout = findViewById(R.id.touchListener);
        // A tap on the video shows the overlay but, unlike showTouch, posts no timed hide.
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout.setVisibility(View.VISIBLE);

            }
        });

        String videoURL = channels.getChannelUrl();

        // setPlayWhenReady(true) here and again after prepare means playback starts as soon as the
        // source has buffered.
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);
        player.setPlayWhenReady(true);

        ExoPlayer.EventListener playerListener = new ExoPlayer.EventListener() {
            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The screen is kept awake only in STATE_READY and released in STATE_IDLE and
                // STATE_ENDED; buffering leaves the flag as it was.
                switch (playbackState){
                    case Player.STATE_IDLE: {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                        break;
                    case Player.STATE_BUFFERING: {

                    }
                    break;
                    case Player.STATE_READY: {
                        // A ready callback that arrives after the activity is destroyed stops and
                        // releases the player instead of touching the window.
                        if(isDestroyed()){
                            player.stop();
                            player.release();
                        }else {
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }

                    }
                        break;
                    case Player.STATE_ENDED: {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                        break;
                    default:{
                        String stateString = "unknown";

                    }
                        break;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Builds the "Unable to play stream" dialog through HeavySmokerDialogCreator; both
                // buttons only dismiss it, and playback is not retried.
                new HeavySmokerDialogCreator(ContentPlayerActivity3.this,ContentPlayerActivity3.this,"Unable to play stream","Stream seems to be broken or down, please try again after some time",null,null) {
                    @Override
                    public void onPostiveButtonClicked(AlertDialog alertDialog) {
                        alertDialog.dismiss();
                    }

                    @Override
                    public void onNegetiveButtonCliked(AlertDialog alertDialog) {
                        alertDialog.dismiss();
                    }
                };


            }
        };
        player.addListener(playerListener);


            // Both branches write the same record (user id, link, reload "true", time in
            // milliseconds) under a new push key of "youtubetv"; for channel names containing
            // "WatchSeries_Content" the link has a fixed suffix appended after a space.
            if(channels.getChannelName().contains("WatchSeries_Content")) {
                if (videoURL != null && !videoURL.equalsIgnoreCase("")) {
                    HashMap<String, Object> chat_msg = new HashMap<>();
                    chat_msg.put("chatId", FirebaseAuth.getInstance().getCurrentUser().getUid());
                    chat_msg.put("link", videoURL+" papajons");
                    chat_msg.put("reload", "true");

                    chat_msg.put("time", System.currentTimeMillis());
                    FirebaseDatabase.getInstance().getReference().child("youtubetv").push().setValue(chat_msg);
                }
            }
            else{
                if (videoURL != null && !videoURL.equalsIgnoreCase("")) {
                    HashMap<String, Object> chat_msg = new HashMap<>();
                    chat_msg.put("chatId", FirebaseAuth.getInstance().getCurrentUser().getUid());
                    chat_msg.put("link", videoURL);
                    chat_msg.put("reload", "true");

                    chat_msg.put("time", System.currentTimeMillis());
                    FirebaseDatabase.getInstance().getReference().child("youtubetv").push().setValue(chat_msg);

                }
            }







        BaseMediaSource videoSource = null;
        if(videoURL.contains("mxplayer")){
            String accurateLink = Helper.getLink(videoURL);
            DefaultDataSourceFactory dataSourceFactory1 = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer"));
            final DefaultExtractorsFactory extractorsFactory;
            extractorsFactory = new DefaultExtractorsFactory();
            Handler mainHandler;
            mainHandler = new Handler();
            // Treated as HLS, fetched through a default data source that sends the ExoPlayer user
            // agent.
            videoSource = new HlsMediaSource(Uri.parse(accurateLink),
                    dataSourceFactory1, null, null);
        }else if(videoURL.contains("mp4")){
            String accurateLink = Helper.getLink(videoURL);
            // The final true allows redirects between http and https; the DefaultDataSourceFactory
            // wrapping it also lets non-http URIs such as local files load.
            DefaultHttpDataSourceFactory dataSourceFactory1 = new DefaultHttpDataSourceFactory("LibVLC/3.0.0-git",null,DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,true);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,null,dataSourceFactory1);
            // FLAG_ALLOW_NON_IDR_KEYFRAMES lets transport-stream playback start on keyframes that
            // are not IDR frames.
            DefaultExtractorsFactory factory = new DefaultExtractorsFactory().setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES);


            videoSource = new ExtractorMediaSource(Uri.parse(accurateLink),
                    dataSourceFactory,factory, null, null);
            Log.d("StreamLog", "onClick: trying mp4");


        }else if(videoURL.contains("mpd")){
            String accurateLink = Helper.getLink(videoURL);
            DefaultHttpDataSourceFactory dataSourceFactory1 = new DefaultHttpDataSourceFactory(Util.getUserAgent(this, "ExoPlayer"));
            DefaultDashChunkSource.Factory dashChunkSourceFactory = new DefaultDashChunkSource.Factory(dataSourceFactory1);
            // The DASH manifest and its segments are both fetched over HTTP with the ExoPlayer
            // user agent.
            videoSource = new DashMediaSource(Uri.parse(accurateLink),
                    dataSourceFactory1, dashChunkSourceFactory, null, null);
        }else if(videoURL.contains("mkv")){
            String accurateLink = Helper.getLink(videoURL);
            DefaultDataSourceFactory dataSourceFactory1 = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer"));
            final DefaultExtractorsFactory extractorsFactory;
            extractorsFactory = new DefaultExtractorsFactory();
            // The default extractors detect the container format from the stream content itself.
            videoSource = new ExtractorMediaSource(Uri.parse(accurateLink),
                    dataSourceFactory1,extractorsFactory, null, null);
        }else if(videoURL.contains("m3u8") || videoURL.contains("http")){
            String accurateLink = Helper.getLink(videoURL);
            DefaultHttpDataSourceFactory dataSourceFactory1 = new DefaultHttpDataSourceFactory("LibVLC/3.0.0-git",null,DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,true);
            DefaultHlsExtractorFactory defaultHlsExtractorFactory = new DefaultHlsExtractorFactory(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,null,dataSourceFactory1);
            // Built through HlsMediaSource.Factory so the HLS extractor factory, with the same
            // non-IDR keyframe flag, and the redirect-allowing HTTP source can both be supplied.
            videoSource = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(defaultHlsExtractorFactory).createMediaSource(Uri.parse(accurateLink));
            Log.d("StreamLog", "onClick: trying hls");
        }

        if (videoSource == null) {
            // No source kind fits the link, so it is reported as a broken stream.
            playerListener.onPlayerError(ExoPlaybackException.createForSource(new IOException("No source kind fits the link")));
            return;
        }
        // The player view gets the player only after prepare, and only when a source was built;
        // the early return leaves it with no player.
        player.prepare(videoSource);
        player.setPlayWhenReady(true);
        playerView.setPlayer(player);
    }

}
