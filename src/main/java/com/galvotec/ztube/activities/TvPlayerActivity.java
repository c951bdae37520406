/*
 * Plays a video the signed-in user picked, in either an embedded YouTube player or ExoPlayer, and
 * keeps the Firebase Realtime Database node "youtubetv" in step with what is playing. onCreate
 * listens to that node and takes the newest record whose chatId matches the user. Links containing
 * "http" or "content" go to startExoplayer, and any other link is loaded as a YouTube video id
 * once the YouTube player reports ready. The records this activity pushes back carry reload
 * "false" and re-trigger the same listener, so the fields firstTime and reloader decide whether a
 * record is played and whether a new one is pushed. A record's time field gives both players a
 * start offset. A second path, driven by "SONG_SEARCHED" broadcasts, splits a '*'-separated link
 * list into xacaList, and the first item added starts startExoplayer2 once.
 */
package com.galvotec.ztube.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galvotec.ztube.R;
import com.galvotec.ztube.models.DriveChannels;
import com.galvotec.ztube.models.Youtube;
import com.galvotec.ztube.utils.HeavySmokerDialogCreator;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;
import com.galvotec.ztube.utils.XacaList;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.PlayerUiController;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

/**
 * Holds both players and the flags that coordinate them. The lifecycle order matters: onCreate
 * registers two receivers and the database listener, onBackPressed may unregister chaosReciever
 * early, and onDestroy removes whatever is still registered. player is replaced on each ExoPlayer
 * start, while the YouTube player only arrives through the onReady callback.
 */
public class TvPlayerActivity extends AppCompatActivity {
    /**
     * Embedded YouTube view. It is made visible for links without "http" or "content" and hidden
     * (GONE) whenever an ExoPlayer start takes over.
     */
    YouTubePlayerView mYoutube;
    /**
     * ExoPlayer surface. Each switch either shows this view and hides the YouTube view, or does
     * the reverse.
     */
    private SimpleExoPlayerView playerView;
    /**
     * Current ExoPlayer instance, null until the first ExoPlayer link. When a start finds an
     * existing instance, it stops and releases it before building a new one with a fresh listener
     * and media source.
     */
    private SimpleExoPlayer player;
    /**
     * Overlay labels shown on each READY event and made INVISIBLE 3000 ms later. They are set to
     * GONE when the YouTube view takes over.
     */
    private TextView timer1, timer2;
    /**
     * Its max is the ExoPlayer duration in whole seconds. After an ExoPlayer start its visibility
     * may also follow seekable.
     */
    private SeekBar seekBar;
    /**
     * Last link taken from a database record. onReady reads it to choose what the YouTube player
     * loads. The BUFFERING handlers show the progress bar only while it is non-empty.
     */
    private String linkStored;
    /**
     * True until the first record is played. After that, only records with reload "true" are
     * played, so the records this activity pushes itself (reload "false") do not restart playback
     * when they echo back.
     */
    private boolean firstTime = true;
    /**
     * Set when the first record is played, so that record is not pushed a second time, since it is
     * already in the database. The YouTube paths clear it after skipping one push. The ExoPlayer
     * paths only read it.
     */
    private boolean reloader = false;
    /**
     * Attached to the YouTube player as a listener in onReady.
     */
    private YouTubePlayerTracker tracker;
    /**
     * Firebase Auth uid of the signed-in user. Incoming records are filtered by it, and every
     * pushed record carries it.
     */
    private String chatId;
    private Helper helper;
    /**
     * Both hold the record's time in epoch milliseconds. They are set together and stay null until
     * a record with a time arrives. time gives the YouTube start offset in onReady, and timeGlobe
     * gives the ExoPlayer catch-up seek.
     */
    Long time, timeGlobe;
    /**
     * Set only in onReady. While it is null, onDataChange cannot load a video directly and relies
     * on the ready listener instead.
     */
    private YouTubePlayer youTubePlayer1;
    /**
     * Latest playback second reported by onCurrentSecond. The int local of the same name in
     * onReady shadows it.
     */
    private float currentTime;
    /**
     * Set by startOnce and never reset, so startExoplayer2 runs at most once per activity
     * instance.
     */
    private boolean alreadyStarted = false;
    /**
     * Set to false for http or m3u8 links without "series", which hides the seek bar and
     * suppresses the catch-up seek. Once it is false, only a later http or m3u8 link containing
     * "series" (and not "papajons") sets it true again, because the READY handler assigns true
     * only when it is already true.
     */
    private boolean seekable = true;
    /**
     * True until the first READY of any ExoPlayer instance has had its chance at the catch-up
     * seek. It is shared across player replacements, so a second link does not catch up.
     */
    private boolean catchUpPending = true;
    /**
     * Receives "SONG_SEARCHED" broadcasts. onBackPressed sets it to null once it is unregistered,
     * which tells onDestroy not to unregister it again; unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private ChaosReciever chaosReciever = new ChaosReciever();
    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS. It is registered in onCreate and unregistered only
     * in onDestroy.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Kept so onDestroy can remove the listener. Otherwise it would keep delivering snapshots to
     * this activity after the activity is gone.
     */
    private ValueEventListener recordsListener;
    /**
     * Ensures the YouTube ready and full-screen listeners are attached only once, although
     * onDataChange runs on every change to the node.
     */
    private boolean readyListenerAdded = false;
    private XacaList xacaList = new XacaList() {
        // Always starts from item 0, and startOnce lets only its first call through, so items
        // added later do not change what plays.
        @Override
        public void onNewXacaAdd() {
            startOnce(xacaList.getXacaItems(0));
        }

        @Override
        public void onDetachXaca() {

        }
    };

    /**
     * Runs each time the activity returns to the foreground, including right after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        helper.markWelcome();
    }

    /**
     * Called when the user chooses to leave, for example by pressing Home. helper.markByeBye runs
     * before the superclass call.
     */
    @Override
    protected void onUserLeaveHint() {
        helper.markByeBye();
        super.onUserLeaveHint();
    }

    @Override
    public void onBackPressed() {
        // Unregisters before detaching and releasing, so no broadcast can queue items into a
        // released player. It is unregistered only once, so onDestroy skips it afterwards.
        unregisterReceiver(chaosReciever);
        chaosReciever = null;
        if (xacaList != null)
            xacaList.detachXaca();
        // Only the player whose view is visible is stopped. The YouTube view is released only when
        // onReady has supplied a player.
        if (mYoutube.getVisibility() == View.VISIBLE && youTubePlayer1 != null) {
            youTubePlayer1.pause();
            mYoutube.release();
        } else if (playerView.getVisibility() == View.VISIBLE) {
            if (player != null) {
                player.stop();
                player.release();
            }
        }
        super.onBackPressed();
    }

