/*
 * Checks the home screen end to end with a signed-in user. Each test puts channels in the
 * "Channels" catalogue or a saved drive list, builds MainActivity through home(), then drives
 * rows, tabs and buttons. follow() picks up each screen the app starts, in order, so that steps
 * can be chained: trailer to player, tab to tab, and search to detail to player. Results are read
 * from views, from the shadowed WebView and intents, and from the single record pushed under
 * "youtubetv".
 */
package com.galvotec.ztube.solo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvotec.ztube.R;
import com.galvotec.ztube.activities.ContentBroadSearchActivity;
import com.galvotec.ztube.activities.ContentDetailActivity;
import com.galvotec.ztube.activities.ContentPlayerActivity;
import com.galvotec.ztube.activities.ContentPlayerActivity2;
import com.galvotec.ztube.activities.MainActivity;
import com.galvotec.ztube.models.DriveChannels;
import com.galvotec.ztube.models.Youtube;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Jobs 3, 4 and 9: the home tab, the YouTube tab, and search to detail to player. */
public class HomeTest extends SoloTest {

    /**
     * Three catalogue entries are added, and only the two with "trailer" in their name count as
     * trailers. The third entry adds nothing to either list, because the six source tiles are a
     * fixed set that does not depend on the catalogue.
     */
    @Test
    public void homeShowsTheCataloguesTrailersAndTheSixSources() {
        addToCatalogue(channel("Kota_trailer", "trailerKota1 movieKota01"));
        addToCatalogue(channel("Mirzapur Trailer", "trailerMirz1 movieMirz01"));
        addToCatalogue(channel("Kota_tvfheader_S2", "https://tvf.example/kota"));
        MainActivity main = home();

        RecyclerView trailers = main.findViewById(R.id.trailerContent);
        assertEquals(2, trailers.getAdapter().getItemCount());
        // A trailer link holds two space-separated ids, and the trailer's player cues the first
        // one: "trailerKota1 movieKota01" gives "trailerKota1".
        assertEquals("trailerKota1", ((YouTubePlayerView) row(trailers, 0).findViewById(R.id.trailerView)).getVideoId());
        RecyclerView tiles = main.findViewById(R.id.trendingContent);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(tiles, i).findViewById(R.id.channelTitle)).getText().toString());
        }
        assertEquals(List.of("Youtube", "MX Player", "TVF Play", "Audible Stories", "Google Drive", "Network Stream"), titles);
    }

    @Test
    public void aTrailersWatchAndPlayButtonsOpenItsOwnFilm() {
        addToCatalogue(channel("Kota_trailer", "trailerKota1 movieKota01"));
        addToCatalogue(channel("Mirzapur Trailer", "trailerMirz1 movieMirz01"));
        MainActivity main = home();
        RecyclerView trailers = main.findViewById(R.id.trailerContent);

        // The second row's player is held before idle() so that the volume check below reads that
        // same view instance after the swipes.
        row(trailers, 0).findViewById(R.id.swipeRight).performClick();
        YouTubePlayerView second = row(trailers, 1).findViewById(R.id.trailerView);
        idle();
        row(trailers, 1).findViewById(R.id.swipeLeft).performClick();
        // After swiping right and back left, the volume button of the first trailer sets its
        // player to 100, while the second trailer's player stays muted at 0.
        row(trailers, 0).findViewById(R.id.volume).performClick();
        assertEquals(100, ((YouTubePlayerView) row(trailers, 0).findViewById(R.id.trailerView)).getYouTubePlayer().getVolume());
        assertEquals(0, second.getYouTubePlayer().getVolume());
        // Watch Now opens ContentPlayerActivity2 on the second id of the link. It also pushes
        // exactly one "youtubetv" record that carries the user's uid and that film id.
        row(trailers, 0).findViewById(R.id.watchNow).performClick();
        ContentPlayerActivity2 player = follow(ContentPlayerActivity2.class);
        assertEquals("movieKota01", ((YouTubePlayerView) player.findViewById(R.id.youtubeLone)).getVideoId());
        Youtube record = onlyTvRecord();
        assertEquals(uid, record.getChatId());
        assertEquals("movieKota01", record.getLink());

        // Play Now opens the same film. onlyTvRecord() is not called again here, since a second
        // push would make it fail.
        row(trailers, 0).findViewById(R.id.playNow).performClick();
        player = follow(ContentPlayerActivity2.class);
        assertEquals("movieKota01", ((YouTubePlayerView) player.findViewById(R.id.youtubeLone)).getVideoId());
    }

    @Test
    public void youtubeTabPlaysThePickedVideoSharesItAndGoesPictureInPicture() {
        MainActivity main = home();
        ((BottomNavigationView) main.findViewById(R.id.tabLayout)).setSelectedItemId(R.id.tabYoutube);
        idle();
        WebView web = main.findViewById(R.id.webview);
        // Opening the YouTube tab loads the trending page into the tab's WebView.
        assertEquals("https://www.youtube.com/trending", shadowOf(web).getLastLoadedUrl());

        // A true return means the WebView does not navigate; the video id is taken from the v
        // parameter instead. With "&t=3s" added, the id is still "abcDEF12345", so extra
        // parameters are dropped.
        assertTrue(client(web).shouldOverrideUrlLoading(web, "https://m.youtube.com/watch?v=abcDEF12345"));
        YouTubePlayerView player = main.findViewById(R.id.youtube_player_view);
        assertEquals("abcDEF12345", player.getVideoId());
        assertTrue(client(web).shouldOverrideUrlLoading(web, "https://m.youtube.com/watch?v=abcDEF12345&t=3s"));
        assertEquals("abcDEF12345", player.getVideoId());
        // Pressing custom action 2 twice must leave the bottom tabs and the top bar visible again.
        player.getPlayerUiController().performCustomAction2();
        player.getPlayerUiController().performCustomAction2();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabLayout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.top).getVisibility());
        // The share button starts a chooser whose EXTRA_INTENT carries the text, with the watch
        // link rewritten to the short youtu.be form.
        main.findViewById(R.id.btn_search).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Check out this track: https://youtu.be/abcDEF12345 shared via The watchspot live",
                share.getStringExtra(Intent.EXTRA_TEXT));
        // The like button puts the activity into picture-in-picture mode.
        main.findViewById(R.id.like).performClick();
        assertTrue(main.isInPictureInPictureMode());
    }

    /**
     * Leaving the home tab releases the trailer players. A catalogue push made after that point
     * must not replace the tile adapter. Coming back from the YouTube tab releases its player in
     * turn.
     */
    @Test
    public void aLeftTabReleasesItsPlayersAndNoLongerFollowsTheCatalogue() {
        addToCatalogue(channel("Kota_trailer", "trailerKota1 movieKota01"));
        MainActivity main = home();
        YouTubePlayerView trailer = row(main.findViewById(R.id.trailerContent), 0).findViewById(R.id.trailerView);
        RecyclerView tiles = main.findViewById(R.id.trendingContent);
        RecyclerView.Adapter<?> tilesAdapter = tiles.getAdapter();
        BottomNavigationView tabs = main.findViewById(R.id.tabLayout);
        tabs.setSelectedItemId(R.id.tabYoutube);
        idle();
        YouTubePlayerView youtube = main.findViewById(R.id.youtube_player_view);
        addToCatalogue(channel("Mirzapur Trailer", "trailerMirz1 movieMirz01"));
        idle();
        assertTrue(trailer.isReleased());
        assertSame(tilesAdapter, tiles.getAdapter());

        tabs.setSelectedItemId(R.id.tabHome);
        idle();
        assertTrue(youtube.isReleased());
    }

    @Test
    public void searchNarrowsByNameAndADriveVideoPlaysFromItsDetails() throws Exception {
        // Two drive videos are saved in preferences under "driveList", serialised by Helper. The
        // raw List cast matches the parameter type that the converter accepts.
        List<DriveChannels> drive = new ArrayList<>(List.of(driveVideo("Holiday Clip", "https://drive.example/holiday.mp4"),
                driveVideo("Family Film", "https://drive.example/family.mkv")));
        new SharedPreferenceHelper(RuntimeEnvironment.getApplication())
                .setStringPreference("driveList", Helper.objectToStringConvertForChannels((List) drive));
        MainActivity main = home();
        main.findViewById(R.id.movieSearch).performClick();
        ContentBroadSearchActivity sources = follow(ContentBroadSearchActivity.class);
        RecyclerView found = sources.findViewById(R.id.channels);
        // All six sources are listed before any query is typed. "DRIVE" then narrows the list to
        // one source, so matching ignores case.
        assertEquals(6, found.getAdapter().getItemCount());
        ((EditText) sources.findViewById(R.id.searchQuery)).setText("DRIVE");
        assertEquals(1, found.getAdapter().getItemCount());

        // Tapping the drive source opens a second ContentBroadSearchActivity that lists the saved
        // videos. There, "family" keeps only "Family Film".
        row(found, 0).performClick();
        ContentBroadSearchActivity videos = follow(ContentBroadSearchActivity.class);
        found = videos.findViewById(R.id.channels);
        ((EditText) videos.findViewById(R.id.searchQuery)).setText("family");
        assertEquals(1, found.getAdapter().getItemCount());
        row(found, 0).performClick();
        ContentDetailActivity detail = follow(ContentDetailActivity.class);
        assertEquals("Family Film", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        detail.findViewById(R.id.watchNow).performClick();
        // The .mkv drive link plays as a progressive source on its bare URL.
        MediaSource source = preparedSource(follow(ContentPlayerActivity.class));
        assertEquals(MediaSource.TYPE_PROGRESSIVE, source.getType());
        assertEquals(Uri.parse("https://drive.example/family.mkv"), source.getUri());
    }

    @Test
    public void searchAndDetailLetGoOfTheirReceiversWhenDestroyed() {
        new ContentBroadSearchActivity(RuntimeEnvironment.getApplication(), new ArrayList<>(), new ArrayList<>());
        new ContentDetailActivity(channel("Family Film", "https://drive.example/family.mkv"), RuntimeEnvironment.getApplication());
        for (Class<? extends Activity> screen : List.of(ContentBroadSearchActivity.class, ContentDetailActivity.class)) {
            var controller = Robolectric.buildActivity(screen).setup();
            // receiverLeftBy must be true while the screen is alive and false once it is
            // destroyed. The class name is used as the message so a failure shows which screen
            // kept its receiver.
            assertTrue(screen.getSimpleName(), receiverLeftBy(controller.get()));
            controller.pause().stop().destroy();
            assertFalse(screen.getSimpleName(), receiverLeftBy(controller.get()));
        }
    }

    @Test
    public void searchAndDetailRestoredWithoutTheirDataClose() {
        // When search and detail are handed null data, as on a restore with nothing kept, both
        // finish during setup. Typing a query into the finishing search screen must not throw.
        new ContentBroadSearchActivity(RuntimeEnvironment.getApplication(), null, null);
        ContentBroadSearchActivity search = Robolectric.buildActivity(ContentBroadSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.searchQuery)).setText("family");
        assertTrue(search.isFinishing());
        new ContentDetailActivity(null, RuntimeEnvironment.getApplication());
        assertTrue(Robolectric.buildActivity(ContentDetailActivity.class).setup().get().isFinishing());
    }

    /**
     * Builds a drive video with an empty image URL, which is all the search and detail steps read.
     */
    private static DriveChannels driveVideo(String name, String url) {
        DriveChannels video = new DriveChannels();
        video.setChannelName(name);
        video.setChannelUrl(url);
        video.setImageUrl("");
        return video;
    }
}
