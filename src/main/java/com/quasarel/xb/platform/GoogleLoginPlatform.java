/*
 * Runs Google sign-in through the Identity One Tap client and reports the outcome to a
 * GoogleInterface.GoogleLoginListener and to the SDK result callback. init builds the client and a
 * request limited to accounts already authorized, and googleLogin launches it. The chooser's
 * result comes back through handleSignInResult, which the host activity must pass on from its
 * activity-result handling. When beginning sign-in fails, signUp tries again with an unfiltered
 * request under a second request code. Both flows end in loginOrSignUpSuccess or loginFail, and
 * XBProxyConfig.IS_LOGGING_IN marks whether a flow is in progress.
 */
package com.quasarel.xb.platform;

import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.quasarel.proxy.framework.WWTProxyConfig;
import com.quasarel.proxy.framework.util.ProgressBarUtil;
import com.quasarel.proxy.framework.util.WWTHttpUtil;
import com.quasarel.proxy.openapi.WDSdk;
import com.quasarel.xb.config.XBProxyConfig;
import com.quasarel.xb.listener.GoogleInterface;
import com.quasarel.xb.utils.DcLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 谷歌登录
 */
public class GoogleLoginPlatform {
    public static GoogleLoginPlatform sInstance;
    /**
     * Request code of the sign-in flow; handleSignInResult uses it to choose the branch that has
     * network retries.
     */
    private static final int REQ_ONE_TAP  = 0x2711;
    /**
     * Request code of the sign-up flow started by beginSignUp. It must differ from REQ_ONE_TAP so
     * that handleSignInResult can tell the two flows apart.
     */
    private static final int SIGN_UP_ONE_TAP  = 0x2712;
    /**
     * Static and set only by the first init, so every later flow, toast and progress-bar call uses
     * that first activity.
     */
    private static FragmentActivity mActivity;

    /**
     * Null until init, and used by init, googleLogin and signOut as the initialized marker. signUp
     * replaces it with a fresh client.
     */
    private SignInClient oneTapClient;
    private BeginSignInRequest signInRequest;
    private BeginSignInRequest signUpRequest;
    /**
     * Server client id read from WWTProxyConfig. It goes into both requests and is echoed back to
     * the listener as client_id.
     */
    private String serverId = "";

    /**
     * Set by setGoogleLoginListener and may stay null; every use checks for null first, so
     * failures then reach only loginFail's SDK callback.
     */
    GoogleInterface.GoogleLoginListener loginListener;
    /**
     * Network-error retry budget for the sign-in path. A successful sign-in or a cancellation
     * resets it to 3. An exhausted budget stays at 0, so later network errors fail at once until
     * one of those resets happens.
     */
    int tryAgainLoginNum = 3;

