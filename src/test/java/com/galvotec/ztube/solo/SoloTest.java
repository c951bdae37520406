package com.galvotec.ztube.solo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import com.galvotec.ztube.AppTest;
import com.galvotec.ztube.R;
import com.galvotec.ztube.activities.MainActivity;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.models.Youtube;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * What the solo tests share: a signed-in user, the home screen, following started screens, the
 * player a screen prepared, and a page server on this machine for the screens that fetch the page
 * a WebView visits.
 */
public abstract class SoloTest extends AppTest {

    protected String uid;
    private HttpServer server;

    @Before
    public void signInUser() {
        uid = signIn("+15550100", "Solo").getId();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves each page at its path on localhost and returns the server's base address. */
    protected String serve(String... pathsAndPages) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        for (int i = 0; i < pathsAndPages.length; i += 2) {
            byte[] page = pathsAndPages[i + 1].getBytes(StandardCharsets.UTF_8);
            server.createContext(pathsAndPages[i], exchange -> {
                exchange.sendResponseHeaders(200, page.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(page);
                }
            });
        }
        server.start();
        return "http://localhost:" + server.getAddress().getPort();
    }

    protected static Channels channel(String name, String url) {
        Channels channels = new Channels();
        channels.setChannelName(name);
        channels.setChannelUrl(url);
        channels.setImageUrl("");
        channels.setViews("0");
        return channels;
    }

    protected static void addToCatalogue(Channels channels) {
        FirebaseDatabase.getInstance().getReference("Channels").push().setValue(channels);
    }

    protected static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Starts the screen the app started last, as the system would, checking its class. */
    protected static <T extends Activity> T follow(Class<T> expected) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        idle();
        return activity;
    }

    /** The row at position of a list, laid out and bound. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is not shown", holder);
        return holder.itemView;
    }

    protected static void clickSource(MainActivity main, String title) {
        RecyclerView tiles = main.findViewById(R.id.trendingContent);
        for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) {
            View tile = row(tiles, i);
            if (title.contentEquals(((android.widget.TextView) tile.findViewById(R.id.channelTitle)).getText())) {
                tile.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no tile " + title);
    }

    protected static WebViewClient client(WebView webView) {
        return shadowOf(webView).getWebViewClient();
    }

    /** The source ContentPlayerActivity's player was prepared with. */
    protected static MediaSource preparedSource(Activity player) {
        SimpleExoPlayerView view = player.findViewById(R.id.video_frame);
        return ((SimpleExoPlayer) view.getPlayer()).getMediaSource();
    }

    /** Lets the main looper run until the condition holds, for work done on other threads. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The one record pushed under "youtubetv". */
    protected static Youtube onlyTvRecord() {
        DataSnapshot records = read("youtubetv");
        assertEquals(1, ((java.util.Map<?, ?>) records.getValue()).size());
        return records.getChildren().iterator().next().getValue(Youtube.class);
    }
}
