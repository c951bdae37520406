/*
 * Hosts an external streaming site in a WebView and turns taps on episode links into playback.
 * Non-episode links load in place; an episode link sends the view back, shows a waiting dialog,
 * and hands the URL to a WatchSeriesPartyCreator whose callback returns a list of video links.
 * With a party id, the first link is written to Firebase for the party; otherwise one link is
 * picked by the URL's final digit and a WatchSeriesLonePlayer activity is started. A broadcast
 * receiver and the resume and leave-hint hooks report the user's arrival and departure through
 * Helper.
 */
package com.galvotec.ztube.activities;

import android.app.Activity;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.galvotec.ztube.R;
import com.galvotec.ztube.utils.HeavySmokerDialogCreator;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;
import com.galvotec.ztube.utils.WatchSeriesPartyCreator;

import java.util.HashMap;
import java.util.List;

public class WatchSeriesActivity extends AppCompatActivity {
    private WebView ytView;
    private String theme;
    private Helper helper;
    private BroadcastReceiver broadcastReceiver;
    /**
     * These four fields are static, so whatever the extra constructors store is shared by every
     * instance, including the one the system creates through the no-argument constructor when the
     * activity is launched.
     */
    private static String from;
    private static String userId;
    private static String leader;
    private static String partyId;
    private AlertDialog alertDialog;
    /**
     * Holds this activity so the episode callback can finish it from inside nested anonymous
     * classes.
     */
    private Activity mContext;
    private boolean sentToParty = false;

    public WatchSeriesActivity() {
    }

    public WatchSeriesActivity(String from, String userId, String leader, String partyId) {
        // Assigning through this still writes the shared static fields, not per-instance copies.
        this.from = from;
        this.userId = userId;
        this.leader = leader;
        this.partyId = partyId;
    }

    public WatchSeriesActivity(String from) {
        this.from = from;
    }