    public static GoogleLoginPlatform getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleLoginPlatform();
        }
        return sInstance;
    }

    /**
     * Runs once: later calls return before touching mActivity or the request, even when they pass
     * a different activity.
     */
    public void init(FragmentActivity activity) {
        if(oneTapClient != null) {
            ///只初始化一次
            return;
        }
        mActivity = activity;
        serverId = WWTProxyConfig.getGooglePlusId();
        oneTapClient = Identity.getSignInClient(mActivity);
        // The request offers both saved passwords and Google ID tokens. Auto-select lets One Tap
        // sign in without a prompt when a single authorized credential matches.
        signInRequest = BeginSignInRequest.builder()
                .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                        .setSupported(true)
                        .build())
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setServerClientId(serverId)
                        // Only show accounts previously used to sign in.
                        .setFilterByAuthorizedAccounts(true)
                        .build())
                .setAutoSelectEnabled(true)
                .build();
    }

    /**
     * Begins a sign-in and returns at once. It does nothing but log an error unless init ran
     * first.
     */
    public void googleLogin() {
        if(oneTapClient == null || oneTapClient.equals("")) {
            DcLogUtil.e("Login failed, please initialize first.");
            return;
        }
        // Checks first so that a retry started from handleSignInResult doesn't open a second
        // progress bar over one already shown.
        if(!ProgressBarUtil.isShow()) {
            ProgressBarUtil.showProgressBar(WDSdk.getInstance().getActivity());
        }
        XBProxyConfig.IS_LOGGING_IN = true;
        // The listeners are scoped to mActivity, so the Tasks API drops them if that activity
        // stops before the task completes.
        oneTapClient.beginSignIn(signInRequest)
                .addOnSuccessListener(mActivity, new OnSuccessListener<BeginSignInResult>() {
                    @Override
                    public void onSuccess(BeginSignInResult result) {
                        if(ProgressBarUtil.isShow()) {
                            ProgressBarUtil.hideProgressBar(mActivity);
                        }
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
                                // The chooser's result arrives in mActivity's activity-result
                                // callback with requestCode REQ_ONE_TAP, and from there it has to
                                // reach handleSignInResult.
                                mActivity.startIntentSenderForResult(result.getPendingIntent().getIntentSender(), REQ_ONE_TAP,
                                        null, 0, 0, 0);
                            }
                        } catch (Exception e) {
                            // A launch failure ends this attempt with listener code 1. loginFail
                            // is not called, so the SDK result callback and the event log are
                            // skipped.
                            DcLogUtil.e("Couldn't start One Tap UI: " + e.getLocalizedMessage());
                            XBProxyConfig.IS_LOGGING_IN = false;
                            if(loginListener != null) {
                                loginListener.loginResult(1, "Couldn't start One Tap UI: " + e.getLocalizedMessage());
                            }
                        }
                    }
                })
                .addOnFailureListener(mActivity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if(ProgressBarUtil.isShow()) {
                            ProgressBarUtil.hideProgressBar(mActivity);
                        }
                        // Cleared here even though signUp below carries the flow on, so
                        // IS_LOGGING_IN stays false for the whole sign-up.
                        XBProxyConfig.IS_LOGGING_IN = false;
                        DcLogUtil.e("Google login failed. error: " + e.getLocalizedMessage());
                        Toast.makeText(mActivity, "Google login failed. error: " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

                        /// 如果登录失败，自动尝试去注册一下
                        signUp();
                    }
                });
    }

    /**
     * Entry point for activity results. IS_LOGGING_IN is cleared before the request code is
     * checked, so any forwarded result clears it, including results with other codes that the
     * default case ignores.
     */
    public void handleSignInResult(int requestCode, int resultCode, Intent data) {
        DcLogUtil.d("Google login result, requestCode: " + requestCode);
        XBProxyConfig.IS_LOGGING_IN = false;
        switch (requestCode) {
            case REQ_ONE_TAP:
                try {
                    //登录成功
                    SignInCredential googleCredential = oneTapClient.getSignInCredentialFromIntent(data);
                    // A valid credential refills the retry budget before the success is reported.
                    tryAgainLoginNum = 3;
                    DcLogUtil.d("Google login success.");
                    loginOrSignUpSuccess(googleCredential);
                } catch (ApiException e) {
                    // The listener gets the raw ApiException status code before the switch runs.
                    // On a network retry it therefore gets this failure first and later the
                    // retry's own result.
                    if(loginListener != null) {
                        loginListener.loginResult(e.getStatusCode(), e.getLocalizedMessage());
                    }
                    switch (e.getStatusCode()) {
                        case CommonStatusCodes.CANCELED:
                            // Cancelling refills the budget; loginFail with errCancel true skips
                            // the SDK result callback.
                            tryAgainLoginNum = 3;
                            DcLogUtil.d("One-tap dialog was closed.");
                            loginFail("GG_cancel_event", true);
                            break;
                        case CommonStatusCodes.NETWORK_ERROR:
                            DcLogUtil.e("One-tap encountered a network error.");
                            // Network errors restart googleLogin up to 3 times, and the retry
                            // reports its own outcome. Once the budget is 0, loginFail runs.
                            if(tryAgainLoginNum > 0) {
                                tryAgainLoginNum--;
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
                                    googleLogin();
                                }
                            } else {
                                loginFail("GG_fail_event", false);
                            }
                            break;
                        default:
                            DcLogUtil.e("Couldn't get credential from result." + e.getLocalizedMessage());
                            loginFail("GG_fail_event", false);
                            break;
                    }
                }
                break;
            case SIGN_UP_ONE_TAP:
                try {
                    //注册成功
                    SignInCredential googleCredential = oneTapClient.getSignInCredentialFromIntent(data);
                    DcLogUtil.d("Google singUp success.");
                    loginOrSignUpSuccess(googleCredential);
                } catch (ApiException e) {
                    if(loginListener != null) {
                        loginListener.loginResult(e.getStatusCode(), e.getLocalizedMessage());
                    }
                    switch (e.getStatusCode()) {
                        case CommonStatusCodes.CANCELED:
                            DcLogUtil.d("One-tap dialog was closed.");
                            loginFail("GG_cancel_event", true);
                            break;
                        case CommonStatusCodes.NETWORK_ERROR:
                            // Unlike sign-in, sign-up has no retry budget, so a network error
                            // fails straight away.
                            DcLogUtil.e("One-tap encountered a network error.");
                            loginFail("GG_fail_event", false);
                            break;
                        default:
                            DcLogUtil.e("Couldn't get credential from result." + e.getLocalizedMessage());
                            loginFail("GG_fail_event", false);
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shared by both flows. GG_succ_event is logged as soon as a credential exists, even when
     * there is no ID token or no listener, and in that case nothing more is sent. With both, the
     * listener gets code 0 and JSON {"login_type":"6","IdToken":...,"client_id":serverId}.
     */
    void loginOrSignUpSuccess(SignInCredential googleCredential) {
        if(googleCredential == null) {
            loginFail("GG_fail_event", false);
            return;
        }
        WWTHttpUtil.getEventLog("GG_succ_event", null, null);
        String idToken = googleCredential.getGoogleIdToken();
        DcLogUtil.d("Google Login's username: " + googleCredential.getId());
        if (idToken != null && loginListener != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("login_type", "6");
                json.put("IdToken", idToken);
                json.put("client_id", serverId);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            loginListener.loginResult(0, json.toString());
        }
    }

    /**
     * Common end of every failure: hides the progress bar, shows the SDK tip for code -1008, logs
     * the given event and, unless the user cancelled, reports code 4 with no data through the SDK
     * result callback.
     */
    void loginFail(String event, boolean errCancel) {
        ProgressBarUtil.hideProgressBar(mActivity);
        WWTHttpUtil.showTips(-1008);
        if(!errCancel) {
            WDSdk.getInstance().getResultCallback().onResult(4, null);
        }
        WWTHttpUtil.getEventLog(event, null, null);
    }

    /**
     * Works only after init. It signs out of One Tap and reports logoutResult 0 without waiting
     * for the sign-out task to finish.
     */
    public void signOut() {
        if(oneTapClient == null || oneTapClient.equals("")) {
            DcLogUtil.e("Google signOut failed. oneTapClient is null.");
            return;
        }
        oneTapClient.signOut();
        if(loginListener != null) {
            loginListener.logoutResult(0, "logout success.");
        }
    }

    private void signUp() {
        // The new client replaces the shared one, and signOut and handleSignInResult use it from
        // then on.
        oneTapClient = Identity.getSignInClient(mActivity);
        // Has no password options and no authorized-account filter, so One Tap offers every Google
        // account on the device.
        signUpRequest = BeginSignInRequest.builder()
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setServerClientId(serverId)
                        // Show all accounts on the device.
                        .setFilterByAuthorizedAccounts(false)
                        .build()).build();
        beginSignUp();
    }

    /**
     * A failure to begin the sign-up ends the login through loginFail.
     */
    private void beginSignUp() {
        oneTapClient.beginSignIn(signUpRequest)
                .addOnSuccessListener(mActivity, new OnSuccessListener<BeginSignInResult>() {
                    @Override
                    public void onSuccess(BeginSignInResult result) {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
                                mActivity.startIntentSenderForResult(result.getPendingIntent().getIntentSender(), SIGN_UP_ONE_TAP,
                                        null, 0, 0, 0);
                            }
                        } catch (Exception e) {
                            // A launch failure here is only logged: there is no listener call and
                            // no loginFail, so the SDK callback never hears about this attempt.
                            DcLogUtil.e("Couldn't start One Tap UI: " + e.getLocalizedMessage());
                        }
                    }
                })
                .addOnFailureListener(mActivity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        DcLogUtil.e("Google signUp failed. error: " + e.getLocalizedMessage());
                        loginFail("GG_fail_event", false);
                    }
                });
    }

    /**
     * Keeps the first non-null listener it is given. Later calls are ignored, so a new listener
     * can't replace one already set.
     */
    public void setGoogleLoginListener(GoogleInterface.GoogleLoginListener loginListener) {
        if(this.loginListener == null) {
            this.loginListener = loginListener;
        }
    }
}
