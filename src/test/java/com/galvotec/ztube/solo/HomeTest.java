package com.galvotec.ztube.solo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvotec.ztube.R;
import com.galvotec.ztube.activities.ContentPlayerActivity2;
import com.galvotec.ztube.activities.MainActivity;
import com.galvotec.ztube.models.Youtube;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Job 3: the home tab's trailers and source tiles. */
public class HomeTest extends SoloTest {

    @Test
    public void homeShowsTheCataloguesTrailersAndTheSixSources() {
        addToCatalogue(channel("Kota_trailer", "trailerKota1 movieKota01"));
        addToCatalogue(channel("Mirzapur Trailer", "trailerMirz1 movieMirz01"));
        addToCatalogue(channel("Kota_tvfheader_S2", "https://tvf.example/kota"));
        MainActivity main = home();

        RecyclerView trailers = main.findViewById(R.id.trailerContent);
        assertEquals(2, trailers.getAdapter().getItemCount());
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

        row(trailers, 0).findViewById(R.id.swipeRight).performClick();
        row(trailers, 1).findViewById(R.id.swipeLeft).performClick();
        row(trailers, 0).findViewById(R.id.watchNow).performClick();
        ContentPlayerActivity2 player = follow(ContentPlayerActivity2.class);
        assertEquals("movieKota01", ((YouTubePlayerView) player.findViewById(R.id.youtubeLone)).getVideoId());
        Youtube record = onlyTvRecord();
        assertEquals(uid, record.getChatId());
        assertEquals("movieKota01", record.getLink());

        row(trailers, 0).findViewById(R.id.playNow).performClick();
        player = follow(ContentPlayerActivity2.class);
        assertEquals("movieKota01", ((YouTubePlayerView) player.findViewById(R.id.youtubeLone)).getVideoId());
    }
}
