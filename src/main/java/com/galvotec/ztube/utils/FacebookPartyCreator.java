/*
 * Fetches a web page on a new background thread, scrapes the video link from its og:video meta tag
 * and hands that link to the subclass's onPostCreate. Constructing the object starts the fetch at
 * once. The callback therefore runs on the worker thread, not the UI thread, so subclasses must
 * switch threads before touching views. A page containing the login prompt text, or an error while
 * opening or closing the connection, produces no callback.
 */
package com.galvotec.ztube.utils;

import android.util.Log;

import com.galvotec.ztube.models.FaceBook;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class FacebookPartyCreator {


    public FacebookPartyCreator(String url){
        getFaceBookDirectLink(url);
    }

    public void getFaceBookDirectLink(final String url) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 7.1.1; Build/LMY47O.H18; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/58.0.3029.83 Mobile Safari/537.36 [FB_IAB/FB4A;FBAV/127.0.0.22.69;]");
                    StringBuilder data = new StringBuilder();
                    BufferedReader reader = null;
                    try {
                        reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String line;
                        // Lines are appended without separators, so the patterns below search one
                        // joined string.
                        while ((line = reader.readLine()) != null) {
                            data.append(line);
                        }

                        Log.d("fbtrace", "run: "+data.toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("fbtrace", "problem: "+e.getLocalizedMessage());
                    } finally {
                        if (reader != null) {
                            reader.close();
                        }
                        con.disconnect();
                    }
                    if (data.toString().contains("You must log in to continue.")) {
                        Log.e("ganduchudisala","must log in"+url);

                    } else {
                        Pattern patternVideo = Pattern.compile("<meta property=\"og:video\"(.+?)\" />");
                        Matcher matcherVideo = patternVideo.matcher(data);

                        Pattern patternFileName = Pattern.compile("<meta name=\"description\"(.+?)\" />");
                        Matcher matcherFileName = patternFileName.matcher(data);

                        String videoUrl = "N/A";
                        String fileName = "N/A";

                        if (matcherVideo.find()) {
                            // The match covers the whole tag. Stripping the known prefix and the
                            // closing quote turns '<meta property="og:video" content="X" />' into
                            // X. If the tag is absent, videoUrl stays 'N/A' and is still passed
                            // on.
                            videoUrl = data.substring(matcherVideo.start(), matcherVideo.end());
                            Log.e("Extractor", "AUTHOR :: " + videoUrl);
                            videoUrl = videoUrl.replace("<meta property=\"og:video\" content=\"", "");
                            videoUrl = videoUrl.replace("\" />", "");
                        }

                        if (matcherFileName.find()) {
                            // The same extraction applied to the description meta tag, whose
                            // content becomes the file name.
                            fileName = data.substring(matcherFileName.start(), matcherFileName.end());
                            Log.e("Extractor", "FILENAME :: " + fileName);
                            fileName = fileName.replace("<meta name=\"description\" content=\"", "");
                            fileName = fileName.replace("\" />", "");
                        }

                        Pattern patternSD = Pattern.compile("(sd_src):\"(.+?)\"");
                        Matcher matcherSD = patternSD.matcher(data);

                        Pattern patternHD = Pattern.compile("(hd_src):\"(.+?)\"");
                        Matcher matcherHD = patternHD.matcher(data);

                        // The SD/HD matchers and fbData are built but not passed on; only videoUrl
                        // reaches the callback.
                        FaceBook fbData = new FaceBook();
                        fbData.setAuthor("");
                        fbData.setFilename(fileName);
                        fbData.setExt("mp4");
                        fbData.setHdUrl(videoUrl);
                        onPostCreate(videoUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("ganduchudisala",""+e.getMessage());
                }
            }
        }).start();

    }

    /**
     * Receives the scraped link or 'N/A', and runs on the worker thread.
     */
    public abstract void onPostCreate(String videoUrl);

}
