/*
 * Signs a user in with Kakao and passes the access token to a KKLoginListener as JSON. init stores
 * the context and initializes KakaoSdk once. kakaoLogin must come after init, since both login
 * paths use that stored context. kakaoLogin prefers the Kakao Talk app when it can log in, and
 * falls back to webLogin's Kakao Account login when Talk is unavailable or returns no token.
 * kakaoLogin sets XBProxyConfig.IS_LOGGING_IN, and each login callback clears it.
 */
package com.quasarel.xb.platform;

import android.content.Context;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.KakaoSdk;
import com.kakao.sdk.user.UserApiClient;
import com.quasarel.xb.config.XBProxyConfig;
import com.quasarel.xb.utils.DcLogUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kakao 登录
 */
public class KakaoLoginPlatform {
    /**
     * Created by getInstance on first use; it holds the context and init flag that later calls
     * share.
     */
    private static KakaoLoginPlatform instance;
    private KKLoginListener kkLoginListener;
    /**
     * Set only by the first init and null before it; both login calls pass it to UserApiClient.
     */
    Context mContext;

    private boolean isLogout = true;
    /**
     * Guards KakaoSdk.init, so later init calls do nothing whatever key they pass.
     */
    private boolean isInit = false;

    public static KakaoLoginPlatform getInstance() {
        if (null == instance) {
            synchronized (KakaoLoginPlatform.class) {
                instance = new KakaoLoginPlatform();
            }
        }
        return instance;
    }

    public void init(Context context, String key) {
        DcLogUtil.w("Kakao init start.");
        if(isInit) {
            DcLogUtil.w("Kakao was init.");
            return;
        }
        mContext = context;
        KakaoSdk.init(context, key);
        isInit = true;
    }

    public void kakaoLogin(KKLoginListener listener) {
        XBProxyConfig.IS_LOGGING_IN = true;
        // 如果设备上安装了 Kakao Talk，则使用 Kakao Talk 登录 否则使用 Kakao Account 登录
        if(UserApiClient.getInstance().isKakaoTalkLoginAvailable(mContext)) {
            UserApiClient.getInstance().loginWithKakaoTalk(mContext, new Function2<OAuthToken, Throwable, Unit>() {
                @Override
                public Unit invoke(OAuthToken oAuthToken, Throwable throwable) {
                    // Cleared before any fallback, so the flag is false while webLogin's account
                    // login runs.
                    XBProxyConfig.IS_LOGGING_IN = false;
                    DcLogUtil.d("loginWithKakaoTalk:invoke. oAuthToken: " + (oAuthToken != null) + ", throwable: " + throwable);
                    // A token means success: code 0 with JSON
                    // {"login_type":"8","access_token":...}. With no listener, the callback stops
                    // there.
                    if (oAuthToken != null) {
                        if (listener == null) return null;
                        JSONObject json = new JSONObject();
                        try {
                            json.put("login_type", "8");
                            json.put("access_token", oAuthToken.getAccessToken());
                        } catch (JSONException e) {
                            // A JSON failure is rethrown unchecked out of the callback, so the
                            // listener gets nothing.
                            throw new RuntimeException(e);
                        }
                        listener.loginResult(0, json.toString());
                    } else {
                        // Any Talk failure, including the user cancelling, moves on to the account
                        // login rather than being reported as an error.
                        webLogin(listener);
                    }
                    return Unit.INSTANCE;
                }
            });
        } else {
            webLogin(listener);
        }
    }

    private void webLogin(KKLoginListener listener) {
        // Kakao Account로 로그인
        UserApiClient.getInstance().loginWithKakaoAccount(mContext, new Function2<OAuthToken, Throwable, Unit>() {
            @Override
            public Unit invoke(OAuthToken oAuthToken, Throwable throwable) {
                // Cleared on every callback. When the token is null, the listener gets code 1.
                XBProxyConfig.IS_LOGGING_IN = false;
                DcLogUtil.d("loginWithKakaoAccount:invoke. oAuthToken: " + (oAuthToken != null) + ", throwable: " + throwable);
                if (oAuthToken != null) {
                    DcLogUtil.d("loginWithKakaoTalk:invoke. oAuthToken: " + true);
                    if (listener != null) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("login_type", "8");
                            json.put("access_token", oAuthToken.getAccessToken());
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                        listener.loginResult(0, json.toString());
                    }
                } else if (listener != null) {
                    listener.loginResult(1, "loginWithKakaoAccount failed: " + throwable);
                }
                return null;
            }
        });
    }

    /**
     * Only logs the outcome: KKLoginListener.logoutResult is never called, and no local state
     * changes.
     */
    public void kakaoLogout() {
        UserApiClient.getInstance().logout(new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                DcLogUtil.d("logout:invoke. throwable: " + throwable);
                return null;
            }
        });
    }

    /**
     * loginResult gets code 0 with the JSON on success and, from webLogin, code 1 with the failure
     * text.
     */
    public interface KKLoginListener {
        void loginResult(int code, String msg);
        void logoutResult(int code, String msg);
    }
}
