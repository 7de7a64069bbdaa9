/*
 * Signs a user in with Apple through Firebase Authentication's OAuth provider flow and reports the
 * outcome to a LoginListener as a result code plus message. init builds the "apple.com" provider
 * once, using the device language as its locale parameter. login calls init if needed, then either
 * attaches to a sign-in Firebase already has pending or starts a new one. Both success paths meet
 * in loginCallback, which packs the Firebase user into JSON. XBProxyConfig.IS_LOGGING_IN is set
 * true when login starts and cleared by each success or failure callback; logout relies on the
 * FirebaseAuth that login stored.
 */
package com.quasarel.xb.platform;

import android.app.Activity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.OAuthProvider;
import com.quasarel.xb.config.XBProxyConfig;
import com.quasarel.proxy.framework.util.AppUtil;
import com.quasarel.xb.utils.DcLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppleLoginPlatform {
    /**
     * Created by getInstance on its first call; every caller then shares this object and its
     * provider and mAuth.
     */
    public static AppleLoginPlatform sInstance;
    /**
     * Assigned only in login, so logout before any login finds it null and only logs an error.
     */
    private FirebaseAuth mAuth;

    /**
     * Doubles as the initialized flag: init returns early once it is non-null, so the locale set
     * by the first init call stays for every later sign-in.
     */
    private OAuthProvider.Builder provider = null;

    public static AppleLoginPlatform getInstance() {
        ///单例
        if (null == sInstance) {
            sInstance = new AppleLoginPlatform();
        }
        return sInstance;
    }

    public void init(Activity activity) {
        if (provider != null) {
            ///已初始化则直接返回
            return;
        }
        //初始化 Firebase
        FirebaseApp.getInstance();
        FirebaseApp.initializeApp(activity);

        // The provider id selects Apple as the OAuth identity provider. The builder is kept, and
        // build() is called again for each new sign-in.
        provider = OAuthProvider.newBuilder("apple.com");
        String localLanguage = AppUtil.getLanguage(activity);
        DcLogUtil.d("AppleLoginPlatform:init,localLanguage: " + localLanguage);
        provider.addCustomParameter("locale", localLanguage);
    }

    public void login(final Activity activity, final LoginListener loginListener) {
        XBProxyConfig.IS_LOGGING_IN = true;
        if (provider == null) {
            init(activity);
        }

        mAuth = FirebaseAuth.getInstance();
        // Firebase returns a task here while an earlier provider sign-in is still in progress.
        // Attaching to that task avoids starting a second flow on top of it.
        Task<AuthResult> pending = mAuth.getPendingAuthResult();
        DcLogUtil.d("login:start:mAuth.getUid: " + mAuth.getUid());
        if (pending != null) {
            pending.addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                @Override
                public void onSuccess(AuthResult authResult) {
                    DcLogUtil.d("checkPending:onSuccess");
                    loginCallback(authResult, loginListener);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    DcLogUtil.w(String.format("checkPending:onFailure, msg: %s", e));
                    XBProxyConfig.IS_LOGGING_IN = false;
                    loginListener.loginResult(1, String.format("checkPending:onFailure, msg: %s", e));
                }
            });
        } else {
            // Opens Apple's sign-in page over the activity; the returned task completes when the
            // user comes back from it.
            mAuth.startActivityForSignInWithProvider(activity, provider.build())
                    .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                        @Override
                        public void onSuccess(AuthResult authResult) {
                            DcLogUtil.d("startActivityForSignInWithProvider:onSuccess");
                            loginCallback(authResult, loginListener);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            DcLogUtil.w(String.format("activitySignIn:onFailure, msg: %s", e));
                            XBProxyConfig.IS_LOGGING_IN = false;
                            loginListener.loginResult(2, String.format("activitySignIn:onFailure, msg: %s", e));
                        }
                    });
        }
    }

    /**
     * Shared by both success listeners. With a listener it sends code 0 and JSON such as
     * {"login_type":"9","identityToken":...,"userID":...}; without one, it only clears the flag.
     */
    void loginCallback(AuthResult authResult, LoginListener loginListener) {
        DcLogUtil.d(String.format("activitySignIn:onSuccess: user.getUid: %s, userInfo.getProfile: %s, credential: %s",
                authResult.getUser().getUid(),
                authResult.getAdditionalUserInfo().getProfile(),
                authResult.getCredential().getSignInMethod()));

        FirebaseUser user = authResult.getUser();
        if (loginListener != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("login_type", "9");
                // getIdToken(false) asks for the token without forcing a refresh, and getResult
                // reads the task's value at once rather than waiting for it.
                json.put("identityToken", user.getIdToken(false).getResult().getToken());
                json.put("userID", user.getUid());
            } catch (JSONException e) {
                // A JSONException is rethrown unchecked, so the listener gets no result and
                // IS_LOGGING_IN stays true.
                throw new RuntimeException(e);
            }
            loginListener.loginResult(0, json.toString());
        }
        XBProxyConfig.IS_LOGGING_IN = false;
    }

    /**
     * Signs out of Firebase only; the provider stays built, so a later login reuses it without
     * calling init again.
     */
    public void logout() {
        if (mAuth == null) {
            DcLogUtil.e("logout:onFailure, msg: auth is null.");
            return;
        }
        mAuth.signOut();
    }

    public interface LoginListener {
        /**
         * 登录结果
         * code = 0：登录成功
         * code = 1：待处理的登录结果失败
         * code = 2：登录页面登录失败
         * @param code 结果码
         * @param msg 返回结果
         */
        void loginResult(int code, String msg);
    }
}
