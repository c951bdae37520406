/*
 * Constructing a subclass starts a worker thread that downloads the page at the given url using a
 * mobile browser user agent and reads the page into one string. A page asking the user to log in
 * is only logged. Otherwise the first contentUrl fragment up to a closing div is cleaned by
 * extractContentUrl and handed to onUrlFound. That handoff happens on the worker thread, so any UI
 * work in the subclass needs its own switch to the main thread. When there is a failure or no
 * match, it is only logged and onUrlFound is not called.
 */
package com.galvotec.ztube.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches a page on a background thread and extracts its contentUrl value. The result goes to the
 * subclass through onUrlFound.
 */
public abstract class MxPlayerPartyCreator {

    public MxPlayerPartyCreator(final String url){
        scrapeUrl(url);
    }

    private void scrapeUrl(final String link){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(link);

                    HttpURLConnection con = (HttpURLConnection)url.openConnection();
                    // The header has to be set before getInputStream opens the connection.
                    con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 7.1.1; Build/LMY47O.H18; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/58.0.3029.83 Mobile Safari/537.36 [FB_IAB/FB4A;FBAV/127.0.0.22.69;]" );
                    StringBuilder content = new StringBuilder();
                    BufferedReader in = null;

                    try {
                        in = new BufferedReader(
                                new InputStreamReader(con.getInputStream()));
                        String line;
                        while ((line = in.readLine()) != null) {
                            // Lines are joined without separators, which lets the pattern below
                            // match across the page's original line breaks, because '.' does not
                            // match a newline.
                            content.append(line);
                        }
                        Log.d("jdoe", "run: "+ content.toString());

                    } catch (Exception error){
                        error.printStackTrace();
                        Log.d("jdoe", "problem: "+ error.getLocalizedMessage());
                    } finally {
                        // An exception from close is caught by the outer handler.
                        if(in!=null)
                            in.close();
                        con.disconnect();
                    }

                    if (content.toString().contains("You must log in to continue.")){
                        Log.e("ganduchudisala", "must log in" + link);
                    } else {
                        Pattern pattern = Pattern.compile("contentUrl\"(.+?)</div>");
                        Matcher matcher = pattern.matcher(content);
                        if (matcher.find()) {
                            // Taking the substring between the match bounds gives the same text as
                            // matcher.group().
                            String contentUrl = content.substring(matcher.start(), matcher.end());
                            Log.e("Extractor", "gotTheshit :: " + contentUrl);
                            contentUrl = extractContentUrl(contentUrl);
                            Log.e("Extractor", "gotEliteShit :: " + contentUrl);
                            onUrlFound(contentUrl);
                        } else {
                            Log.e("Extractor", "gotTheshit :: ohShit");
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    Log.e("Extractor", "gotTheshit :: "+e.getLocalizedMessage());
                }
            }
        });
        thread.start();
    }

    // Collects the text between the first and second quote, inserting a '/' after each "m" of "mvid"
    private String extractContentUrl(String string){
        int counter = 0;
        String contentUrl = "";
        for(int i=0; i<string.length(); i++){
            char character = string.charAt(i);
            if (character == '\"'){
                counter++;
            }
            if(counter == 2 && character != '\"'){
                // An 'm' followed by "vid" gets a '/' after it, so "mvid" becomes "m/vid".
                if (character == 'm' && string.charAt(i+1) == 'v' && string.charAt(i+2) == 'i' && string.charAt(i+3) == 'd'){
                    contentUrl += character+"/";
                } else{
                    contentUrl += character;
                }
            }
        }
        return contentUrl;
    }

    /**
     * Receives the cleaned url on the worker thread.
     */
    public abstract String onUrlFound(String url);
}
