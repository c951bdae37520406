/*
 * Runs a two-step page scrape on background threads. The constructor fetches the given page, takes
 * the first anchor with class "bnone" and turns its href into an absolute URL on a fixed site. A
 * second thread then fetches that URL and passes the link from the first download anchor to
 * onUrlFound. Neither step stores anything in fields, and a log-in page, a missing anchor or any
 * exception ends the chain with only a log entry. Because the work starts in the superclass
 * constructor, onUrlFound can run before a subclass has finished constructing.
 */
package com.galvotec.ztube.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SubTiltleExtractor {

    /**
     * The fetch begins as soon as the object exists; a url that java.net.URL rejects fails inside
     * the thread and is only logged.
     */
    public SubTiltleExtractor(String url){
        scrapeSearchPage(url);
    }

    /**
     * The page is fetched on a new thread so the caller is not blocked; any result arrives later
     * through scrapeSubtitlePage on yet another thread.
     */
    private void scrapeSearchPage(final String url){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    URL netUrl = new URL(url);

                    HttpURLConnection connection = (HttpURLConnection) netUrl.openConnection();
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 7.1.1; Build/LMY47O.H18; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/58.0.3029.83 Mobile Safari/537.36 [FB_IAB/FB4A;FBAV/127.0.0.22.69;]");
                    BufferedReader reader = null;
                    StringBuilder stringBuilder = new StringBuilder();

                    try {
                        reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            // readLine drops line breaks and none are put back, so the page
                            // becomes one line and the regexes below, whose "." does not match
                            // newlines, can still match tags split across lines.
                            stringBuilder.append(line);
                        }


                        Log.d("ameeya", "run: " + stringBuilder.toString());


                    } catch (Exception e) {
                        // Read errors are only logged, and parsing goes on with whatever was read,
                        // so an empty or partial response just finds no anchor below.
                        e.printStackTrace();
                        Log.d("ameeya", "problem: " + e.getLocalizedMessage());

                    } finally {
                        if (reader != null) {
                            // close can throw; that goes to the outer catch and skips all the
                            // parsing below.
                            reader.close();
                        }

                        connection.disconnect();
                    }

                    String found = "";
                    // A log-in page ends the chain here with a log entry and no callback.
                    if (stringBuilder.toString().contains("You must log in to continue.")){
                        Log.e("ganduchudisala", "must log in" + url);
                    }
                    else {
                        // The lazy match runs from the first "bnone" anchor to its nearest closing
                        // tag, and only that first anchor is used.
                        Pattern pattern = Pattern.compile("<a class=\"bnone\"(.+?)</a>");
                        Matcher matcher = pattern.matcher(stringBuilder);

                        if (matcher.find()) {
                            found = stringBuilder.substring(matcher.start(), matcher.end());
                            Log.e("Extractor", "gotTheshit :: " + found);
                            // getHref gives the whole attribute, e.g. href="/sub/1", or an empty
                            // string when there is none, and the check below stops the chain on
                            // empty.
                            found = getHref(found);
                            Log.e("Extractor", "gotEliteShit :: " + found);
                            if (!found.equalsIgnoreCase("")) {
                                found = createUrlFromHref(found);
                                // The chain moves on to the second step, which starts its own
                                // thread; this thread ends right after.
                                scrapeSubtitlePage(found);
                            }
                        } else {
                            Log.e("Extractor", "gotTheshit :: " + "ohShit");
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    Log.e("Extractor", "gotTheshit :: " + e.getLocalizedMessage());
                }

            }
        });

        thread.start();
    }

    /**
     * Page two: the first anchor starting with a download attribute holds the link handed to
     * onUrlFound.
     */
    private void scrapeSubtitlePage(final String url){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    URL netUrl = new URL(url);

                    HttpURLConnection connection = (HttpURLConnection) netUrl.openConnection();
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 7.1.1; Build/LMY47O.H18; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/58.0.3029.83 Mobile Safari/537.36 [FB_IAB/FB4A;FBAV/127.0.0.22.69;]");
                    BufferedReader reader = null;
                    StringBuilder stringBuilder = new StringBuilder();

                    try {
                        reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            stringBuilder.append(line);
                        }


                        Log.d("ameeya", "run: " + stringBuilder.toString());


                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("ameeya", "problem: " + e.getLocalizedMessage());

                    } finally {
                        if (reader != null) {
                            reader.close();
                        }

                        connection.disconnect();
                    }

                    String found = "";
                    if (stringBuilder.toString().contains("You must log in to continue.")){
                        Log.e("ganduchudisala", "must log in" + url);
                    }
                    else {
                        // The match runs from the first anchor that begins with a download
                        // attribute to its closing tag; only the href inside that match is used.
                        Pattern pattern = Pattern.compile("<a download=\"(.+?)</a>");
                        Matcher matcher = pattern.matcher(stringBuilder);

                        if (matcher.find()) {
                            found = stringBuilder.substring(matcher.start(), matcher.end());
                            Log.e("Extractor", "gotTheshit :: " + found);
                            found = getHref(found);
                            Log.e("Extractor", "gotEliteShit :: " + found);
                            if (!found.equalsIgnoreCase("")) {
                                found = createUrlFromHref(found);
                                // onUrlFound runs on this worker thread, so any UI work in it has
                                // to be posted to the main thread.
                                onUrlFound(found);
                            }
                        } else {
                            Log.e("Extractor", "gotTheshit :: " + "ohShit");
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    Log.e("Extractor", "gotTheshit :: " + e.getLocalizedMessage());
                }

            }
        });

        thread.start();
    }

    /**
     * Returns the first match including the attribute name and both quotes: for an anchor with
     * href="/sub/1" the result is href="/sub/1", and with no href it is an empty string.
     */
    private String getHref(String anchor){
        String href = "";
        Pattern pattern = Pattern.compile("href=\"(.+?)\"");
        Matcher matcher = pattern.matcher(anchor);

        if (matcher.find()) {
            href = anchor.substring(matcher.start(), matcher.end());
        }
        Log.e("offfMa", href);

        return href;
    }

    /**
     * Characters are copied from the first '/' onward, and the loop stops one short of the end to
     * drop the closing quote. For href="/sub/1" the path is /sub/1, so the result is the fixed
     * site followed by /sub/1. Input with no '/' gives the site alone.
     */
    private String createUrlFromHref(String href){
        String path = "";

        boolean pathStarted = false;
        for (int i=0; i<href.length()-1; i++){
            char c = href.charAt(i);
            if (c == '/')
                pathStarted = true;
            if (pathStarted)
                path = path + c;
        }

        String site = "https://www.opensubtitles.org";

        Log.e("babago", "createUrlOutOfEliteSHit: "+ site);
        return  site + path;
    }

    /**
     * Receives the absolute link from the second page. It is called at most once per instance and
     * never when a step fails.
     */
    public abstract String onUrlFound(String url);
}
