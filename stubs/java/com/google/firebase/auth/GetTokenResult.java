// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which is not served here; written for this project.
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
