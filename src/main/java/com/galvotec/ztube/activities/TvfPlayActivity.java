/*
 * Shows a web page in a WebView, starting at the static urlPath1, and watches every resource it
 * loads for video streams. The first stream URL found opens a watch-party dialog, and later ones
 * are appended to that dialog's shared static list. Confirming either writes the link under
 * partyId to the Firebase Realtime Database and broadcasts SONG_SEARCHED, or, for one fixed
 * partyId value, starts ContentPlayerActivity; both paths then close this activity. Requests
 * recognised as ads get empty responses, and the page URL last finished loading is appended to
 * each reported stream.
 */
package com.galvotec.ztube.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.firebase.database.FirebaseDatabase;
import com.galvotec.ztube.R;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.utils.AdBlockerWebview;
import com.galvotec.ztube.utils.HeavySmokerListDialog;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TvfPlayActivity extends AppCompatActivity {
    private WebView ytView;
    private int count = 0;
    /**
     * Stream URLs found since the last dialog was closed; size 1 marks the first one, which opens
     * the dialog.
     */
    private List<String> urlListCur = new ArrayList<>();
    private static String from;
    private static String userId;
    private static String leader;
    private static String partyId;
    private static String urlPath1;
    /**
     * URL of the last page that finished loading, appended to each stream URL shown in the dialog.
     */
    private String globalVisit;
    private Helper helper;
    private BroadcastReceiver closeReceiver;

    public TvfPlayActivity() {
    }

    /**
     * Stores values into the static fields for the instance Android creates later; partyId takes
     * the value of userId.
     */
    public TvfPlayActivity(String from, String userId, String leader, String urlPath, String urlPath1) {
        this.from = from;
        this.userId = userId;
        this.leader=leader;
        this.partyId=userId;
        this.urlPath1=urlPath1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        helper.markWelcome();
    }


    @Override
    protected void onUserLeaveHint() {
        helper.markByeBye();
        super.onUserLeaveHint();
    }
    @Override
    public void onBackPressed() {
        // Walks back through the WebView history first; only with no history left is the page
        // blanked, which stops playback, and the activity closed.
        if (ytView != null) {
            if (ytView.canGoBack()) {
                ytView.goBack();
            } else {
                ytView.loadUrl("about:blank");
                finish();
                super.onBackPressed();
                finish();
                super.onBackPressed();
            }
        }
    }

    /**
     * onShowCustomView and onHideCustomView do nothing, so a page asking for fullscreen gets no
     * custom view; only load progress is handled.
     */
    public class ZtubeWebChromeClient extends WebChromeClient {

        protected FrameLayout fullscreen;
        private View myView;
        private WebChromeClient.CustomViewCallback customViewCallback;

        private int originalOrientation;
        private int originalSysUiVisibility;
        @Override
        public void onHideCustomView() {
        }

        @Override
        public void onShowCustomView(View view,
                                     WebChromeClient.CustomViewCallback callback)

        {
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Reads the view's own progress rather than the parameter; at 100 percent the loading
            // indicator is hidden.
            if (view.getProgress() == 100) {
                View loadingView = findViewById(R.id.loading);
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(this);
        String theme = sharedPreferenceHelper.getStringPreference("theme");
        if ("light".equalsIgnoreCase(theme)) {
            setTheme(R.style.lightTheme);
        } else if ("dark".equalsIgnoreCase(theme)) {
            setTheme(R.style.AppTheme);
        }
        // A missing preference counts as dark only for the force-dark decision below; setTheme
        // above has already been skipped for it.
        if (theme == null) {
            theme = "dark";
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvf_play);

        helper=new Helper(this);
        ytView = findViewById(R.id.webview);
        count = 0;


        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                  helper.markByeBye();
                }
            }
        }, intentFilter);
        // JavaScript and DOM storage are on for in-page players, and mixed content is allowed so
        // http resources load inside https pages.
        ytView.getSettings().setJavaScriptEnabled(true);
        ytView.getSettings().setBuiltInZoomControls(true);
        ytView.getSettings().setUseWideViewPort(true);
        // A fixed desktop user-agent string is sent with every request.
        ytView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
        ytView.getSettings().setDomStorageEnabled(true);
        ytView.getSettings().setLoadsImagesAutomatically(true);
        ytView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        ytView.setWebViewClient(new ZtubeWebClient());
        ytView.setWebChromeClient(new ZtubeWebChromeClient());
        ytView.loadUrl(urlPath1);
        // Force-dark is applied only when the installed WebView supports it.
        if ("dark".equalsIgnoreCase(theme) && WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(ytView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unconditional, since onCreate always registers the receiver.
        unregisterReceiver(closeReceiver);
    }

    private void showdialogToJoinParty(String urlPath) {
        // The entry is the stream URL, a space, then the last finished page, e.g. "a.m3u8 p.html".
        urlPath = urlPath + " " + globalVisit;
        // No dialog is opened or extended once the activity is finishing.
        if (!isFinishing()) {
            urlListCur.add(urlPath);
            // Later URLs reach the dialog only if its adapter exists; otherwise they are counted
            // in urlListCur but not displayed.
            if (urlListCur.size() == 1) {
                new HeavySmokerListDialog(this, TvfPlayActivity.this,
                        "The Watch Party", "Add stream to watch party", null, null, urlPath,
                        partyId, ytView) {
                    @Override
                    public void onPostiveButtonClicked(AlertDialog dialog, String urlPath) {
                        urlListCur.clear();
                        dialog.dismiss();

                // Every partyId except one fixed value goes to the shared party in the database;
                // that value plays the stream locally instead.
                if(!partyId.equalsIgnoreCase("gandu")) {
                    // setValue replaces whatever was stored at youtubenew/partyId/value; "reload"
                    // is the string "true" and "time" is in epoch milliseconds.
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("chatId", partyId);
                    hashMap.put("link", urlPath);
                    hashMap.put("reload", "true");
                    hashMap.put("time", System.currentTimeMillis());

                    FirebaseDatabase.getInstance().getReference().child("youtubenew")
                            .child(partyId).child("value").setValue(hashMap);

                    Intent intent = new Intent();
                    // The broadcast carries no extras; receivers learn only that a new link was
                    // written.
                    intent.setAction("SONG_SEARCHED");
                    sendBroadcast(intent);

                    ytView.loadUrl("http://www.youtube.com");
                    ytView.onPause();
                }else{
                    // The channel is handed over through ContentPlayerActivity's constructor, and
                    // the Intent that starts it carries no extras.
                    Channels channels=new Channels();
                    channels.setChannelName("TvfPlay_Content");
                    channels.setChannelUrl(urlPath);
                    channels.setImageUrl("");
                    new ContentPlayerActivity(channels);
                    Intent intent=new Intent(TvfPlayActivity.this, ContentPlayerActivity.class);
                    startActivity(intent);
                }
                // Runs on both paths, moving the WebView off the stream page and pausing it before
                // the activity closes.
                if (ytView != null) {
                    ytView.loadUrl("http://www.youtube.com");
                    ytView.onPause();
                }
                        // The shared static list and adapter are reset so the next dialog,
                        // possibly from another activity, starts empty.
                        HeavySmokerListDialog.urlList.clear();
                        HeavySmokerListDialog.urlAdapter = null;
                        finish();
                    }

                    @Override
                    public void onNegetiveButtonCliked(AlertDialog dialog) {
                        // Clearing both lists lets the next stream found open a new dialog.
                        urlListCur.clear();
                        HeavySmokerListDialog.urlList.clear();
                        dialog.dismiss();
                    }
                };
            } else {
                if (HeavySmokerListDialog.urlAdapter != null) {
                    HeavySmokerListDialog.urlList.add(urlPath);
                    HeavySmokerListDialog.urlAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    public class ZtubeWebClient extends WebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every link inside this WebView.
            view.loadUrl(url);
            return true;
        }


        // Ad requests are answered with an empty response
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (AdBlockerWebview.isAdv(request.getUrl().toString(),TvfPlayActivity.this)) {
                return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
            } else if (request.getUrl().toString().toLowerCase().contains("adserver")) {
                return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
            } else {
                return super.shouldInterceptRequest(view, request);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if(url!=null){
                globalVisit = url;
            }

        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Plain substring tests on the whole URL, so "mp4" in a query string also matches.
            // mp4, mkv and m3u8 open the dialog, while mpd and m3u are only logged. m3u8 is tested
            // before m3u because every m3u8 URL also contains "m3u".
            if (url.contains("mp4")) {
                showdialogToJoinParty(url);
                Log.d("capgemini mp4 found", url);
            } else if (url.contains("mpd")) {
                Log.d("capgemini mpd found", url);
            } else if (url.contains("mkv")) {
                showdialogToJoinParty(url);
                Log.d("capgemini mkv found", url);
            } else if (url.contains("m3u8")
                    &&(!url.contains("gif"))&&(!url.contains("policy"))){
                showdialogToJoinParty(url);
                Log.d("capgemini m3u8 found", url);
            } else if (url.contains("m3u")&&(!url.contains("gif"))) {
                Log.d("capgemini m3u found", url);
            }
            super.onLoadResource(view, url);
        }


        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // History updates are only logged.
            Log.e("goingIn", "going in");
        }
    }
}
