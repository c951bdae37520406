/*
 * Loads a page into a WebView and collects the media URLs it requests, so the user can offer the
 * stream to a watch party. The start URL and title sit in static fields set through a constructor
 * before Android creates the screen. onCreate picks a theme and layout, registers a receiver and
 * loads that URL. ZtubeWebClient.onLoadResource picks out stream URLs, appends the title and hands
 * them to xacaList. The onNewXacaAdd override schedules a one-time join dialog, and accepting it
 * broadcasts the links and closes the screen.
 */
package com.galvotec.ztube.activities;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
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

import com.google.gson.Gson;
import com.galvotec.ztube.R;
import com.galvotec.ztube.utils.HeavySmokerDialogCreator;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;
import com.galvotec.ztube.utils.XacaList;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WatchSeriesActivity2 extends AppCompatActivity {


    /**
     * These are static, so values stored by the constructors below are shared with every instance,
     * including the one Android builds with the no-argument constructor when the activity starts.
     * urlGlobal must be set beforehand: onCreate loads it and onLoadResource calls contains on it.
     */
    private static String userId, urlGlobal, partyId,from,title;

    private WebView ytView;
    /**
     * alreadyStarted makes onNewXacaAdd schedule the join dialog once per instance; sentToParty is
     * set when links go out.
     */
    private boolean sentToParty = false, alreadyStarted = false;
    private ImageView imageView;
    private TextView textView;
    private Helper helper;
    private BroadcastReceiver closeReceiver;
    private UiModeManager uiMode;


    public WatchSeriesActivity2( ) {
    }

    public WatchSeriesActivity2(String from) {
        this.from = from;
    }


    /**
     * Used only to fill the shared static fields before the activity is launched; the instance
     * itself is not the one shown on screen.
     */
    public WatchSeriesActivity2(String from, String userId, String urlGlobal, String partyId, String title) {
        this.from = from;
        this.userId = userId;
        this.urlGlobal = urlGlobal;
        this.partyId = userId;
        this.title=title;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with markByeBye in onUserLeaveHint and the close receiver, so each return to the
        // screen is marked after each departure.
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
        // Removes the receiver registered in onCreate so the registration does not outlive the
        // activity.
        unregisterReceiver(closeReceiver);
    }

    /**
     * Pauses the WebView so playback stops before finishing; back does not step through page
     * history here.
     */
    @Override
    public void onBackPressed() {

        if (ytView!=null){
            ytView.onPause();
        }
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //////////////////////////Themes ////////////////////////////////////////////////////////////
        String appTheme = new SharedPreferenceHelper(this).getStringPreference("theme");
        // setTheme must run before the layout is inflated. A stored "light" or "dark" picks a
        // style, and any other value keeps the manifest theme.
        if ("light".equalsIgnoreCase(appTheme)) {
            setTheme(R.style.lightTheme);
        } else if ("dark".equalsIgnoreCase(appTheme)) {
            setTheme(R.style.AppTheme);
        }

        // A missing preference counts as dark, so the force-dark check below also applies when no
        // theme was ever chosen.
        if (appTheme == null) appTheme = "dark";

        ////////////////////Themes ////////////////////////////////////////////////////////////////


        super.onCreate(savedInstanceState);

        uiMode = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // TV devices get their own layout; both layouts must hold a WebView with id webview, since
        // it is looked up right after.
        if(uiMode.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            setContentView(R.layout.fuck_you_bitch);
        }else{
            setContentView(R.layout.activity_watch_series2);
        }


        // Created before the receiver and onResume can call it; onResume always runs after
        // onCreate.
        helper=new Helper(this);

        ytView = findViewById(R.id.webview);
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        // ACTION_CLOSE_SYSTEM_DIALOGS arrives when Home or Recents is pressed, which is treated
        // like leaving the screen. The receiver is unregistered at destroy.
        registerReceiver(closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    helper.markByeBye();
                }
            }
        }, ifilter);

        // JavaScript is needed by the page's player and by the evaluateJavascript read in
        // onPageFinished.
        ytView.getSettings().setJavaScriptEnabled(true);
        ytView.getSettings().setBuiltInZoomControls(true);
        // The custom client is where resource URLs are inspected; ZtubeWebChromeClient is not
        // attached.
        ytView.setWebViewClient(new ZtubeWebClient());
        ytView.loadUrl(urlGlobal);

        // Needs both a dark (or unset) theme and WebView support; on older WebViews the page keeps
        // its own colours.
        if (("dark".equalsIgnoreCase(appTheme)) && WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(ytView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
        }
    }

    /**
     * The first new entry posts showdialogToJoinParty with a 2000 ms delay on the calling thread's
     * looper; later entries do nothing because alreadyStarted stays true.
     */
    private XacaList xacaList = new XacaList() {
        @Override
        public void onNewXacaAdd() {
            if (!alreadyStarted) {
                alreadyStarted = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showdialogToJoinParty();
                    }
                }, 2000);
            }
        }

        @Override
        public void onDetachXaca() {

        }
    };


    /**
     * Each detached link is followed by '*', so links a and b become "a*b*". The string is
     * broadcast as extra "links" under action SONG_SEARCHED. The WebView is then sent to another
     * page and paused to stop the stream, and the activity finishes.
     */
    private void sendLinksToParty() {
        sentToParty = true;
        Log.d("2pac", "onPostCreate: " + urlGlobal);
        if (xacaList != null) {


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

    /**
     * The check matters because the dialog arrives two seconds after scheduling, when the user may
     * already have left. Only the positive button sends links; the negative one just closes the
     * dialog.
     */
    private void showdialogToJoinParty() {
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
            // Clicks the first element with class "html", then reads the whole document back as a
            // string and searches it for a jw-video element, logging the match if found.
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
                    xacaList.addNewXacas( url+" "+"notify "+title);
                }

                ////////////////////////////////////////////////////////////////////////////////////
                ///////////////////////MPD /////////////////////////////////////////////////////////
                else if(url.contains("mpd") ){
                    xacaList.addNewXacas(url+" "+title);
                }

                ////////////////////////////////////////////////////////////////////////////////////
                //////////////////////MKV///////////////////////////////////////////////////////////
                else  if( url.contains("mkv") ){
                    xacaList.addNewXacas(url+" "+title);
                }


                ////////////////////////////////////////////////////////////////////////////////////
                /////////////////M3U8 //////////////////////////////////////////////////////////////
                else if(  url.contains("m3u8") && !url.contains("gif")  ){
                    xacaList.addNewXacas(url+ " "+title);
                }
            }else{
                if(urlGlobal.contains("voxzer")){
                    // Only URLs containing both "index" and "astream" qualify, which also
                    // guarantees enough characters for the two charAt checks.
                    if( url.contains("index") && url.contains("astream")  ){
                        // The two checks test for a "ts" ending. For example,
                        // ".../astream/index0.ts" loses "0.ts" and is stored as
                        // ".../astream/index.m3u8 T".
                        if(url.charAt(url.length() -1) == 's' &&  url.charAt(url.length() -2) == 't' ){
                            // drop the last four characters and request the .m3u8 instead
                            String s = "";
                            for (int i = 0; i < url.length()-4; i++) {
                                s = s+url.charAt(i);
                            }
                            xacaList.addNewXacas(s+".m3u8"+" "+title);
                        }
                    }
                }
            }
            // Default handling runs after collection, so page loading is unchanged.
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
