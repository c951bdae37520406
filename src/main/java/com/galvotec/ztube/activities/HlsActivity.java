/*
 * Shows a web page in a WebView where the user can browse to a stream or type a stream link, then
 * either opens that link in a local player or writes it to a Firebase node for a chat and closes.
 * A static `from`, set through the one-argument constructor, picks between these two modes. The
 * static `url` and `currentUrl` carry the last allowed page and the last video id across
 * instances. Helper marks presence on resume and on leaving. Two receivers are registered in
 * onCreate: one for system-dialog close and one for "SERVICE_RESULT", which toggles the suggestion
 * label.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.firebase.database.FirebaseDatabase;
import com.galvotec.ztube.R;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;

import java.util.HashMap;

public class HlsActivity extends AppCompatActivity {

    /**
     * Text after the last "v=" of the latest visited URL. It is swapped in doUpdateVisitedHistory
     * only when the new text differs, ignoring case, and it is static, so it outlives any one
     * instance.
     */
    private static StringBuilder currentUrl = new StringBuilder();
    /**
     * Last URL that shouldOverrideUrlLoading let the WebView load; doUpdateVisitedHistory reads it
     * back when a visited URL has no "v=".
     */
    private static String url = "";
    private String lastVideoId, theme, partyId, leader;
    private WebView ytView;
    private TextView username, mayLike;
    private RecyclerView recyclerView;
    private EditText searchY;
    private ImageButton searchU;
    /**
     * userid is overwritten from the intent extra on each onCreate; being static, the value is
     * shared by all instances.
     */
    static String userid = "", initial = "";
    static String imageUser = "";
    private ZTubeReciever reciever;
    private Helper helper;
    private BroadcastReceiver closeReceiver;

    /**
     * Static mode switch read by the search click: "lone" opens the local player, and any other
     * value or null writes the link to the chat node.
     */
    private static String from;


    public HlsActivity() {
    }

    /**
     * The system starts activities through the no-argument constructor, so an instance made this
     * way only sets the static mode for the next launch.
     */
    public HlsActivity(String from) {
        this.from = from;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Presence is marked in pairs: markWelcome when the screen is visible, and markByeBye on
        // onUserLeaveHint or when home or recents closes system dialogs.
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
        // closeReceiver is registered in every completed onCreate. reciever may already be
        // unregistered and nulled by onBackPressed, hence the null check.
        unregisterReceiver(closeReceiver);
        if (reciever != null)
            unregisterReceiver(reciever);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView to apply. A null or
        // unknown value leaves the manifest theme, and null then counts as "dark" for the
        // force-dark check.
        theme = new SharedPreferenceHelper(HlsActivity.this).getStringPreference("theme");
        if ("light".equalsIgnoreCase(theme))
            setTheme(R.style.lightTheme);
        else if ("dark".equalsIgnoreCase(theme))
            setTheme(R.style.AppTheme);
        if (theme == null)
            theme = "dark";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hls);
        helper = new Helper(HlsActivity.this);

        ytView = findViewById(R.id.webview2);
        ytView.loadUrl("https://www.hlscat.com");
        WebSettings webSettings = ytView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        ytView.setWebViewClient(new ZtubeWebClient());
        // Hides the spinner once the page reports progress 100. Nothing in this class shows it
        // again.
        ytView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (view.getProgress() == 100) {
                    ProgressBar p = findViewById(R.id.loading);
                    p.setVisibility(View.GONE);
                }

            }
        });
        Toolbar t = findViewById(R.id.toolbar);
        setSupportActionBar(t);
        // Force dark is applied only for the dark theme and only when the WebView reports the
        // feature, so the call is never made on WebViews lacking it.
        if ("dark".equalsIgnoreCase(theme) && WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK))
            WebSettingsCompat.setForceDark(ytView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Pressing home or opening recents sends ACTION_CLOSE_SYSTEM_DIALOGS, so this marks the
        // user as away, the same as onUserLeaveHint.
        registerReceiver(closeReceiver = new BroadcastReceiver() {
                             @Override
                             public void onReceive(Context context, Intent intent) {
                                 String action = intent.getAction();
                                 if (action.equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                                     helper.markByeBye();
                                 }
                             }
                         },
                intentFilter
        );
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        username = findViewById(R.id.username);
        mayLike = findViewById(R.id.mayLike);
        username.setText("Select channels");
        partyId = getIntent().getStringExtra("partyId");
        leader = getIntent().getStringExtra("leader");
        userid = getIntent().getStringExtra("userid");
        setReciever();
        recyclerView = findViewById(R.id.recycler_view);
        searchY = findViewById(R.id.searchY);
        searchU = findViewById(R.id.searchU);
        Log.d("packageGandu", "onCreate: " + getPackageName());
        final Intent i = new Intent(HlsActivity.this, ChatActivity.class);
        searchU.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null or empty search text does nothing.
                if (searchY.getText() != null && !searchY.getText().toString().equalsIgnoreCase("")) {
                    String url = searchY.getText().toString();
                    // A link naming none of the four formats gets " mp4" appended, e.g. "abc"
                    // becomes "abc mp4", while "x.m3u8" is left as is.
                    if (!url.contains("m3u8") && !url.contains("mp4")
                            && !url.contains("mkv") && !url.contains("mpd"))
                        url += " mp4";
                    if (from != null && from.equalsIgnoreCase("lone")) {
                        Channels channels = new Channels();
                        channels.setChannelUrl(url);
                        channels.setChannelName(url);
                        channels.setImageUrl("");
                        // The new instance is not kept; the Intent below starts the player
                        // activity itself.
                        new ContentPlayerActivity(channels);

                        Intent intent = new Intent(HlsActivity.this, ContentPlayerActivity.class);
                        startActivity(intent);
                    } else {
                        // Chat mode overwrites youtubenew/<chatId>/value with this map. The link
                        // carries a " hlscat" suffix, e.g. "abc mp4 hlscat", and time is epoch
                        // milliseconds.
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("chatId", getIntent().getStringExtra("chatId"));
                        map.put("link", url + " hlscat");
                        map.put("reload", "true");
                        map.put("time", System.currentTimeMillis());
                        FirebaseDatabase.getInstance().getReference().child("youtubenew").child(getIntent().getStringExtra("chatId"))
                                .child("value").setValue(map);
                        Intent intent = new Intent();
                        // Announces the new link by broadcast. The WebView is then reset to the
                        // start page and paused before the screen closes.
                        intent.setAction("SONG_SEARCHED");
                        sendBroadcast(intent);
                        ytView.loadUrl("https://www.hlscat.com");
                        ytView.onPause();
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Listens for "SERVICE_RESULT" broadcasts, handled by ZTubeReciever.
     */
    private void setReciever() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SERVICE_RESULT");
        reciever = new ZTubeReciever();
        registerReceiver(reciever, intentFilter);
    }

    @Override
    public void onBackPressed() {
        if (ytView != null) {
            // Back walks the WebView history first; the screen is left only from its first page.
            if (ytView.canGoBack()) {

                ytView.goBack();

            } else {
                // Blanks the page, then unregisters and nulls reciever so onDestroy skips a second
                // unregister.
                ytView.loadUrl("about:blank");
                finish();
                super.onBackPressed();
                // Leaving any other way, onDestroy unregisters it.
                unregisterReceiver(reciever);
                reciever = null;
                finish();
            }
        }
    }

    /**
     * Blocks navigation to URLs containing "watch" while letting others load. When such a URL
     * reaches history, it pulls the video id out of it, posts the id to the chat node and closes.
     */
    public class ZtubeWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The "v=" scan only fills temp. In both branches the outcome depends on "watch": URLs
            // without it are stored in url and loaded, returning false, while URLs with it return
            // true and are not loaded.
            boolean replaced = false;
            StringBuilder temp = new StringBuilder();
            // collect the characters after the last "v=" in reverse order
            for (int i = url.length() - 2; i >= 0; i--) {
                if (url.charAt(i) == '=' && url.charAt(i - 1) == 'v') {
                    replaced = true;
                    break;
                } else {
                    temp.append(url.charAt(i));
                }
            }
            if (replaced) {
                temp.reverse();
                if (!url.contains("watch")) {
                    HlsActivity.url = url;
                    view.loadUrl(url);
                    return false;
                }
                return true;
            } else {
                if (!url.contains("watch")) {
                    HlsActivity.url = url;
                    view.loadUrl(url);
                    return false;
                }
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            boolean replaced = false;
            StringBuilder temp = new StringBuilder();
            // collect the characters after the last "v=" in reverse order
            for (int i = url.length() - 1; i >= 0; i--) {
                if (url.charAt(i) == '=' && url.charAt(i - 1) == 'v') {
                    replaced = true;
                    break;
                } else {
                    temp.append(url.charAt(i));
                }
            }
            if (replaced) {
                temp = temp.reverse();
                if(!temp.toString().equalsIgnoreCase(currentUrl.toString())){
                    currentUrl = temp;
                }
            } else {
                // With no "v=", temp holds the whole URL reversed. The two builders take the
                // reversed text after the last "//" of this URL and of the stored url, whose last
                // character is skipped.
                StringBuilder stringBuilder1 = new StringBuilder();
                StringBuilder stringBuilder2 = new StringBuilder();
                for (int i = url.length() - 1; i >= 0; i--) {
                    if (url.charAt(i) == '/' && url.charAt(i - 1) == '/') {
                        break;
                    } else {
                        stringBuilder1.append(url.charAt(i));
                    }
                }
                for (int i = HlsActivity.url.length() - 2; i >= 0; i--) {
                    if (HlsActivity.url.charAt(i) == '/' && HlsActivity.url.charAt(i - 1) == '/') {
                        break;
                    } else {
                        stringBuilder2.append(HlsActivity.url.charAt(i));
                    }
                }
            }

            // Goes back off the watch page first. Continuing the example, "abcdefghijkXY" is cut
            // to 11 characters, "abcdefghijk", and then only the part after any last '/' is kept,
            // so "ab/cd" gives "cd".
            if (url.contains("watch")) {
                view.goBack();
                try {
                    String link = temp.toString();
                    if (temp.toString().length() > 11) {
                        link = temp.substring(0, 11);
                    }
                    String partyId = getIntent().getStringExtra("partyId");
                    HashMap<String, Object> videoPlayList = new HashMap<>();
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = link.length() - 1; i >= 0; i--) {
                        if (link.charAt(i) == '/') {
                            break;
                        }
                        stringBuilder.append(link.charAt(i));
                    }
                    link = stringBuilder.reverse().toString();
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("chatId", getIntent().getStringExtra("chatId"));
                    map.put("link", link);
                    map.put("reload", "true");
                    map.put("time", System.currentTimeMillis());
                    // Same write as the search click, but the link is the bare id with no suffix.
                    FirebaseDatabase.getInstance().getReference().child("youtubenew").child(getIntent().getStringExtra("chatId"))
                            .child("value").setValue(map);
                    Intent intent = new Intent();
                    intent.setAction("SONG_SEARCHED");
                    sendBroadcast(intent);
                    ytView.loadUrl("http://www.youtube.com");
                    ytView.onPause();
                    finish();
                } catch (Exception e) {
                    Log.e("ztubeDebug", "" + e.getMessage());
                }
                ytView.onPause();
                finish();
            }
        }
    }

    /**
     * Toggles the suggestion label: it is hidden when the broadcast carries "fromClicked". It is
     * shown when the extra is absent and lastVideoId is null or non-empty.
     */
    private class ZTubeReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("SERVICE_RESULT")) {
                String result = intent.getStringExtra("fromClicked");
                if (result == null) {

                    if (lastVideoId == null || !lastVideoId.equalsIgnoreCase(""))
                        mayLike.setVisibility(View.VISIBLE);
                } else
                    mayLike.setVisibility(View.GONE);
            }
        }
    }


}
