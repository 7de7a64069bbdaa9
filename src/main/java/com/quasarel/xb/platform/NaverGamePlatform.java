/*
 * Static wrappers around the Naver Game lounge SDK: init logs the lounge id and starts the module,
 * and onFinish shuts the SDK down.
 */
package com.quasarel.xb.platform;

import android.app.Activity;

import com.navercorp.nng.android.sdk.NNGLink;
import com.quasarel.xb.utils.DcLogUtil;

/**
 * Naver Game (lounge) SDK.
 */
public class NaverGamePlatform {

    public static void init(Activity activity, String loungeId, String clientId, String secret) {
        DcLogUtil.d("NaverGamePlatform:init loungeId: " + loungeId);
        NNGLink.initModule(activity, loungeId, clientId, secret);
    }

    public static void onFinish() {
        NNGLink.finishSdk();
    }
}
