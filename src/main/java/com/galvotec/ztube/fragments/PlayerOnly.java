/*
 * Lets the user browse the YouTube mobile site in a WebView and plays the chosen videos in an
 * embedded YouTubePlayerView. When the WebView navigates to a URL with a "v=" parameter,
 * ZtubeWebClient takes the text after it, cut to 11 characters, and loads it into the native
 * player. It then pauses the WebView or swaps which view is visible. The player instance reaches
 * the fragment through onReady callbacks and is kept in the static field player. The first onReady
 * also attaches the web clients and loads the trending page, so browsing starts only once a player
 * exists. The static fields linkStored, urlToLoad and fullScreenToggles carry state between the
 * share button, the player's custom actions and the web client.
 */
package com.galvotec.ztube.fragments;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.galvotec.ztube.R;
import com.galvotec.ztube.utils.Helper;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.PlayerUiController;

import java.io.IOException;
import java.util.ArrayList;

public class PlayerOnly extends Fragment {
    /**
     * Set to the ID most recently handed to the player from a page navigation; static, so it
     * outlives any single fragment instance.
     */
    private static StringBuilder currentVideoId = new StringBuilder();
    /**
     * Set by shouldOverrideUrlLoading for links that aren't watch pages, and read back in
     * doUpdateVisitedHistory when the current URL has no "v=".
     */
    private static String lastPageUrl = "";
    /**
     * Counter whose parity picks the fullscreen direction: odd means enter, even means exit. Both
     * fullscreen actions share it, so the parity carries across them and across instances.
     */
    private static int fullScreenToggles = 0;
    /**
     * Null until an onReady callback stores the player; most paths that use it either check for
     * null or run from inside onReady.
     */
    private static YouTubePlayer player;
    /**
     * Last video ID sent to the player; the share button turns it into a youtu.be link.
     */
    private static String linkStored;
    ImageButton showVideo;
    private WebView ytView;
    /**
     * Page the search custom action sends the WebView back to: either a search-results URL trimmed
     * at its first '&', or the last non-watch link followed.
     */
    private String urlToLoad = "";
    private int count1 = 0;
    private RelativeLayout bottomPlayer;
    private ImageButton shareButton;
    private AppBarLayout appBarLayout;
    private TextView searchyt;
    private YouTubePlayerView mYoutube;
    private String lastVideoId;
    /**
     * Overwritten with the player view's current layout params each time a fullscreen action is
     * clicked.
     */
    private ViewGroup.LayoutParams params;
    private ViewGroup.LayoutParams paramsl;
    /**
     * Only assigned by setReciever, which registers it.
     */
    private ZTubeReciever reciever;

    public PlayerOnly() {
        // Required empty public constructor
    }

