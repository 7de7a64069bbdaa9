/*
 * Signs the user in and out in two steps. signIn gets the platform JSON: it is built here for
 * guests, and it comes from the Google, Kakao or Apple result, passed through onPlatformResult.
 * The JSON then goes to the current TokenListener. serverLogin sends that JSON to the server,
 * stores the returned user and bind flags in WWTProxyConfig, and reports to the callback that
 * login set. The listener and the callback are single fields, so each new signIn or login replaces
 * the one before. logout signs out of the platform recorded as the login type, then clears the
 * user.
 */
package com.quasarel.sdk;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.quasarel.proxy.framework.WWTProxyConfig;
import com.quasarel.proxy.framework.util.AppUtil;
import com.quasarel.proxy.framework.util.ProgressBarUtil;
import com.quasarel.proxy.framework.util.StringUtil;
import com.quasarel.proxy.framework.util.UserData;
import com.quasarel.proxy.framework.util.UserDateCacheUtil;
import com.quasarel.proxy.framework.util.WWTHttpUtil;
import com.quasarel.proxy.openapi.WDSdk;
import com.quasarel.sdk.activity.XBFirstLoginActivity;
import com.quasarel.sdk.listener.WwtCallBack;
import com.quasarel.sdk.result.WwtBaseResult;
import com.quasarel.sdk.result.WwtLoginResult;
import com.quasarel.xb.config.XBProxyConfig;
import com.quasarel.xb.dialog.XBAgeAppropriateWindow;
import com.quasarel.xb.listener.GoogleInterface;
import com.quasarel.xb.platform.AppleLoginPlatform;
import com.quasarel.xb.platform.GoogleLoginPlatform;
import com.quasarel.xb.platform.KakaoLoginPlatform;
import com.quasarel.xb.utils.DcLogUtil;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Login and logout of the SDK: a platform (guest, Google, Kakao, Apple) signs in, its JSON
 * (login_type + token fields) goes to the SDK server, whose user becomes the current one.
 */
public class WWTPlatform {
    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static WWTPlatform instance;
    /**
     * Set by login and read by serverLogin; while it is null, a server login stores the user but
     * reports nothing.
     */
    private WwtCallBack<WwtLoginResult> loginCallBack;
    /**
     * Replaced on every signIn; Google's listener from initSDK also ends up here, so a Google
     * result goes to whichever listener was set last.
     */
    private TokenListener tokenListener;

    /** Gets a platform's sign-in JSON. */
    public interface TokenListener {
        void onToken(JSONObject platformJson);
    }

    public static WWTPlatform getInstance() {
        if (instance == null) {
            instance = new WWTPlatform();
        }
        return instance;
    }

    /**
     * Must run before a Google sign-in, or Google's results never reach onPlatformResult.
     */
    public void initSDK(FragmentActivity activity) {
        // Both calls take effect only once, so the listener goes through getInstance().
        GoogleLoginPlatform.getInstance().init(activity);
        GoogleLoginPlatform.getInstance().setGoogleLoginListener(new GoogleInterface.GoogleLoginListener() {
            @Override
            public void loginResult(int code, String msg) {
                WWTPlatform.getInstance().onPlatformResult(code, msg);
            }

            @Override
            public void logoutResult(int code, String msg) {
                // Google logout results are only logged.
                DcLogUtil.d("WWTPlatform: Google logout, code: " + code + ", msg: " + msg);
            }
        });
    }

    /** Shows the first-login screen; callBack gets the result of the login made there. */
    public void login(Activity activity, WwtCallBack<WwtLoginResult> callBack) {
        // Stored before the screen shows, because serverLogin, started from that screen's buttons,
        // reads it.
        loginCallBack = callBack;
        XBFirstLoginActivity.getInstance().show();
    }

    /**
     * Signs in with the platform of loginType (XBProxyConfig.LOGIN_TYPE_*); its JSON goes to
     * listener. Failures stay with the platform (Google reports them itself).
     */
    public void signIn(Activity activity, String loginType, TokenListener listener) {
        // Set before the switch because the platforms answer later and onPlatformResult reads this
        // field; the guest path calls it at once.
        tokenListener = listener;
        // A loginType that matches no case does nothing except replace the listener; a null
        // loginType makes the string switch throw NullPointerException.
        switch (loginType) {
            case XBProxyConfig.LOGIN_TYPE_VISITORS:
                // The guest JSON is built here with code 0; for device id "abc" it is
                // {"login_type":"1","device_id":"abc"}.
                onPlatformResult(0, "{\"login_type\":\"1\",\"device_id\":\"" + deviceId(activity) + "\"}");
                break;
            case XBProxyConfig.LOGIN_TYPE_GOOGLE:
                GoogleLoginPlatform.getInstance().googleLogin();
                break;
            case XBProxyConfig.LOGIN_TYPE_KAKAO:
                KakaoLoginPlatform.getInstance().kakaoLogin(new KakaoLoginPlatform.KKLoginListener() {
                    @Override
                    public void loginResult(int code, String msg) {
                        onPlatformResult(code, msg);
                    }

                    @Override
                    public void logoutResult(int code, String msg) {
                    }
                });
                break;
            case XBProxyConfig.LOGIN_TYPE_APPLE:
                AppleLoginPlatform.getInstance().login(activity, this::onPlatformResult);
                break;
        }
    }

