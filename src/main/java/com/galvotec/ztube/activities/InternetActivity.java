/*
 * Hosts an in-app browser whose WebView watches loaded resources for video streams and offers to
 * add them to a watch party. onCreate applies the stored theme, wires a search box, registers a
 * receiver for system-dialog closes, configures the WebView and loads urlPath. ZtubeWebClient
 * records each finished page URL in globalVisit and passes mp4, mkv and m3u8 resources to
 * showdialogToJoinParty. That method opens one HeavySmokerListDialog and appends later finds to
 * its static list. Picking a link either writes it to the party's Firebase node and broadcasts
 * SONG_SEARCHED, or starts ContentPlayerActivity, and then the activity finishes.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DatabaseReference;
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

public class InternetActivity extends AppCompatActivity {


    /**
     * Static, so values set through the five-argument constructor stay visible to the instance the
     * system later creates from an intent, and to every other instance.
     */
    private static String userId, partyId, from, leader, urlPath;
    private int count = 0;
    private WebView ytView;
    private EditText searchText;
    private ImageView searchButton;
    private Helper helper;
    /**
     * URL of the last finished page, appended after a space to each detected stream URL.
     */
    private String globalVisit;
    /**
     * Stream URLs found since the dialog was last closed; a size of 1 means the dialog must be
     * created, and larger sizes mean one is already open.
     */
    private List<String> urlListCur = new ArrayList<>();
    /**
     * Kept so onDestroy can unregister the same receiver instance that onCreate registered.
     */
    private BroadcastReceiver receiver;

    public InternetActivity() {

    }

    public InternetActivity(String from, String Id, String leader, String partyId, String url) {
        this.from = from;
        this.userId = Id;
        this.leader = leader;
        this.partyId = Id;
        this.urlPath = url;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // helper is created in onCreate, which runs before the first onResume, so it is set here.
        this.helper.markWelcome();
    }

    @Override
    protected void onUserLeaveHint() {
        // Runs when the user leaves through Home or a similar action; the receiver registered in
        // onCreate covers the same case through the close-system-dialogs broadcast.
        this.helper.markByeBye();
        super.onUserLeaveHint();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onBackPressed() {
        if (ytView != null) {
            // Steps back through WebView history first; the page is blanked and the activity
            // closed only when no history is left.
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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView to take effect; any value
        // other than light or dark keeps the default theme.
        String themeName = new SharedPreferenceHelper(this).getStringPreference("theme");
        if ("light".equalsIgnoreCase(themeName))
            setTheme(R.style.lightTheme);
        else if ("dark".equalsIgnoreCase(themeName)) {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet);
        this.helper = new Helper(this);
        ytView = findViewById(R.id.webview);
        searchText = findViewById(R.id.searchY);
        searchButton = findViewById(R.id.searchU);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ytView != null) {
                    ytView.loadUrl("https://"+searchText.getText().toString());
                }

            }
        });
        count = 0;
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // ACTION_CLOSE_SYSTEM_DIALOGS is sent when Home or recents is pressed, so the same
                // leave handling as onUserLeaveHint runs.
                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    helper.markByeBye();
                }

            }
        }, filter);
        WebSettings settings = ytView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        // A desktop Chrome user agent makes sites serve desktop pages, which wide viewport and
        // zoom controls then make usable.
        settings.setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        // Compatibility mode lets an https page load some http subresources such as media.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        ytView.setWebViewClient(new ZtubeWebClient());
        ytView.setWebChromeClient(new ZtubeWebChromeClient());
        ytView.loadUrl(urlPath);

    }

    private void showdialogToJoinParty(String videoUrl) {
        videoUrl = videoUrl + " " + globalVisit;
        if (!InternetActivity.this.isFinishing()) {
            urlListCur.add(videoUrl);
            // The dialog instance is not stored; later finds reach it only through the static
            // urlList and urlAdapter.
            if (urlListCur.size() == 1) {
                new HeavySmokerListDialog(this, InternetActivity.this, "The Watch Party", "Add stream to watch party", null, null, videoUrl, partyId, ytView) {
                    @Override
                    public void onPostiveButtonClicked(AlertDialog alertDialog, String link) {
                        InternetActivity.this.urlListCur.clear();
                        alertDialog.dismiss();
                        // A partyId equal to "gandu", in any letter case, selects local playback
                        // instead of writing to the party.
                        if (!InternetActivity.partyId.equalsIgnoreCase("gandu")) {
                            DatabaseReference searchedSongRef = FirebaseDatabase.getInstance().getReference();
                            HashMap<String, Object> songMap = new HashMap<>();

                            songMap.put("chatId", InternetActivity.partyId);
                            songMap.put("link", link);
                            songMap.put("reload", "true");
                            songMap.put("time", System.currentTimeMillis());
                            // Overwrites youtubenew/<partyId>/value with chatId, link, reload flag
                            // and timestamp, so each party holds a single current link.
                            searchedSongRef.child("youtubenew").child(InternetActivity.partyId).child("value").setValue(songMap);
                            Intent intent = new Intent();
                            intent.setAction("SONG_SEARCHED");
                            InternetActivity.this.sendBroadcast(intent);
                            InternetActivity.this.ytView.loadUrl("http://www.youtube.com");
                            InternetActivity.this.ytView.onPause();

                        } else {
                            Channels channels = new Channels();
                            channels.setChannelName("TvfPlay_Content");
                            channels.setChannelUrl(link);
                            channels.setImageUrl("");
                            // The intent carries no extras; the Channels object is handed over
                            // only through this constructor call.
                            new ContentPlayerActivity(channels);
                            Intent myintent = new Intent(InternetActivity.this, ContentPlayerActivity.class);
                            InternetActivity.this.startActivity(myintent);

                        }
                        if (InternetActivity.this.ytView != null) {
                            InternetActivity.this.ytView.loadUrl("http://www.youtube.com");
                            InternetActivity.this.ytView.onPause();
                        }
                        // Resetting the static dialog state means the next detected stream starts
                        // a new dialog with an empty list.
                        HeavySmokerListDialog.urlList.clear();
                        HeavySmokerListDialog.urlAdapter = null;
                        InternetActivity.this.finish();
                    }

                    @Override
                    public void onNegetiveButtonCliked(AlertDialog alertDialog) {
                        // Clearing both lists here means the next detected stream opens a fresh
                        // dialog.
                        InternetActivity.this.urlListCur.clear();
                        HeavySmokerListDialog.urlList.clear();
                        HeavySmokerListDialog.urlAdapter = null;
                        alertDialog.dismiss();
                    }
                };
            } else {
                // While the dialog is open, later streams go into its list; if the adapter is null
                // they are kept only in urlListCur.
                if (HeavySmokerListDialog.urlAdapter != null) {
                    HeavySmokerListDialog.urlList.add(videoUrl);
                    HeavySmokerListDialog.urlAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    public class ZtubeWebClient extends WebViewClient {


        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            Log.e("goingIn", "going in");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (url != null) {
                // A null URL leaves the previous page URL in place.
                globalVisit = url;
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // These are substring checks on the whole URL, so order decides: a URL with both mp4
            // and m3u8 counts as mp4. mpd and plain m3u are only logged, and an m3u8 URL
            // containing gif or policy never opens the dialog.
            if (url.contains("mp4")) {
                InternetActivity.this.showdialogToJoinParty(url);
                Log.d("capgemini mp4 found", url);

            } else if (url.contains("mpd")) {

                Log.d("capgemini mpd found", url);

            } else if (url.contains("mkv")) {

                InternetActivity.this.showdialogToJoinParty(url);
                Log.d("capgemini mkv found", url);
            } else if (url.contains("m3u8") && (!url.contains("gif") && !url.contains("policy"))) {

                InternetActivity.this.showdialogToJoinParty(url);
                Log.d("capgemini m3u8 found", url);

            } else if (url.contains("m3u") && !url.contains("gif")) {
                Log.d("capgemini m3u found", url);
            }
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded in this same WebView rather than handed to another app,
            // and returning true stops the default handling.
            view.loadUrl(url);
            return true;
        }

        // Ad requests are answered with an empty response instead of being loaded
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // AdBlockerWebview decides first; the adserver test is a case-insensitive fallback on
            // the full URL.
            if (AdBlockerWebview.isAdv(request.getUrl().toString(), InternetActivity.this)) {
                // An empty text body answers the request without it reaching the network.
                return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
            } else if (request.getUrl().toString().toLowerCase().contains("adserver")) {
                return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
            }
            return super.shouldInterceptRequest(view, request);
        }
    }

    public class ZtubeWebChromeClient extends WebChromeClient {

        protected FrameLayout fullscreen;
        private int originalOrientation;
        private int originalSysUiVisibility;
        private View myView;
        private CustomViewCallback customViewCallback;

        public ZtubeWebChromeClient() {
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        }

        @Override
        public void onHideCustomView() {
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Once loading reaches 100 the indicator is hidden; nothing in this class makes it
            // visible again.
            if (view.getProgress() == 100) {
                findViewById(R.id.loading).setVisibility(View.GONE);
            }
        }

    }
}
