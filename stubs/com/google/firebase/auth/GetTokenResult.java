// Stand-in for Firebase's GetTokenResult, written for this app (not Firebase's code).
package com.google.firebase.auth;

public class GetTokenResult {

    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
