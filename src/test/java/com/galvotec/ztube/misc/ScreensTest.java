/*
 * Covers screens that no other flow starts, plus two library paths. The first is a subtitle search
 * whose site pages are answered from a JVM-wide ResponseCache. The second is an attachment that is
 * first queued with DownloadManager and, once its file exists, opened through the app's
 * FileProvider. A further test builds eleven screens and checks that each leaves no broadcast
 * receiver once torn down. servePages installs the cache and the after-test hook removes it, so
 * only the test that asks for pages sees them.
 */
package com.galvotec.ztube.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.webkit.WebView;

import com.galvotec.ztube.AppTest;
import com.galvotec.ztube.R;
import com.galvotec.ztube.activities.HlsActivity;
import com.galvotec.ztube.activities.LiveTvActivity;
import com.galvotec.ztube.activities.MovieActivity;
import com.galvotec.ztube.activities.PartySearchActivity;
import com.galvotec.ztube.activities.SearchSubtileActitvity;
import com.galvotec.ztube.activities.ShareBackActivity;
import com.galvotec.ztube.activities.ShowTvActivity;
import com.galvotec.ztube.activities.TvActivity;
import com.galvotec.ztube.activities.WatchSeriesActivity2;
import com.galvotec.ztube.activities.WatchSeriesLonePlayer;
import com.galvotec.ztube.activities.YoutubeActivity;
import com.galvotec.ztube.models.Attachment;
import com.galvotec.ztube.models.AttachmentTypes;
import com.galvotec.ztube.models.DownloadFileEvent;
import com.galvotec.ztube.utils.DownloadUtil;
import com.galvotec.ztube.utils.Helper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.CacheRequest;
import java.net.ResponseCache;
import java.net.SecureCacheResponse;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 19: screens nothing else starts, and library calls. */
public class ScreensTest extends AppTest {

