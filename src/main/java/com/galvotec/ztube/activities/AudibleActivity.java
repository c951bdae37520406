/*
 * Browses a fixed web site in a WebView and watches every resource it loads. When a resource URL
 * contains "mp3", a dialog offers to use that stream. With a party id other than "gandu", the link
 * is written to Firebase under youtubenew/<partyId>/value and a SONG_SEARCHED broadcast follows.
 * Otherwise, the stream is played in ContentPlayerActivity. The argument constructor only fills
 * static fields, which the instance the system later creates then reads.
 */
package com.galvotec.ztube.activities;

import android.content.Intent;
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

import com.google.firebase.database.FirebaseDatabase;
import com.galvotec.ztube.R;
import com.galvotec.ztube.models.Channels;
import com.galvotec.ztube.utils.HeavySmokerDialogCreator;
import com.galvotec.ztube.utils.SharedPreferenceHelper;

import java.util.HashMap;
import java.util.Map;

public class AudibleActivity extends AppCompatActivity {

    private  WebView ytView;
    /**
     * Static, so the value set through the argument constructor is visible to the instance the
     * system launches.
     */
    private static  String partyId;
    private static String from,userId,leader;
    private String theme;


    /**
     * The second argument goes to both userId and partyId, the third to leader, and the fourth is
     * not used.
     */
    public AudibleActivity(String from,String chatId,String userId,String leader){
        this.from =from;
        this.userId = chatId;
        this.leader =userId;
        this.partyId =chatId;

    }



    public AudibleActivity() {
    }

    /**
     * Steps back through the WebView history first; the activity closes only when there is no
     * history left. If ytView is null, back does nothing.
     */
    @Override
    public void onBackPressed() {
        if(ytView!=null){
            if(ytView.canGoBack()) {
                ytView.goBack();
            }
            else{
                ytView.loadUrl("about:blank");
                finish();
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SharedPreferenceHelper sharedPreferenceHelper =new SharedPreferenceHelper(this);
        theme=sharedPreferenceHelper.getStringPreference("theme");

        if("light".equalsIgnoreCase(theme)){
            setTheme(R.style.lightTheme);}
        else if ("dark".equalsIgnoreCase(theme)){
            setTheme(R.style.AppTheme);
        }

        // A missing preference counts as dark after the theme is chosen, so force dark below still
        // applies.
        if(theme==null){
            theme="dark";
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audible);
        ytView=findViewById(R.id.webview);
        ytView.getSettings().setJavaScriptEnabled(true);
        ytView.getSettings().setBuiltInZoomControls( true );
        ytView.getSettings().setUseWideViewPort(true);
        ytView.getSettings().setDomStorageEnabled(true);
        ytView.getSettings().setLoadsImagesAutomatically(true);
        // HTTP resources load inside HTTPS pages.
        ytView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        ytView.setWebViewClient(new ZtubeWebClient());
        ytView.setWebChromeClient(new ZtubeWebChromeClient());

        ytView.loadUrl("https://www.digitalbook.io");

        // Force dark is applied only where the WebView implementation reports support for it.
        if("dark".equalsIgnoreCase(theme) && WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)){
            WebSettingsCompat.setForceDark(ytView.getSettings(),WebSettingsCompat.FORCE_DARK_ON);

        }

    }

    private void showdialogToJoinParty(String url){

        // Skipped while finishing, because a dialog cannot be shown over a finishing activity.
        if(!isFinishing()) {

            new HeavySmokerDialogCreator(AudibleActivity.this,AudibleActivity.this,"The Watch Party","Add stream to watch party",null,null){
                @Override
                public void onPostiveButtonClicked(AlertDialog dialog) {

                    // The literal "gandu" selects local playback; any other party id takes the
                    // Firebase path.
                    if (!partyId.equalsIgnoreCase("gandu")) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("chatId", partyId);
                        map.put("link", url);
                        map.put("reload", "true");
                        map.put("time", System.currentTimeMillis());
                        // setValue replaces the whole value node, so only the latest link, the
                        // reload flag and the timestamp remain.
                        FirebaseDatabase.getInstance().getReference().child("youtubenew").child(partyId).child("value").setValue(map);
                        Intent intent = new Intent();
                        intent.setAction("SONG_SEARCHED");
                        sendBroadcast(intent);
                    } else {
                        // As in the link dialog, the channel is handed over through
                        // ContentPlayerActivity's constructor rather than the Intent.
                        Channels channels=new Channels();
                        channels.setChannelName("Audible_Content");
                        channels.setChannelUrl(url);
                        channels.setImageUrl("");
                        new ContentPlayerActivity(channels);
                        Intent intent=new Intent(AudibleActivity.this, ContentPlayerActivity.class);
                        startActivity(intent);
                    }

                    // Navigates away and pauses the WebView so the page's own audio stops before
                    // the activity finishes.
                    if (ytView!=null) {
                        ytView.loadUrl("http://www.youtube.com");
                        ytView.onPause();
                    }
                    dialog.dismiss();
                    finish();
                }

                @Override
                public void onNegetiveButtonCliked(AlertDialog dialog) {

                    dialog.dismiss();
                }


            };


        }
    }

    public class ZtubeWebClient extends WebViewClient {


        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            Log.e("goingIn","going in");

        }

        @Override
        public void onLoadResource(WebView view, String url){
            // Each matching resource opens its own dialog, so a page that loads several mp3
            // resources can stack dialogs. The URL is passed with " mp4" appended.
            if (url.contains("mp3")) {
                showdialogToJoinParty(url+" mp4");
                Log.d("capgemini mp4 found", url+" mp4");
            }
            else {
                super.onLoadResource(view, url);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        /**
         * Loads every navigation in this WebView and returns true, so links never open in another
         * app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            view.loadUrl(url);
            return true;
        }
    }

    public class ZtubeWebChromeClient extends WebChromeClient {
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

        /**
         * Hides the loading view once progress reaches 100; it is never shown again.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (view.getProgress() == 100) {
                findViewById(R.id.loading).setVisibility(View.GONE);
            }


        }

    }
}
