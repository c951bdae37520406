/*
 * Runs the TV screens under Robolectric, with the television qualifier and UiModeManager set to TV
 * mode. It covers SplashActivityTv's update gate, TvActivity's code entry through
 * VerificationActivity, and TvPlayerActivity. The player tests sign in with PHONE and start
 * TvPlayerActivity. They then either run a phone-side player screen or push records into the
 * youtubetv node. Each test checks which of the TV's two views, the YouTube view or ExoPlayer,
 * takes up the link, and records whose chatId is not the signed-in uid are expected to play
 * nothing.
 */
package com.galvotec.ztube.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.galvotec.ztube.AppTest;
import com.galvotec.ztube.R;
import com.galvotec.ztube.activities.ContentPlayerActivity;
import com.galvotec.ztube.activities.ContentPlayerActivity2;
import com.galvotec.ztube.activities.SplashActivityTv;
import com.galvotec.ztube.activities.TvActivity;
import com.galvotec.ztube.activities.TvPlayerActivity;
import com.galvotec.ztube.activities.VerificationActivity;
import com.galvotec.ztube.activities.WatchSeriesActivity2;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.models.Youtube;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Job 17, the TV side: the update gate, the code screen, and the TV player following what the
 * same account plays.
 */
@Config(qualifiers = "television")
public class TvTest extends AppTest {

    /**
     * Used both as the typed code and, through signIn, as the user's name; its spaces are kept
     * throughout.
     */
    private static final String PHONE = "+91 98765 43210";

    /** The qualifier sets the configuration; UiModeManager, which the screens ask, is set here. */
    @Before
    public void television() {
        UiModeManager uiMode = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
    }

