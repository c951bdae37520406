/*
 * Takes a video id and runs a single related-video search with OkHttp. It picks the last id
 * matched in the start of the response, or null when none matched. The constructor starts the
 * request, so the result comes later, and a network or I/O failure is only logged with no
 * callback.
 */
package com.galvotec.ztube.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the YouTube Data API for up to 5 related videos and reports one video id through
 * onVideoIdFound on a background thread.
 */
public abstract class YoutubeNextLinkAutoPlayGenerator {



    public YoutubeNextLinkAutoPlayGenerator(String link){
        Log.e("gotBetirShit1", link);

        searchRelatedVideos(link);
    }

    private void searchRelatedVideos(final String videoId){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    OkHttpClient client = new OkHttpClient();

                    // videoId goes into the query unencoded, so it has to be URL-safe already.
                    Request request = new Request.Builder()
                            .url("https://www.googleapis.com/youtube/v3/search?part=snippet&relatedToVideoId="+videoId+"&type=video&maxResults=5&key=YOUR_API_KEY")
                            .build();

                    Response response = client.newCall(request).execute();

                    Pattern pattern = Pattern.compile("videoId\": \"(.+?)\"");
                    // peekBody reads at most the first 2048 bytes without consuming the body, so
                    // ids past that point are missed and the full body can still be read for the
                    // log below.
                    String body = response.peekBody(2048).string();
                    Matcher matcher = pattern.matcher(body);

                    List<String> videoIds = new ArrayList<>();
                    // Each match runs from videoId to the closing quote of its value, and
                    // getVideoId strips the rest.
                    while (matcher.find()) {
                        String found = body.substring(matcher.start(), matcher.end());
                        found = getVideoId(found);

                        videoIds.add(found);
                    }

                    Log.e("Extractor", "gotBetirShit :: " + (videoIds.isEmpty() ? null : videoIds.get(videoIds.size()-1)));

                    if (videoIds.size() > 0){
                        // The last id found in the scanned text is the one chosen.
                        onVideoIdFound(videoIds.get(videoIds.size()-1));
                    }else
                        onVideoIdFound(null);

                    // The full body is read here only for logging, after the callback has already
                    // run.
                    Log.e("ameeyaRePelam", response.body().string());
                }catch (Exception e){
                    e.printStackTrace();
                    Log.e("ameeyaReCharbona", "" + e.getMessage());
                }

            }
        });

        thread.start();
    }

    /**
     * Walks back from the character before the final quote to the previous quote, then reverses:
     * for videoId": "abc" it collects c, b, a and returns abc.
     */
    private String getVideoId(String match){
        String videoId = "";
        for (int i=match.length()-2; i>=0; i--){
            char c = match.charAt(i);

            if (c == '\"')
                break;
            else
                videoId = videoId + c;
        }

        StringBuilder builder = new StringBuilder(videoId);
        videoId = builder.reverse().toString();
        return videoId;
    }
    /**
     * Called at most once per instance, with null when no id was matched.
     */
    public abstract void onVideoIdFound(String videoId);
}
