/*
 * Exercises the channel panels and the list screens they open, on top of a party chat from the
 * PartyTest base class. Each panel is reached as the app reaches it: tapping the chat's channels
 * button opens ChannelActivity, that screen is passed to a panel's constructor with the channel
 * lists and a title, and Robolectric then builds the panel. Channels are written with putChannel
 * and read back by channels() with their keys, so the lists handed over match what the app maps.
 * Outcomes are read from the screen next returns after a tap, the posted party value, view counts
 * in the database, and which screens finish.
 */
package com.galvotec.ztube.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvotec.ztube.R;
import com.galvotec.ztube.activities.ChannelActivity;
import com.galvotec.ztube.activities.ChannelDetailActivity;
import com.galvotec.ztube.activities.ChannelPanelActivity;
import com.galvotec.ztube.activities.ChannelPanelAloneActivity;
import com.galvotec.ztube.activities.HoichoiActivity;
import com.galvotec.ztube.activities.LiveTvActivity;
import com.galvotec.ztube.activities.MovieActivity;
import com.galvotec.ztube.activities.ScheduleActivity;
import com.galvotec.ztube.activities.TvfActivity;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.utils.SharedPreferenceHelper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 14: the channel panels, opened from their constructors by the party's channel screen, and
 * the lists they lead to.
 */
public class ChannelPanelTest extends PartyTest {

    @Test
    public void panelsRouteByTitle() {
        // Each row pairs a panel title with the screen its headings must open; both the trending
        // heading and the all heading must route the same way.
        Object[][] routes = {
                {"Live TV", LiveTvActivity.class},
                {"Movies", MovieActivity.class},
                {"TVF", TvfActivity.class},
                {"Hoichoi", HoichoiActivity.class},
        };
        for (Object[] route : routes) {
            String title = (String) route[0];
            for (int titleView : new int[]{R.id.trendingTitle, R.id.allTitle}) {
                // A fresh panel for each tap, since the routing tap leaves the previous one
                // behind.
                Activity panel = openPanel(new ArrayList<>(), new ArrayList<>(), title);
                panel.findViewById(titleView).performClick();
                // The title is the failure message, naming which route went wrong.
                assertEquals(title, route[1], next(panel).getClass());

                // The alone panel takes the chat directly, with no caller screen, and must route
                // the same way.
                new ChannelPanelAloneActivity(chat, new ArrayList<>(), new ArrayList<>(), title);
                Activity alone = Robolectric.buildActivity(ChannelPanelAloneActivity.class,
                        new Intent(chat, ChannelPanelAloneActivity.class)).setup().get();
                alone.findViewById(titleView).performClick();
                assertEquals(title + " alone", route[1], next(alone).getClass());
            }
        }
    }

    @Test
    public void panelStartedWithoutItsListsCloses() {
        // With every list null, the panel must close rather than show.
        new ChannelPanelActivity(chat, null, null, null, null, null, null, null);
        Activity panel = Robolectric.buildActivity(ChannelPanelActivity.class,
                new Intent(chat, ChannelPanelActivity.class)).setup().get();
        idle();
        assertTrue(panel.isFinishing());
    }

