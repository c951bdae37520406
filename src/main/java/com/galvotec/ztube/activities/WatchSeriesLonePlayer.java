/*
 * Loads a page into a WebView, watches the resources it requests for a stream URL, and hands the
 * first one to ContentPlayerActivity to play on its own. The start URL sits in static fields set
 * through a constructor before Android creates the screen. onCreate applies the theme, registers a
 * receiver for Home and Recents, and loads that URL. ZtubeWebClient.onLoadResource uses the same
 * URL filters as the party screen but stores bare URLs. The onNewXacaAdd override wraps item 0 in
 * a Channels object, starts the player and finishes.
 */
package com.galvotec.ztube.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.galvotec.ztube.R;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.utils.HeavySmokerDialogCreator;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;
import com.galvotec.ztube.utils.XacaList;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WatchSeriesLonePlayer extends AppCompatActivity {


    /**
     * Static, so constructor-set values reach the instance Android creates later; urlGlobal must
     * be non-null before onCreate and onLoadResource read it.
     */
    private static String userId, urlGlobal, partyId,from;

    private WebView ytView;
    /**
     * alreadyStarted ensures only the first collected URL launches the player, even if more
     * resources load before finish takes effect.
     */
    private boolean sentToParty = false, alreadyStarted = false;
    private ImageView imageView;
    private TextView textView;
    private Helper helper;
    private BroadcastReceiver closeReceiver;

    public WatchSeriesLonePlayer( ) {
    }

    public WatchSeriesLonePlayer(String from) {
        this.from = from;
    }


    /**
     * Fills the shared static fields before launch; this instance is not the one shown on screen.
     */
    public WatchSeriesLonePlayer(String from, String userId, String urlGlobal, String partyId) {
        this.from = from;
        this.userId = userId;
        this.urlGlobal = urlGlobal;
        this.partyId = userId;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Paired with markByeBye in onUserLeaveHint and the close receiver.
        helper.markWelcome();

    }

    @Override
    protected void onUserLeaveHint() {
        helper.markByeBye();
        super.onUserLeaveHint();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(closeReceiver);
    }

    @Override
    public void onBackPressed() {

        // Back walks the WebView history first. Only on the first page does it load about:blank to
        // stop playback and then leave. If ytView is null, back does nothing.
        if (ytView!=null){
            if (ytView.canGoBack()){
                ytView.goBack();
            }else{
                ytView.loadUrl("about:blank");
                finish();
                super.onBackPressed();
                finish();
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //////////////////////////Themes ////////////////////////////////////////////////////////////
        String appTheme = new SharedPreferenceHelper(this).getStringPreference("theme");
        // setTheme has to precede inflation; values other than "light" or "dark" keep the manifest
        // theme.
        if ("light".equalsIgnoreCase(appTheme)) {
            setTheme(R.style.lightTheme);
        } else if ("dark".equalsIgnoreCase(appTheme)) {
            setTheme(R.style.AppTheme);
        }
        ////////////////////Themes ////////////////////////////////////////////////////////////////


        super.onCreate(savedInstanceState);
        // One layout for all devices, unlike the party screen's TV branch.
        setContentView(R.layout.activity_watch_series_lone_player);


        // Must exist before onResume and the receiver call it.
        helper=new Helper(this);

        // Home and Recents both emit this action, so the receiver treats it like onUserLeaveHint.
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Home and Recents send ACTION_CLOSE_SYSTEM_DIALOGS, so this counts as leaving. The
        // receiver is unregistered at destroy.
        registerReceiver(closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    helper.markByeBye();
                }
            }
        }, ifilter);

        ytView = findViewById(R.id.webview);
        ytView.getSettings().setJavaScriptEnabled(true);
        ytView.getSettings().setBuiltInZoomControls(true);
        ytView.setWebViewClient(new ZtubeWebClient());
        // Loading starts once the client is set, so the first resources already pass through
        // onLoadResource.
        ytView.loadUrl(urlGlobal);


        // Force dark is applied whenever supported, whatever theme was chosen.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(ytView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
        }
    }

    /**
     * The first entry triggers the hand-off. Item 0 becomes the channel URL, with a fixed name and
     * an empty image URL. The channel goes through the ContentPlayerActivity constructor, since
     * the Intent carries no extras. finish then closes this screen so back skips it.
     */
    private XacaList xacaList = new XacaList() {
        @Override
        public void onNewXacaAdd() {
            if (!alreadyStarted) {
                alreadyStarted = true;

                Channels channels = new Channels();
                channels.setChannelName("WatchSeries_Content");
                channels.setChannelUrl(xacaList.getXacaItems(0));
                channels.setImageUrl("");
                new ContentPlayerActivity(channels);
                Intent contentWorld= new Intent(WatchSeriesLonePlayer.this,ContentPlayerActivity.class);
                startActivity(contentWorld);
                finish();
            }
        }
        @Override
        public void onDetachXaca() {

        }
    };


    /**
     * Writes a map with chatId, link (item 0), reload "true" and the current time in ms under
     * youtubenew/partyId/value; setValue replaces whatever was stored there. Item 0 is read before
     * detachXaca runs. The detached links are then joined with '*' after each, broadcast under
     * SONG_SEARCHED, and the WebView is redirected and paused before finishing.
     */
    private void sendLinksToParty() {
        sentToParty = true;
        Log.d("2pac", "onPostCreate: " + urlGlobal);
        if (xacaList != null) {

            HashMap valueSet = new HashMap();
            valueSet.put("chatId", partyId);
            valueSet.put("link", xacaList.getXacaItems(0));
            valueSet.put("reload", "true");
            valueSet.put("time", System.currentTimeMillis());
            FirebaseDatabase.getInstance()
                    .getReference()
                    .child("youtubenew")
                    .child(partyId)
                    .child("value")
                    .setValue(valueSet);

            String headerlinks = "";
            Gson gson = new Gson();
            String mainLinks = gson.toJson(this.xacaList);
            List<String> extractedxaca = xacaList.detachXaca();
            for (String links : extractedxaca) {
                headerlinks = headerlinks + links + "*";
            }
            Intent intent = new Intent();
            intent.setAction("SONG_SEARCHED");
            intent.putExtra("links", headerlinks);
            sendBroadcast(intent);

            if (ytView!=null){
                ytView.loadUrl("http://www.youtube.com");
                ytView.onPause();
            }
            finish();
        }
    }

    private void showdialogToJoinParty() {
        // Skipped when the activity is finishing, so no dialog is attached to a closing window;
        // only the positive button sends anything.
        if (!isFinishing()) {
            new HeavySmokerDialogCreator(this, this, "The Watch Party", "Add stream to watch party", null, null) {
                @Override
                public void onPostiveButtonClicked(AlertDialog alertDialog) {
                    alertDialog.dismiss();
                    sendLinksToParty();
                }

                @Override
                public void onNegetiveButtonCliked(AlertDialog alertDialog) {
                    alertDialog.dismiss();
                }
            };

        }
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////Webclient////////////////////////////////////////////////////////////
    public class ZtubeWebClient extends WebViewClient {

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clicks the first element with class "html", then reads the document markup back as a
            // string and logs any jw-video element found in it.
            view.loadUrl("javascript:(function(){document.getElementsByClassName('html')[0].click();})()");
            view.evaluateJavascript("javascript:(function(){ return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');})()",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String html) {
                            Log.d("gandusaLA", "onReceiveValue: " + html);
                            String FINAL_PATTERN = "<video class=\"jw-video jw-reset\"(.+?)</video>";
                            String description = "<meta name=\"description\"(.+?)\" />";
                            Pattern pattern = Pattern.compile(FINAL_PATTERN);
                            Matcher matcher = pattern.matcher(html);
                            Pattern descriptionPattern = Pattern.compile(description);
                            Matcher descriptionMatcher = descriptionPattern.matcher(html);
                            if (matcher.find()) {
                                String finalList = html.substring(matcher.start(), matcher.end());
                                Log.e("Extractor", "gandu :: " + finalList);
                            }
                        }
                    });
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {

            if(!urlGlobal.contains("voxzer")){
                Log.e("ameeyaRey","PlayerLinks "+url);

                ////////////////////////////////////////////////////////////////////////////////////
                ///////////////////////Simple MP4///////////////////////////////////////////////////
                if(url.contains("mp4") && url.contains("google") ){
                    xacaList.addNewXacas( url+" "+"notify");
                }

                ////////////////////////////////////////////////////////////////////////////////////
                ///////////////////////MPD /////////////////////////////////////////////////////////
                else if(url.contains("mpd") ){
                    xacaList.addNewXacas(url);
                }

                ////////////////////////////////////////////////////////////////////////////////////
                //////////////////////MKV///////////////////////////////////////////////////////////
                else  if( url.contains("mkv") ){
                    xacaList.addNewXacas(url);
                }


                ////////////////////////////////////////////////////////////////////////////////////
                /////////////////M3U8 //////////////////////////////////////////////////////////////
                else if(  url.contains("m3u8") && !url.contains("gif")  ){
                    xacaList.addNewXacas(url );
                }
            }else{
                if(urlGlobal.contains("voxzer")){
                    // Requiring "index" and "astream" also guarantees the URL is long enough for
                    // the charAt checks below.
                    if( url.contains("index") && url.contains("astream")  ){
                        // A "ts" ending is rewritten. For example, ".../astream/index0.ts" loses
                        // its last four characters "0.ts" and is stored as
                        // ".../astream/index.m3u8".
                        if(url.charAt(url.length() -1) == 's' &&  url.charAt(url.length() -2) == 't' ){
                            // drop the last four characters and request the .m3u8 instead
                            String s = "";
                            for (int i = 0; i < url.length()-4; i++) {
                                s = s+url.charAt(i);
                            }
                            xacaList.addNewXacas(s+".m3u8");
                        }
                    }
                }
            }
            // Default handling runs after inspection, so the page still loads normally.
            super.onLoadResource(view, url);
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////Chrome client////////////////////////////////////////////////////////
    public class ZtubeWebChromeClient extends WebChromeClient{

        private View myView;
        private CustomViewCallback customViewCallback;
        protected FrameLayout fullscreen;
        private int originalOrientation;
        private int originalSysUiVisibility;
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        }

        @Override
        public void onHideCustomView() {
        }


    }


}
