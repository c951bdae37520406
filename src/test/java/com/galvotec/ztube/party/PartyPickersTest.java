/*
 * Drives each watch-party picker from the chat that PartyTest opens, following the path a user
 * takes. A click in the chat starts a screen, next() builds it, and item() lays out the tile to
 * tap. A WebView client callback, a dialog button or a typed link then makes the screen write to
 * the chat's youtubenew value. Posting tests read that value through posted(), check the
 * SONG_SEARCHED broadcast and check that each screen on the path is finishing. Channel data is
 * seeded into Firebase with putChannels before the grid opens, and some tests call a screen's
 * constructor with chat and list arguments before Robolectric builds that screen.
 */
package com.galvotec.ztube.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvotec.ztube.R;
import com.galvotec.ztube.activities.AddHlsActivity;
import com.galvotec.ztube.activities.AddHlsLoneActivity;
import com.galvotec.ztube.activities.AudibleActivity;
import com.galvotec.ztube.activities.BrowseActivity;
import com.galvotec.ztube.activities.ChannelActivity;
import com.galvotec.ztube.activities.ChannelDetailActivity;
import com.galvotec.ztube.activities.ChannelPanelActivity;
import com.galvotec.ztube.activities.ChannelPanelAloneActivity;
import com.galvotec.ztube.activities.ChooseUserChatActivity;
import com.galvotec.ztube.activities.ContentBroadSearchActivityPlayer;
import com.galvotec.ztube.activities.ExtraLinkActivity;
import com.galvotec.ztube.activities.HlsActivity;
import com.galvotec.ztube.activities.InternetActivity;
import com.galvotec.ztube.activities.PartySearchActivity;
import com.galvotec.ztube.activities.TvfPlayActivity;
import com.galvotec.ztube.activities.ui.MxPlayerActivity;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.models.DriveChannels;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;
import com.galvotec.ztube.utils.XacaList;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.kbeanie.multipicker.api.entity.ChosenAudio;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 13: the party pickers opened from ChatActivity, each posting to youtubenew/&lt;chatId&gt;/value
 * and broadcasting "SONG_SEARCHED".
 */
public class PartyPickersTest extends PartyTest {

    @Test
    public void channelGridListsChannelsAfterItsFixedTilesAndShowsItsWalkthroughOnce() {
        // The stored entries c1 and c2 are named "Add Channels" and "Drive", but positions 1 and 2
        // show "Add Channels/M3U File" and "Drive videos", so the first three positions carry the
        // grid's own labels while positions 3 and 4 show the stored names News and FMovies.
        putChannels();
        chat.findViewById(R.id.channels).performClick();
        ChannelActivity channels = (ChannelActivity) next(chat);
        RecyclerView grid = channels.findViewById(R.id.channelHomePage);
        assertEquals("YouTube", label(grid, 0));
        assertEquals("Add Channels/M3U File", label(grid, 1));
        assertEquals("Drive videos", label(grid, 2));
        assertEquals("News", label(grid, 3));
        assertEquals("FMovies", label(grid, 4));
        assertTrue(hasWalkthrough(channels));

        // The second grid from the same chat is scrolled and laid out up to its last tile before
        // the check, so the missing walkthrough is not down to an empty or unlaid window.
        chat.findViewById(R.id.channels).performClick();
        ChannelActivity again = (ChannelActivity) next(chat);
        item(again.findViewById(R.id.channelHomePage), 4);
        assertFalse(hasWalkthrough(again));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void channelGridTileRecycledForAnotherShowsOnlyItsOwnLook() {
        // One holder, created for the view type of position 1, is bound to position 1, then 0,
        // then 3, so an image or background left by an earlier bind would still be on the view in
        // these checks.
        putChannels();
        chat.findViewById(R.id.channels).performClick();
        RecyclerView grid = next(chat).findViewById(R.id.channelHomePage);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) grid.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(1));
        ImageView image = holder.itemView.findViewById(R.id.viewHolders);

