/*
 * Checks ContentPlayerActivity, ContentPlayerActivity2 and ContentPlayerActivity3 as the sources
 * start them. Each player is seeded by calling its argument constructor before Robolectric builds
 * the screen. The tests then read the ExoPlayer source that was prepared, the "youtubetv" record,
 * and the error dialog. They also check that receivers and players are released on destroy and
 * that a screen with no channel finishes.
 */
package com.galvotec.ztube.solo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.galvotec.ztube.R;
import com.galvotec.ztube.activities.ContentPlayerActivity;
import com.galvotec.ztube.activities.ContentPlayerActivity2;
import com.galvotec.ztube.activities.ContentPlayerActivity3;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.models.Youtube;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job 10: the players, as the sources start them. */
public class PlayersTest extends SoloTest {

    /**
     * Seeds the channel through the constructor, then builds the player with an explicit intent.
     * idle() lets the asynchronous preparation and the database push finish before the caller
     * reads them.
     */
    private static ContentPlayerActivity play(String link) {
        new ContentPlayerActivity(channel("Kota_Content", link));
        ContentPlayerActivity player = Robolectric.buildActivity(ContentPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContentPlayerActivity.class)).setup().get();
        idle();
        return player;
    }

    @Test
    public void theSourceKindFollowsTheLinkAndTheBareUrlPlays() {
        String[][] cases = {
                {"https://cdn.example/kota/index.m3u8", MediaSource.TYPE_HLS, "https://cdn.example/kota/index.m3u8"},
                {"https://cdn.example/kota/manifest.mpd", MediaSource.TYPE_DASH, "https://cdn.example/kota/manifest.mpd"},
                {"https://cdn.example/kota.mp4 https://page.example/kota", MediaSource.TYPE_PROGRESSIVE, "https://cdn.example/kota.mp4"},
                {"https://cdn.example/kota.mkv", MediaSource.TYPE_PROGRESSIVE, "https://cdn.example/kota.mkv"},
        };
        for (String[] c : cases) {
            MediaSource source = preparedSource(play(c[0]));
            // The link is the assertion message, so a failure names the row that broke.
            assertEquals(c[0], c[1], source.getType());
            assertEquals(c[0], Uri.parse(c[2]), source.getUri());
        }
    }

    @Test
    public void aBrokenStreamShowsTheErrorDialogAndThePlayIsRecordedForTheUser() {
        ContentPlayerActivity player = play("https://cdn.example/kota/index.m3u8");
        // Starting playback pushes one record for the user with the raw link and reload set to
        // "true".
        Youtube record = onlyTvRecord();
        assertEquals(uid, record.getChatId());
        assertEquals("https://cdn.example/kota/index.m3u8", record.getLink());
        assertEquals("true", record.getReload());

        SimpleExoPlayerView view = player.findViewById(R.id.video_frame);
        ((SimpleExoPlayer) view.getPlayer()).reportError(new ExoPlaybackException("Source error"));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Unable to play stream", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.yes).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aLinkOfNoKnownKindShowsTheErrorDialog() {
        // An rtmp link matches none of the HLS, DASH or progressive kinds, so both
        // ContentPlayerActivity and ContentPlayerActivity3 show the error dialog instead of
        // playing.
        new ContentPlayerActivity(channel("Kota_Content", "rtmp://cdn.example/kota"));
        new ContentPlayerActivity3(channel("Kota_Content", "rtmp://cdn.example/kota"));
        for (Class<? extends Activity> screen : List.of(ContentPlayerActivity.class, ContentPlayerActivity3.class)) {
            Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup();
            idle();
            assertEquals(screen.getSimpleName(), "Unable to play stream",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        }
    }

    /**
     * The video id given to ContentPlayerActivity2 seeds its YouTube view. The other two players
     * get an HLS link.
     */
    @Test
    public void eachPlayerLetsGoOfItsReceiverAndPlayerWhenDestroyed() {
        new ContentPlayerActivity(channel("Kota_Content", "https://cdn.example/kota/index.m3u8"));
        new ContentPlayerActivity3(channel("Kota_Content", "https://cdn.example/kota/index.m3u8"));
        new ContentPlayerActivity2("dQw4w9WgXcQ");
        for (Class<? extends Activity> screen : List.of(ContentPlayerActivity.class,
                ContentPlayerActivity3.class, ContentPlayerActivity2.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen,
                    new Intent(RuntimeEnvironment.getApplication(), screen)).setup();
            idle();
            Activity player = controller.get();
            assertTrue(screen.getSimpleName(), receiverLeftBy(player));
            controller.pause().stop().destroy();
            assertFalse(screen.getSimpleName(), receiverLeftBy(player));
            // ContentPlayerActivity2 plays through a YouTubePlayerView, which must be released.
            // The other two use an ExoPlayer inside video_frame, which must be released as well.
            if (screen == ContentPlayerActivity2.class) {
                assertTrue(((YouTubePlayerView) player.findViewById(R.id.youtubeLone)).isReleased());
            } else {
                SimpleExoPlayerView view = player.findViewById(R.id.video_frame);
                assertTrue(screen.getSimpleName(), ((SimpleExoPlayer) view.getPlayer()).isReleased());
            }
        }
    }

    @Test
    public void aPlayerRestoredWithoutItsChannelCloses() {
        // The null is cast to Channels to pick that constructor overload. Each player built this
        // way must finish during setup.
        new ContentPlayerActivity((Channels) null);
        new ContentPlayerActivity3((Channels) null);
        for (Class<? extends Activity> screen : List.of(ContentPlayerActivity.class,
                ContentPlayerActivity3.class)) {
            Activity player = Robolectric.buildActivity(screen,
                    new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
            assertTrue(screen.getSimpleName(), player.isFinishing());
        }
    }
}
