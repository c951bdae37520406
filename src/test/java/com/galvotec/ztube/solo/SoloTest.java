/*
 * Shared base for the solo tests. Before each test it signs in a user and keeps the uid.
 * Subclasses then seed the "Channels" catalogue, open MainActivity, and use follow() to step into
 * each screen the app starts, in start order. row(), clickSource(), client() and preparedSource()
 * reach into lists, WebViews and players, and onlyTvRecord() reads back the single play record.
 */
package com.galvotec.ztube.solo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/**
 * What the solo tests share: a signed-in user, the home screen, following started screens and the
 * player a screen prepared.
 */
public abstract class SoloTest extends AppTest {

    /**
     * Set by signInUser before each test. Tests compare it to the chat id of the pushed record.
     */
    protected String uid;

    @Before
    public void signInUser() {
        uid = signIn("+15550100", "Solo").getId();
    }

    /**
     * Builds a catalogue entry with an empty image and "0" views, so only the name and link vary
     * between tests.
     */
    protected static Channels channel(String name, String url) {
        Channels channels = new Channels();
        channels.setChannelName(name);
        channels.setChannelUrl(url);
        channels.setImageUrl("");
        channels.setViews("0");
        return channels;
    }

    protected static void addToCatalogue(Channels channels) {
        // push() stores the entry under a new generated key, so repeated calls add entries rather
        // than overwrite one.
        FirebaseDatabase.getInstance().getReference("Channels").push().setValue(channels);
    }

    protected static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle() lets database listeners deliver the catalogue before the caller reads the lists.
        idle();
        return main;
    }

    /** Starts the screen the app started last, as the system would, checking its class. */
    protected static <T extends Activity> T follow(Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so successive calls walk the
        // started screens in the order they were started.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The screen is built from the app's own intent so its extras arrive as they would in the
        // app.
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        idle();
        return activity;
    }

    /** The row at position of a list, laid out and bound. */
    protected static View row(RecyclerView list, int position) {
        // The list is measured and laid out at 1080 by 1920 so rows get bound. Without this,
        // findViewHolderForAdapterPosition finds no holder, and a row outside that area still
        // fails the check below.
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
            // The tile title must match exactly. The click is followed by idle() so the started
            // screen is recorded before follow() runs.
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
        // Casts the view's player to SimpleExoPlayer to read the source it was prepared with. The
        // screen must have a video_frame view.
        SimpleExoPlayerView view = player.findViewById(R.id.video_frame);
        return ((SimpleExoPlayer) view.getPlayer()).getMediaSource();
    }

    /** The one record pushed under "youtubetv". */
    protected static Youtube onlyTvRecord() {
        DataSnapshot records = read("youtubetv");
        // Fails unless exactly one child sits under "youtubetv", then returns that child as a
        // Youtube record.
        assertEquals(1, ((java.util.Map<?, ?>) records.getValue()).size());
        return records.getChildren().iterator().next().getValue(Youtube.class);
    }
}
