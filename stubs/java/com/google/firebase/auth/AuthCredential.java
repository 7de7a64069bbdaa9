// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which is not served here; written for this project.
package com.google.firebase.auth;

public class AuthCredential {
    private final String signInMethod;

    AuthCredential(String signInMethod) {
        this.signInMethod = signInMethod;
    }

    public String getSignInMethod() {
        return signInMethod;
    }
}
