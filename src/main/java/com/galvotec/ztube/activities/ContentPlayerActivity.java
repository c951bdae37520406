/*
 * Plays one channel's stream full screen in landscape. The channel comes from a static field that
 * the argument constructor sets before launch. onCreate builds an ExoPlayer, pushes the link as a
 * new record under youtubetv in the Firebase database, picks a media source type from substrings
 * of the link and prepares it. A player listener keeps the screen on while playback is ready and
 * turns stream errors into a dialog. The player is released in onDestroy, onBackPressed and the
 * reload handler, and each one sets the field to null so later paths skip it.
 */
package com.galvotec.ztube.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashChunkSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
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

public class ContentPlayerActivity extends AppCompatActivity {

    private SimpleExoPlayerView playerView;
    private SimpleExoPlayer player;
    private TextView nowPlaying;
    /**
     * Static so the channel set by the argument constructor reaches the instance Android creates,
     * and so a reload that restarts the activity plays the same channel.
     */
    private  static Channels channels;
    private String linkStored;
    private ImageView reload;
    private RelativeLayout relativeLayout;
    private ImageView cast;
    private Helper helper;
    private ImageView showTouch;
    private BroadcastReceiver receiver;

    public ContentPlayerActivity() {


    }

    /**
     * Sets the static channel that onCreate reads; it must be called before the activity starts,
     * otherwise onCreate closes the screen.
     */
    public ContentPlayerActivity(Channels channels)
    {
        this.channels = channels;
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with the markByeBye calls in onUserLeaveHint and in the close-dialogs receiver.
        helper.markWelcome();
    }

    @Override
    protected void onUserLeaveHint() {
        helper.markByeBye();
        super.onUserLeaveHint();

    }

