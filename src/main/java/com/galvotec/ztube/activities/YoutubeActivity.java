/*
 * Shows the mobile YouTube trending page in a WebView and keeps videos from playing inside it.
 * ZtubeWebClient steps back from links that carry a "v=" parameter or contain "watch". For any
 * history entry containing "watch" it starts YoutubeMiniActivity with that URL. The theme
 * preference read in onCreate controls force-dark: it is off at start, turned on at each history
 * update, and turned off again on trending pages. A system-dialog-close receiver calls
 * helper.markByeBye between onCreate and onDestroy.
 */
package com.galvotec.ztube.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.galvotec.ztube.R;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;

import java.io.IOException;
import java.util.ArrayList;

public class YoutubeActivity extends AppCompatActivity {
    private WebView ytView;
    private static StringBuilder currentUrl = new StringBuilder();
    /**
     * Static, so shared by every instance: the last URL that shouldOverrideUrlLoading loaded
     * itself. It starts empty, so the backward scan of it in doUpdateVisitedHistory runs zero
     * iterations until a link has been followed.
     */
    private static String url = "";
    private static String linkStored;
    private static int count = 0;
    private float currentTime;
    private ViewGroup.LayoutParams params;
    /**
     * Written by shouldOverrideUrlLoading with the full URL, and by onLoadResource with a search
     * URL cut at its first '&'.
     */
    private String urlToLoad = "";
    boolean isFullscreen = false;
    private ViewGroup.LayoutParams paramsl;
    private int count1 = 0;
    private String theme;
    private Helper helper;
    private BroadcastReceiver homeBroadcastReceiver;
    private ImageButton searchButton;
    private ZTubeReciever reciever;

    public static void openShareIntentPlayer(Context context, View view,
                                             String text) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (view != null) {
                Uri bmpUri = null;
                try {
                    bmpUri = Helper.getImageUri(context, view, "postBitmap.jpeg");
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    // Lets the app chosen by the user read the content URI passed in EXTRA_STREAM.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (IOException e) {
                    intent.setType("text/plain");
                    e.printStackTrace();
                }
            } else {
                intent.setType("text/plain");
            }
            intent.putExtra(Intent.EXTRA_TEXT, text);
            Intent mIntent = Intent.createChooser(intent, "Share with");
            // NEW_TASK is needed because the context may be a non-activity context, which cannot
            // start an activity without it.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, R.string.error_detail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registers on the application context rather than the activity, so the receiver is tied to
     * the process and not to this screen's lifecycle.
     */
    private void setReciever(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("SERVICE_RESULT");
        reciever = new ZTubeReciever();
        this.getApplicationContext().registerReceiver(reciever,filter);
    }

