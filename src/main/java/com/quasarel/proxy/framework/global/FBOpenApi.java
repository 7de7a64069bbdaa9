/*
 * Sets up the Facebook SDK from the FACEBOOK_APP_ID and FACEBOOK_CLIENT_TOKEN settings and keeps a
 * CallbackManager that activity results are forwarded to. initSdk must run before onActivityResult
 * does anything, and until then results are dropped. The lifecycle methods are empty hooks.
 */
package com.quasarel.proxy.framework.global;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.quasarel.util.base.PlatformConfig;
import com.quasarel.xb.utils.DcLogUtil;

/**
 * Facebook core SDK. sdkInitialize also starts the SDK's own activity lifecycle tracking
 * (app events), so the lifecycle calls below need nothing more from the library.
 */
public class FBOpenApi {
    private static FBOpenApi instance;
    private CallbackManager callbackManager;

    public static FBOpenApi getInstance() {
        if (null == instance) {
            instance = new FBOpenApi();
        }
        return instance;
    }

    public void initSdk(Activity activity) {
        String appId = PlatformConfig.getInstance().getData("FACEBOOK_APP_ID", "");
        DcLogUtil.d("FBOpenApi:initSdk appId: " + appId);
        // The id and token are set before sdkInitialize; a missing setting passes an empty string.
        FacebookSdk.setApplicationId(appId);
        FacebookSdk.setClientToken(PlatformConfig.getInstance().getData("FACEBOOK_CLIENT_TOKEN", ""));
        FacebookSdk.sdkInitialize(activity.getApplicationContext(), () -> DcLogUtil.d("FBOpenApi: Facebook SDK initialized."));
        // A fresh manager is made on each initSdk call, and results then go to the newest one.
        callbackManager = CallbackManager.Factory.create();
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != callbackManager) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
