package com.quasarel.sdk.activity;

import android.app.Activity;
import android.view.View;

import com.quasarel.proxy.openapi.WDSdk;
import com.quasarel.sdk.WWTPlatform;
import com.quasarel.xb.config.XBProxyConfig;

/**
 * First-login screen: guest, Google, Kakao or Apple. Not cancelable: it closes when a login
 * succeeds (WWTSDK's handleLoginLogic closes every SDK screen).
 */
public class XBFirstLoginActivity extends WWTBaseDialog {
    private static XBFirstLoginActivity instance;

    /** One screen per WDSdk activity. */
    public static XBFirstLoginActivity getInstance() {
        Activity activity = WDSdk.getInstance().getActivity();
        if (instance == null || instance.getOwnerActivity() != activity) {
            instance = new XBFirstLoginActivity(activity);
        }
        return instance;
    }

    private XBFirstLoginActivity(final Activity activity) {
        super(activity);
        setCancelable(false);
        setButtons(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WWTPlatform.getInstance().signIn(activity, (String) v.getTag(), WWTPlatform.getInstance()::serverLogin);
            }
        }, "Guest", XBProxyConfig.LOGIN_TYPE_VISITORS, "Google", XBProxyConfig.LOGIN_TYPE_GOOGLE,
                "Kakao", XBProxyConfig.LOGIN_TYPE_KAKAO, "Apple", XBProxyConfig.LOGIN_TYPE_APPLE);
    }
}
