/*
 * Fetches one page on a background thread and reports a list of stream links through onPostCreate.
 * It first takes the first iframe tag and turns each quoted value in it into an https: link. If
 * that gives none, it falls back to the "server-ax" block, where links are placed by the episode
 * number read from their titles. The static alreadyStrarted flag is shared by every instance and
 * set before each callback on those paths, so once one instance reports, later ones reaching them
 * report nothing. A page with no iframe reports an empty list whatever the flag says, while a
 * log-in page or an exception reports nothing.
 */
package com.galvotec.ztube.utils;

import android.util.Log;

import com.galvotec.ztube.models.WatchSeriesModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class WatchSeriesPartyCreator {

    /**
     * Public and static, so one value covers all instances in the process and can be changed from
     * outside; nothing in this class sets it back to false.
     */
    public static boolean alreadyStrarted = false;


    /**
     * The fetch starts inside the constructor, so onPostCreate may run before a subclass's own
     * fields are initialized.
     */
    public WatchSeriesPartyCreator(String url){
        getWatchSeriesDirectLink(url);
    }

    /**
     * Public, so it can be called again on an existing instance; each call starts its own thread
     * and may report its own result, subject to alreadyStrarted.
     */
    public void getWatchSeriesDirectLink(final String url){
        Thread streamsThread = new Thread(new Runnable() {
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
                            // Lines are joined without separators, so the whole page is one line
                            // for the regexes below.
                            stringBuilder.append(line);
                        }

                        Log.d("ameeya", "run: " + stringBuilder.toString());

                    } catch (Exception e) {
                        // A read failure is only logged and parsing goes on; an empty page then
                        // takes the no-iframe path and reports an empty list.
                        e.printStackTrace();
                        Log.d("ameeya", "problem: " + e.getLocalizedMessage());

                    } finally {
                        if (reader != null) {
                            reader.close();
                        }
                        connection.disconnect();
                    }


                    // A log-in page ends here with no callback at all for this URL.
                    if (stringBuilder.toString().contains("You must log in to continue.")){
                        Log.e("ganduchudisala", "must log in" + url);
                    }
                    else{
                        String found = "";
                        // The match runs from the first "<iframe src=" to the next double quote
                        // after at least one character, so for src="//host/v" it covers everything
                        // up to and including the closing quote.
                        Pattern pattern = Pattern.compile("<iframe src=(.+?)\"");
                        Matcher matcher = pattern.matcher(stringBuilder);

                        StringBuilder newDeynamicLink = null;

                        Pattern pattern2 = Pattern.compile("<meta name=\"description\"(.+?)\"");
                        Matcher matcher2 = pattern2.matcher(stringBuilder);


                        if (matcher.find()) {
                            found = stringBuilder.substring(matcher.start(), matcher.end());
                            Log.e("Extractor", "AUTHOR :: " + found);
                            newDeynamicLink = new StringBuilder(found);
                            List<String> links = getDynamicLinks(found);


                            // When the flag is already true nothing is reported here, even if
                            // links were found.
                            if (!alreadyStrarted) {
                                if (links.size() > 0){
                                    alreadyStrarted = true;
                                    onPostCreate(links);
                            }else {
                                    Log.d("ameeyaRey", "puchii");
                                    // Fallback used only when the iframe gave no quoted value: the
                                    // first "server-ax" div up to its nearest closing div, whose
                                    // links and titles getDynamicLinksAx reads.
                                    Pattern pattern3 = Pattern.compile("<div id=\"server-ax\"(.+?)</div>");
                                    Matcher matcher3 = pattern3.matcher(stringBuilder);

                                    List<String> episodeLinks = new ArrayList<>();

                                    if (matcher3.find()){
                                        Log.d("ameeyaRey", "puchikiiiii");
                                        HashMap<Integer, WatchSeriesModel> moreLinks = null;
                                        found = stringBuilder.substring(matcher3.start(), matcher3.end());
                                        moreLinks =  getDynamicLinksAx(found);
                                        // get(0) is null when nothing was stored under key 0; this
                                        // only changes the log text.
                                        Log.d("ameeyaRey", "please" + moreLinks.get(0));
                                        Log.d("ameeyaRey", "pleaseSize" + moreLinks.size());


                                        // Reads keys 0 up to the highest; a missing key gives an
                                        // empty link, so each link keeps its episode's index.
                                        for (int i=0; !moreLinks.isEmpty() && i<=Collections.max(moreLinks.keySet()); i++){
                                            // For keys {1, 3} this yields ["", link1, "", link3],
                                            // so position i holds episode i.
                                            episodeLinks.add(moreLinks.containsKey(i) ? moreLinks.get(i).getLink() : "");
                                        }

                                        Log.d("ameeyaRey", "pupu" + episodeLinks);

                                        if (!alreadyStrarted){
                                            alreadyStrarted = true;
                                            onPostCreate(episodeLinks);
                                        }
                                    }

                                    Log.d("ameeyaRey", "pupu" + episodeLinks);

                                    // With no server-ax div, episodeLinks is still empty and this
                                    // reports the empty list; when the div was found, the call
                                    // above already set the flag and this is skipped.
                                    if (!alreadyStrarted){
                                        alreadyStrarted = true;
                                        onPostCreate(episodeLinks);
                                    }

                                }
                            }
                        } else {
                            List<String > noLinks = new ArrayList<>();
                            // With no iframe, an empty list is reported without checking or
                            // setting alreadyStrarted.
                            onPostCreate(noLinks);
                        }
                    }

                }catch (Exception e){
                    // Any exception, including a malformed URL or a failed close, ends the thread
                    // with no callback.
                    e.printStackTrace();
                    Log.e("ganduchudisala", "" + e.getMessage());

                }
            }
        });

        streamsThread.start();
    }

    // Every text between a pair of double quotes becomes an "https:" link
    private List<String> getDynamicLinks(String html) {
        StringBuilder htmlBuilder = new StringBuilder(html);
        List<String> links = new ArrayList<>();
        String newLink = "";
        int quotes = 0;
        Log.d("links", "getDynamicLinks: " + "came here atleast");
        for (int i = 0; i < htmlBuilder.length(); i++) {
            char s = htmlBuilder.charAt(i);

            if (s == '"') {
                quotes += 1;
                if (quotes >= 2) {
                    Log.d("links", "getDynamicLinks: " + newLink);
                    // An empty pair "" gives the bare link "https:".
                    links.add("https:" + newLink);
                newLink = "";
                    quotes = 0;
                }
            } else if (quotes == 1) {
                newLink += s;
            }
        }
        return links;
    }


    // Links sit between single quotes; each is keyed by the episode number read from the next title
    private HashMap<Integer , WatchSeriesModel> getDynamicLinksAx(String html) {
        StringBuilder htmlBuilder = new StringBuilder(html);
        HashMap<Integer , WatchSeriesModel> linksByEpisode = new HashMap<>();
        String newLink = "";
        int quotes = 0;
        Log.d("links", "getdyna" + html);

        // One title is matched for each closed quote pair, so the n-th link is paired with the
        // n-th title, and a link left without a title is not stored.
        Pattern pattern = Pattern.compile("title=\"(.+?)\">");
        Matcher matcher = pattern.matcher(html);
        for (int i = 0; i < htmlBuilder.length(); i++) {
            char s = htmlBuilder.charAt(i);

            if (s == '\'') {
                quotes += 1;
                if (quotes >= 2) {
                    Log.d("links", "getDynamicLinks: " + newLink);


                    WatchSeriesModel linkModel = new WatchSeriesModel();
                    linkModel.setLink(newLink);


                    if (matcher.find()) {
                        String found = html.substring(matcher.start(), matcher.end());
                        Log.e("foundTitle", found);


                        boolean epFound = false;
                        int firstDigit = 0;
                        for (int j=0; j<found.length(); j++){
                            char s2 = found.charAt(j);
                            // Once an 'e' or 'E' is followed by 'p' or 'P', epFound stays true for
                            // the rest of this title, and each later character is tried as a
                            // digit.
                            if (s2 == 'e' || s2 == 'E'){
                                char s3 = found.charAt(j+1);
                                if (s3 == 'p' || s3 == 'P'){
                                    epFound = true;
                                }
                            }

                            if (epFound ){
                                // Non-digits throw NumberFormatException and the empty catch skips
                                // them. For title="Ep 5"> the '5' is followed by a quote, so the
                                // second parse fails and the link is stored under 5.
                                try{

                                    char s4 = found.charAt(j+1);
                                    firstDigit = Integer.parseInt("" + s2);
                                    try {
                                        int secondDigit = Integer.parseInt("" + s4);

                                        // Two digits next to each other are joined, e.g. '1' and
                                        // '2' give 12.
                                        String digits = String.valueOf(firstDigit) + String.valueOf(secondDigit);
                                        int epNumber = Integer.valueOf(digits);

                                        linkModel.setTitle(found);


                                        linksByEpisode.put(epNumber, linkModel);

                                    }catch (Exception e){
                                        int epNumber = firstDigit;
                                        linkModel.setTitle(found);
                                        linksByEpisode.put(epNumber, linkModel);

                                    }
                                }catch (Exception e){
                                }
                        }else{
                                // Before an "ep" pair is seen, each character stores the link
                                // under key 0, so a title without one leaves its link at key 0.
                                int epNumber = 0;
                                linkModel.setTitle(found);
                                linksByEpisode.put(epNumber, linkModel);
                        }
                        }
                    }


                // Resets the quote scan for the next link; epFound and firstDigit start fresh
                // because they are declared inside the title block.
                newLink = "";
                    quotes = 0;
                }
            } else if (quotes == 1) {
                newLink += s;
            }
        }
        return linksByEpisode;
    }



    /**
     * Receives the list on the worker thread. It may be empty, and on the server-ax path it can
     * hold empty strings for missing episode numbers.
     */
    public abstract void onPostCreate(List<String> links);

}
