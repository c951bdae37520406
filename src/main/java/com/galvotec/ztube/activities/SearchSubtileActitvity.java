/*
 * Opens a subtitle search site in a WebView and watches its navigation. ZtubeWebClient keeps every
 * link inside the WebView. When a visited URL contains "sublanguageid", it hands that URL to
 * SubTiltleExtractor and steps back. A URL the extractor reports is offered in a dialog on the
 * main thread, and accepting broadcasts SUBTITLE_SEARCHED with it and closes the screen.
 * ZtubeWebChromeClient hides the loading bar and adjusts scrolling once a page reports full
 * progress.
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
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.galvotec.ztube.R;
import com.galvotec.ztube.utils.HeavySmokerDialogCreator;
import com.galvotec.ztube.utils.Helper;
import com.galvotec.ztube.utils.SharedPreferenceHelper;
import com.galvotec.ztube.utils.SubTiltleExtractor;

public class SearchSubtileActitvity extends AppCompatActivity {

    private WebView ytView;
    private Helper helper;
    private BroadcastReceiver closeReceiver;
    private String theme, movieTitle;

    @Override
    public void onBackPressed() {

        // With no WebView, back presses are ignored; otherwise web history is walked first, and
        // only at its start is the page blanked and the screen closed.
        if (ytView != null) {

            if (ytView.canGoBack())
                ytView.goBack();
            else {

                ytView.loadUrl("about:blank");
                finish();
                super.onBackPressed();


            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        if(helper != null)
            helper.markWelcome();
    }

    @Override
    protected void onUserLeaveHint() {
        if(helper != null)
            helper.markByeBye();
        super.onUserLeaveHint();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(this);
        theme = sharedPreferenceHelper.getStringPreference("theme");
        if ("light".equalsIgnoreCase(theme)) {
            setTheme(R.style.lightTheme);
        } else if ("dark".equalsIgnoreCase(theme)) {
            setTheme(R.style.AppTheme);
        }


        // This default is set after the setTheme choice, so with no stored preference the activity
        // keeps its manifest theme while the WebView below is still forced dark.
        if(theme == null)
            theme = "dark";

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_subtile_actitvity);

        helper = new Helper(this);

        ytView = findViewById(R.id.searchSubtitleWebView);


        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(closeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

                    helper.markByeBye();

                }

            }
        }, intentFilter);

        // JavaScript and DOM storage are enabled for the site's scripts, and mixed content lets
        // http resources load inside https pages.
        ytView.getSettings().setJavaScriptEnabled(true);
        ytView.getSettings().setBuiltInZoomControls(true);
        ytView.getSettings().setUseWideViewPort(true);
        ytView.getSettings().setDomStorageEnabled(true);
        ytView.getSettings().setLoadsImagesAutomatically(true);
        ytView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        ytView.setWebViewClient(new ZtubeWebClient());
        ytView.setWebChromeClient(new ZtubeWebChromeClient());

        ytView.loadUrl("https://www.opensubtitles.org");


        // Force dark is applied only when the installed WebView supports it; otherwise the page
        // keeps its own colours.
        if ("dark".equalsIgnoreCase(theme))
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                WebSettingsCompat.setForceDark(ytView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
            }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
    }

    public class ZtubeWebClient extends WebViewClient {

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {

            Log.e("goingIn", "going in");
            // Each URL containing "sublanguageid" goes to a new extractor, and the WebView then
            // returns to the previous page instead of staying on the matched one.
            if(url.contains("sublanguageid") ) {

                new SubTiltleExtractor(url) {
                    @Override
                    public String onUrlFound(String url) {
                        // runOnUiThread puts dialog creation on the main thread whichever thread
                        // calls onUrlFound; a null URL shows nothing.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(url != null){
                                    Log.e("babago2","url is " + url);
                                    showdialogToJoinParty(url);
                                }
                            }
                        });

                        return null;
                    }
                };

               view.goBack();

            }
        }
        private void showdialogToJoinParty(String url) {

            // Skips the dialog when the activity is already finishing, since a window can't be
            // shown for it.
            if(!isFinishing()) {
                new HeavySmokerDialogCreator(SearchSubtileActitvity.this, SearchSubtileActitvity.this, "Subtitle detected..", "Add subtitle to watch party", null, null) {
                    @Override
                    public void onPostiveButtonClicked(AlertDialog dialog) {

                        // The URL travels under the extra key "subtileUrl", and a
                        // SUBTITLE_SEARCHED receiver has to read that exact key.
                        Intent intent = new Intent();
                        intent.setAction("SUBTITLE_SEARCHED");
                        intent.putExtra("subtileUrl", url);
                        sendBroadcast(intent);

                        // The WebView is moved off the site and paused before the screen finishes.
                        if (ytView != null) {
                            ytView.loadUrl("http://www.youtube.com");
                            ytView.onPause();
                        }
                        dialog.dismiss();
                        SearchSubtileActitvity.this.finish();

                    }

                    @Override
                    public void onNegetiveButtonCliked(AlertDialog dialog) {
                        // Declining only closes the dialog and leaves the search page open.
                        dialog.dismiss();
                    }
                };
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {


            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Every link loads in this WebView, and returning true marks it handled, so navigation
            // never goes to an external browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

    public class ZtubeWebChromeClient extends WebChromeClient {

        private int originalSysUiVisibility;
        private int originalOrientation;
        private CustomViewCallback customViewCallback;
        private View myView;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {


            // Progress is read from the view rather than newProgress; each report of 100 hides the
            // bar again and schedules another scroll.
            if(view.getProgress() == 100) {
                ProgressBar progressBar = findViewById(R.id.loading);
                progressBar.setVisibility(View.GONE);
                jump();
            }
        }

        private void jump(){
            // After 300 ms on the view's message queue, scrolls to x = 100, y = 0, which also
            // resets any vertical offset to the top.
            ytView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ytView.scrollTo(100,0);
                }
            }, 300);

        }

        @Override
        public void onHideCustomView() {


        }

        protected FrameLayout fullscreen;
    }
}
