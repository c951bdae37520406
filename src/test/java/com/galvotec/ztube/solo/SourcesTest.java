/*
 * Drives each source tile of the home tab on its own, from MainActivity to the screen that plays.
 * Web sources are fed through their WebView clients with visited URLs, finished pages or loaded
 * resources. Pages on a local test server stand in for real sites where the screen fetches HTML.
 * Each test ends by reading the source that ContentPlayerActivity prepared, or the video id of a
 * YouTube view.
 */
package com.galvotec.ztube.solo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvotec.ztube.R;
import com.galvotec.ztube.activities.AddHlsLoneActivity;
import com.galvotec.ztube.activities.AudibleActivity;
import com.galvotec.ztube.activities.ContentPlayerActivity;
import com.galvotec.ztube.activities.MainActivity;
import com.galvotec.ztube.activities.TvfPlayActivity;
import com.galvotec.ztube.activities.WatchSeriesActivity;
import com.galvotec.ztube.activities.WatchSeriesLonePlayer;
import com.galvotec.ztube.activities.YoutubeActivity;
import com.galvotec.ztube.activities.YoutubeMiniActivity;
import com.galvotec.ztube.activities.ui.MxPlayerActivity;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.utils.HeavySmokerListDialog;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;
import com.galvotec.ztube.utils.WatchSeriesPartyCreator;

import com.google.android.exoplayer2.source.MediaSource;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Jobs 7 and 8: each source tile of the home tab, alone, up to the player. */
public class SourcesTest extends SoloTest {

