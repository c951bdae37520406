/*
 * Shows the MX Player website in a WebView and offers to send the current page to a watch party.
 * Each history update hands the URL to a new MxPlayerPartyCreator, and its onUrlFound callback
 * shows the dialog on the main thread. Accepting either writes the link to Firebase under the
 * party id and broadcasts "SONG_SEARCHED", or opens ContentPlayerActivity with it, depending on
 * partyId. Party fields are static and set only by the four-argument constructor, so a later
 * activity instance created by the system reads whatever that constructor last stored. Helper is
 * told on resume, and when the user leaves, through markWelcome and markByeBye.
 */
package com.galvotec.ztube.activities.ui;

import android.app.UiModeManager;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.firebase.database.FirebaseDatabase;
import com.galvotec.ztube.R;
import com.galvotec.ztube.activities.ContentPlayerActivity;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.utils.HeavySmokerDialogCreator;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.MxPlayerPartyCreator;
import com.galvotec.ztube.utils.SharedPreferenceHelper;

import java.util.HashMap;

public class MxPlayerActivity extends AppCompatActivity {
    private WebView ytView;
    private ImageView imageView;
    private TextView textView;
    private static String urlGlobal;
    private boolean sentToParty = false;
    /**
     * These static fields are shared by all instances and written only by the four-argument
     * constructor.
     */
    private static String from;
    private static String leader;
    private static String userId;
    private static String partyId;
    private boolean alreadyStarted = false;
    private UiModeManager uiMode;
    private Helper helper;
    private BroadcastReceiver homeBroadcastReceiver;
    private String theme;

    /**
     * Stores newUserId as both userId and partyId; message is not stored. Only static fields are
     * assigned, so the values outlast this object.
     */
    public MxPlayerActivity(String from, String newUserId, String leader, String message) {
        this.from = from;
        this.userId = newUserId;
        this.leader = leader;
        this.partyId = newUserId;


    }

    public MxPlayerActivity() {
    }

    /**
     * Pairs with the markByeBye calls in onUserLeaveHint and in the close-dialogs receiver.
     */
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

    /**
     * Steps back in WebView history when possible. Otherwise it blanks the page and closes the
     * screen.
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
                finish();
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must precede super.onCreate and setContentView. A null preference is then
        // treated as "dark".
        theme = new SharedPreferenceHelper(this).getStringPreference("theme");
        if ("light".equalsIgnoreCase(theme)) setTheme(R.style.lightTheme);
        else if ("dark".equalsIgnoreCase(theme)) setTheme(R.style.AppTheme);
        if (theme == null) theme = "dark";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mx_player);
        helper = new Helper(this);
        IntentFilter closeDialog = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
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
        ytView = findViewById(R.id.webview);
        ytView.getSettings().setJavaScriptEnabled(true);
        ytView.getSettings().setBuiltInZoomControls(true);
        // Wide viewport and DOM storage are enabled for the site's layout and scripts.
        // MIXED_CONTENT_ALWAYS_ALLOW lets http sub-resources load inside https pages.
        ytView.getSettings().setUseWideViewPort(true);
        ytView.getSettings().setDomStorageEnabled(true);
        ytView.getSettings().setLoadsImagesAutomatically(true);
        ytView.getSettings().setMixedContentMode( WebSettings.MIXED_CONTENT_ALWAYS_ALLOW );
        ytView.setWebViewClient(new ZtubeWebClient());
        // The chrome client is needed so that onProgressChanged can hide the loading view.
        ytView.setWebChromeClient(new ZtubeWebChromeClient());
        String url = "https://www.mxplayer.in";
        ytView.loadUrl(url);
        // Unlike the YouTube screen, force-dark is on from the first page.
        if ("dark".equalsIgnoreCase(theme) && (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK))) {
            WebSettingsCompat.setForceDark(ytView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(homeBroadcastReceiver);
    }


    /**
     * Skipped once the activity is finishing, since a dialog cannot be shown on a closing window.
     */
    private void showdialogToJoinParty(final String url) {
        if(!isFinishing())
            new HeavySmokerDialogCreator(MxPlayerActivity.this, this, "The Watch Party", "Add stream to watch party", null, null) {
                @Override
                public void onPostiveButtonClicked(AlertDialog alertDialog) {
                    alertDialog.dismiss();
                    if (!partyId.equalsIgnoreCase("gandu")) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("chatId", partyId);
                        map.put("link", url + " mxplayer");
                        map.put("reload", "true");
                        map.put("time", System.currentTimeMillis());
                        FirebaseDatabase.getInstance().getReference().child("youtubenew").child(partyId).child("value").setValue(map);
                        Intent intent = new Intent();
                        intent.setAction("SONG_SEARCHED");
                        sendBroadcast(intent);
                    } else {
                        // Otherwise the same suffixed URL goes into a Channels object, which is
                        // passed through the ContentPlayerActivity constructor before that
                        // activity is started.
                        Channels channels = new Channels();
                        channels.setChannelName("Mxplayer_Content");
                        channels.setChannelUrl(url + " mxplayer");
                        channels.setImageUrl("");
                        new ContentPlayerActivity(channels);
                        Intent mIntent = new Intent(MxPlayerActivity.this, ContentPlayerActivity.class);
                        startActivity(mIntent);
                    }
                    // Before finishing, the WebView is moved off the MX page and paused so it
                    // stops working in the background.
                    if (ytView != null) {
                        ytView.loadUrl("http://www.youtube.com");
                        ytView.onPause();
                    }
                    finish();
                }

                @Override
                public void onNegetiveButtonCliked(AlertDialog alertDialog) {
                    alertDialog.dismiss();
                }
            };
    }


    public class ZtubeWebChromeClient extends WebChromeClient {

        protected FrameLayout fullscreen;

        private View myView;
        private CustomViewCallback customViewCallback;
        private int originalOrientation;
        private int originalSysUiVisibility;

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Hides the loading overlay once the page reports full progress; earlier values leave
            // it visible.
            if (view.getProgress() == 100) {
                MxPlayerActivity.this.findViewById(R.id.loading).setVisibility(View.GONE);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

        }

        @Override
        public void onHideCustomView() {

        }
    }

    public class ZtubeWebClient extends WebViewClient {

        @Override
        @SuppressWarnings("ResourceType")
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {

            // Every link is loaded inside this WebView. Returning true stops the system from
            // opening it elsewhere.
            view.loadUrl(url);
            return true;
        }


        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            Log.e("goingIn", "going in");
            new MxPlayerPartyCreator(url) {
                @Override
                public String onUrlFound(String value) {
                    final String url = value;
                    MxPlayerActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showdialogToJoinParty(url);
                        }
                    });

                    return null;
                }
            };
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

    }
}