    /**
     * Builds an ACTION_SEND intent. With a view, the view is saved through Helper.getImageUri and
     * attached as an image stream with read permission granted; with no view, it is plain text.
     * The text is added in both cases and sent through a chooser. If no activity can handle it, a
     * toast is shown instead of throwing.
     */
    public static void openShareIntentPlayer(
            final Context context, final View view, final String text) {
        try {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            try {
                if (view != null) {
                    final Uri imageUri = Helper.getImageUri(context, view, "postBitmap.jpeg");
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                } else {
                    intent.setType("text/plain");
                }
            } catch (IOException e) {
                // When the image can't be written, the share falls back to text only; EXTRA_TEXT
                // is still attached below.
                intent.setType("text/plain");
                e.printStackTrace();
            }
            intent.putExtra(Intent.EXTRA_TEXT, text);
            Intent chooserIntent = Intent.createChooser(intent, "Share with");
            // Needed because callers pass the application context, which isn't an Activity and so
            // has no task to start the chooser in.
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooserIntent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(context, R.string.error_detail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    /**
     * Listens for "SERVICE_RESULT" broadcasts on the application context rather than the
     * fragment's activity, so delivery depends on that registration and not on the view's
     * lifecycle.
     */
    private void setReciever() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SERVICE_RESULT");
        reciever = new ZTubeReciever();
        getActivity().getApplicationContext().registerReceiver(reciever, intentFilter);
    }


    @Override
    public void setExitTransition(Object transition) {
        super.setExitTransition(transition);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_player_only, container, false);

        searchyt = v.findViewById(R.id.searchYt);

        showVideo = v.findViewById(R.id.showVideo);
        ytView = v.findViewById(R.id.webview);
        bottomPlayer = v.findViewById(R.id.bottomPlayer);


        // onCreateView already runs on the main thread, so runOnUiThread runs this javascript: URL
        // at once instead of queueing it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Inner code will be executed on the UI (main) thread.
                ytView.loadUrl("javascript:document.body.style.backgroundColor='black'");
            }
        });

        ImageButton pipButton = v.findViewById(R.id.like);



        pipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 250:150 reduces to 5:3, about 1.67, which falls inside the 1:2.39 to 2.39:1
                // range that picture-in-picture accepts. The button does nothing below API 26.
                Rational ratio = new Rational(250, 150);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    PictureInPictureParams params = new PictureInPictureParams.Builder().setAspectRatio(ratio).build();
                    getActivity().enterPictureInPictureMode(params);
                }
            }
        });








        // mYoutube is assigned further down in this method, before any click can reach this
        // listener.
        showVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mYoutube.getVisibility() == View.VISIBLE) {
                    mYoutube.setVisibility(View.GONE);
                } else {
                    mYoutube.setVisibility(View.VISIBLE);
                }
            }
        });

        shareButton = v.findViewById(R.id.btn_search);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (linkStored != null && !linkStored.equalsIgnoreCase("")) {
                    if (linkStored.contains("http")) {
                        PlayerOnly.openShareIntentPlayer(getActivity().getApplicationContext(), null, "Watch Live TV with me in The Watch Spot Live. Download Today");
                    } else {
                        PlayerOnly.openShareIntentPlayer(getActivity().getApplicationContext(), null,
                                "Check out this track: https://youtu.be/" + linkStored + " shared via The watchspot live");
                    }

                }

            }
        });
        mYoutube = v.findViewById(R.id.youtube_player_view);
        mYoutube.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {


            // Fires repeatedly during playback; while fullscreen it hides the status and
            // navigation bars again on every tick, so bars the user reveals are hidden again.
            @Override
            public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
                if (mYoutube.isFullScreen()) {

                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
                super.onCurrentSecond(youTubePlayer, second);
            }

            // Stores the player, installs both custom actions and only then sets up the WebView.
            // This gives the web client's player calls a ready player on this path.
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                player = youTubePlayer;
                PlayerUiController mPlayerUiController = mYoutube.getPlayerUiController();
                mPlayerUiController.showBufferingProgress(true);
                // Switches back to browsing: the WebView reloads urlToLoad, the player is hidden
                // and showVideo is shown so the user can bring the player back.
                mPlayerUiController.setCustomAction1(getResources().getDrawable(R.drawable.ic_search_gray_24dp, null), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ytView.loadUrl(urlToLoad);
                        mYoutube.setVisibility(View.GONE);
                        showVideo.setVisibility(View.VISIBLE);
                    }
                });
                mPlayerUiController.showCustomAction1(true);



                // Hides the bottom navigation, bottomPlayer and the top frame on every press. On
                // an exit press, the navigation and top frame are shown again here, while
                // bottomPlayer comes back through the exit-fullscreen listener below.
                mPlayerUiController.setCustomAction2(getResources().getDrawable(R.drawable.ic_fullscreen, null), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FrameLayout fl = getActivity().findViewById(R.id.top);
                        BottomNavigationView bnv = getActivity().findViewById(R.id.tabLayout);
                        bnv.setVisibility(View.GONE);
                        bottomPlayer.setVisibility(View.GONE);
                        fl.setVisibility(View.GONE);
                        params = mYoutube.getLayoutParams();


                        // From 0, the first press makes the count 1 (odd), which locks landscape
                        // and enters fullscreen. The next press makes it 2 (even), which locks
                        // portrait and exits.
                        fullScreenToggles += 1;
                        if (fullScreenToggles % 2 != 0) {
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            paramsl = params;
                            mYoutube.enterFullScreen();

                        } else {

                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            mYoutube.exitFullScreen();
                            bnv.setVisibility(View.VISIBLE);
                            fl.setVisibility(View.VISIBLE);

                        }


                    }
                });


                super.onReady(youTubePlayer);


                ytView.setWebViewClient(new ZtubeWebClient());
                ytView.setWebChromeClient(new ZtubeWebChromeClient());
                ytView.loadUrl("https://www.youtube.com/trending");
                ytView.getSettings().setJavaScriptEnabled(true);
                ytView.getSettings().setBuiltInZoomControls(true);
                // The trending page starts with force-dark off; doUpdateVisitedHistory turns it on
                // for watch pages and off again for trending.
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    WebSettingsCompat.setForceDark(ytView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                }
                showVideo.setVisibility(View.VISIBLE);


            }
        });
        // Entering fullscreen adds FLAG_FULLSCREEN and hides bottomPlayer. Exiting adds
        // FLAG_FORCE_NOT_FULLSCREEN and restores bottomPlayer.
        mYoutube.addFullScreenListener(new YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerEnterFullScreen() {
                ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                bottomPlayer.setVisibility(View.GONE);
            }

            @Override
            public void onYouTubePlayerExitFullScreen() {
                ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                bottomPlayer.setVisibility(View.VISIBLE);
            }
        });

        return v;
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        if (!visible) {
            if (player != null) {


            }
        }
        super.setMenuVisibility(visible);
    }


    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
    }


    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        if (isInPictureInPictureMode) {
            // Looks up the panel with id bottom from the fragment's view on every mode change, so
            // getView() must be non-null when picture-in-picture toggles.
            RelativeLayout pip = getView().findViewById(R.id.bottom);
            // Hide the full-screen UI (controls, etc.) while in picture-in-picture mode.
            pip.setVisibility(View.GONE);
        } else {
            // Restore the full-screen UI.
            RelativeLayout pip = getView().findViewById(R.id.bottom);
            pip.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The root view has to be focusable and focused for the OnKeyListener below to receive key
        // events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_HOME && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Uses the player's current pixel size as the aspect ratio; for example, a
                    // 1080×608 view gives 1080:608.
                    Rational ratio = new Rational(mYoutube.getWidth(), mYoutube.getHeight());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        PictureInPictureParams params = new PictureInPictureParams.Builder().setAspectRatio(ratio).build();
                        getActivity().enterPictureInPictureMode(params);
                    }


                    // Consumes the HOME key-down; every other key returns false so normal handling
                    // continues.
                    return true;
                } else
                    return false;
            }
        });

        super.onActivityCreated(savedInstanceState);

    }


    public void onButtonPressed(Uri uri) {

    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the player view after the base class has torn down the view hierarchy.
        mYoutube.release();
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }



    /**
     * Both HTML5 fullscreen callbacks have empty bodies, so a page asking to show its video
     * fullscreen puts up no view.
     */
    public class ZtubeWebChromeClient extends WebChromeClient {

        protected FrameLayout fullscreen;
        private View myView;
        private CustomViewCallback customViewCallback;
        private int originalOrientation;
        private int originalSysUiVisibility;

        @Override
        public void onShowCustomView(View view, CustomViewCallback customViewCallback) {

        }

        @Override
        public void onHideCustomView() {

        }

    }

    public class ZtubeWebClient extends WebViewClient {

        /**
         * Called for each URL the WebView records in its history. It hands any "v=" video to the
         * player after a one-second delay, then sets force-dark from whether the URL contains
         * "watch" or "trending".
         */
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            StringBuilder link = new StringBuilder();

            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                WebSettingsCompat.setForceDark(ytView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
            }

            // Collect the characters after "v=" (read backwards) as the video id
            boolean found = false;
            // Walks backward, appending characters until it meets "v=", so link holds the URL tail
            // in reverse. For "…/watch?v=abcdefghijk&t=5", link is "5=t&kjihgfedcba".
            for (int i = url.length() - 1; i >= 0; i--) {
                char c = url.charAt(i);
                if (c == '=' && url.charAt(i - 1) == 'v') {
                    found = true;
                    break;
                }
                link.append(c);
            }

            if (found) {
                StringBuilder videoId = link.reverse();
                String linkUrl = videoId.toString();
                // Reversing the example gives "abcdefghijk&t=5", and cutting to 11 characters
                // leaves "abcdefghijk", which drops any trailing parameters.
                if (linkUrl.length() > 11) {
                    linkUrl = videoId.substring(0, 11);
                }
                videoId = new StringBuilder(linkUrl);

                StringBuilder finalVideoId = videoId;

                // A Handler made with no arguments posts to the looper of the current thread, here
                // the main thread. The video loads after 1000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (player != null) {

                            // Loads from 0 seconds, records the ID for sharing, and shows the
                            // player in place of the showVideo button.
                            currentVideoId = finalVideoId;
                            player.loadVideo(finalVideoId.toString(), 0);
                            linkStored = finalVideoId.toString();

                            mYoutube.setVisibility(View.VISIBLE);
                            showVideo.setVisibility(View.GONE);

                        } else {
                            // The player isn't ready yet, so this listener waits for onReady. It
                            // repeats the control setup, with its own fullscreen action, and then
                            // loads the video.
                            mYoutube.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {


                                @Override
                                public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                                    super.onReady(youTubePlayer);
                                    player = youTubePlayer;
                                    currentVideoId = finalVideoId;

                                    PlayerUiController mPlayerUiController = mYoutube.getPlayerUiController();
                                    mPlayerUiController.showBufferingProgress(true);
                                    mPlayerUiController.setCustomAction1(getResources().getDrawable(R.drawable.ic_search_gray_24dp, null), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // Turns force-dark off before reloading the list page,
                                            // matching how the trending page is shown.
                                            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                                                WebSettingsCompat.setForceDark(ytView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                                            }

                                            ytView.loadUrl(urlToLoad);
                                            mYoutube.setVisibility(View.GONE);
                                            showVideo.setVisibility(View.VISIBLE);
                                        }
                                    });
                                    mPlayerUiController.showCustomAction1(true);



                                    mPlayerUiController.setCustomAction2(getResources().getDrawable(R.drawable.ic_fullscreen, null), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
                                            AppBarLayout appBarLayout = getActivity().findViewById(R.id.toolapp);
                                            toolbar.setVisibility(View.GONE);

                                            appBarLayout.setVisibility(View.GONE);
                                            RelativeLayout bottomPanel = getActivity().findViewById(R.id.bottom);
                                            bottomPanel.setVisibility(View.GONE);
                                            // Reads the params before the parity check, so on an
                                            // even press this field holds whatever params the view
                                            // has at that moment.
                                            params = mYoutube.getLayoutParams();


                                            fullScreenToggles += 1;

                                            if (fullScreenToggles % 2 != 0) {


                                                // An odd press stretches the player to MATCH_PARENT
                                                // in both directions instead of calling
                                                // enterFullScreen, after hiding the toolbar, the app
                                                // bar and the bottom panel.
                                                mYoutube.setLayoutParams(new RelativeLayout.LayoutParams(
                                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                                            } else {

                                                if (params != null) {
                                                    mYoutube.setLayoutParams(params);
                                                    bottomPanel.setVisibility(View.VISIBLE);
                                                    toolbar.setVisibility(View.VISIBLE);
                                                    appBarLayout.setVisibility(View.VISIBLE);

                                                }


                                            }


                                        }
                                    });



                                    // Pauses the WebView's processing before the native player
                                    // starts the video.
                                    ytView.onPause();
                                    player.loadVideo(finalVideoId.toString(), 0);
                                    linkStored = finalVideoId.toString();

                                    mYoutube.setVisibility(View.VISIBLE);
                                    showVideo.setVisibility(View.GONE);

                                }
                            });
                        }
                    }
                }, 1000);

            } else {
                StringBuilder channelId = new StringBuilder();
                StringBuilder previousChannelId = new StringBuilder();
                for (int i = url.length() - 1; i >= 0; i--) {
                    char c = url.charAt(i);
                    if (c == '/' && url.charAt(i - 1) == '/') {
                        break;
                    }
                    channelId.append(c);
                }
                for (int i = lastPageUrl.length() - 2; i >= 0; i--) {
                    char c = lastPageUrl.charAt(i);
                    if (c == '/' && lastPageUrl.charAt(i - 1) == '/') {
                        break;
                    }
                    previousChannelId.append(c);
                }
            }

            if (url.contains("watch")) {
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    WebSettingsCompat.setForceDark(ytView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                }

            }
            // This check runs after the "watch" check, so a URL containing both words ends with
            // force-dark off.
            if (url.contains("trending")) {

                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    WebSettingsCompat.setForceDark(ytView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                }
                showVideo.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (url.startsWith("https://m.youtube.com/results?search_query=")) {
                urlToLoad = "";
                // urlToLoad is reset just above, so it is rebuilt character by character from the
                // start of the URL.
                for (int i = 0; i < url.length(); i++) {
                    char c = url.charAt(i);
                    if (c == '&')
                        break;
                    urlToLoad += c;
                }
            }

            if (url.toLowerCase().contains("player")) {
                return;
            }

            super.onLoadResource(view, url);
        }

        /**
         * The WebView calls this on a background thread. It only logs requests whose string form
         * contains "m3u8" and always returns the superclass result, so no response is replaced.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

            String link = request.toString();
            if (link.contains("m3u8")) {
                Log.e("eim3u8", "shouldInterceptRequest: " + link);
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The same backward "v=" scan as doUpdateVisitedHistory, but a match loads right away
            // with no delay.
            StringBuilder link = new StringBuilder();

            boolean found = false;
            // Cuts to 11 characters, as doUpdateVisitedHistory does. It calls player without a
            // null check, so it depends on onReady having already run.
            for (int i = url.length() - 1; i >= 0; i--) {
                char c = url.charAt(i);
                if (c == '=' && url.charAt(i - 1) == 'v') {
                    found = true;
                    break;
                }
                link.append(c);
            }
            if (found) {
                StringBuilder videoId = link.reverse();
                if (videoId.length() > 11) {
                    videoId.setLength(11);
                }
                player.loadVideo(videoId.toString(), 0);
                linkStored = videoId.toString();
                ytView.onPause();

                // Returning true stops the WebView from navigating to the watch page itself.
                return true;
            } else {
                if (!url.contains("watch")) {
                    // Non-watch links are remembered as both the previous page and the search
                    // action's target before being loaded manually.
                    lastPageUrl = url;
                    urlToLoad = url;
                    view.loadUrl(url);
                    return true;
                } else {
                    ytView.onPause();
                }
                // Reached only for "watch" URLs without "v="; the WebView is paused and allowed to
                // load them itself.
                return false;
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }


    }

    /**
     * Handles "SERVICE_RESULT" broadcasts: it reads the ID, thumbnail, title and description
     * lists, appends one entry to the description list and logs each ID. If the player isn't
     * ready, it adds a listener that stores the player on onReady.
     */
    private class ZTubeReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Matches the action case-insensitively against the one filtered in setReciever.
            if (intent.getAction().equalsIgnoreCase("SERVICE_RESULT")) {

                ArrayList<String> ids = intent.getStringArrayListExtra("videoIds");
                ArrayList<String> thumbnailUrls = intent.getStringArrayListExtra("thumbnailUrls");
                ArrayList<String> titles = intent.getStringArrayListExtra("title");
                ArrayList<String> descriptions = intent.getStringArrayListExtra("description");

                // The description and videoIds lists are dereferenced directly, so the broadcast
                // must carry both extras.
                descriptions.add("description 2");
                String selectedVideoId = intent.getStringExtra("userId");

                String initial = intent.getStringExtra("initial");
                String icon = intent.getStringExtra("imageUser");

                if (player == null) {
                    mYoutube.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {


                        @Override
                        public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                            player = youTubePlayer;
                            super.onReady(youTubePlayer);

                        }
                    });
                }

                for (String id : ids) {
                    Log.d("devlog", "onReceive: " + id);
                }


            }

        }
    }

}