        adapter.bindViewHolder(holder, 1);
        adapter.bindViewHolder(holder, 0);
        assertNull(image.getDrawable());
        adapter.bindViewHolder(holder, 3);
        // The News tile at position 3 must end with no background and with imageReplace shown,
        // even after the holder last showed the Add Channels tile.
        assertNull(image.getBackground());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.imageReplace).getVisibility());
    }

    @Test
    public void channelTileOpensItsPageAndACaughtStreamPostsWithThePage() {
        putChannels();
        chat.findViewById(R.id.channels).performClick();
        ChannelActivity channels = (ChannelActivity) next(chat);
        item(channels.findViewById(R.id.channelHomePage), 3).findViewById(R.id.viewHolders).performClick();
        InternetActivity internet = (InternetActivity) next(channels);
        WebView web = internet.findViewById(R.id.webview);
        assertEquals("https://news.example/live", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, "https://news.example/live");
        client.onLoadResource(web, "https://cdn.example/news.m3u8");
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        idle();

        assertEquals("https://cdn.example/news.m3u8 https://news.example/live", posted().get("link"));
        assertSongSearched();
        assertTrue(internet.isFinishing());
    }

    @Test
    public void youTubeTileSearchPostsTheWatchedVideoId() {
        putChannels();
        chat.findViewById(R.id.channels).performClick();
        ChannelActivity channels = (ChannelActivity) next(chat);
        item(channels.findViewById(R.id.channelHomePage), 0).findViewById(R.id.viewHolders).performClick();
        PartySearchActivity search = (PartySearchActivity) next(channels);
        WebView web = search.findViewById(R.id.webview);

        // A visited watch address is turned into just its v parameter, and that value alone is
        // posted.
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, "https://m.youtube.com/watch?v=dQw4w9WgXcQ", false);
        idle();

        assertEquals("dQw4w9WgXcQ", posted().get("link"));
        assertSongSearched();
        assertTrue(search.isFinishing());
    }

    @Test
    public void addChannelsImportsAnM3uFileSearchesItAndDeletesAll() throws Exception {
        putChannels();
        chat.findViewById(R.id.channels).performClick();
        ChannelActivity channels = (ChannelActivity) next(chat);
        item(channels.findViewById(R.id.channelHomePage), 1).findViewById(R.id.viewHolders).performClick();
        AddHlsActivity addHls = (AddHlsActivity) next(channels);
        File m3u = new File(RuntimeEnvironment.getApplication().getCacheDir(), "list.m3u");
        try (FileWriter writer = new FileWriter(m3u)) {
            writer.write("#EXTM3U\n"
                    + "#EXTINF:-1 tvg-logo=\"https://a.example/logo.png\" group-title=\"News\",Alpha News\n"
                    + "https://a.example/live.m3u8\n"
                    + "#EXTINF:-1 group-title=\"Sports\",Beta Sports\n"
                    + "https://b.example/stream\n");
        }
        // The upload path is only followed once both storage permissions are granted to the
        // application shadow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        addHls.findViewById(R.id.upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // Answering yes on the first dialog starts a picker for a result, and the test feeds the
        // file's uri back as that picker's result.
        ShadowActivity.IntentForResult pick = shadowOf(addHls).getNextStartedActivityForResult();
        shadowOf(addHls).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(m3u)));
        RecyclerView list = addHls.findViewById(R.id.customChannel);
        // The list fills after the result call returns, so this polls up to 200 rounds of 20 ms,
        // running the main looper each round, until both entries are shown.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() < 2); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(2, list.getAdapter().getItemCount());
        // The title comes from the text after the comma on the EXTINF line, so the second entry
        // reads "Beta Sports".
        assertEquals("Beta Sports", ((TextView) item(list, 1).findViewById(R.id.channelTitle)).getText().toString());
        // The stored list under "cutomChannels" keeps the first entry's tvg-logo address as its
        // image url.
        assertEquals("https://a.example/logo.png", Helper.stringToObjectConvertForChannel(
                new SharedPreferenceHelper(addHls).getStringPreference("cutomChannels")).get(0).getImageUrl());

        ((EditText) addHls.findViewById(R.id.searchY)).setText("beta");
        // The lower-case query "beta" still matches "Beta Sports", so the filter leaves out "Alpha
        // News" and keeps one row.
        addHls.findViewById(R.id.searchU).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Beta Sports", ((TextView) item(list, 0).findViewById(R.id.channelTitle)).getText().toString());

        // Delete clears the shown list and removes the stored preference itself, not just its
        // entries.
        addHls.findViewById(R.id.deleteChannelHolder).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertNull(new SharedPreferenceHelper(addHls).getStringPreference("cutomChannels"));
    }

    @Test
    public void addChannelsKeepsAPickThatComesBackBeforeTheStoredChannelsReload() throws Exception {
        // One channel is stored before the screen opens, so the reload on resume has something to
        // bring back.
        Channels saved = new Channels();
        saved.setChannelName("Alpha News");
        saved.setChannelUrl("https://a.example/live.m3u8");
        saved.setImageUrl("no image");
        new SharedPreferenceHelper(chat).setStringPreference("cutomChannels",
                Helper.objectToStringConvertForChannels(new ArrayList<>(List.of(saved))));
        new AddHlsActivity(chat, chatId, chat, new ArrayList<>(), null);
        ActivityController<AddHlsActivity> controller = Robolectric.buildActivity(AddHlsActivity.class,
                new Intent(chat, AddHlsActivity.class)).setup();
        RecyclerView list = controller.get().findViewById(R.id.customChannel);
        // The stored channels load after setup returns, so this waits until the list has an
        // adapter before going on.
        await(() -> list.getAdapter() != null);
        File m3u = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beta.m3u");
        try (FileWriter writer = new FileWriter(m3u)) {
            writer.write("#EXTM3U\n#EXTINF:-1,Beta Sports\nhttps://b.example/live.m3u8\n");
        }
        // The picked file is handed over by path, as the picker library's audio result.
        ChosenAudio audio = new ChosenAudio();
        audio.setOriginalPath(m3u.getAbsolutePath());

        // Back from the picker: the stored channels load again while the pick is read.
        controller.pause().resume();
        // The pick arrives right after a pause and resume, so the stored reload and the file read
        // overlap.
        controller.get().onAudiosChosen(new ArrayList<>(List.of(audio)));
        Thread.sleep(300);
        idle();

        // Two rows mean the stored Alpha News and the picked Beta Sports both survive, and neither
        // load replaced the other.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void addChannelsPostsASingleLink() {
        putChannels();
        chat.findViewById(R.id.channels).performClick();
        ChannelActivity channels = (ChannelActivity) next(chat);
        item(channels.findViewById(R.id.channelHomePage), 1).findViewById(R.id.viewHolders).performClick();
        AddHlsActivity addHls = (AddHlsActivity) next(channels);

        addHls.findViewById(R.id.upload).performClick();
        // Answering no on the first dialog opens a second dialog for one typed link, in place of
        // the file picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        Dialog linkDialog = ShadowDialog.getLatestDialog();
        ((EditText) linkDialog.findViewById(R.id.urlEntered)).setText("https://cdn.example/film.mp4");
        linkDialog.findViewById(R.id.yes).performClick();
        idle();

        assertEquals("https://cdn.example/film.mp4", posted().get("link"));
        assertSongSearched();
        // Posting closes both the add screen and the channel grid behind it.
        assertTrue(addHls.isFinishing());
        assertTrue(channels.isFinishing());
    }

    @Test
    public void driveTileOpensASavedVideosDetailWhoseWatchNowPosts() throws Exception {
        DriveChannels video = new DriveChannels();
        video.setChannelName("Holiday film");
        video.setChannelUrl("https://drive.google.com/file/d/abc/view");
        video.setImageUrl("");
        ArrayList<DriveChannels> saved = new ArrayList<>();
        saved.add(video);
        // The drive list is stored as a Java-serialized ArrayList of DriveChannels, Base64-encoded
        // with the DEFAULT flags, under "driveList".
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(saved);
        }
        new SharedPreferenceHelper(chat).setStringPreference("driveList", Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
        putChannels();
        chat.findViewById(R.id.channels).performClick();
        ChannelActivity channels = (ChannelActivity) next(chat);
        item(channels.findViewById(R.id.channelHomePage), 2).findViewById(R.id.viewHolders).performClick();
        ContentBroadSearchActivityPlayer drive = (ContentBroadSearchActivityPlayer) next(channels);

        // The first saved video opens its detail screen, whose title shows the stored name.
        item(drive.findViewById(R.id.channels), 0).performClick();
        ChannelDetailActivity detail = (ChannelDetailActivity) next(drive);
        assertEquals("Holiday film", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        detail.findViewById(R.id.watchNow).performClick();
        idle();

        assertEquals("https://drive.google.com/file/d/abc/view", posted().get("link"));
        assertSongSearched();
        // Watch Now closes the detail, the drive list and the channel grid together.
        assertTrue(detail.isFinishing());
        assertTrue(drive.isFinishing());
        assertTrue(channels.isFinishing());
    }

    @Test
    public void driveAndExtraLinkRestoredWithoutTheirListsClose() {
        // The constructor gets null for both lists before the screen is built, so the built screen
        // has no list to show.
        new ContentBroadSearchActivityPlayer(chat, null, null, chatId, chat);
        Activity drive = Robolectric.buildActivity(ContentBroadSearchActivityPlayer.class,
                new Intent(chat, ContentBroadSearchActivityPlayer.class)).setup().get();
        ((EditText) drive.findViewById(R.id.searchQuery)).setText("holiday");
        assertTrue(drive.isFinishing());
        // The same holds for the extra-link screen: given a null list, it is finishing as soon as
        // setup ends.
        new ExtraLinkActivity(null, chatId);
        assertTrue(Robolectric.buildActivity(ExtraLinkActivity.class, new Intent(chat, ExtraLinkActivity.class)).setup().get().isFinishing());
    }

    @Test
    public void browseTilesOpenTheirScreensAtTheirAddresses() {
        // Each row holds the label expected at that grid position, the screen its tile starts, and
        // the address that screen's WebView must load, or null where the check is skipped.
        Object[][] tiles = {
                {"YouTube", PartySearchActivity.class, null},
                {"WatchSeries", TvfPlayActivity.class, "https://watchmovie.cc"},
                {"GOGOAnime", TvfPlayActivity.class, "https://gogoanime2.org"},
                {"FMovies", TvfPlayActivity.class, "https://fmoviesto.cc/home"},
                {"Internet", InternetActivity.class, "https://google.com"},
                {"MX Player", MxPlayerActivity.class, null},
                {"Live Stream", HlsActivity.class, null},
                {"Add Channels/M3U File", AddHlsActivity.class, null},
                {"Drive videos", ContentBroadSearchActivityPlayer.class, null},
                {"Tvf Play", TvfPlayActivity.class, "https://www.tvfplay.com"},
                {"Audible Stories", AudibleActivity.class, null},
        };
        // Each round opens a fresh browse screen from the chat, so every tile is tapped on a grid
        // that nothing earlier has touched.
        for (int position = 0; position < tiles.length; position++) {
            BrowseActivity browse = openBrowse();
            RecyclerView grid = browse.findViewById(R.id.appbar);
            assertEquals(11, grid.getAdapter().getItemCount());
            assertEquals(tiles[position][0], label(grid, position));
            item(grid, position).findViewById(R.id.viewHolders).performClick();
            Activity opened = next(browse);
            // The tile's label is the failure message, so a mismatch names the tile.
            assertEquals((String) tiles[position][0], tiles[position][1], opened.getClass());
            if (tiles[position][2] != null) {
                WebView web = opened.findViewById(R.id.webview);
                assertEquals((String) tiles[position][0], tiles[position][2], shadowOf(web).getLastLoadedUrl());
            }
        }
    }

    @Test
    public void tvfPlayPostsACaughtStreamWithItsPage() {
        BrowseActivity browse = openBrowse();
        // Position 3 is the FMovies tile, which opens the TVF screen at the FMovies home page.
        item(browse.findViewById(R.id.appbar), 3).findViewById(R.id.viewHolders).performClick();
        TvfPlayActivity tvf = (TvfPlayActivity) next(browse);
        WebView web = tvf.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // As on the News page, the finished page and the caught resource are posted together,
        // stream first.
        client.onPageFinished(web, "https://fmoviesto.cc/film/1");
        client.onLoadResource(web, "https://cdn.example/film.mp4");
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        idle();

        assertEquals("https://cdn.example/film.mp4 https://fmoviesto.cc/film/1", posted().get("link"));
        assertSongSearched();
        assertTrue(tvf.isFinishing());
    }

    @Test
    public void liveStreamPostsATypedLinkTaggedHlscat() {
        BrowseActivity browse = openBrowse();
        // Position 6 is Live Stream, where the link is typed in by the user, not caught from a
        // page.
        item(browse.findViewById(R.id.appbar), 6).findViewById(R.id.viewHolders).performClick();
        HlsActivity hls = (HlsActivity) next(browse);

        ((EditText) hls.findViewById(R.id.searchY)).setText("https://tv.example/channel/7");
        hls.findViewById(R.id.searchU).performClick();
        idle();

        // The typed address is posted with " mp4 hlscat" appended.
        assertEquals("https://tv.example/channel/7 mp4 hlscat", posted().get("link"));
        assertSongSearched();
        assertTrue(hls.isFinishing());
    }

    @Test
    public void mxPlayerPostsThePagesContentUrlTaggedMxplayer() throws Exception {
        // The local page carries its video address only in a meta tag with itemprop contentUrl.
        String site = serve("/show/1", "<html><div itemprop=\"video\"><meta itemprop=\"contentUrl\" "
                + "content=\"https://media.example/v/show1.m3u8\"></div></html>");
        BrowseActivity browse = openBrowse();
        item(browse.findViewById(R.id.appbar), 5).findViewById(R.id.viewHolders).performClick();
        MxPlayerActivity mx = (MxPlayerActivity) next(browse);
        WebView web = mx.findViewById(R.id.webview);

        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, site + "/show/1", false);
        // The confirmation dialog does not appear at once after the visit, so this polls up to 200
        // rounds of 20 ms, running the main looper each round, until a dialog exists.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        idle();

        // The posted link is the page's contentUrl followed by " mxplayer", not the visited
        // address.
        assertEquals("https://media.example/v/show1.m3u8 mxplayer", posted().get("link"));
        assertSongSearched();
        assertTrue(mx.isFinishing());
    }

    @Test
    public void audiblePostsACaughtMp3TaggedMp4() {
        BrowseActivity browse = openBrowse();
        item(browse.findViewById(R.id.appbar), 10).findViewById(R.id.viewHolders).performClick();
        AudibleActivity audible = (AudibleActivity) next(browse);
        WebView web = audible.findViewById(R.id.webview);

        // No page-finished call comes first here, so the mp3 is posted without a page and tagged "
        // mp4".
        shadowOf(web).getWebViewClient().onLoadResource(web, "https://audio.example/story.mp3");
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        idle();

        assertEquals("https://audio.example/story.mp3 mp4", posted().get("link"));
        assertSongSearched();
        assertTrue(audible.isFinishing());
    }

    @Test
    public void extraLinkPostsTheTappedLink() {
        // The list's two callbacks are left empty, so only the added strings matter.
        XacaList links = new XacaList() {
            @Override
            public void onNewXacaAdd() {
            }

            @Override
            public void onDetachXaca() {
            }
        };
        links.addNewXacas("https://a.example/one.m3u8");
        links.addNewXacas("https://b.example/two.mp4 mp4");
        new ExtraLinkActivity(links, chatId);
        ExtraLinkActivity extra = Robolectric.buildActivity(ExtraLinkActivity.class,
                new Intent(chat, ExtraLinkActivity.class)).setup().get();
        View second = item(extra.findViewById(R.id.link_table_view), 1);
        // Rows are numbered from zero, so the second link is labelled "Link 1".
        assertEquals("Link 1", ((TextView) second.findViewById(R.id.linkHolder)).getText().toString());

        second.findViewById(R.id.playButton).performClick();
        idle();

        // The play button posts the stored string as it stands, suffix included.
        assertEquals("https://b.example/two.mp4 mp4", posted().get("link"));
        assertTrue(extra.isFinishing());
    }

    @Test
    public void closedScreensLeaveNoReceiverAndTheChannelGridStopsFollowingChannels() {
        putChannels();
        // Each screen that takes constructor arguments gets them here before it is built in the
        // loop below.
        Channels channel = new Channels();
        channel.setChannelName("News");
        new AddHlsActivity(chat, chatId, chat, new ArrayList<>(), null);
        new ChannelDetailActivity(chatId, channel, chat, chat, chat);
        new ChannelPanelActivity(chat, new ArrayList<>(), new ArrayList<>(), chatId, chat, new ArrayList<>(), null, "TVF");
        new ChannelPanelAloneActivity(chat, new ArrayList<>(), new ArrayList<>(), "TVF");
        new ChooseUserChatActivity(chat, new ArrayList<>(), new Helper(chat).getLoggedInUser(), new Helper(chat));
        new InternetActivity("chat", chatId, "", "", "https://google.com");
        new ContentBroadSearchActivityPlayer(chat, new ArrayList<>(), new ArrayList<>(), chatId, chat);
        new ExtraLinkActivity(new XacaList() {
            @Override
            public void onNewXacaAdd() {
            }

            @Override
            public void onDetachXaca() {
            }
        }, chatId);
        for (Class<? extends Activity> screen : List.of(ChannelActivity.class, BrowseActivity.class, AddHlsActivity.class,
                AddHlsLoneActivity.class, ChannelDetailActivity.class, ChannelPanelActivity.class,
                ChannelPanelAloneActivity.class, ChooseUserChatActivity.class, InternetActivity.class,
                ContentBroadSearchActivityPlayer.class, ExtraLinkActivity.class)) {
            // Every screen gets the chatId extra, and the main looper runs once before the
            // receiver check.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen,
                    new Intent(chat, screen).putExtra("chatId", chatId)).setup();
            idle();
            Activity activity = controller.get();
            RecyclerView grid = activity.findViewById(R.id.channelHomePage);
            // The adapter shown before closing is kept so that a later swap can be caught; screens
            // without a channel grid give null.
            RecyclerView.Adapter<?> shown = grid == null ? null : grid.getAdapter();
            assertTrue(screen.getSimpleName(), receiverLeftBy(activity));
            controller.pause().stop().destroy();
            // Destroying the screen must take away the receiver it had while open.
            assertFalse(screen.getSimpleName(), receiverLeftBy(activity));
            // A channel written after the destroy must leave the closed grid's adapter in place;
            // the name carries the screen's name, so each round writes a different value under c5.
            putChannel("c5", "Sports " + screen.getSimpleName(), "https://sports.example/live", "1");
            idle();
            assertTrue(grid == null || grid.getAdapter() == shown);
        }
    }

    // ---- helpers ----

    /** Three entries behind the fixed tiles, then two channels. */
    private static void putChannels() {
        // The first three entries sit behind the fixed tiles, so their names do not show.
        putChannel("c0", "YouTube", "https://www.youtube.com", "0");
        putChannel("c1", "Add Channels", "", "0");
        putChannel("c2", "Drive", "", "0");
        putChannel("c3", "News", "https://news.example/live", "7");
        putChannel("c4", "FMovies", "https://fmovies.example", "9");
    }

    private BrowseActivity openBrowse() {
        // Opening browse from the chat gives each caller a new screen.
        chat.findViewById(R.id.browse).performClick();
        return (BrowseActivity) next(chat);
    }

    private static String label(RecyclerView grid, int position) {
        // The shown label is the item's channelDescription text, read after the item is laid out.
        return ((TextView) item(grid, position).findViewById(R.id.channelDescription)).getText().toString();
    }

    private static boolean hasWalkthrough(Activity activity) {
        // The walkthrough is found by searching the whole window from its decor view, not just the
        // content.
        return find((ViewGroup) activity.getWindow().getDecorView());
    }

    private static boolean find(ViewGroup group) {
        // The search goes depth-first and stops at the first TapTargetView at any depth; an empty
        // group yields false.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TapTargetView || (child instanceof ViewGroup && find((ViewGroup) child))) {
                return true;
            }
        }
        return false;
    }
}
