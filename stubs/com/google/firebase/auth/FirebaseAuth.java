// Stand-in for Firebase's FirebaseAuth, written for this app (not Firebase's code).
// No network: signInWithPhoneNumber signs in at once, with a uid fixed by the number's digits.
// The signed-in number is kept in the app's preferences (see FirebaseApp), so a restart stays
// signed in.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        if (currentUser == null && preferences() != null && preferences().contains("phone")) {
            signInWithPhoneNumber(preferences().getString("phone", null));
        }
        return currentUser;
    }

    /**
     * Signs in with a phone number and sends nothing. The same digits always give the same uid
     * (spaces, dashes and '+' are ignored). A number without digits fails the task.
     */
    public Task<AuthResult> signInWithPhoneNumber(String phoneNumber) {
        String digits = phoneNumber == null ? "" : phoneNumber.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("Phone number has no digits: " + phoneNumber));
        }
        // The uid is derived from the digits; Firebase assigns uids on its servers.
        String uid = UUID.nameUUIDFromBytes(("phone:" + digits).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        FirebaseUser user = new FirebaseUser(uid, phoneNumber.trim());
        currentUser = user;
        if (preferences() != null) {
            preferences().edit().putString("phone", user.getPhoneNumber()).apply();
        }
        return Tasks.forResult(new AuthResult(user));
    }

    public void signOut() {
        currentUser = null;
        if (preferences() != null) {
            preferences().edit().remove("phone").apply();
        }
    }

    private static SharedPreferences preferences() {
        Context context = FirebaseApp.getContext();
        return context == null ? null : context.getSharedPreferences("firebase-auth", Context.MODE_PRIVATE);
    }
}
