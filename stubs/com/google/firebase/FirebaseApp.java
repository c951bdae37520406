// Stand-in for Firebase's FirebaseApp, written for this app (not Firebase's code).
// Keeps the application context, in whose preferences the auth stand-in keeps the signed-in
// user across restarts, as Firebase does.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static Context applicationContext;

    public static void initializeApp(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** The context given to initializeApp, or null before it. */
    public static Context getContext() {
        return applicationContext;
    }
}
