package com.galvotec.ztube.utils;

import android.webkit.JavascriptInterface;

import com.galvotec.ztube.activities.ChatActivity;

/**
 * Bridge exposed to WebView JavaScript for the video call page. Its methods run on a WebView
 * background thread, not the UI thread.
 */
public class JavascriptInterfaceForVideoCall {

    private ChatActivity chatActivity;

    public JavascriptInterfaceForVideoCall(ChatActivity activity){
        chatActivity = activity;
    }

    public JavascriptInterfaceForVideoCall() {
    }

    @JavascriptInterface
    public void onConnectionEstablished() {
        chatActivity.onConnectionEstablishedForVideoCall();
    }

    @JavascriptInterface
    public void onError(String error){
        // The error detail is appended to a fixed maintenance message shown to the user. The
        // bridge hands JavaScript values on as strings; it cannot make a Java Error.
        chatActivity.onError("Video Call Server is currently down for maintenance, please try again in some time " + error );
    }
}