    @Override
    public void onBackPressed() {
        // With a null view the back press is consumed and nothing happens, not even the default
        // back behaviour.
        if(ytView != null)
        if (ytView.canGoBack()) {
            ytView.goBack();
        } else {
            // Blanking the page before finishing stops its content from continuing while the
            // activity closes.
            ytView.loadUrl("about:blank");
            finish();
            super.onBackPressed();
        }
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
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is read and applied before super.onCreate and setContentView, because a theme
        // set after the layout is inflated does not restyle it.
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(this);
        theme = sharedPreferenceHelper.getStringPreference("theme");
        if ("light".equalsIgnoreCase(theme)) {
            setTheme(R.style.lightTheme);
        } else if ("dark".equalsIgnoreCase(theme)) {
            setTheme(R.style.AppTheme);
        }
        // A missing preference calls no setTheme at all, but is treated as dark afterwards so
        // forced dark mode still applies below.
        if (theme == null) {
            theme = "dark";
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_series);
        mContext = this;
        helper = new Helper(this);

        ytView = findViewById(R.id.webview);
        ytView.loadUrl("https://watchmovie.cc");
        ytView.getSettings().setJavaScriptEnabled(true);
        ytView.getSettings().setBuiltInZoomControls(true);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The close-system-dialogs broadcast also arrives when the user leaves with the home or
        // recent-apps key, so it is reported as a departure just like onUserLeaveHint.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context_, Intent intent) {
                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    helper.markByeBye();
                }
            }
        };

        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // receiver leaks.
        registerReceiver(broadcastReceiver, intentFilter);
        ytView.setWebViewClient(new ZtubeWebClient());
        ytView.setWebChromeClient(new ZtubeWebChromeClient());

        if ("dark".equalsIgnoreCase(theme)) {
            // Forced dark rendering is only requested where the installed WebView supports it,
            // otherwise the page keeps its own colours.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                WebSettingsCompat.setForceDark(ytView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    private void showProcessingWebPageForLinksMessage() {
        // Skipped while finishing, since a dialog on a closing activity cannot be shown against a
        // live window.
        if (!isFinishing()) {
            new HeavySmokerDialogCreator(WatchSeriesActivity.this, WatchSeriesActivity.this,
                    "Processing Webpage...", "Please Wait.", null, null) {
                @Override
                public void onPostiveButtonClicked(AlertDialog alertDialog1) {
                    // Either button only keeps a reference to the dialog in the alertDialog field;
                    // neither dismisses it here.
                    alertDialog = alertDialog1;
                }

                @Override
                public void onNegetiveButtonCliked(AlertDialog alertDialog1) {
                    alertDialog = alertDialog1;
                }
            };
        }
    }


    public class ZtubeWebChromeClient extends WebChromeClient {
        protected FrameLayout fullscreen;
        private View myView;
        private CustomViewCallback customViewCallback;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The spinner is looked up on every progress callback and hidden once the view reports
            // 100 percent; it is never shown again by this code.
            if (view.getProgress() == 100) {
                ProgressBar webLoadingProgress = findViewById(R.id.loading);
                webLoadingProgress.setVisibility(View.GONE);
            }
        }

        /**
         * Left empty, so a page's request to show a custom view, such as a full-screen player, is
         * not acted on here.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

        }

        private int originalOrientation;
        private int originalSysUiVisibility;

        @Override
        public void onHideCustomView() {

        }
    }

    public class ZtubeWebClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);


        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Any URL without the word episode is loaded into the same view and reported as
            // handled.
            if (!url.contains("episode")) {
                view.loadUrl(url);
                return true;
            }
            // The episode page itself is not kept: the view steps back to the listing while the
            // links are fetched.
            view.goBack();
            showProcessingWebPageForLinksMessage();
            new WatchSeriesPartyCreator(url) {
                @Override
                public void onPostCreate(List<String> videoLinkList) {
                    Log.d("2pac", "onPostCreated: " + url);
                    // The creator's callback is not assumed to run on the main thread, so dialogs,
                    // Firebase writes and navigation are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (videoLinkList.size() > 0) {
                                Log.e("selected", url);
                                // In party mode the first link wins regardless of the URL's final
                                // digit, and the episode URL is appended after a watchseries-
                                // marker so the party side gets both.
                                if (partyId != null && !partyId.equalsIgnoreCase("gandu")) {
                                    // The URL's last character is read as a single digit, so
                                    // this only covers values 0 to 9; a non-digit ending gives 0.
                                    int selectedInt = Math.max(0, Character.digit(url.charAt(url.length() - 1), 10));
                                    HashMap<String, Object> hashMap = new HashMap<>();
                                    hashMap.put("chatId", partyId);
                                    hashMap.put("link", videoLinkList.get(0) + " watchseries-" + url);
                                    hashMap.put("reload", "true");
                                    hashMap.put("time", System.currentTimeMillis());
                                    // Overwrites the single value node under youtubenew and the
                                    // party id, so the latest episode replaces any earlier one.
                                    FirebaseDatabase.getInstance().getReference().child("youtubenew").child(partyId).child("value").setValue(hashMap);
                                } else {
                                    // the last character of the episode URL picks the link index,
                                    // the first one when it is not a digit
                                    int selectedInt = Math.max(0, Character.digit(url.charAt(url.length() - 1), 10));
                                    // Example: a URL ending in 5 with three links gives 5 <= 2,
                                    // which is false, so no player starts, yet the activity still
                                    // finishes below.
                                    if (selectedInt <= videoLinkList.size() - 1) {
                                        // This instance is built only for its constructor's
                                        // effect; the activity started next is a separate instance
                                        // the system creates.
                                        new WatchSeriesLonePlayer("", partyId, videoLinkList.get(selectedInt), "");
                                        Intent intent = new Intent(WatchSeriesActivity.this, WatchSeriesLonePlayer.class);
                                        startActivity(intent);
                                    }
                                }
                                // Runs after both branches, so this screen closes even when the
                                // chosen index was out of range.
                                mContext.finish();
                            } else {
                                alreadyStrarted = false;
                                if (!isFinishing()) {
                                    new HeavySmokerDialogCreator(WatchSeriesActivity.this, WatchSeriesActivity.this,
                                            "Unable to play stream", "The stream may be down", null, null) {
                                        @Override
                                        public void onPostiveButtonClicked(AlertDialog alertDialog1) {
                                            alertDialog1.dismiss();
                                        }

                                        @Override
                                        public void onNegetiveButtonCliked(AlertDialog alertDialog1) {
                                            alertDialog1.dismiss();
                                        }
                                    };
                                }
                            }
                        }
                    });
                }
            };
            // Returning false lets the WebView load the episode URL itself as well, after the
            // goBack above.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {

        }

        /**
         * Sets sentToParty first, even when the list is null and only an error dialog follows.
         */
        private void sendEpisodesToParty(List<String> stringList) {
            sentToParty = true;
            Log.d("2pac", "onPostCreate: " + stringList);
            // A non-null list is assumed to hold at least one link, since the first entry is read
            // without a size check.
            if (stringList != null) {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("chatId", partyId);
                hashMap.put("link", stringList.get(0));
                hashMap.put("reload", "true");
                hashMap.put("time", System.currentTimeMillis());
                FirebaseDatabase.getInstance().getReference().child("youtubenew").child(partyId).child("value").setValue(hashMap);
                // The whole list goes out as a JSON array in the episodes extra of a SONG_SEARCHED
                // broadcast, while Firebase gets only the first link.
                String json = new Gson().toJson(stringList);
                final Intent intent = new Intent();
                intent.setAction("SONG_SEARCHED");
                intent.putExtra("episodes", json);
                sendBroadcast(intent);
                finish();
            } else {
                if (!isFinishing()) {
                    new HeavySmokerDialogCreator(WatchSeriesActivity.this, WatchSeriesActivity.this,
                            "Unable to play stream", "The stream may be down", null, null) {
                        @Override
                        public void onPostiveButtonClicked(AlertDialog alertDialog1) {
                            alertDialog1.dismiss();
                        }

                        @Override
                        public void onNegetiveButtonCliked(AlertDialog alertDialog1) {
                            alertDialog1.dismiss();
                        }
                    };
                }
            }
        }
    }

}
