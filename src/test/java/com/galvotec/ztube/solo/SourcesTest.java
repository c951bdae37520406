package com.galvotec.ztube.solo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvotec.ztube.R;
import com.galvotec.ztube.activities.AddHlsLoneActivity;
import com.galvotec.ztube.activities.MainActivity;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<Channels> saved = new ArrayList<>(List.of(channel("Saved Sports", "https://live.example/sports.m3u8")));
        new SharedPreferenceHelper(RuntimeEnvironment.getApplication())
                .setStringPreference("cutomChannels", Helper.objectToStringConvertForChannels(saved));
        MainActivity main = home();
        clickSource(main, "Network Stream");
        AddHlsLoneActivity hls = follow(AddHlsLoneActivity.class);
        RecyclerView grid = hls.findViewById(R.id.customChannel);
        await(() -> grid.getAdapter() != null);

        hls.findViewById(R.id.upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(hls).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File m3u = new File(hls.getFilesDir(), "channels.m3u");
        Files.write(m3u.toPath(), ("#EXTM3U\n"
                + "#EXTINF:-1 tvg-logo=\"https://logo.example/one.png\",News One\n"
                + "https://live.example/news/index.m3u8\n"
                + "#EXTINF:-1,Movies HD\n"
                + "https://live.example/movies/stream\n").getBytes(StandardCharsets.UTF_8));
        shadowOf(hls).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(m3u)));
        await(() -> grid.getAdapter().getItemCount() == 3);

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            shown.add(((TextView) row(grid, i).findViewById(R.id.channelTitle)).getText().toString());
        }
        assertEquals(List.of("Saved Sports", "News One", "Movies HD"), shown);
        List<Channels> kept = Helper.stringToObjectConvertForChannel(new SharedPreferenceHelper(hls).getStringPreference("cutomChannels"));
        assertEquals(3, kept.size());
    }
}