    @Test
    public void splashPassesTheGateToTheCodeScreen() {
        // No one is signed in here, and the gate passes straight on to TvActivity, the code
        // screen.
        SplashActivityTv splash = Robolectric.buildActivity(SplashActivityTv.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(TvActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashAsksToUpdateWhenTheTvRecordSaysSo() {
        // Setting revSetter to "true" on a kalin12 record makes the TV gate show the confirmation
        // dialog and start nothing.
        FirebaseDatabase.getInstance().getReference("kalin12/-Nupdate0000000000002/revSetter").setValue("true");
        SplashActivityTv splash = Robolectric.buildActivity(SplashActivityTv.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(splash.getSupportFragmentManager().findFragmentByTag("CONFIRM_TAG"));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashLeftEarlyOrDoneNoLongerActs() {
        // A splash closed before its delay starts nothing, and receiverLeftBy must be false for
        // it.
        ActivityController<SplashActivityTv> left = Robolectric.buildActivity(SplashActivityTv.class, new Intent(Intent.ACTION_MAIN)).setup();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
        assertFalse(receiverLeftBy(left.get()));

        // Once the splash has moved on and been destroyed, a change to the update record must
        // start nothing more.
        ActivityController<SplashActivityTv> done = Robolectric.buildActivity(SplashActivityTv.class, new Intent(Intent.ACTION_MAIN)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(shadowOf(done.get()).getNextStartedActivity());
        done.pause().stop().destroy();
        FirebaseDatabase.getInstance().getReference("kalin12/-Nupdate0000000000002/updateMessage").setValue("Changed");
        idle();
        assertNull(shadowOf(done.get()).getNextStartedActivity());
    }

    @Test
    public void blankCodeIsRefused() {
        TvActivity tv = Robolectric.buildActivity(TvActivity.class).setup().get();
        tv.findViewById(R.id.startWatching).performClick();
        // A blank code is refused with a toast reading "wow".
        assertEquals("wow", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tv).getNextStartedActivity());
    }

    @Test
    public void codeSignsInAndOpensTheTvPlayer() {
        TvActivity tv = Robolectric.buildActivity(TvActivity.class).setup().get();
        ((EditText) tv.findViewById(R.id.tvcodeText)).setText(PHONE);
        tv.findViewById(R.id.startWatching).performClick();
        Intent verify = shadowOf(tv).getNextStartedActivity();
        // The typed code is passed on as the phone extra, spaces included.
        assertEquals(PHONE, verify.getStringExtra("phone"));

        VerificationActivity verification = Robolectric.buildActivity(VerificationActivity.class, verify).setup().get();
        idle();
        // After verification the Firebase user's phone number is exactly PHONE, and the next
        // screen is TvPlayerActivity.
        assertEquals(PHONE, FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
        Intent next = shadowOf(verification).getNextStartedActivity();
        assertEquals(TvPlayerActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(TvPlayerActivity.class, next).setup();
        idle();
    }

    @Test
    public void youTubeVideoPlayedOnThePhoneReachesTheYouTubePlayer() {
        TvPlayerActivity tv = startTvPlayer();
        // The constructor receives the video id and the activity is then built from an empty
        // Intent, so the id reaches the TV through that constructor call and the player's start,
        // not through the intent.
        new ContentPlayerActivity2("dQw4w9WgXcQ");
        Robolectric.buildActivity(ContentPlayerActivity2.class, new Intent()).setup();
        idle();
        assertEquals("dQw4w9WgXcQ", youTube(tv).getVideoId());
        // A YouTube id goes only to the YouTube view, and ExoPlayer stays uncreated.
        assertNull(exoPlayer(tv));
    }

    @Test
    public void httpLinkPlayedOnThePhoneReachesExoPlayer() {
        TvPlayerActivity tv = startTvPlayer();
        Channels channels = new Channels();
        channels.setChannelName("Film");
        // The channel URL holds a link and then, after a space, a type; the TV plays the part
        // before the space and makes a progressive source for mp4.
        channels.setChannelUrl("http://cdn.example.com/film.mp4 mp4");
        new ContentPlayerActivity(channels);
        Robolectric.buildActivity(ContentPlayerActivity.class, new Intent()).setup();
        idle();
        MediaSource source = exoPlayer(tv).getMediaSource();
        assertEquals("http://cdn.example.com/film.mp4", source.getUri().toString());
        assertEquals(MediaSource.TYPE_PROGRESSIVE, source.getType());
        assertNull(youTube(tv).getVideoId());
    }

    @Test
    public void anotherAccountsRecordIsIgnored() {
        TvPlayerActivity tv = startTvPlayer();
        Map<String, Object> record = new HashMap<>();
        // chatId someoneElse is not the signed-in uid, so the TV must play nothing.
        record.put("chatId", "someoneElse");
        record.put("link", "http://cdn.example.com/other.m3u8");
        record.put("reload", "true");
        record.put("time", System.currentTimeMillis());
        FirebaseDatabase.getInstance().getReference("youtubetv").push().setValue(record);
        idle();
        assertNull(exoPlayer(tv));
        assertNull(youTube(tv).getVideoId());
    }

    @Test
    public void recordsBeforeTheYouTubePlayerIsReadyPlayTheNewestOnceAndNoneAfterDestroy() {
        signIn(PHONE, PHONE);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Only create is called, so the TV player exists but is not started and its YouTube view
        // is not ready when the two records arrive.
        ActivityController<TvPlayerActivity> tv = Robolectric.buildActivity(TvPlayerActivity.class, new Intent()).create();
        idle();
        pushRecord(uid, "aaaaaaaaaaa");
        pushRecord(uid, "bbbbbbbbbbb");
        // Once resumed it plays only the newest record, b; the node then holds three records, the
        // two pushed and another carrying b's link.
        tv.start().resume().visible();
        idle();
        assertEquals("bbbbbbbbbbb", youTube(tv.get()).getVideoId());
        assertEquals(List.of("aaaaaaaaaaa", "bbbbbbbbbbb", "bbbbbbbbbbb"), links());

        // After destroy a new record is still stored, making four, but the view keeps b and no
        // receiver is left behind.
        tv.pause().stop().destroy();
        pushRecord(uid, "ccccccccccc");
        assertEquals("bbbbbbbbbbb", youTube(tv.get()).getVideoId());
        assertEquals(4, links().size());
        assertFalse(receiverLeftBy(tv.get()));
    }

    @Test
    public void streamsCaughtOnAPageAreSentToTheTvPlayer() {
        TvPlayerActivity tv = startTvPlayer();
        // The constructor takes "tv", the account, the page URL, the party and the episode; the
        // activity is then built from an empty Intent.
        new WatchSeriesActivity2("tv", "me", "https://series.example.com/show/1", "party", "Episode1");
        WatchSeriesActivity2 series = Robolectric.buildActivity(WatchSeriesActivity2.class, new Intent()).setup().get();
        WebView webView = series.findViewById(R.id.webview);
        // Two stream loads are fed to the page's WebViewClient; after three seconds a dialog asks
        // whether to send, and yes sends the .m3u8 one, which the TV plays as HLS.
        shadowOf(webView).getWebViewClient().onLoadResource(webView, "https://cdn.example.com/ep1/index.m3u8");
        shadowOf(webView).getWebViewClient().onLoadResource(webView, "https://cdn.example.com/ep1/alt.mkv");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        idle();
        MediaSource source = exoPlayer(tv).getMediaSource();
        assertEquals("https://cdn.example.com/ep1/index.m3u8", source.getUri().toString());
        assertEquals(MediaSource.TYPE_HLS, source.getType());
    }

    private static TvPlayerActivity startTvPlayer() {
        signIn(PHONE, PHONE);
        TvPlayerActivity tv = Robolectric.buildActivity(TvPlayerActivity.class, new Intent()).setup().get();
        idle();
        return tv;
    }

    /**
     * Builds a record in the shape the TV reads: chatId is the uid so the TV accepts it, and time
     * is the current clock in milliseconds.
     */
    private static void pushRecord(String uid, String link) {
        Map<String, Object> record = new HashMap<>();
        record.put("chatId", uid);
        record.put("link", link);
        record.put("reload", "true");
        record.put("time", System.currentTimeMillis());
        FirebaseDatabase.getInstance().getReference("youtubetv").push().setValue(record);
        idle();
    }

    /**
     * Push keys sort by creation time, so the links come back in the order the records were
     * written.
     */
    private static List<String> links() {
        List<String> links = new ArrayList<>();
        for (DataSnapshot record : read("youtubetv").getChildren()) {
            links.add(record.getValue(Youtube.class).getLink());
        }
        return links;
    }

    private static YouTubePlayerView youTube(TvPlayerActivity tv) {
        return tv.findViewById(R.id.view);
    }

    /**
     * Returns the video frame's ExoPlayer, which in these tests is null until a non-YouTube link
     * is played.
     */
    private static SimpleExoPlayer exoPlayer(TvPlayerActivity tv) {
        return (SimpleExoPlayer) ((SimpleExoPlayerView) tv.findViewById(R.id.video_frame)).getPlayer();
    }
}
