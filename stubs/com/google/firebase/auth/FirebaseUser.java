// Stand-in for Firebase's FirebaseUser, written for this app (not Firebase's code).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String uid;
    private final String phoneNumber;

    FirebaseUser(String uid, String phoneNumber) {
        this.uid = uid;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /** Answers a made-up token naming this user; forceRefresh changes nothing. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // Not a JWT, unlike Firebase's ID tokens.
        return Tasks.forResult(new GetTokenResult("stand-in-token-" + uid));
    }
}