    @Test
    public void panelTargetsFilterByName() {
        // Three channels, two of whose names contain "news" in some case: News 24 and World news.
        putChannel("k1", "News 24", "https://news.example/live.m3u8", "3");
        putChannel("k2", "Sports HD", "https://sports.example/live.m3u8", "5");
        putChannel("k3", "World news", "https://world.example/live.m3u8", "1");
        for (String title : new String[]{"Live TV", "Movies", "TVF", "Hoichoi"}) {
            Activity panel = openPanel(channels(), new ArrayList<>(), title);
            panel.findViewById(R.id.trendingTitle).performClick();
            Activity target = next(panel);
            RecyclerView list = target.findViewById(R.id.channels);
            // Unfiltered, each target screen lists all three.
            assertEquals(title, 3, list.getAdapter().getItemCount());

            ((EditText) target.findViewById(R.id.searchQuery)).setText("NEWS");
            // NEWS matches News 24 and World news, leaving 2, so the filter ignores case.
            assertEquals(title, 2, list.getAdapter().getItemCount());
            ((EditText) target.findViewById(R.id.searchQuery)).setText("");
            // Clearing the query brings all three back.
            assertEquals(title, 3, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void liveTvPostsATappedChannelAndRaisesItsViews() {
        putChannel("k1", "News 24", "https://news.example/live.m3u8", "41");
        putChannel("k2", "Sports HD", "https://sports.example/live.m3u8", "5");
        Activity panel = openPanel(channels(), new ArrayList<>(), "Live TV");
        panel.findViewById(R.id.trendingTitle).performClick();
        LiveTvActivity liveTv = (LiveTvActivity) next(panel);

        // News 24 has key k1, so it is the first row.
        item(liveTv.findViewById(R.id.channels), 0).performClick();
        idle();

        assertEquals("https://news.example/live.m3u8", posted().get("link"));
        // The tapped channel's stored count goes from 41 to 42; the untouched channel stays at 5.
        assertEquals("42", channels().get(0).getViews());
        assertEquals("5", channels().get(1).getViews());
        assertSongSearched();
        // After posting, both the list screen and the caller that led to it finish.
        assertTrue(liveTv.isFinishing());
        assertTrue(caller.isFinishing());
    }

    @Test
    public void aChannelWithNoImageOrViewsIsListedAndItsTapPosted() {
        // A channel with no view count and, on the next line, no image.
        putChannel("k1", "News 24", "https://news.example/live.m3u8", null);
        FirebaseDatabase.getInstance().getReference("Channels/k1/imageUrl").setValue(null);
        Activity panel = openPanel(channels(), new ArrayList<>(), "Live TV");
        // It is still listed by name in the panel's all list.
        assertEquals("News 24", title(item(panel.findViewById(R.id.allContent), 0)));
        panel.findViewById(R.id.trendingTitle).performClick();
        LiveTvActivity liveTv = (LiveTvActivity) next(panel);

        item(liveTv.findViewById(R.id.channels), 0).performClick();
        idle();
        assertEquals("https://news.example/live.m3u8", posted().get("link"));
        // With no stored count, one tap leaves 1.
        assertEquals("1", channels().get(0).getViews());
    }

    @Test
    public void tvfChannelOpensItsDetailWhoseWatchNowPosts() {
        // The link holds a space and a trailing " mp4", and it must be posted exactly as stored.
        putChannel("k1", "Kota Factory_tvf", "https://tvf.example/kota.m3u8 mp4", "12");
        Activity panel = openPanel(channels(), new ArrayList<>(), "TVF");
        panel.findViewById(R.id.allTitle).performClick();
        TvfActivity tvf = (TvfActivity) next(panel);

        item(tvf.findViewById(R.id.channels), 0).performClick();
        ChannelDetailActivity detail = (ChannelDetailActivity) next(tvf);
        // The title drops the _tvf suffix: Kota Factory_tvf shows as Kota Factory.
        assertEquals("Kota Factory", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("Tvf Play", ((TextView) detail.findViewById(R.id.type1)).getText().toString());
        detail.findViewById(R.id.watchNow).performClick();
        idle();

        assertEquals("https://tvf.example/kota.m3u8 mp4", posted().get("link"));
        assertSongSearched();
        assertTrue(detail.isFinishing());
        assertTrue(tvf.isFinishing());
        assertTrue(caller.isFinishing());
    }

    @Test
    public void headerDrillsIntoItsEpisodesAndBack() {
        putChannel("k1", "Pitchers_tvfheader_S1", "https://tvf.example/pitchers", "3");
        putChannel("k2", "Kota Factory_tvf", "https://tvf.example/kota.m3u8", "12");
        putChannel("e1", "Pitchers_S1_E1", "https://tvf.example/p1e1.m3u8", "1");
        putChannel("e2", "Pitchers_S1_E2", "https://tvf.example/p1e2.m3u8", "1");
        putChannel("e3", "Pitchers_S2_E1", "https://tvf.example/p2e1.m3u8", "1");
        // channels() returns children in key order e1, e2, e3, k1, k2, so positions 3 and 4 are
        // the two headed channels and positions 0 to 2 are the episodes.
        List<Channels> all = channels();
        List<Channels> heads = new ArrayList<>(all.subList(3, 5));
        List<Channels> episodes = new ArrayList<>(all.subList(0, 3));
        Activity panel = openPanel(heads, episodes, "TVF");
        panel.findViewById(R.id.trendingTitle).performClick();
        TvfActivity tvf = (TvfActivity) next(panel);
        RecyclerView list = tvf.findViewById(R.id.channels);
        View back = tvf.findViewById(R.id.backButton);

        // Tapping the header swaps the list to its episodes and shows the back button.
        item(list, 0).performClick();
        // Pitchers_tvfheader_S1 lists only its season: S1_E1 and S1_E2, not S2_E1, so 2 rows.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Pitchers_S1_E2", title(item(list, 1)));
        assertEquals(View.VISIBLE, back.getVisibility());

        // Tapping an episode opens its detail, titled with the part before the first underscore,
        // and the list behind stays on the episodes.
        item(list, 1).performClick();
        assertEquals("Pitchers", ((TextView) next(tvf).findViewById(R.id.title)).getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());

        // Back restores the original two channels with Kota Factory_tvf second and hides the
        // button again.
        back.performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Kota Factory_tvf", title(item(list, 1)));
        assertEquals(View.GONE, back.getVisibility());

        // The alone panel gets the same episodes and headed channels, passed in the same order.
        new ChannelPanelAloneActivity(chat, episodes, heads, "TVF");
        Activity alone = Robolectric.buildActivity(ChannelPanelAloneActivity.class,
                new Intent(chat, ChannelPanelAloneActivity.class)).setup().get();
        list = alone.findViewById(R.id.allContent);
        // A header tap followed by an episode tap leaves the alone panel's list on the 2 episodes.
        item(list, 0).performClick();
        item(list, 1).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void hoichoiLetsGoOfItsReceiverWhenDestroyed() {
        // The chat is passed as context, caller and screen, with empty lists and the party's chat
        // id.
        new HoichoiActivity(chat, chat, chatId, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), null, chat);
        var controller = Robolectric.buildActivity(HoichoiActivity.class, new Intent(chat, HoichoiActivity.class)).setup();
        // While resumed, the screen holds a receiver; after the full teardown it holds none.
        assertTrue(receiverLeftBy(controller.get()));
        controller.pause().stop().destroy();
        assertFalse(receiverLeftBy(controller.get()));
    }

    @Test
    public void hoichoiRestoredWithoutItsListsCloses() {
        new HoichoiActivity(chat, chat, chatId, null, null, null, null, chat);
        HoichoiActivity hoichoi = Robolectric.buildActivity(HoichoiActivity.class, new Intent(chat, HoichoiActivity.class)).setup().get();
        ((EditText) hoichoi.findViewById(R.id.searchQuery)).setText("news");
        idle();
        assertTrue(hoichoi.isFinishing());
    }

    @Test
    public void tvfScreenKeepsNoReceiverAndClosesWithoutItsLists() {
        new TvfActivity(chat, chat, chatId, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), null, chat);
        // Built without an intent after a hand-off with empty lists, then taken fully down before
        // the receiver check.
        ActivityController<TvfActivity> tvf = Robolectric.buildActivity(TvfActivity.class).setup();
        tvf.pause().stop().destroy();
        assertFalse(receiverLeftBy(tvf.get()));
        // With only nulls handed over, the next build must already be finishing after create.
        new TvfActivity(null, null, null, null, null, null, null, null);
        assertTrue(Robolectric.buildActivity(TvfActivity.class).create().get().isFinishing());
    }

    @Test
    public void channelMenuSharesAndSchedules() {
        putChannel("k1", "Kota Factory_tvf", "https://tvf.example/kota.m3u8 mp4", "12");
        // This link is a bare YouTube video id rather than a URL, and its share text must turn it
        // into a watch link.
        putChannel("k2", "Trailer_tvf", "dQw4w9WgXcQ", "2");
        Activity panel = openPanel(channels(), new ArrayList<>(), "TVF");
        RecyclerView list = panel.findViewById(R.id.allContent);

        item(list, 0).findViewById(R.id.overFlowIcon).performClick();
        // Menu position 0 shares: the text is wrapped in a chooser intent whose inner intent
        // carries it.
        chooseMenuItem(0);
        Intent chooser = shadowOf(panel).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Watch Kota Factory with me"));

        item(list, 1).findViewById(R.id.overFlowIcon).performClick();
        chooseMenuItem(0);
        share = shadowOf(panel).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("youtube.com/watch?v=dQw4w9WgXcQ"));

        item(list, 0).findViewById(R.id.overFlowIcon).performClick();
        // Menu position 1 opens the schedule screen for that channel.
        chooseMenuItem(1);
        assertEquals(ScheduleActivity.class, next(panel).getClass());
    }

    // ---- helpers ----

    /** The party's channel screen, from which a panel is opened. */
    private Activity caller;

    /**
     * Reaches a panel the way the app does and returns it once its start-up work has run. The
     * caller field is set as a side effect, so tests can check afterwards that it finished.
     */
    private Activity openPanel(List<Channels> channels, List<Channels> episodes, String title) {
        // The grid's walkthrough needs five channels; these tests have fewer and have seen it.
        new SharedPreferenceHelper(chat).setStringPreference("CHANNEL_WALK", "DONE");
        // Tapping the chat's channels button opens ChannelActivity, which becomes the panel's
        // caller.
        chat.findViewById(R.id.channels).performClick();
        caller = (ChannelActivity) next(chat);
        // The caller is passed twice, alongside the episodes, the channels, the chat id, an empty
        // list, null and the panel's title.
        new ChannelPanelActivity(caller, episodes, channels, chatId, caller, new ArrayList<>(), null, title);
        Activity panel = Robolectric.buildActivity(ChannelPanelActivity.class,
                new Intent(caller, ChannelPanelActivity.class)).setup().get();
        idle();
        return panel;
    }

    /** Channels as the app reads them: mapped from the database, each with its key. */
    private static List<Channels> channels() {
        List<Channels> channels = new ArrayList<>();
        for (DataSnapshot child : read("Channels").getChildren()) {
            Channels channel = child.getValue(Channels.class);
            // getValue maps only the stored fields; the node's key comes from the snapshot and is
            // copied onto the channel.
            channel.setTableKey(child.getKey());
            channels.add(channel);
        }
        return channels;
    }

    private static String title(View item) {
        return ((TextView) item.findViewById(R.id.channelTitle)).getText().toString();
    }

    /** Taps an item of the popup menu that is showing. */
    private static void chooseMenuItem(int position) {
        // Idling first lets the popup show; idling after the tap lets the chosen action run.
        idle();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView menu = findList(content);
        // The tap passes the position and the adapter's id for it, as a real item click would.
        menu.performItemClick(null, position, menu.getAdapter().getItemId(position));
        idle();
    }

    /**
     * Searches depth-first in child order and returns the first ListView found, or null if the
     * tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