    /** Lets go of the receiver and the player however the screen closes. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // player is null when onCreate returned before creating it, or when back or reload already
        // released it, so each player is released only once.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Brings back the portrait orientation and visible system bars that onCreate replaced with
        // landscape and immersive mode.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_VISIBLE);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // Releasing here and clearing the field stops onDestroy from releasing the same player a
        // second time.
        if (player != null) {

            player.stop();
            player.release();
            player = null;

        }
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The style must be set before super.onCreate to affect the inflated layout; unknown or
        // missing values keep the manifest theme.
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(this);
        String theme = sharedPreferenceHelper.getStringPreference("theme");
        if("light".equalsIgnoreCase(theme))
        {
            setTheme(R.style.lightTheme);
        }
        else if("dark".equalsIgnoreCase(theme))
        {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_player);
        nowPlaying = findViewById(R.id.nowPlaying);
        helper = new Helper(this);
        // Restored without the constructor (after process death), there is no channel to play.
        if (channels == null) {
            finish();
            return;
        }
        nowPlaying.setText("Now playing: "+ Helper.getChannelName(channels.getChannelName()));
        reload = findViewById(R.id.reload);

        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        // Registered only after the channel check, so the early return leaves receiver null and
        // onDestroy skips unregistering it.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(action.equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
                {
                    helper.markByeBye();
                }
            }
        };

        this.registerReceiver(receiver, filter);



        View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {

                    }
                });

        // The touch overlay starts hidden; showTouch reveals it for four seconds, and a tap on the
        // video reveals it with no timer.
        relativeLayout= findViewById(R.id.touchListener);

        relativeLayout.setVisibility(View.GONE);
        showTouch = findViewById(R.id.displayTouch);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Landscape plus the immersive sticky flags hide the status and navigation bars; a swipe
        // shows them for a moment and they hide again on their own.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        showTouch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                relativeLayout.setVisibility(View.VISIBLE);
                // Hides the overlay after 4000 ms; each tap posts its own runnable, so a second
                // tap does not push back the first tap's deadline.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        relativeLayout.setVisibility(View.GONE);
                    }
                }, 4000);

            }
        });


        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old player is released because the restarted activity builds its own; finish
                // followed by startActivity with the same intent gives a fresh instance, and the
                // static channel makes it play the same stream.
                if (player != null) {
                    player.stop();
                    player.release();
                    player = null;

                }

                finish();
                startActivity(getIntent());


            }
        });

        // 1. Create a default TrackSelector
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Adaptive selection uses the bandwidth meter's estimate to choose among video tracks of
        // different bitrates.
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        cast = findViewById(R.id.cast);

        cast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Opens the cast settings screen by its action string, and NO_HISTORY removes
                    // it from the back stack once the user leaves it. On devices with no handler,
                    // startActivity throws and the toast is shown instead.
                    Intent intent = new Intent("android.settings.CAST_SETTINGS");
                    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    Toasty.info(ContentPlayerActivity.this, "Your device does not support this feature", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // 2. Create a default LoadControl
        LoadControl loadControl = new DefaultLoadControl();

        // 3. Create the player

        playerView = findViewById(R.id.video_frame);
        // layout is the same touchListener view as relativeLayout; a tap on it hides the system
        // bars again, using only FULLSCREEN and HIDE_NAVIGATION without the sticky flag from
        // onCreate.
        RelativeLayout layout= findViewById(R.id.touchListener);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            }
        });

        // A tap on the video shows the overlay without the four-second timer that showTouch uses.
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout.setVisibility(View.VISIBLE);
            }
        });

        String link = channels.getChannelUrl();

        player =
                ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);

        // Playback starts as soon as a source is prepared; the flag is set again after prepare.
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



                // READY forces landscape and keeps the screen awake; ENDED and IDLE clear the
                // awake flag so the device can sleep again.
                switch (playbackState) {
                    case Player.STATE_READY:

                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                        // A ready event can arrive after the activity is destroyed; the player is
                        // then stopped and released and the window is left alone.
                        if (isDestroyed()) {
                            player.stop();
                            player.release();
                        } else {
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }

                        break;
                    case Player.STATE_ENDED:
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                        break;
                    case Player.STATE_IDLE:
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        break;
                    default:
                        String text = "";
                        text += "unknown";
                        break;

                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                //Something occurs while http streaming from provider


                String title = "Unable to play stream";
                String description = "Stream seems to be broken or down, please try again after some time";

                // Both buttons only dismiss the dialog; playback is not retried here, which leaves
                // that to the reload button.
                new HeavySmokerDialogCreator(ContentPlayerActivity.this, ContentPlayerActivity.this, title, description, null, null) {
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

        // Each non-empty link is pushed as a new child with a generated key under youtubetv,
        // holding the signed-in user's id, the link, a reload value of "true" and the current time
        // in milliseconds. For names containing WatchSeries_Content a fixed suffix is added to the
        // stored link only, and the link used for playback stays unchanged.
        if(channels.getChannelName().contains("WatchSeries_Content"))
        {
            // A null or empty link writes nothing.
            if(link !=null && !link.equalsIgnoreCase(""))
            {
                HashMap map = new HashMap();
                map.put("chatId", FirebaseAuth.getInstance().getCurrentUser().getUid());
                map.put("link", link+" papajons");
                map.put("reload", "true");
                map.put("time", System.currentTimeMillis());

                FirebaseDatabase.getInstance().getReference().child("youtubetv").push().setValue(map);
            }

        }
        else
        {
            if(link !=null && !link.equalsIgnoreCase(""))
            {
                HashMap map = new HashMap();
                map.put("chatId", FirebaseAuth.getInstance().getCurrentUser().getUid());
                map.put("link", link);
                map.put("reload", "true");
                map.put("time", System.currentTimeMillis());

                FirebaseDatabase.getInstance().getReference().child("youtubetv").push().setValue(map);
            }

        }




        BaseMediaSource videoSource = null;

        if(link.contains("mxplayer"))
        {
            // A link containing mxplayer is played as HLS with the default data source and the
            // ExoPlayer user agent, whatever file ending it has.
            String accurateLink = Helper.getLink(link);
            //normal streams
            DataSource.Factory dataSourceFactory1 = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer"));
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            Handler handler = new Handler();


            videoSource
                    = new HlsMediaSource(Uri.parse(accurateLink), dataSourceFactory1, null, null);
        }
        else if(link.contains("mp4"))
        {
            String accurateLink = Helper.getLink(link);
            // HTTP requests send a fixed user agent with the default timeouts and follow redirects
            // between http and https; DefaultDataSourceFactory wraps this factory so file and
            // content URIs load too.
            DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(
                    "LibVLC/3.0.0-git"
                    , null /* listener */,
                    DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
                    true) ;
            DataSource.Factory dataSourceFactory12 = new DefaultDataSourceFactory(this, /* bandwidthMeter= */ null, dataSourceFactory);
            // The TS flag lets the extractor start from keyframes that are not IDR frames.
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES);

            videoSource = new ExtractorMediaSource(Uri.parse(accurateLink), dataSourceFactory12,extractorsFactory ,  null, null);
            Log.d("Marlow", "onClick: trying mp4");

        }
        else if(link.contains("mpd"))
        {
            String accurateLink = Helper.getLink(link);
            // DASH uses one HTTP factory for the manifest and, through DefaultDashChunkSource, for
            // the segments.
            DataSource.Factory dataSourceDefaultFactory = new DefaultHttpDataSourceFactory(
                    Util.getUserAgent(this, "ExoPlayer")
            ) ;

            DashChunkSource.Factory dashChunkSourceFactory = new DefaultDashChunkSource.Factory(dataSourceDefaultFactory);
            videoSource = new DashMediaSource(Uri.parse(accurateLink), dataSourceDefaultFactory, dashChunkSourceFactory, null, null);
        }
        else if(link.contains("mkv"))
        {
            String accurateLink = Helper.getLink(link);
            // MKV and other progressive files use the default extractors, which detect the
            // container from the data.
            DataSource.Factory dataSourceFactory1 = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer"));
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            videoSource = new ExtractorMediaSource(Uri.parse(accurateLink), dataSourceFactory1,extractorsFactory ,  null, null);
        }
        else if(link.contains("m3u8") || link.contains("http"))
        {
            String accurateLink = Helper.getLink(link);
            DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(
                    "LibVLC/3.0.0-git"
                    , null /* listener */,
                    DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
                    true) ;

            HlsExtractorFactory hlsExtractorFactory= new DefaultHlsExtractorFactory(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES );

            DataSource.Factory dataSourceFactory12 = new DefaultDataSourceFactory(this, /* bandwidthMeter= */ null, dataSourceFactory);
            videoSource = new HlsMediaSource.Factory(dataSourceFactory12)
                    .setExtractorFactory(hlsExtractorFactory).createMediaSource(Uri.parse(accurateLink));
            Log.d("Marlow", "onClick: trying hls");

        }



        if (videoSource == null) {
            // No source kind fits the link, so it is reported as a broken stream.
            playerListener.onPlayerError(ExoPlaybackException.createForSource(new IOException("No source kind fits the link")));
            return;
        }
        // prepare starts loading the source; the view is given the player afterwards and shows its
        // video from then on.
        player.prepare(videoSource);
        player.setPlayWhenReady(true);
        playerView.setPlayer(player);



    }
}
