/*
 * Decides whether a URL points to an ad host. It loads host names, one per line, from the app
 * asset adblock.txt into a static set, then matches the URL's host and each of its parent domains
 * against that set. isAdv stores the given context and reloads the list on every call before
 * parsing the URL. Because the hosts go into a set, repeated loads add no duplicates.
 */
package com.galvotec.ztube.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import okio.BufferedSource;
import okio.Okio;

public class AdBlockerWebview {


    private static Context context;

    private static Set<String> adHosts = new HashSet();
    /**
     * An unreadable asset becomes a RuntimeException, while a malformed URL or any lookup error
     * returns false.
     */
    public static boolean isAdv(String url, Context ctx) {
        context = ctx;
        try {
            populateAdHost();
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);


        }
        try {
            return isAdvHost(getHostForUrl(url));
        } catch (Exception e) {

            return false;
        }

    }


    private static  void populateAdHost() throws IOException {
        InputStream is = context.getAssets().open("adblock.txt");
        BufferedSource bs = Okio.buffer(Okio.source(is));
        String line;
        while((line = bs.readUtf8Line()) != null){
            adHosts.add(line);
        }
        bs.close();
        is.close();
    }

    // A host is blocked if it or any of its parent domains is listed
    private static  boolean isAdvHost(String host){
        if (TextUtils.isEmpty(host)){
            return false;
        }
        // Example: 'ads.example.com' checks itself, then 'example.com', then 'com'; 'com' has no
        // dot, so it returns false, which means a bare top-level entry in the list never matches.
        int index = host.indexOf(".");
        return  (index>= 0) && (adHosts.contains(host) ||
                (index+1) < host.length() &&
                isAdvHost(host.substring(index + 1)));

    }


    private static  String getHostForUrl(String urlString) throws MalformedURLException {
        URL url = new URL(urlString);
        return url.getHost();
    }

}