    /**
     * Detaches xacaList whenever the activity leaves the foreground, not only when it finishes.
     */
    @Override
    protected void onPause() {
        if (xacaList != null)
            xacaList.detachXaca();
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_player);
        helper = new Helper(this);
        // Needs a signed-in user, because getCurrentUser() returns null when nobody is signed in.
        chatId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Log.e("reachedHere", "chatId " + chatId);
        // The action must match both what the sender broadcasts and what ChaosReciever checks in
        // onReceive.
        IntentFilter intentFilter = new IntentFilter("SONG_SEARCHED");
        // Not exported, so only broadcasts from this app reach the receiver. It is unregistered in
        // onBackPressed, or else in onDestroy.
        ContextCompat.registerReceiver(this, chaosReciever, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        playerView = findViewById(R.id.video_frame);
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs close, for example when
        // Home is pressed. It gives a second leave signal besides onUserLeaveHint.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Do what you need to do before home button was maybe pressed
                String action = intent.getAction();
                if (action.equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    helper.markByeBye();
                }
            }
        };
        // This receiver is unregistered only in onDestroy, so it stays active while the activity
        // is paused.
        registerReceiver(mReceiver, filter);
        timer1 = findViewById(R.id.timer1);
        timer2 = findViewById(R.id.timer2);
        mYoutube = findViewById(R.id.view);
        seekBar = findViewById(R.id.video_seekbar1);
        // Lives across data changes and is never cleared, so each change appends every matching
        // record of the snapshot again. When the snapshot has a match, the last element is still
        // the last matching child of that snapshot in key order. Push keys sort chronologically,
        // so that is the newest push.
        List<Youtube> playList = new ArrayList<>();
        // Watches the whole "youtubetv" node, so any write under it, including this activity's own
        // pushes, delivers a full snapshot again.
        recordsListener = FirebaseDatabase.getInstance().getReference().child("youtubetv").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Log.e("onDatachange", "datasnapshot " + dataSnapshot);
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    Youtube yt = data.getValue(Youtube.class);
                    // Keeps only records whose chatId equals the signed-in uid, ignoring case.
                    if (yt.getChatId().equalsIgnoreCase(chatId)) {
                        playList.add(yt);
                    }
                }
                // An empty link means there is nothing to start on this change. It also tells the
                // YouTube block below to skip.
                String finalLink = "";
                if (playList.size() > 0) {
                    Youtube youtube = playList.get(playList.size() - 1);
                    Log.e("youtube", "youtube " + youtube.getLink());
                    // A record marked reload="true" always replays, even after the first load. Any
                    // other record is only played once per activity instance, guarded by firstTime.
                    if (youtube.getReload().equalsIgnoreCase("true")) {
                        finalLink = youtube.getLink();
                        linkStored = finalLink;
                        // A record without time leaves time and timeGlobe as earlier records set
                        // them.
                        if (youtube.getTime() != null) {
                            time = youtube.getTime();
                            timeGlobe = time;
                        }
                    } else if (firstTime) {
                        finalLink = youtube.getLink();
                        linkStored = finalLink;
                        if (youtube.getTime() != null) {
                            time = youtube.getTime();
                            timeGlobe = time;
                        }
                        // From here on, only reload "true" records are played. reloader makes the
                        // first playback skip pushing a duplicate of this record.
                        firstTime = false;
                        reloader = true;
                    }
                }
                // Routes the link by its text. For example, a link with "http" goes to ExoPlayer,
                // while a bare id such as abc123 goes to the YouTube branch.
                if (finalLink.contains("http") || finalLink.contains("content")) {
                    if (!finalLink.equalsIgnoreCase(""))
                        startExoplayer(finalLink);
                    // ExoPlayer has it; the YouTube player below skips an empty link.
                    finalLink = "";
                } else {
                    // The literal "boblaman" and the empty link leave the views as they are. Any
                    // other id switches to the YouTube view and stops the ExoPlayer instance.
                    if (!finalLink.equalsIgnoreCase("boblaman") && !finalLink.equalsIgnoreCase("")) {
                        playerView.setVisibility(View.GONE);
                        timer1.setVisibility(View.GONE);
                        timer2.setVisibility(View.GONE);
                        seekBar.setVisibility(View.GONE);
                        mYoutube.setVisibility(View.VISIBLE);
                        if (player != null) {
                            player.stop();
                            player.release();
                        }
                    }
                }
                // Once the YouTube player is ready, a new id is loaded here directly, starting at
                // second 0. Before that, the ready listener below loads it with the catch-up
                // offset.
                if (youTubePlayer1 != null && !finalLink.equalsIgnoreCase("")) {
                    try {
                        youTubePlayer1.loadVideo(finalLink, 0);
                        // The record echoes the link with reload "false" and the current time.
                        // When it echoes back, it counts as a later start, not as a forced replay.
                        HashMap<String, Object> TorrentData = new HashMap<>();
                        TorrentData.put("chatId", chatId);
                        TorrentData.put("link", finalLink);
                        TorrentData.put("reload", "false");
                        TorrentData.put("time", System.currentTimeMillis());
                        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
                        // A fresh push re-triggers this ValueEventListener, because it watches the
                        // whole "youtubetv" node. reload="false" in that record keeps the
                        // re-trigger from replaying it, once firstTime is false.
                        if (!reloader) {
                            db.child("youtubetv").push().setValue(TorrentData);
                            Log.d("barasala", "onDataChange: youtube bara ta ");
                        } else {
                            reloader = false;
                        }
                        // Copied into an effectively final local so that the thread below can
                        // capture it.
                        String finalLink1 = finalLink;
                        // The network request runs on its own thread because Android rejects
                        // network I/O on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Asks a public embed-metadata service for the details of the
                                    // video id, as JSON.
                                    URL oracle = new URL("https://noembed.com/embed?url=https://www.youtube.com/watch?v=" + finalLink1); // URL to Parse
                                    HttpURLConnection c = (HttpURLConnection) oracle.openConnection();
                                    BufferedInputStream in = new BufferedInputStream(c.getInputStream());
                                    // The \\A delimiter matches only at the start of the input, so
                                    // next() returns the whole body as one token. An empty body
                                    // gives "".
                                    Scanner scanner = new Scanner(in).useDelimiter("\\A");
                                    String result = scanner.hasNext() ? scanner.next() : "";
                                    String outComes = "";
                                    String candidate = "";
                                    // Builds a growing prefix of the body. Once the prefix
                                    // contains "title" (ignoring case), every character from the
                                    // final 'e' onward is copied into outComes until a comma. For
                                    // {"title":"Song","author"... this gives e":"Song".
                                    for (int i = 0; i < result.length(); i++) {
                                        char characxter = result.charAt(i);
                                        candidate += characxter;
                                        if (candidate.toLowerCase().contains("title")) {
                                            if (characxter == ',')
                                                break;
                                            else
                                                outComes += characxter;
                                        }
                                    }
                                    String title = "";
                                    // Skips the four leading characters e":" and the closing
                                    // quote. For e":"Song" (length 9), indexes 4 to 7 give Song. A
                                    // title that contains a comma is cut at that comma.
                                    for (int i = 4; i < outComes.length() - 1; i++) {
                                        title += outComes.charAt(i);
                                    }
                                } catch (Exception e) {
                                    // Any network or parsing failure is only logged, and playback
                                    // is not affected.
                                    e.printStackTrace();
                                    Log.e("Ameeya", "onDataChange:" + e.getMessage());
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("Ameeya", "onDataChange:" + e.getMessage());
                    }
                } else if (!readyListenerAdded) {
                    // One listener is added, on the first data change. In onReady it loads the
                    // newest link taken by then, unless ExoPlayer has it.
                    readyListenerAdded = true;
                    // Runs its callbacks on each player event. onReady does the first YouTube
                    // load, because a snapshot that arrives before the player is ready cannot load
                    // a video itself.
                    mYoutube.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {

                        // Only passes the state through to the base listener.
                        @Override
                        public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState state) {
                            super.onStateChange(youTubePlayer, state);
                        }

                        @Override
                        public void onCurrentSecond(@NonNull YouTubePlayer youTubePlayer, float second) {
                            // Stored on every progress tick. The field is the activity's record of
                            // the YouTube playback second.
                            currentTime = second;
                            super.onCurrentSecond(youTubePlayer, second);
                        }

                        @Override
                        public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                            // The only place youTubePlayer1 is set, so direct loads in
                            // onDataChange work only after this callback.
                            youTubePlayer1 = youTubePlayer;
                            // Hides the play/pause button, the live-video UI and the buffering
                            // indicator, so the user mainly watches.
                            PlayerUiController playerUiController = mYoutube.getPlayerUiController();
                            tracker = new YouTubePlayerTracker();
                            youTubePlayer1.addListener(tracker);
                            //Disable play/pause button
                            playerUiController.showPlayPauseButton(false);
                            // disable live video views
                            playerUiController.enableLiveVideoUi(false);
                            //disable buffering
                            playerUiController.showBufferingProgress(false);
                            final Long finalTime = time;
                            // http and content links belong to ExoPlayer, so they become "" here
                            // and the YouTube player loads nothing. A null linkStored (no record
                            // yet) is treated the same way.
                            final String finalLink2 = linkStored == null || linkStored.contains("http") || linkStored.contains("content") ? "" : linkStored;
                            if (!finalLink2.equalsIgnoreCase("")) {
                                if (youTubePlayer1 != null) {
                                    // Seconds elapsed since the record's time. A time 45,000 ms in
                                    // the past gives 45, so the video starts 45 s in and stays in
                                    // step with the record. This int shadows the currentTime
                                    // field.
                                    int currentTime = Integer.parseInt(String.valueOf((System.currentTimeMillis() - finalTime) / 1000));
                                    youTubePlayer1.loadVideo(finalLink2, currentTime);
                                    Log.e("baba", String.valueOf(System.currentTimeMillis() - finalTime));
                                    HashMap<String, Object> TorrentData = new HashMap<>();
                                    TorrentData.put("chatId", chatId);
                                    TorrentData.put("link", finalLink2);
                                    TorrentData.put("reload", "false");
                                    TorrentData.put("time", System.currentTimeMillis());
                                    DatabaseReference db = FirebaseDatabase.getInstance().getReference();
                                    // As in onDataChange, the first record of the activity is not
                                    // pushed back to the node, and reloader is cleared so that the
                                    // next load is pushed.
                                    if (!reloader) {
                                        db.child("youtubetv").push().setValue(TorrentData);
                                        Log.d("barasala", "onDataChange: youtube khanki bara ta ");
                                    } else {
                                        reloader = false;
                                    }
                                    String currentLink = finalLink2;
                                    // The same title lookup as in onDataChange, run for the id
                                    // loaded here.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                URL oracle = new URL("https://noembed.com/embed?url=https://www.youtube.com/watch?v=" + currentLink); // URL to Parse
                                                HttpURLConnection c = (HttpURLConnection) oracle.openConnection();
                                                BufferedInputStream in = new BufferedInputStream(c.getInputStream());
                                                Scanner scanner = new Scanner(in).useDelimiter("\\A");
                                                String result = scanner.hasNext() ? scanner.next() : "";
                                                String outComes = "";
                                                String candidate = "";
                                                for (int i = 0; i < result.length(); i++) {
                                                    char characxter = result.charAt(i);
                                                    candidate += characxter;
                                                    if (candidate.toLowerCase().contains("title")) {
                                                        if (characxter == ',')
                                                            break;
                                                        else
                                                            outComes += characxter;
                                                    }
                                                }
                                                String title = "";
                                                for (int i = 4; i < outComes.length() - 1; i++) {
                                                    title += outComes.charAt(i);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Log.e("Ameeya", "onDataChange:" + e.getMessage());
                                            }
                                        }
                                    }).start();
                                }
                            }
                        }
                    });
                    // Hides the toolbar view R.id.toolapp in full screen and shows it again on
                    // exit.
                    mYoutube.addFullScreenListener(new YouTubePlayerFullScreenListener() {
                        @Override
                        public void onYouTubePlayerEnterFullScreen() {
                            findViewById(R.id.toolapp).setVisibility(View.GONE);
                        }

                        @Override
                        public void onYouTubePlayerExitFullScreen() {
                            findViewById(R.id.toolapp).setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            // Errors such as a denied read are ignored, and nothing is retried.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Each receiver and the database listener are released here, so nothing calls back into
        // the destroyed activity.
        super.onDestroy();
        if (chaosReciever != null)
            unregisterReceiver(chaosReciever);
        unregisterReceiver(mReceiver);
        // Removal goes through a new reference to the same path. Firebase matches the listener by
        // path and instance, so recordsListener is removed.
        FirebaseDatabase.getInstance().getReference().child("youtubetv").removeEventListener(recordsListener);
    }

    /**
     * Shows the ExoPlayer view and pauses the YouTube player. It may swap a "google" link for a
     * stored channel URL, builds a fresh player whose media source depends on keywords in the
     * link, and pushes a record of the link unless reloader is set. Both branches choose sources
     * the same way. Only the branch that replaces a player sets the seek bar's visibility from
     * seekable.
     */
    private void startExoplayer(String link) {
        // Starts as the given link. The drive lookup below may replace it.
        String trueLink = link;
        Log.d("hathiameeya", "i cam here0" + link);
        playerView.setVisibility(View.VISIBLE);
        mYoutube.setVisibility(View.GONE);
        if (youTubePlayer1 != null)
            youTubePlayer1.pause();
        // For a link containing "google" but not "notify", the "driveList" preference is searched
        // for a channel name equal, ignoring case, to Helper.getLinkTrailerPlayer(link). A match
        // replaces the link with that channel's URL.
        if (link.contains("google") && !link.contains("notify")) {
            Log.d("hathiameeya", "i cam here1" + link);
            SharedPreferenceHelper helper1 = new SharedPreferenceHelper(this);
            String json = helper1.getStringPreference("driveList");
            try {
                // With a missing or empty list, no dialog appears and the original link is played.
                List<DriveChannels> driveChannels = Helper.stringToObjectConvert(json);
                if (driveChannels != null && driveChannels.size() > 0) {
                    boolean found = false;
                    for (DriveChannels driveChannel : driveChannels) {
                        if (driveChannel.getChannelName().toLowerCase().equalsIgnoreCase(Helper.getLinkTrailerPlayer(link).toLowerCase())) {
                            trueLink = driveChannel.getChannelUrl();
                            Log.d("hathiameeya", "i cam here" + trueLink);
                            found = true;
                            break;
                        }
                    }
                    // With no match, a dialog is shown, but the original link is still prepared
                    // below.
                    if (!found && !trueLink.contains("notify")) {
                        showPlayerErrorMessage("Please check if the video is available in your drive. Open the video once with watchspot in order to add it to drive list");
                    }
                }
            } catch (IOException e) {
                // Conversion failures are only logged. trueLink stays the original link.
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        String path = trueLink;
        // Any existing player is stopped and released before the new one is built, so its decoders
        // and network loads end first.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            // The bandwidth estimate feeds adaptive track selection, which lets ExoPlayer switch
            // renditions as throughput changes.
            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            TrackSelection.Factory videoTrackSelctionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            //Create a track selector.
            player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(videoTrackSelctionFactory), new DefaultLoadControl());
            // Playback starts as soon as the source is ready. The flag is set again after prepare
            // below.
            player.setPlayWhenReady(true);
            BaseMediaSource videoSource = null;


            player.addListener(new ExoPlayer.EventListener() {
                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                // Reacts to playback state. IDLE and ENDED let the screen sleep, BUFFERING shows
                // the progress bar, and READY shows the overlay, sizes the seek bar and may seek.
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                    String stateString = "";
                    switch (playbackState) {
                        case ExoPlayer.STATE_IDLE:
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            stateString += "null";
                            break;
                        case ExoPlayer.STATE_BUFFERING:
                            ProgressBar progressBar = findViewById(R.id.buffer);

                            // The progress bar appears only once a database record has supplied a
                            // link.
                            if (linkStored != null && !linkStored.equalsIgnoreCase(""))
                                progressBar.setVisibility(View.VISIBLE);
                            stateString += "buffering";
                            break;
                        case ExoPlayer.STATE_ENDED:
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            stateString += "null";
                            break;
                        case ExoPlayer.STATE_READY:
                            timer2.setVisibility(View.VISIBLE);
                            timer1.setVisibility(View.VISIBLE);
                            seekBar.setVisibility(View.VISIBLE);
                            // Each READY posts its own hide, so repeated READY events each hide
                            // the overlay 3000 ms after they happen.
                            Handler handler3 = new Handler();
                            handler3.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    timer2.setVisibility(View.INVISIBLE);
                                    timer1.setVisibility(View.INVISIBLE);
                                    seekBar.setVisibility(View.INVISIBLE);
                                }
                            }, 3000);
                            ProgressBar progressBar1 = findViewById(R.id.buffer);
                            progressBar1.setVisibility(View.GONE);
                            // A READY that arrives after destruction stops and releases the player
                            // instead of touching the window.
                            if (isDestroyed()) {
                                player.stop();
                                player.release();
                            } else {
                                // Keeps the screen on while ready. IDLE and ENDED clear the flag.
                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                if (seekBar != null) {
                                    Long totalDuration = player
                                            .getDuration();
                                    // Duration is in milliseconds, and dividing by 1000 gives
                                    // seconds for the bar. For example, 125,400 ms gives a max of
                                    // 125.
                                    totalDuration = totalDuration / 1000;
                                    seekBar.setMax(totalDuration.intValue());
                                }
                                // The catch-up seek runs on the first READY only, and only when
                                // seeking is allowed (seekable). catchUpPending is cleared here
                                // and never set back to true, so later READY events after
                                // buffering keep the user's position.
                                if (catchUpPending && seekable) {
                                    if (timeGlobe != null) {
                                        // The difference is kept in milliseconds, which is the
                                        // unit seekTo takes. For example, a start 90,000 ms ago
                                        // seeks to 90,000.
                                        long currentTime = System.currentTimeMillis() - (timeGlobe);
                                        player.seekTo(currentTime);
                                        catchUpPending = false;
                                    }
                                    // catchUpPending is cleared even when timeGlobe is null, so a
                                    // start time that arrives later never triggers a seek.
                                    catchUpPending = false;
                                    seekable = true;
                                }
                                ProgressBar progressBar2 = findViewById(R.id.buffer);
                                progressBar2.setVisibility(View.GONE);
                            }
                            stateString += "ready";
                            break;
                        default:
                            stateString += "unknown";
                            break;
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    showPlayerErrorMessage("Unable to Play Stream. Please try again.");
                }
            });

            //Set media controller
            playerView.setPlayer(player);
            // Keywords are checked in this order. A link containing both "mp4" and "m3u8" is read
            // as a progressive file, and "http" catches every remaining web link as HLS.
            if (path.contains("mxplayer")) {
                String url = Helper.getLink(path);
                // Both default factories send ExoPlayer's standard user agent built from the app
                // context.
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, com.google.android.exoplayer2.util.Util.getUserAgent(this, "ExoPlayer"));
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                Handler mainHandler = new Handler();

                // The two nulls are the optional event handler and listener, so no media-source
                // events are reported.
                videoSource = new HlsMediaSource(Uri.parse(url), dataSourceFactory, null, null);
                Log.d("Pradi[pto", "onClick: trying hls");
            } else if (path.contains("mp4")) {
                String url = Helper.getLink(path);
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, com.google.android.exoplayer2.util.Util.getUserAgent(this, "ExoPlayer"));
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                // ExtractorMediaSource reads progressive files such as MP4 and MKV with the
                // default extractors.
                videoSource = new ExtractorMediaSource(Uri.parse(url),
                        dataSourceFactory, extractorsFactory, null, null);
                Log.d("Pradi[pto", "onClick: trying mp4");

            } else if (path.contains("mpd")) {
                String url = Helper.getLink(path);
                // The manifest and its chunks share one HTTP factory.
                DefaultHttpDataSourceFactory manifestDataSourceFactory = new DefaultHttpDataSourceFactory(com.google.android.exoplayer2.util.Util.getUserAgent(this, "ExoPlayer"));
                DefaultDashChunkSource.Factory dashChunkSourceFactory = new DefaultDashChunkSource.Factory(manifestDataSourceFactory);
                videoSource = new DashMediaSource(Uri.parse(url), manifestDataSourceFactory, dashChunkSourceFactory, null, null);
                Log.d("Pradi[pto", "onClick: trying dash");
            } else if (path.contains("mkv")) {
                String url = Helper.getLink(path);
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, com.google.android.exoplayer2.util.Util.getUserAgent(this, "ExoPlayer"));
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                videoSource = new ExtractorMediaSource(Uri.parse(url),
                        dataSourceFactory, extractorsFactory, null, null);
            } else if (path.contains("m3u8") || path.contains("http")) {
                // A link containing "papajons" skips the check below and keeps the seekable value
                // from earlier starts.
                if (!path.contains("papajons")) {
                    String searchVal = path.toLowerCase();
                    if (!searchVal.contains("series")) {
                        // Plain http or m3u8 links that do not mention "series" are treated as
                        // live streams. seekable=false hides the seek bar and skips the catch-up
                        // seek. Links containing "papajons" leave seekable at its previous value.
                        seekable = false;
                    } else {
                        seekable = true;
                    }
                }
                String url = Helper.getLink(path);
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, com.google.android.exoplayer2.util.Util.getUserAgent(this, "ExoPlayer"));
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                Handler mainHandler = new Handler();

                videoSource = new HlsMediaSource(Uri.parse(url), dataSourceFactory, null, null);
                Log.d("Pradi[pto", "onClick: trying hls");
            }
            // This check comes after the keyword branches because the HLS branch may just have
            // changed seekable.
            if (seekable)
                seekBar.setVisibility(View.VISIBLE);
            else
                seekBar.setVisibility(View.GONE);
            // Prepares the new source. The listener added above handles the states that follow.
            player.prepare(videoSource);
            // Seconds since the record's time, computed the same way as in onReady. For example,
            // 120,000 ms gives 120.
            int currentTime = Integer.parseInt(String.valueOf((System.currentTimeMillis() - (time)) / 1000));
            player.setPlayWhenReady(true);
            // The record carries the resolved path, which may be a channel URL and not the link
            // that came in.
            HashMap<String, Object> TorrentData = new HashMap<>();
            TorrentData.put("chatId", chatId);
            TorrentData.put("link", path);
            TorrentData.put("reload", "false");
            TorrentData.put("time", System.currentTimeMillis());
            DatabaseReference db = FirebaseDatabase.getInstance().getReference();
            // reloader is not cleared here. While it stays true, no ExoPlayer start pushes a
            // record.
            if (!reloader) {
                db.child("youtubetv").push().setValue(TorrentData);
                Log.d("barasala", "onDataChange: null bara ta ");
            }
        } else {
            // First start, with no old player to release. In this branch setPlayer runs after
            // prepare, and the seek bar's visibility is not set from seekable.
            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            TrackSelection.Factory videoTrackSelctionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            //Create a track selector.
            player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(videoTrackSelctionFactory), new DefaultLoadControl());

            BaseMediaSource videoSource = null;

            player.setPlayWhenReady(true);

            // Handles states the same way as the listener in the other branch. Only the error path
            // also logs the exception.
            player.addListener(new ExoPlayer.EventListener() {
                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    String stateString = "";
                    switch (playbackState) {
                        case ExoPlayer.STATE_IDLE:
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            stateString += "null";
                            break;
                        case ExoPlayer.STATE_BUFFERING:
                            ProgressBar progressBar = findViewById(R.id.buffer);

                            if (linkStored != null && !linkStored.equalsIgnoreCase(""))
                                progressBar.setVisibility(View.VISIBLE);
                            stateString += "buffering";
                            break;
                        case ExoPlayer.STATE_ENDED:
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            stateString += "null";
                            break;
                        case ExoPlayer.STATE_READY:
                            timer2.setVisibility(View.VISIBLE);
                            timer1.setVisibility(View.VISIBLE);
                            seekBar.setVisibility(View.VISIBLE);
                            Handler handler3 = new Handler();
                            handler3.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    timer2.setVisibility(View.INVISIBLE);
                                    timer1.setVisibility(View.INVISIBLE);
                                    seekBar.setVisibility(View.INVISIBLE);
                                }
                            }, 3000);
                            ProgressBar progressBar1 = findViewById(R.id.buffer);
                            progressBar1.setVisibility(View.GONE);
                            if (isDestroyed()) {
                                player.stop();
                                player.release();
                            } else {


                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                                if (seekBar != null) {
                                    Long totalDuration = player
                                            .getDuration();
                                    totalDuration = totalDuration / 1000;
                                    seekBar.setMax(totalDuration.intValue());
                                }
                                // The same first-READY catch-up: a record time 30,000 ms old seeks
                                // to 30,000 ms, if the link is seekable.
                                if (catchUpPending && seekable) {
                                    if (timeGlobe != null) {
                                        long currentTime = System.currentTimeMillis() - (timeGlobe);
                                        player.seekTo(currentTime);
                                        catchUpPending = false;
                                    }
                                    catchUpPending = false;
                                    seekable = true;
                                }


                                ProgressBar progressBar2 = findViewById(R.id.buffer);
                                progressBar2.setVisibility(View.GONE);
                            }
                            stateString += "ready";
                            break;
                        default:
                            stateString += "unknown";
                            break;
                    }
                }

                // Logs the exception and its message, if any, before showing the dialog.
                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    error.printStackTrace();
                    if (error.getMessage() != null)
                        Log.d("pradiptooo", error.getMessage());
                    showPlayerErrorMessage("Unable to play stream Please try again later");
                }
            });

            // The same keyword order as in the other branch: "mxplayer", "mp4", "mpd", "mkv", then
            // "m3u8" or "http".
            if (path.contains("mxplayer")) {
                String url = Helper.getLink(path);
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, com.google.android.exoplayer2.util.Util.getUserAgent(this, "ExoPlayer"));
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                Handler mainHandler = new Handler();

                videoSource = new HlsMediaSource(Uri.parse(url), dataSourceFactory, null, null);
                Log.d("Pradi[pto", "onClick: trying hls");
            } else if (path.contains("mp4")) {
                String url = Helper.getLink(path);
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, com.google.android.exoplayer2.util.Util.getUserAgent(this, "ExoPlayer"));
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                videoSource = new ExtractorMediaSource(Uri.parse(url),
                        dataSourceFactory, extractorsFactory, null, null);
                Log.d("Pradi[pto", "onClick: trying mp4");

            } else if (path.contains("mpd")) {
                String url = Helper.getLink(path);
                DefaultHttpDataSourceFactory manifestDataSourceFactory = new DefaultHttpDataSourceFactory(com.google.android.exoplayer2.util.Util.getUserAgent(this, "ExoPlayer"));
                DefaultDashChunkSource.Factory dashChunkSourceFactory = new DefaultDashChunkSource.Factory(manifestDataSourceFactory);
                videoSource = new DashMediaSource(Uri.parse(url), manifestDataSourceFactory, dashChunkSourceFactory, null, null);
                Log.d("Pradi[pto", "onClick: trying dash");
            } else if (path.contains("mkv")) {
                String url = Helper.getLink(path);
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, com.google.android.exoplayer2.util.Util.getUserAgent(this, "ExoPlayer"));
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                videoSource = new ExtractorMediaSource(Uri.parse(url),
                        dataSourceFactory, extractorsFactory, null, null);
            } else if (path.contains("m3u8") || path.contains("http")) {
                // As above, "papajons" links keep the previous seekable value, and other links
                // turn it off unless they mention "series".
                if (!path.contains("papajons")) {
                    String searchVal = path.toLowerCase();
                    if (!searchVal.contains("series")) {
                        seekable = false;
                    } else {
                        seekable = true;
                    }
                }
                String url = Helper.getLink(path);
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, com.google.android.exoplayer2.util.Util.getUserAgent(this, "ExoPlayer"));
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                Handler mainHandler = new Handler();

                videoSource = new HlsMediaSource(Uri.parse(url), dataSourceFactory, null, null);
                Log.d("Pradi[pto", "onClick: trying hls");
            }

            player.prepare(videoSource);
            player.setPlayWhenReady(true);
            // The view is bound after prepare here. The other branch binds it before choosing the
            // source.
            playerView.setPlayer(player);
            // The same record as in the other branch, with the resolved path and reload "false".
            HashMap<String, Object> TorrentData = new HashMap<>();
            TorrentData.put("chatId", chatId);
            TorrentData.put("link", path);
            TorrentData.put("reload", "false");
            TorrentData.put("time", System.currentTimeMillis());
            DatabaseReference db = FirebaseDatabase.getInstance().getReference();
            if (!reloader) {
                db.child("youtubetv").push().setValue(TorrentData);
                Log.d("barasala", "onDataChange: not null bara ta ");
            }
        }
    }

    /**
     * Shows an error dialog with the given message, unless the activity is finishing.
     */
    private void showPlayerErrorMessage(String message) {
        // Skipped while finishing, because a dialog on a finishing activity's window can fail to
        // show.
        if (isFinishing())
            return;
        // Both button callbacks only dismiss the dialog, so it is purely informative.
        new HeavySmokerDialogCreator(this, this, "Unable to play stream", message, null, null) {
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

    //----------------------------------------------------------------------------------------------------------------------------
    //                                                 Exo Player Botstrab
    //----------------------------------------------------------------------------------------------------------------------------
    private void startExoplayer2(String link) {
        // Like startExoplayer, but reached only through startOnce for broadcast links. It has no
        // "mxplayer" branch and pushes no record. When it replaces a player, it reads MP4 and HLS
        // through an HTTP factory with 8000 ms timeouts and cross-protocol redirects.
        String trueLink = link;
        Log.d("hathiameeya", "i cam here0" + link);
        playerView.setVisibility(View.VISIBLE);
        mYoutube.setVisibility(View.GONE);
        if (youTubePlayer1 != null)
            youTubePlayer1.pause();
        // The same "driveList" lookup as in startExoplayer, using a local SharedPreferenceHelper
        // that shadows the helper field.
        if (link.contains("google") && !link.contains("notify")) {
            Log.d("hathiameeya", "i cam here1" + link);
            SharedPreferenceHelper helper = new SharedPreferenceHelper(this);
            String json = helper.getStringPreference("driveList");
            try {
                List<DriveChannels> driveChannels = Helper.stringToObjectConvert(json);
                if (driveChannels != null && driveChannels.size() > 0) {
                    boolean found = false;
                    for (DriveChannels driveChannel : driveChannels) {
                        if (driveChannel.getChannelName().toLowerCase().equalsIgnoreCase(Helper.getLinkTrailerPlayer(link).toLowerCase())) {
                            trueLink = driveChannel.getChannelUrl();
                            Log.d("hathiameeya", "i cam here" + trueLink);
                            found = true;
                            break;
                        }
                    }
                    // With a non-empty list and no match, the dialog is shown, but the original
                    // link is still played.
                    if (!found && !trueLink.contains("notify")) {
                        showPlayerErrorMessage("Please check if the video is available in your drive. Open the video once with watchspot in order to add it to drive list");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        String path = trueLink;
        // Releases any existing player first, so there is never more than one ExoPlayer instance.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            TrackSelection.Factory videoTrackSelctionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            //Create a track selector.
            player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(videoTrackSelctionFactory), new DefaultLoadControl());
            // Plays as soon as the source is ready. The flag is set again after prepare.
            player.setPlayWhenReady(true);
            BaseMediaSource videoSource = null;


            // The same state handling as in startExoplayer. Only the dialog's wording differs on
            // error.
            player.addListener(new ExoPlayer.EventListener() {
                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                    String stateString = "";
                    switch (playbackState) {
                        case ExoPlayer.STATE_IDLE:
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            stateString += "null";
                            break;
                        case ExoPlayer.STATE_BUFFERING:
                            ProgressBar progressBar = findViewById(R.id.buffer);

                            if (linkStored != null && !linkStored.equalsIgnoreCase(""))
                                progressBar.setVisibility(View.VISIBLE);
                            stateString += "buffering";
                            break;
                        case ExoPlayer.STATE_ENDED:
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            stateString += "null";
                            break;
                        case ExoPlayer.STATE_READY:
                            timer2.setVisibility(View.VISIBLE);
                            timer1.setVisibility(View.VISIBLE);
                            seekBar.setVisibility(View.VISIBLE);
                            Handler handler3 = new Handler();
                            handler3.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    timer2.setVisibility(View.INVISIBLE);
                                    timer1.setVisibility(View.INVISIBLE);
                                    seekBar.setVisibility(View.INVISIBLE);
                                }
                            }, 3000);
                            ProgressBar progressBar1 = findViewById(R.id.buffer);
                            progressBar1.setVisibility(View.GONE);
                            if (isDestroyed()) {
                                player.stop();
                                player.release();
                            } else {
                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                if (seekBar != null) {
                                    Long totalDuration = player
                                            .getDuration();
                                    totalDuration = totalDuration / 1000;
                                    seekBar.setMax(totalDuration.intValue());
                                }
                                // The first READY seeks to the time elapsed since the record's
                                // time, measured in milliseconds, only if seekable.
                                if (catchUpPending && seekable) {
                                    if (timeGlobe != null) {
                                        long currentTime = System.currentTimeMillis() - (timeGlobe);
                                        player.seekTo(currentTime);
                                        catchUpPending = false;
                                    }
                                    catchUpPending = false;
                                    seekable = true;
                                }
                                ProgressBar progressBar2 = findViewById(R.id.buffer);
                                progressBar2.setVisibility(View.GONE);
                            }
                            stateString += "ready";
                            break;
                        default:
                            stateString += "unknown";
                            break;
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    showPlayerErrorMessage("Unable to Play stream, please try again");
                }
            });

            //Set media controller
            playerView.setPlayer(player);
            // There is no "mxplayer" check here, so such links fall through to the later keyword
            // checks.
            if (path.contains("mp4")) {
                String url = Helper.getLink(path);
                // MP4 is fetched with this fixed user-agent string instead of ExoPlayer's default.
                String userAgent = "LibVLC/3.0.0-git";
                // Connect and read each give up after 8000 ms.
                int connectTimeoutMs = 8000;
                int readTimeoutMs = 8000;
                // Lets an http URL redirect to https, and the reverse, without failing the load.
                boolean allowCrossProtocolRedirects = true;
                DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(
                        userAgent, null, connectTimeoutMs, readTimeoutMs, allowCrossProtocolRedirects);
                // Wraps the HTTP factory so that non-network URIs such as files or content URIs
                // are still read locally.
                DefaultDataSourceFactory dfs = new DefaultDataSourceFactory(this, null,
                        dataSourceFactory);
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

                videoSource = new ExtractorMediaSource(Uri.parse(url),
                        dfs, extractorsFactory, null, null);
                Log.d("Pradi[pto", "onClick: trying mp4");

            } else if (path.contains("mpd")) {
                // DASH uses the default ExoPlayer user agent, as in startExoplayer.
                String url = Helper.getLink(path);
                DefaultHttpDataSourceFactory manifestDataSourceFactory = new DefaultHttpDataSourceFactory(com.google.android.exoplayer2.util.Util.getUserAgent(this, "ExoPlayer"));
                DefaultDashChunkSource.Factory dashChunkSourceFactory = new DefaultDashChunkSource.Factory(manifestDataSourceFactory);
                videoSource = new DashMediaSource(Uri.parse(url), manifestDataSourceFactory, dashChunkSourceFactory, null, null);
                Log.d("Pradi[pto", "onClick: trying dash");
            } else if (path.contains("mkv")) {
                String url = Helper.getLink(path);
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, com.google.android.exoplayer2.util.Util.getUserAgent(this, "ExoPlayer"));
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                videoSource = new ExtractorMediaSource(Uri.parse(url),
                        dataSourceFactory, extractorsFactory, null, null);
            } else if (path.contains("m3u8") || path.contains("http")) {
                // The same seekable rule as in startExoplayer: "papajons" links keep the previous
                // value, and others turn it off unless they mention "series".
                if (!path.contains("papajons")) {
                    String searchVal = path.toLowerCase();
                    if (!searchVal.contains("series")) {
                        seekable = false;
                    } else {
                        seekable = true;
                    }
                }
                // Unlike the MP4 branch, HLS keeps ExoPlayer's own user agent but uses the same
                // 8000 ms timeouts and redirect setting.
                String url = Helper.getLink(path);
                String userAgent = com.google.android.exoplayer2.util.Util.getUserAgent(this, "ExoPlayer");
                int connectTimeoutMs = 8000;
                int readTimeoutMs = 8000;
                boolean allowCrossProtocolRedirects = true;
                DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(
                        userAgent, null, connectTimeoutMs, readTimeoutMs, allowCrossProtocolRedirects);
                // FLAG_ALLOW_NON_IDR_KEYFRAMES makes the TS reader treat non-IDR I-slices as
                // keyframes, so streams without IDR frames can start decoding.
                HlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES);
                DefaultDataSourceFactory dfs = new DefaultDataSourceFactory(this, null,
                        dataSourceFactory);

                // The factory API is used here because it is the way to attach the custom
                // extractor factory.
                videoSource =
                        new HlsMediaSource.Factory(dfs)
                                .setExtractorFactory(hlsExtractorFactory)
                                .createMediaSource(Uri.parse(url));

                Log.d("Pradi[pto", "onClick: trying hls");
            }
            // Prepares the new source, and the listener takes over from there.
            player.prepare(videoSource);
            // Seconds since the record's time. It is computed the same way as in startExoplayer.
            int currentTime = Integer.parseInt(String.valueOf((System.currentTimeMillis() - (time)) / 1000));
            player.setPlayWhenReady(true);
            // Set after prepare, using the value the HLS branch may just have changed.
            if (seekable)
                seekBar.setVisibility(View.VISIBLE);
            else
                seekBar.setVisibility(View.GONE);
        } else {
            // First-start branch. It uses the default data sources throughout, with no custom
            // timeouts or user agent.
            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            TrackSelection.Factory videoTrackSelctionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            //Create a track selector.
            player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(videoTrackSelctionFactory), new DefaultLoadControl());

            BaseMediaSource videoSource = null;

            player.setPlayWhenReady(true);

            player.addListener(new ExoPlayer.EventListener() {
                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    String stateString = "";
                    switch (playbackState) {
                        case ExoPlayer.STATE_IDLE:
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            stateString += "null";
                            break;
                        case ExoPlayer.STATE_BUFFERING:
                            ProgressBar progressBar = findViewById(R.id.buffer);

                            if (linkStored != null && !linkStored.equalsIgnoreCase(""))
                                progressBar.setVisibility(View.VISIBLE);
                            stateString += "buffering";
                            break;
                        case ExoPlayer.STATE_ENDED:
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            stateString += "null";
                            break;
                        case ExoPlayer.STATE_READY:
                            timer2.setVisibility(View.VISIBLE);
                            timer1.setVisibility(View.VISIBLE);
                            seekBar.setVisibility(View.VISIBLE);
                            Handler handler3 = new Handler();
                            handler3.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    timer2.setVisibility(View.INVISIBLE);
                                    timer1.setVisibility(View.INVISIBLE);
                                    seekBar.setVisibility(View.INVISIBLE);
                                }
                            }, 3000);
                            ProgressBar progressBar1 = findViewById(R.id.buffer);
                            progressBar1.setVisibility(View.GONE);
                            if (isDestroyed()) {
                                player.stop();
                                player.release();
                            } else {


                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                                if (seekBar != null) {
                                    Long totalDuration = player
                                            .getDuration();
                                    totalDuration = totalDuration / 1000;
                                    seekBar.setMax(totalDuration.intValue());
                                }
                                // First READY only: seeks by the milliseconds elapsed since
                                // timeGlobe, for example 30,000 ms to position 30,000.
                                if (catchUpPending && seekable) {
                                    if (timeGlobe != null) {
                                        long currentTime = System.currentTimeMillis() - (timeGlobe);
                                        player.seekTo(currentTime);
                                        catchUpPending = false;
                                    }
                                    catchUpPending = false;
                                    seekable = true;
                                }


                                ProgressBar progressBar2 = findViewById(R.id.buffer);
                                progressBar2.setVisibility(View.GONE);
                            }
                            stateString += "ready";
                            break;
                        default:
                            stateString += "unknown";
                            break;
                    }
                }

                // Logs the exception, then shows the dialog.
                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    error.printStackTrace();
                    if (error.getMessage() != null)
                        Log.d("pradiptooo", error.getMessage());
                    showPlayerErrorMessage("Unable to Play stream, Please try again");
                }
            });
            // Without the replacing branch's custom HTTP factories, MP4 and HLS here use
            // DefaultDataSourceFactory with the standard user agent.
            if (path.contains("mp4")) {
                String url = Helper.getLink(path);
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, com.google.android.exoplayer2.util.Util.getUserAgent(this, "ExoPlayer"));
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                videoSource = new ExtractorMediaSource(Uri.parse(url),
                        dataSourceFactory, extractorsFactory, null, null);
                Log.d("Pradi[pto", "onClick: trying mp4");

            } else if (path.contains("mpd")) {
                String url = Helper.getLink(path);
                DefaultHttpDataSourceFactory manifestDataSourceFactory = new DefaultHttpDataSourceFactory(com.google.android.exoplayer2.util.Util.getUserAgent(this, "ExoPlayer"));
                DefaultDashChunkSource.Factory dashChunkSourceFactory = new DefaultDashChunkSource.Factory(manifestDataSourceFactory);
                videoSource = new DashMediaSource(Uri.parse(url), manifestDataSourceFactory, dashChunkSourceFactory, null, null);
                Log.d("Pradi[pto", "onClick: trying dash");
            } else if (path.contains("mkv")) {
                String url = Helper.getLink(path);
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, com.google.android.exoplayer2.util.Util.getUserAgent(this, "ExoPlayer"));
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                videoSource = new ExtractorMediaSource(Uri.parse(url),
                        dataSourceFactory, extractorsFactory, null, null);
            } else if (path.contains("m3u8") || path.contains("http")) {
                // The same seekable rule as in the other branches.
                if (!path.contains("papajons")) {
                    String searchVal = path.toLowerCase();
                    if (!searchVal.contains("series")) {
                        seekable = false;
                    } else {
                        seekable = true;
                    }
                }
                String url = Helper.getLink(path);
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, com.google.android.exoplayer2.util.Util.getUserAgent(this, "ExoPlayer"));
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                Handler mainHandler = new Handler();

                videoSource = new HlsMediaSource(Uri.parse(url), dataSourceFactory, null, null);
                Log.d("Pradi[pto", "onClick: trying hls");
            }

            player.prepare(videoSource);
            player.setPlayWhenReady(true);
            // Binds the view only after prepare in this branch.
            playerView.setPlayer(player);
            // Shows the seek bar only for seekable links, as decided by the keyword branches
            // above.
            if (seekable)
                seekBar.setVisibility(View.VISIBLE);
            else
                seekBar.setVisibility(View.GONE);
        }
    }

    /**
     * Starts startExoplayer2 once per activity instance. Later calls return without doing
     * anything, because alreadyStarted is never reset.
     */
    private void startOnce(String link) {
        if (!alreadyStarted) {
            alreadyStarted = true;
            startExoplayer2(link);
        }
    }

    /**
     * Splits the "links" extra on '*' and adds each piece to xacaList in order. Text after the
     * last '*' is not added, so "a*b*" adds a and b, while "a*b" adds only a. "a**" adds a and an
     * empty piece.
     */
    public class ChaosReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores any other action, although the filter registers only this one.
            if ("SONG_SEARCHED".equals(intent.getAction())) {
                String link = intent.getStringExtra("links");
                // A missing or empty extra adds nothing and is only logged.
                if (link != null && !link.equalsIgnoreCase("")) {
                    char separator = '*';
                    String piece = "";
                    // Pieces are built character by character. Each '*' closes the current piece
                    // and starts a new, empty one.
                    for (int i = 0; i < link.length(); i++) {
                        char character = link.charAt(i);
                        if (character == separator) {
                            xacaList.addNewXacas(piece);
                            piece = "";
                        } else {
                            piece += character;
                        }
                    }
                    Log.e("fuck", "then why");
                } else
                    Log.e("fuck", "shit why");
            }
        }
    }
}
