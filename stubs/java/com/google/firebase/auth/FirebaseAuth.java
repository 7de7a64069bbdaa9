// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which is not served here; written for this project.
// There is no account unless a test's own call sets one (setAccount); sign-in then succeeds with it, else fails.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private static String accountUid;
    private static String accountIdToken;
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The account the provider's sign-in page would give, or null uid for none. */
    public static void setAccount(String uid, String idToken) {
        accountUid = uid;
        accountIdToken = idToken;
        getInstance().currentUser = null;
    }

    /** No sign-in is ever left pending here. */
    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, FederatedAuthProvider provider) {
        if (accountUid == null) {
            return Tasks.forException(new IllegalStateException("No account for " + provider.getProviderId() + "."));
        }
        currentUser = new FirebaseUser(accountUid, accountIdToken);
        return Tasks.forResult(new AuthResult(currentUser, provider.getProviderId()));
    }

    public void signOut() {
        currentUser = null;
    }
}