    void onPlatformResult(int code, String msg) {
        DcLogUtil.d("WWTPlatform: platform login, code: " + code + ", msg: " + msg);
        // Only code 0 reaches the listener; any other code is only logged.
        if (code == 0 && tokenListener != null) {
            tokenListener.onToken(StringUtil.toJSON(msg));
        }
    }

    /** Logs in at the SDK server with a platform's JSON and reports to login()'s callback. */
    public void serverLogin(JSONObject platformJson) {
        // Requires WDSdk.init to have run so that an activity is set.
        Activity activity = WDSdk.getInstance().getActivity();
        // Stored first, so that a refused login logs the fail event of its own type.
        UserDateCacheUtil.setLoginType(activity, platformJson.optString("login_type"));
        ProgressBarUtil.showProgressBar(activity);
        WWTHttpUtil.login(platformJson, new WWTHttpUtil.Listener() {
            @Override
            public void onFinished(int code, JSONObject answer) {
                // A null answer or a missing data object both lead to the failure result.
                JSONObject data = answer == null ? null : answer.optJSONObject("data");
                // Starts as failure (-1, no user info), so every path that misses the success
                // branch reports -1.
                WwtLoginResult result = new WwtLoginResult(-1, null);
                // Needs both code 1 and a data object; code 1 without data still reports -1.
                if (code == 1 && data != null) {
                    WWTProxyConfig.getInstance().setUserData(UserData.fromJson(data));
                    // Each flag is true only for the value 1; a missing key reads as 0, which
                    // gives false.
                    WWTProxyConfig.IsopenBindEmail = data.optInt("is_open_bind") == 1;
                    WWTProxyConfig.IsBindThirdPlatform = data.optInt("is_bind_third") == 1;
                    WWTProxyConfig.IsbindEmail = data.optInt("is_bind_email") == 1;
                    result = new WwtLoginResult(1, data);
                }
                // Without a login callback the user is still stored, but nobody is told.
                if (loginCallBack != null) {
                    loginCallBack.onCallback(result);
                }
            }
        });
    }

    public void logout(Activity activity, WwtCallBack<WwtBaseResult> callBack) {
        // With no current user, -1 is reported at once and no platform is signed out.
        if (WWTProxyConfig.getInstance().getUserData() == null) {
            callBack.onCallback(new WwtBaseResult(-1));
            return;
        }
        // The stored login type picks the platform to sign out of; a guest login matches no case.
        switch (UserDateCacheUtil.getLoginType(activity)) {
            case XBProxyConfig.LOGIN_TYPE_GOOGLE:
                GoogleLoginPlatform.getInstance().signOut();
                break;
            case XBProxyConfig.LOGIN_TYPE_KAKAO:
                KakaoLoginPlatform.getInstance().kakaoLogout();
                break;
            case XBProxyConfig.LOGIN_TYPE_APPLE:
                AppleLoginPlatform.getInstance().logout();
                break;
        }
        // The user and the stored login type are cleared only after the platform sign-out call,
        // and success is reported at once.
        WWTProxyConfig.getInstance().setUserData(null);
        UserDateCacheUtil.setLoginType(activity, "");
        XBAgeAppropriateWindow.getInstance().closeHealthTip();
        callBack.onCallback(new WwtBaseResult(1));
    }

    /** ANDROID_ID, else a UUID kept in a file. */
    private static String deviceId(Context context) {
        // ANDROID_ID is preferred; the file is used only when that is null or empty.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            AppUtil util = AppUtil.getInstance(context);
            id = util.getDataFromFile("deviceIdFile.cfg", "device_id", "");
            if (TextUtils.isEmpty(id)) {
                // The new UUID is saved, so later calls return the same id for as long as the file
                // exists.
                id = UUID.randomUUID().toString();
                util.saveDataToFile("deviceIdFile.cfg", "device_id", id, Context.MODE_PRIVATE);
            }
        }
        return id;
    }
}