    /**
     * Walks back through WebView history first. At the oldest entry it blanks the page, closes
     * this screen and opens MainActivity.
     */
    @Override
    public void onBackPressed() {
        if (ytView != null) {
            if (ytView.canGoBack()) {
                ytView.goBack();
            } else {
                ytView.loadUrl("about:blank");

                finish();
                super.onBackPressed();
                Intent mIntent = new Intent(this, MainActivity.class);
                startActivity(mIntent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must run before super.onCreate and setContentView to take effect. A null
        // preference keeps the manifest style but is then treated as "dark" for the force-dark
        // checks.
        theme = new SharedPreferenceHelper(this).getStringPreference("theme");
        if ("light".equalsIgnoreCase(theme)) setTheme(R.style.lightTheme);
        else if ("dark".equalsIgnoreCase(theme)) setTheme(R.style.AppTheme);
        if (theme == null) theme = "dark";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        helper = new Helper(this);
        ytView = findViewById(R.id.webview);
        IntentFilter closeDialog = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast, for example, when the home key closes system
        // dialogs. That is treated here as the user leaving.
        homeBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    helper.markByeBye();
                }
            }
        };
        registerReceiver(homeBroadcastReceiver, closeDialog);
        // onCreate runs on the main thread, so runOnUiThread executes this at once, before the
        // client is set and the trending page is loaded.
        YoutubeActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ytView.loadUrl("javascript:document.body.style.backgroundColor='black'");
            }
        });
        String packageName = getPackageName();
        // The client is installed before the first load so that redirects of that load already go
        // through it.
        ytView.setWebViewClient(new ZtubeWebClient());
        String url = "https://www.youtube.com/trending";
        ytView.loadUrl(url);
        ytView.getSettings().setJavaScriptEnabled(true);
        ytView.getSettings().setBuiltInZoomControls(true);
        // The first page is trending, which doUpdateVisitedHistory also leaves with force-dark
        // off.
        if ("dark".equalsIgnoreCase(theme) && (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK))) {
            WebSettingsCompat.setForceDark(ytView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        // Sends a broadcast with the custom action "HOME" whenever the user leaves this screen
        // through a user action such as the home key.
        Intent mIntent = new Intent("HOME");
        sendBroadcast(mIntent);
        super.onUserLeaveHint();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver in onCreate, so the anonymous receiver does not outlive
        // the activity.
        unregisterReceiver(homeBroadcastReceiver);
    }

    public class ZtubeWebClient extends WebViewClient {

        @Override
        @SuppressWarnings("ResourceType")
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            StringBuilder urlStringBuilder = new StringBuilder();
            boolean playVideo = false;
            for (int i = url.length() - 2; i >= 0; i--) {
                char ch = url.charAt(i);
                if (ch == '=') {
                    if (url.charAt(i - 1) == 'v') {
                        playVideo = true;
                        break;
                    }
                }
                urlStringBuilder.append(ch);
            }
            // Video links step back instead of loading. Other links without "watch" are loaded
            // here and recorded in the static url and in urlToLoad.
            if (playVideo) {
                urlStringBuilder.reverse();
                view.goBack();
                Log.e("puchiii", "1");
            } else {
                if (!url.contains("watch")) {
                    YoutubeActivity.url = url;
                    urlToLoad = url;
                    view.loadUrl(url);
                } else {
                    view.goBack();
                    Log.e("puchiii", "2");
                }
            }
            return true;
        }


        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            StringBuilder sb = new StringBuilder();

            if ("dark".equalsIgnoreCase(theme) && (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK))) {
                WebSettingsCompat.setForceDark(ytView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
            }

            // Gathers, in reverse, the characters after the last "v=". For "…?v=abc" sb becomes
            // "cba".
            for (int i = url.length() - 1; i >= 0; i--) {
                char ch = url.charAt(i);
                if (ch == '=') {
                    if (url.charAt(i - 1) == 'v') {
                        break;
                    }
                }
                sb.append(ch);
            }

            StringBuilder baseThisBuild = new StringBuilder();
            StringBuilder baseUrlBuild = new StringBuilder();
            for (int i = url.length() - 1; i >= 0; i--) {
                char ch = url.charAt(i);
                if (ch == '/') {
                    if (url.charAt(i - 1) == '/') {
                        break;
                    }
                }
                baseUrlBuild.append(ch);
            }

            // Does the same for the static url, but starts one character earlier, so its last
            // character is left out.
            for (int i = YoutubeActivity.url.length() - 2; i >= 0; i--) {
                char ch = YoutubeActivity.url.charAt(i);
                if (ch == '/') {
                    if (YoutubeActivity.url.charAt(i - 1) == '/') {
                        break;
                    }
                }
                baseThisBuild.append(ch);
            }

            // The URL is handed to YoutubeMiniActivity through its constructor before that
            // activity is started by intent. This WebView steps back off the watch page.
            if (url.contains("watch")) {
                view.goBack();
                Log.e("puchiii", "3");
                new YoutubeMiniActivity(YoutubeActivity.this,url);
                Intent mIntent = new Intent(YoutubeActivity.this, YoutubeMiniActivity.class);
                startActivity(mIntent);
                if ("dark".equalsIgnoreCase(theme) && WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    WebSettingsCompat.setForceDark(ytView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                }
            }


            // Trending pages undo the force-dark set at the top of this method.
            if (url.contains("trending")) {
                if ("dark".equalsIgnoreCase(theme) && WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    WebSettingsCompat.setForceDark(ytView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (url.startsWith("https://m.youtube.com/results?search_query=")) {
                urlToLoad = "";
                for (int i = 0; i < url.length(); i++) {
                    char ch = url.charAt(i);
                    if (ch == '&') break;
                    urlToLoad = urlToLoad + ch;
                }
            }
            if (url.toLowerCase().contains("player")) {
                return;
            } else {
                super.onLoadResource(view, url);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Only logs when the request's string form contains "m3u8". Returning super leaves
            // every request unchanged.
            String requestText = request.toString();
            if (requestText.contains("m3u8")) {
                Log.e("eim3u8", "shouldInterceptRequest: " + requestText);
            }
            return super.shouldInterceptRequest(view, request);
        }

    }

    /**
     * Both custom-view callbacks are empty, so a page's fullscreen request shows nothing.
     */
    public class ZtubeWebChromeClient extends WebChromeClient {

        protected FrameLayout fullscreen;

        private View myView;
        private CustomViewCallback customViewCallback;
        private int originalOrientation;
        private int originalSysUiVisibility;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

        }

        @Override
        public void onHideCustomView() {
        }
    }

    private class ZTubeReciever extends BroadcastReceiver{
        /**
         * Reads the id, thumbnail, title and description lists from a "SERVICE_RESULT" broadcast
         * and appends a fixed entry to the description list. Only the video ids are used outside
         * this method: each one is logged. The user extras stay in local variables.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("SERVICE_RESULT")){
                ArrayList<String> videoId = intent.getStringArrayListExtra("videoIds");
                ArrayList<String> thumbnailUrl = intent.getStringArrayListExtra("thumbnailUrls");
                ArrayList<String> title = intent.getStringArrayListExtra("title");
                ArrayList<String> desc = intent.getStringArrayListExtra("description");
                desc.add("description 2");
                String id = intent.getStringExtra("userId");
                String initials = intent.getStringExtra("initial");
                String img = intent.getStringExtra("imageUser");
                for(String video:videoId){
                    Log.d("ameeya", "onReceive: "+video);
                }
            }
        }
    }
}
