/*
 * Opens a YouTube page in a WebView and turns the user's choice of a video into a record in
 * Firebase under the chatId from the launching intent. ZtubeWebClient refuses in-WebView
 * navigation to any url containing "watch". When a watch url still reaches the history, it steps
 * back, extracts the id after "v=" and writes it with a reload flag and timestamp. It then
 * broadcasts SONG_SEARCHED and finishes. A second receiver, ZTubeReciever, listens for
 * SERVICE_RESULT and shows or hides the mayLike label. Lifecycle hooks and a dialog-close receiver
 * report foreground and departure to helper.
 */
package com.galvotec.ztube.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.galvotec.ztube.R;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;

import java.util.HashMap;
import java.util.Map;

public class PartySearchActivity extends AppCompatActivity {

    private WebView ytView;
    /**
     * Static strings shared across instances; userid is overwritten from the intent on each
     * onCreate.
     */
    static String userid = "";
    static String initial = "";
    static String imageUser = "";
    private ZTubeReciever reciever;
    /**
     * url holds the last non-watch address that shouldOverrideUrlLoading let through, and
     * currentUrl the last video id seen in the history; both are static, so they persist between
     * launches in the same process.
     */
    private static String url = "";
    private static StringBuilder currentUrl = new StringBuilder();
    private TextView username;
    private TextView mayLike;
    private EditText searchY;
    private ImageButton searchU;
    private String partyId;
    private String lastVideoId;
    private String leader;
    private RecyclerView recyclerView;
    private Helper helper;
    private BroadcastReceiver receiver;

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
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        // reciever is null when onBackPressed has already unregistered it, and this check stops a
        // second unregister of the same receiver.
        if (reciever != null)
            unregisterReceiver(reciever);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(this);
        String theme = sharedPreferenceHelper.getStringPreference("theme");
        if ("light".equalsIgnoreCase(theme))
            this.setTheme(R.style.Theme_ZTubeDialog);
        else if ("dark".equalsIgnoreCase(theme))
            this.setTheme(R.style.Theme_ZTubeDialogDark);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        helper = new Helper(this);
        ytView = findViewById(R.id.webview);
        // The page loads with JavaScript on and ZtubeWebClient deciding navigations, so watch
        // links are caught instead of played here.
        ytView.loadUrl("http://www.youtube.com");
        ytView.getSettings().setJavaScriptEnabled(true);
        ytView.getSettings().setBuiltInZoomControls(true);
        ytView.setWebViewClient(new ZtubeWebClient());
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    helper.markByeBye();
                }
            }
        };
        registerReceiver(receiver, filter);

        getSupportActionBar().setTitle("");
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        username = findViewById(R.id.username);
        mayLike = findViewById(R.id.mayLike);
        username.setText("WATCHSPOT LIVE");
        username.setTextColor(Color.WHITE);
        // partyId and leader stay null when the launching intent omits them; chatId is read only
        // later, when a video is picked.
        partyId = getIntent().getStringExtra("partyId");
        leader = getIntent().getStringExtra("leader");
        userid = getIntent().getStringExtra("userid");
        // SERVICE_RESULT broadcasts toggle mayLike until onBackPressed or onDestroy unregisters
        // this receiver.
        setReciever();
        recyclerView = findViewById(R.id.recycler_view);
        searchY = findViewById(R.id.searchY);
        searchU = findViewById(R.id.searchU);
        Log.d("packageGandu", "onCreate: " + getPackageName());
        searchU.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    private void setReciever() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SERVICE_RESULT");
        reciever = new ZTubeReciever();
        registerReceiver(reciever, intentFilter);
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first. Only when there is no earlier page does it blank
        // the page, unregister reciever, pause the WebView and finish; leaving any other way,
        // onDestroy unregisters it.
        if (ytView != null) {
            if (ytView.canGoBack()) {
                ytView.goBack();
            } else {
                ytView.loadUrl("about:blank");
                finish();
                super.onBackPressed();
                unregisterReceiver(reciever);
                // Clearing the field makes the null check in onDestroy skip a second unregister.
                reciever = null;
                ytView.onPause();
                finish();
            }
        }
    }

    public class ZtubeWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            StringBuilder videoId = new StringBuilder();
            boolean watch = false;
            int i = 0;
            // Walks back from the second-to-last character to the first "v=" and collects the
            // characters after it in reverse order.
            for (i = url.length() - 2; i >= 0; i--) {
                char c = url.charAt(i);
                if (c == '=' && url.charAt(i - 1) == 'v') {
                    watch = true;
                    break;
                }
                videoId.append(c);
            }
            if (watch) {
                videoId.reverse();
                if (!url.contains("watch")) {
                    PartySearchActivity.url = url;
                    view.loadUrl(url);
                    return false;
                } else {
                    return true;
                }
            } else {
                if (!url.contains("watch")) {
                    PartySearchActivity.url = url;
                    view.loadUrl(url);
                    return false;
                } else {
                    return true;
                }
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            StringBuilder videoId = new StringBuilder();
            StringBuilder currentHost = new StringBuilder();
            StringBuilder urlHost = new StringBuilder();
            boolean watch = false;
            int i = 0;
            for (i = url.length() - 1; i >= 0; i--) {
                char c = url.charAt(i);
                if (c == '=' && url.charAt(i - 1) == 'v') {
                    watch = true;
                    break;
                }
                videoId.append(c);
            }
            if (watch) {
                videoId = videoId.reverse();
                // currentUrl takes the new id only when it differs from the stored one, ignoring
                // case.
                if (!videoId.toString().equalsIgnoreCase(currentUrl.toString())) {
                    currentUrl = videoId;
                }
            } else {
                for (i = url.length() - 1; i >= 0; i--) {
                    char c = url.charAt(i);
                    if (c == '/' && url.charAt(i - 1) == '/') {
                        break;
                    }
                    urlHost.append(c);
                }
                for (i = PartySearchActivity.url.length() - 2; i >= 0; i--) {
                    char c = PartySearchActivity.url.charAt(i);
                    if (c == '/' && PartySearchActivity.url.charAt(i - 1) == '/') {
                        break;
                    }
                    currentHost.append(c);
                }
            }
            // A watch url counts as the user's pick: the WebView steps back off the watch page,
            // and the id goes to the party instead of playing here.
            if (url.contains("watch")) {
                view.goBack();
                try {
                    String s = videoId.toString();
                    // Cutting to the first 11 characters drops trailing parameters, so in the
                    // example above "abcdefghijk&t=5s" becomes "abcdefghijk".
                    if (videoId.toString().length() > 11) {
                        s = videoId.substring(0, 11);
                    }
                    String finalString = "";
                    String finalParty = getIntent().getStringExtra("partyId");
                    Map map = new HashMap();

                    // Keeps only the text after the last '/', built backwards and then reversed on
                    // the line below; an id with no '/' passes through whole.
                    for (i = s.length() - 1; i >= 0; i--) {
                        char c = s.charAt(i);
                        if (c == '/')
                            break;
                        finalString = finalString + c;
                    }
                    finalString = new StringBuilder().append(finalString).reverse().toString();
                    map = new HashMap();
                    // setValue replaces the whole node at youtubenew/<chatId>/value, so each pick
                    // overwrites the previous one; time is the current epoch time in milliseconds.
                    map.put("chatId", getIntent().getStringExtra("chatId"));
                    map.put("link", finalString);
                    map.put("reload", "true");
                    map.put("time", System.currentTimeMillis());
                    FirebaseDatabase.getInstance().getReference().child("youtubenew").child(getIntent().getStringExtra("chatId")).child("value").setValue(map);
                    Intent intent = new Intent();
                    // Lets any receiver registered for SONG_SEARCHED know that a pick has just
                    // been written.
                    intent.setAction("SONG_SEARCHED");
                    sendBroadcast(intent);
                    ytView.loadUrl("http://www.youtube.com");
                    ytView.onPause();
                    finish();
                } catch (Exception e) {
                    // An exception anywhere in extracting, writing or broadcasting is only logged,
                    // and the lines after the catch still pause the WebView and finish.
                    Log.e("PartySearch", "" + e.getMessage());
                }
                ytView.onPause();
                finish();

            }
        }
    }

    /**
     * Reacts to SERVICE_RESULT: an intent without a fromClicked extra may show mayLike, while any
     * fromClicked value hides it.
     */
    private class ZTubeReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("SERVICE_RESULT")) {
                String fromClicked = intent.getStringExtra("fromClicked");
                if (fromClicked == null) {
                    // With no fromClicked extra, mayLike becomes visible when lastVideoId is null
                    // or non-empty; an empty lastVideoId leaves its visibility as it was.
                    if (lastVideoId == null || !lastVideoId.equalsIgnoreCase("")) {
                        mayLike.setVisibility(View.VISIBLE);
                    }
                } else {
                    mayLike.setVisibility(View.GONE);
                }
            }


        }
    }
}