    /**
     * The test application, used to read broadcasts, started activities, the download service and
     * the content resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void noPages() {
        // Removing the default cache after every test keeps the pages served here from answering
        // requests made in later tests.
        ResponseCache.setDefault(null);
    }

    @Test
    public void subtitleFoundOnTheSiteIsBroadcastAfterYes() throws Exception {
        // The site's two pages, answered from a cache so that nothing is fetched from the web.
        servePages(Map.of(
                "https://www.opensubtitles.org/en/search/sublanguageid-eng/idmovie-42",
                "<html><a class=\"bnone\" title=\"Kota\" href=\"/en/subtitles/777/kota-en\">Kota</a></html>",
                "https://www.opensubtitles.org/en/subtitles/777/kota-en",
                "<html><a download=\"kota.srt\" href=\"/en/subtitleserve/sub/777\">Download</a></html>"));
        SearchSubtileActitvity search = Robolectric.buildActivity(SearchSubtileActitvity.class).setup().get();
        WebView web = search.findViewById(R.id.searchSubtitleWebView);
        // On create, the web view is pointed at the site's home page.
        assertEquals("https://www.opensubtitles.org", shadowOf(web).getLastLoadedUrl());

        // Reporting a history update for a search-result address makes the screen read that page
        // and then the subtitle page it links to; both are answered by the served pages.
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web,
                "https://www.opensubtitles.org/en/search/sublanguageid-eng/idmovie-42", false);
        // The dialog appears only after both pages are read. The loop sleeps 20 ms and drains
        // pending work until a dialog shows or ten seconds pass; if none shows, the click below
        // fails on null.
        long end = System.currentTimeMillis() + 10_000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Answering yes sends the subtitle address out as a broadcast and closes the screen.
        dialog.findViewById(R.id.yes).performClick();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent is the one the yes tap produced.
        Intent subtitle = sent.get(sent.size() - 1);
        assertEquals("SUBTITLE_SEARCHED", subtitle.getAction());
        // The second page's relative download href is resolved against the site, so
        // /en/subtitleserve/sub/777 becomes the full address checked here.
        assertEquals("https://www.opensubtitles.org/en/subtitleserve/sub/777", subtitle.getStringExtra("subtileUrl"));
        assertTrue(search.isFinishing());
    }

    @Test
    public void screensOpenedPlainlyKeepNoReceiverOnceClosed() {
        // The same application as the field, passed to the two constructors below.
        Application app = RuntimeEnvironment.getApplication();
        // MovieActivity and LiveTvActivity get their constructor hand-off first, with empty lists
        // and a chat id; the other screens are built without one.
        new MovieActivity(app, null, "chat", new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), null, null);
        new LiveTvActivity(app, null, "chat", new ArrayList<>(), new ArrayList<>(), null, null);
        for (Class<? extends Activity> screen : List.of(SearchSubtileActitvity.class, ShareBackActivity.class,
                ShowTvActivity.class, TvActivity.class, WatchSeriesActivity2.class, WatchSeriesLonePlayer.class,
                YoutubeActivity.class, PartySearchActivity.class, HlsActivity.class, MovieActivity.class,
                LiveTvActivity.class)) {
            // setup runs create, start, resume and visible; the controller then takes the screen
            // down through pause, stop and destroy before the check.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            controller.pause().stop().destroy();
            // The screen's simple name is the failure message, naming which of the eleven screens
            // kept a receiver.
            assertFalse(screen.getSimpleName(), receiverLeftBy(controller.get()));
        }
    }

    @Test
    public void attachmentIsQueuedThenOpenedThroughTheFileProvider() throws Exception {
        Attachment attachment = new Attachment();
        attachment.setName("notes.pdf");
        attachment.setUrl("https://files.example/notes.pdf");
        DownloadFileEvent event = new DownloadFileEvent(AttachmentTypes.DOCUMENT, attachment);
        // As on a device, Download/ lies in shared storage (Robolectric keeps them apart).
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());

        // With no file on disk yet, the first call enqueues one DownloadManager request and shows
        // the downloading toast.
        new DownloadUtil().checkAndLoad(app, event);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(app.getString(R.string.downloading), ShadowToast.getTextOfLatestToast());

        // The second call looks for the finished download at this path: the app's file base, a
        // Document folder, then the attachment's name.
        File file = new File(Helper.getFileBase(app) + File.separator + "Document", "notes.pdf");
        // mkdirs creates the Document folder and any missing parents before the write.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "the notes".getBytes(StandardCharsets.UTF_8));
        // Now that the file exists, the same call opens it instead of queuing another download.
        new DownloadUtil().checkAndLoad(app, event);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The MIME type follows from the .pdf extension of the attachment's name.
        assertEquals("application/pdf", open.getType());
        // The URI's authority is the app's FileProvider authority, read from resources.
        assertEquals(app.getString(R.string.authority), open.getData().getAuthority());
        // Querying the content URI gives one row with the file's display name and byte size;
        // try-with-resources closes the cursor.
        try (Cursor found = app.getContentResolver().query(open.getData(), null, null, null, null)) {
            assertTrue(found.moveToFirst());
            assertEquals("notes.pdf", found.getString(found.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // The size must match the bytes written: "the notes" is 9 bytes in UTF-8.
            assertEquals(file.length(), found.getLong(found.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /**
     * Installs a process-wide ResponseCache that answers each request from the given map, keyed by
     * the full URL string. JDK URL connections that use caches ask it before going to the network.
     */
    private static void servePages(Map<String, String> pages) {
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public SecureCacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                // Any other address gets an empty page rather than going out to the web.
                return new Page(pages.getOrDefault(uri.toString(), ""));
            }

            @Override
            public CacheRequest put(URI uri, URLConnection connection) {
                // Returning null from put tells the connection not to store the response, so the
                // map stays the only source.
                return null;
            }
        });
    }

    /**
     * A cached https response built from a string. It has a fixed 200 status and text/html
     * headers, gives its body as UTF-8 bytes, and reports fixed TLS details so that an https
     * connection can accept it as a secure cache hit.
     */
    private static final class Page extends SecureCacheResponse {
        private final String body;

        Page(String body) {
            this.body = body;
        }

        @Override
        public Map<String, List<String>> getHeaders() {
            Map<String, List<String>> headers = new HashMap<>();
            // Under the null key HttpURLConnection expects the status line, from which the
            // connection reads 200 OK.
            headers.put(null, Collections.singletonList("HTTP/1.1 200 OK"));
            headers.put("Content-Type", Collections.singletonList("text/html"));
            return headers;
        }

        @Override
        public InputStream getBody() {
            // Each call builds a new stream, so the body can be read more than once.
            return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public String getCipherSuite() {
            // The cipher suite reported to the connection for this cached exchange.
            return "TLS_AES_128_GCM_SHA256";
        }

        @Override
        public List<Certificate> getLocalCertificateChain() {
            return null;
        }

        @Override
        public List<Certificate> getServerCertificateChain() {
            // An empty server certificate chain rather than null.
            return Collections.emptyList();
        }

        @Override
        public Principal getPeerPrincipal() {
            return null;
        }

        @Override
        public Principal getLocalPrincipal() {
            return null;
        }
    }
}
