// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which is not served here; written for this project.
package com.google.firebase.auth;

import java.util.Collections;
import java.util.Map;

/** The provider's profile of the user: here only its subject (the uid). */
public class AdditionalUserInfo {
    private final String uid;

    AdditionalUserInfo(String uid) {
        this.uid = uid;
    }

    public Map<String, Object> getProfile() {
        return Collections.singletonMap("sub", uid);
    }
}