    @Test
    public void networkStreamImportsAnM3uAndKeepsTheSavedChannels() throws Exception {
        // Storage permissions are granted up front so the upload path reaches the file picker. One
        // channel is saved beforehand to show that an import adds to the kept list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<Channels> saved = new ArrayList<>(List.of(channel("Saved Sports", "https://live.example/sports.m3u8")));
        new SharedPreferenceHelper(RuntimeEnvironment.getApplication())
                .setStringPreference("cutomChannels", Helper.objectToStringConvertForChannels(saved));
        MainActivity main = home();
        clickSource(main, "Network Stream");
        AddHlsLoneActivity hls = follow(AddHlsLoneActivity.class);
        RecyclerView grid = hls.findViewById(R.id.customChannel);
        // The grid is filled asynchronously, so the test waits for an adapter before using it.
        await(() -> grid.getAdapter() != null);

        hls.findViewById(R.id.upload).performClick();
        // Answering yes in the first dialog chooses a file import, which starts a GET_CONTENT
        // picker for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(hls).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File m3u = new File(hls.getFilesDir(), "channels.m3u");
        Files.write(m3u.toPath(), ("#EXTM3U\n"
                + "#EXTINF:-1 tvg-logo=\"file:///android_asset/logos/news.png\",News One\n"
                + "https://live.example/news/index.m3u8\n"
                + "#EXTINF:-1,Movies HD\n"
                + "https://live.example/movies/stream\n").getBytes(StandardCharsets.UTF_8));
        // The picker result hands back the written file as a file URI.
        shadowOf(hls).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(m3u)));
        // One saved channel plus two imported ones makes three. The saved channel stays first and
        // the imported ones follow in file order, both on screen and in "cutomChannels".
        await(() -> grid.getAdapter().getItemCount() == 3);

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            shown.add(((TextView) row(grid, i).findViewById(R.id.channelTitle)).getText().toString());
        }
        assertEquals(List.of("Saved Sports", "News One", "Movies HD"), shown);
        List<Channels> kept = Helper.stringToObjectConvertForChannel(new SharedPreferenceHelper(hls).getStringPreference("cutomChannels"));
        assertEquals(3, kept.size());
    }

    @Test
    public void networkStreamPlaysOneLinkInTheChosenFormat() {
        MainActivity main = home();
        clickSource(main, "Network Stream");
        AddHlsLoneActivity hls = follow(AddHlsLoneActivity.class);
        hls.findViewById(R.id.upload).performClick();
        // Answering no chooses a single link instead of a file.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        Dialog linkDialog = ShadowDialog.getLatestDialog();
        ((EditText) linkDialog.findViewById(R.id.urlEntered)).setText("http://live.example/channel/7");
        // The URL has no known stream extension, so the first yes only reveals the format choice.
        // Picking mkv and pressing yes again plays it as a progressive source on the bare URL.
        linkDialog.findViewById(R.id.yes).performClick();
        assertEquals(View.VISIBLE, linkDialog.findViewById(R.id.extensionHolder).getVisibility());

        ((RadioButton) linkDialog.findViewById(R.id.mkv)).setChecked(true);
        linkDialog.findViewById(R.id.yes).performClick();
        MediaSource source = preparedSource(follow(ContentPlayerActivity.class));
        assertEquals(MediaSource.TYPE_PROGRESSIVE, source.getType());
        assertEquals(Uri.parse("http://live.example/channel/7"), source.getUri());
    }

    @Test
    public void youtubeWatchPagePlaysItsVideoInTheMiniPlayer() {
        MainActivity main = home();
        clickSource(main, "Youtube");
        YoutubeActivity youtube = follow(YoutubeActivity.class);
        WebView web = youtube.findViewById(R.id.webview);
        // A watch page entering the history opens YoutubeMiniActivity on the v parameter, with
        // "&t=3" dropped.
        client(web).doUpdateVisitedHistory(web, "https://m.youtube.com/watch?v=abcDEF12345&t=3", false);

        YoutubeMiniActivity mini = follow(YoutubeMiniActivity.class);
        assertEquals("abcDEF12345", ((YouTubePlayerView) mini.findViewById(R.id.youtubeMini)).getVideoId());
    }

    @Test
    public void mxPlayerPlaysTheContentUrlOfTheVisitedPage() throws Exception {
        // serve() returns the base URL of a local page whose video block gives the stream in a
        // contentUrl meta tag.
        String site = serve("/show/kota", "<html><div itemprop=\"video\"><meta itemprop=\"contentUrl\" "
                + "content=\"https://media.example/hls/kota/index.m3u8\"></div></html>");
        MainActivity main = home();
        clickSource(main, "MX Player");
        MxPlayerActivity mx = follow(MxPlayerActivity.class);
        WebView web = mx.findViewById(R.id.webview);
        // The screen first loads the site's home page, then acts on the pages visited after it.
        assertEquals("https://www.mxplayer.in", shadowOf(web).getLastLoadedUrl());

        client(web).doUpdateVisitedHistory(web, site + "/show/kota", false);
        // The page is fetched asynchronously, so the test waits for the dialog. Its yes button
        // plays the contentUrl stream as HLS.
        await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        MediaSource source = preparedSource(follow(ContentPlayerActivity.class));
        assertEquals(MediaSource.TYPE_HLS, source.getType());
        assertEquals(Uri.parse("https://media.example/hls/kota/index.m3u8"), source.getUri());
    }

    @Test
    public void tvfPlayListsEachCaughtStreamOnceAndPlaysTheChosenOne() {
        // urlList is static, so it is cleared to stop streams caught in an earlier test from
        // showing here.
        HeavySmokerListDialog.urlList.clear();
        MainActivity main = home();
        clickSource(main, "TVF Play");
        TvfPlayActivity tvf = follow(TvfPlayActivity.class);
        WebView web = tvf.findViewById(R.id.webview);
        assertEquals("https://www.tvfplay.com", shadowOf(web).getLastLoadedUrl());

        // After the page finishes, both m3u8 resources loaded by it are listed. Pressing play on
        // row 1 plays the 720 stream.
        client(web).onPageFinished(web, "https://www.tvfplay.com/kota-factory/s2");
        client(web).onLoadResource(web, "https://cdn.example/kota/480/index.m3u8");
        client(web).onLoadResource(web, "https://cdn.example/kota/720/index.m3u8");
        RecyclerView caught = ShadowDialog.getLatestDialog().findViewById(R.id.urlList);
        assertEquals(2, caught.getAdapter().getItemCount());
        row(caught, 1).findViewById(R.id.playButton).performClick();
        MediaSource source = preparedSource(follow(ContentPlayerActivity.class));
        assertEquals(MediaSource.TYPE_HLS, source.getType());
        assertEquals(Uri.parse("https://cdn.example/kota/720/index.m3u8"), source.getUri());
    }

    @Test
    public void tvfPlayAfterACancelledDialogPlaysTheNewStream() {
        // Cancelling the first dialog and opening the source again must play only the stream
        // caught afterwards, not the old one kept from before.
        HeavySmokerListDialog.urlList.clear();
        MainActivity main = home();
        clickSource(main, "TVF Play");
        WebView web = follow(TvfPlayActivity.class).findViewById(R.id.webview);
        client(web).onLoadResource(web, "https://cdn.example/old/index.m3u8");
        ShadowDialog.getLatestDialog().cancel();
        clickSource(main, "TVF Play");
        web = follow(TvfPlayActivity.class).findViewById(R.id.webview);
        client(web).onLoadResource(web, "https://cdn.example/new/index.m3u8");
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals(Uri.parse("https://cdn.example/new/index.m3u8"), preparedSource(follow(ContentPlayerActivity.class)).getUri());
    }

    @Test
    public void audiblePlaysTheCaughtMp3() {
        MainActivity main = home();
        clickSource(main, "Audible Stories");
        AudibleActivity audible = follow(AudibleActivity.class);
        WebView web = audible.findViewById(R.id.webview);
        assertEquals("https://www.digitalbook.io", shadowOf(web).getLastLoadedUrl());

        // A loaded .mp3 resource opens a dialog, and yes plays it as a progressive source.
        client(web).onLoadResource(web, "https://cdn.example/stories/fox.mp3");
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        MediaSource source = preparedSource(follow(ContentPlayerActivity.class));
        assertEquals(MediaSource.TYPE_PROGRESSIVE, source.getType());
        assertEquals(Uri.parse("https://cdn.example/stories/fox.mp3"), source.getUri());
    }

    @Test
    public void sourceScreensKeepNoReceiverOnceClosed() {
        MainActivity main = home();
        // The three screens are started in this order, and the loop consumes their intents in the
        // same order.
        clickSource(main, "MX Player");
        clickSource(main, "TVF Play");
        main.findViewById(R.id.watchSeries).performClick();
        for (Class<? extends Activity> screen : List.of(MxPlayerActivity.class, TvfPlayActivity.class, WatchSeriesActivity.class)) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, next).setup();
            controller.pause().stop().destroy();
            assertFalse(receiverLeftBy(controller.get()));
        }
    }

    /**
     * An episode page: its server-ax block links each episode through data-link, with titles
     * "Episode 1" and "Episode 3". A path ending in episode-1 must pick the first link.
     */
    private static final String EPISODES = "<html><iframe src=/player\"></iframe><div id=\"server-ax\">"
            + "<a data-link='https://cdn.example/kota/ep1.html' title=\"Episode 1\">1</a>"
            + "<a data-link='https://cdn.example/kota/ep3.html' title=\"Episode 3\">3</a></div></html>";

    @Test
    public void watchSeriesEpisodeLinkEndingInASlashStillPlays() throws Exception {
        // alreadyStrarted is static, so it is reset before each series test.
        WatchSeriesPartyCreator.alreadyStrarted = false; // as in a fresh process
        String site = serve("/kota/episode-1", EPISODES);
        home().findViewById(R.id.watchSeries).performClick();
        WebView web = follow(WatchSeriesActivity.class).findViewById(R.id.webview);
        // The same episode URL with a trailing slash must still lead to WatchSeriesLonePlayer.
        client(web).shouldOverrideUrlLoading(web, site + "/kota/episode-1/");
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        follow(WatchSeriesLonePlayer.class);
    }

    @Test
    public void watchSeriesPlaysTheEpisodeTheLinkNames() throws Exception {
        WatchSeriesPartyCreator.alreadyStrarted = false; // as in a fresh process
        // The second page has no server-ax block, so it gives no episode link.
        String site = serve("/kota/episode-1", EPISODES, "/none/episode-1", "<html><iframe src=/player\"></iframe></html>");
        MainActivity main = home();
        main.findViewById(R.id.watchSeries).performClick();
        WatchSeriesActivity series = follow(WatchSeriesActivity.class);
        WebView web = series.findViewById(R.id.webview);

        // The page with no episode links ends in the error dialog rather than a player.
        client(web).shouldOverrideUrlLoading(web, site + "/none/episode-1");
        await(() -> "Unable to play stream".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText()));
        client(web).shouldOverrideUrlLoading(web, site + "/kota/episode-1");
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        WatchSeriesLonePlayer lone = follow(WatchSeriesLonePlayer.class);
        WebView episode = lone.findViewById(R.id.webview);
        // The lone player loads the data-link of episode 1, and the HLS resource caught there
        // plays in ContentPlayerActivity.
        assertEquals("https://cdn.example/kota/ep1.html", shadowOf(episode).getLastLoadedUrl());
        client(episode).onLoadResource(episode, "https://cdn.example/kota/ep1/index.m3u8");
        MediaSource source = preparedSource(follow(ContentPlayerActivity.class));
        assertEquals(MediaSource.TYPE_HLS, source.getType());
        assertEquals(Uri.parse("https://cdn.example/kota/ep1/index.m3u8"), source.getUri());
        // The pushed record holds the stream URL followed by a space and the tag " papajons",
        // which is the tagged-link form that getLink later cuts back to the bare URL.
        assertEquals("https://cdn.example/kota/ep1/index.m3u8 papajons", onlyTvRecord().getLink());
    }
}
