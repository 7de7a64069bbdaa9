/*
 * Binds a third-party account to the current user. The screen shows Google, Kakao, Apple and Close
 * buttons. A platform button calls WWTPlatform.signIn with bind as the token listener. bind sends
 * the platform JSON and the current uid to the server. On code 1 it sets
 * WWTProxyConfig.IsBindThirdPlatform and closes the screen.
 */
package com.quasarel.sdk.activity;

import android.app.Activity;
import android.view.View;

import com.quasarel.proxy.framework.WWTProxyConfig;
import com.quasarel.proxy.framework.util.UserData;
import com.quasarel.proxy.framework.util.WWTHttpUtil;
import com.quasarel.proxy.openapi.WDSdk;
import com.quasarel.sdk.WWTPlatform;
import com.quasarel.xb.config.XBProxyConfig;
import com.quasarel.xb.utils.DcLogUtil;

import org.json.JSONObject;

/**
 * Bind screen: binds a Google, Kakao or Apple account to the current uid on the SDK server.
 */
public class XBBindPlatformActivity extends WWTBaseDialog {
    /**
     * The cached screen; it is rebuilt whenever WDSdk's activity changes.
     */
    private static XBBindPlatformActivity instance;

    /** One screen per WDSdk activity. */
    public static XBBindPlatformActivity getInstance() {
        Activity activity = WDSdk.getInstance().getActivity();
        // The owner activity is compared by identity, so a recreated activity gets a new screen.
        if (instance == null || instance.getOwnerActivity() != activity) {
            instance = new XBBindPlatformActivity(activity);
        }
        return instance;
    }

    private XBBindPlatformActivity(final Activity activity) {
        super(activity);
        setButtons(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "close" tag dismisses the screen; every other tag is a login type passed to
                // signIn.
                if ("close".equals(v.getTag())) {
                    dismiss();
                } else {
                    // This replaces WWTPlatform's token listener, so the platform's JSON goes to
                    // bind instead of serverLogin.
                    WWTPlatform.getInstance().signIn(activity, (String) v.getTag(), XBBindPlatformActivity.this::bind);
                }
            }
        }, "Google", XBProxyConfig.LOGIN_TYPE_GOOGLE, "Kakao", XBProxyConfig.LOGIN_TYPE_KAKAO,
                "Apple", XBProxyConfig.LOGIN_TYPE_APPLE, "Close", "close");
    }

    private void bind(JSONObject platformJson) {
        UserData user = WWTProxyConfig.getInstance().getUserData();
        // With no logged-in user, the platform sign-in is dropped and the screen stays open.
        if (user == null) {
            return;
        }
        WWTHttpUtil.bind(user.getUid(), platformJson, new WWTHttpUtil.Listener() {
            @Override
            public void onFinished(int code, JSONObject answer) {
                DcLogUtil.d("XBBindPlatformActivity: bind, code: " + code + ", answer: " + answer);
                // Only code 1 sets the flag and closes the screen; other codes are only logged.
                if (code == 1) {
                    WWTProxyConfig.IsBindThirdPlatform = true;
                    dismiss();
                }
            }
        });
    }
}
