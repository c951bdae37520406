/*
 * Pins down the rules the source screens rely on: how Helper splits tagged links and trailer
 * links, how AddHlsLoneActivity turns M3U lines into saved channels, and which requests
 * TvfPlayActivity's WebView client answers itself as ads. M3U text goes in through the picker
 * callback. The result is read back from the "cutomChannels" preference.
 */
package com.galvotec.ztube.solo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.galvotec.ztube.R;
import com.galvotec.ztube.activities.AddHlsLoneActivity;
import com.galvotec.ztube.activities.TvfPlayActivity;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;
import com.kbeanie.multipicker.api.entity.ChosenAudio;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The rules the solo jobs rest on: tagged links, M3U lines, the ad block list. */
public class RulesTest extends SoloTest {

    @Test
    public void aTaggedLinkGivesItsBareUrlAndATrailerItsFilm() {
        // A link may carry a tag or a page URL after a space, and getLink keeps only the first
        // token. A link with no space comes back unchanged.
        assertEquals("https://cdn.example/kota.mp4", Helper.getLink("https://cdn.example/kota.mp4 mp4"));
        assertEquals("https://cdn.example/kota.m3u8", Helper.getLink("https://cdn.example/kota.m3u8 https://page.example/kota"));
        assertEquals("https://cdn.example/kota.m3u8", Helper.getLink("https://cdn.example/kota.m3u8"));
        // A trailer link gives its second id. A link with a single id gives that id back.
        assertEquals("movieKota01", Helper.getLinkTrailerPlayer("trailerKota1 movieKota01"));
        assertEquals("trailerKota1", Helper.getLinkTrailerPlayer("trailerKota1"));
    }

    @Test
    public void m3uLinesBecomeChannelsWithNameLogoAndType() throws Exception {
        // The input has four URL lines, but the rtmp line is skipped and the blank line is
        // ignored, so three channels are kept.
        List<Channels> channels = importM3u("#EXTM3U\n"
                + "#EXTINF:-1 tvg-id=\"n1\" tvg-logo=\"file:///android_asset/logos/news.png\" group-title=\"News\",News One\n"
                + "https://live.example/news/index.m3u8\n"
                + "#EXTINF:-1,Movies, HD\n"
                + "http://live.example/movies/stream\n"
                + "rtmp://live.example/skipped\n"
                + "\n"
                + "#EXTINF:-1,Kota Film\n"
                + "https://live.example/kota/manifest.mpd\n");

        assertEquals(3, channels.size());
        // The tvg-logo value becomes the image. Entries with no logo get "no image".
        assertChannel(channels.get(0), "News One", "https://live.example/news/index.m3u8", "file:///android_asset/logos/news.png");
        // The comma inside "Movies, HD" is dropped from the name. The http URL, which has no known
        // stream extension, is saved with " mp4" appended as its tag.
        assertChannel(channels.get(1), "Movies HD", "http://live.example/movies/stream mp4", "no image");
        assertChannel(channels.get(2), "Kota Film", "https://live.example/kota/manifest.mpd", "no image");
    }

    @Test
    public void anM3uWithoutLinksIsRefused() throws Exception {
        // When no line holds a usable link, nothing is saved, so importM3u returns null, and a
        // toast asks for an m3u file.
        assertNull(importM3u("#EXTM3U\n#EXTINF:-1,News One\nrtmp://live.example/news\n"));
        assertEquals("Unable to read file, ensure file extension is m3u", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adsAreAnsweredEmptyFromTheBlockList() {
        new TvfPlayActivity("lone", "gandu", "gandu", "gandu", "https://www.tvfplay.com");
        TvfPlayActivity tvf = Robolectric.buildActivity(TvfPlayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TvfPlayActivity.class)).setup().get();
        WebView web = tvf.findViewById(R.id.webview);

        // For shouldInterceptRequest, a non-null response replaces the request, and null lets the
        // WebView load it. Two known ad hosts and a path containing "AdServer" are answered, while
        // an ordinary stream passes through.
        assertNotNull(client(web).shouldInterceptRequest(web, request("https://pagead2.googlesyndication.com/pagead/show_ads.js")));
        assertNotNull(client(web).shouldInterceptRequest(web, request("https://stats.g.doubleclick.net/collect")));
        assertNotNull(client(web).shouldInterceptRequest(web, request("https://cdn.example/AdServer/banner.js")));
        assertNull(client(web).shouldInterceptRequest(web, request("https://cdn.example/kota/index.m3u8")));
    }

    /** Hands the file to AddHlsLoneActivity's picker callback; returns the channels it kept. */
    private static List<Channels> importM3u(String text) throws Exception {
        // A new AddHlsLoneActivity is built for each call, so the file always goes to a freshly
        // created screen.
        AddHlsLoneActivity hls = Robolectric.buildActivity(AddHlsLoneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddHlsLoneActivity.class)).setup().get();
        File file = new File(hls.getFilesDir(), "playlist.m3u");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        ChosenAudio audio = new ChosenAudio();
        audio.setOriginalPath(file.getAbsolutePath());
        hls.onAudiosChosen(new ArrayList<>(List.of(audio)));
        String kept = new SharedPreferenceHelper(hls).getStringPreference("cutomChannels");
        // The null check keeps the "nothing saved" case apart from an empty list.
        return kept == null ? null : Helper.stringToObjectConvertForChannel(kept);
    }

    /**
     * Compares name, URL with any tag, and image URL, which are the three fields the M3U import
     * fills.
     */
    private static void assertChannel(Channels channel, String name, String url, String image) {
        assertEquals(name, channel.getChannelName());
        assertEquals(url, channel.getChannelUrl());
        assertEquals(image, channel.getImageUrl());
    }

    private static WebResourceRequest request(String url) {
        // A minimal GET request. Only getUrl matters to the block-list checks, and the other
        // answers are fixed.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return false;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }
}
