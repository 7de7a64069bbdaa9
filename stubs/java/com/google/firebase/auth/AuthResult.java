// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which is not served here; written for this project.
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser user;
    private final String providerId;

    AuthResult(FirebaseUser user, String providerId) {
        this.user = user;
        this.providerId = providerId;
    }

    public FirebaseUser getUser() {
        return user;
    }

    public AdditionalUserInfo getAdditionalUserInfo() {
        return new AdditionalUserInfo(user.getUid());
    }

    public AuthCredential getCredential() {
        return new AuthCredential(providerId);
    }
}
