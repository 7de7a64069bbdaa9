/*
 * Starts the application through TSApplication, then initializes Kakao login with KAKAO_APP_KEY
 * from PlatformConfig; an empty key only logs a message, and login stays uninitialized.
 */
package com.garrenex.web;

import android.content.Context;

import com.quasarel.util.base.PlatformConfig;
import com.quasarel.xb.platform.KakaoLoginPlatform;
import com.quasarel.xb.utils.DcLogUtil;

public class XBApplication extends TSApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String appKey = PlatformConfig.getInstance().getData("KAKAO_APP_KEY", "");
        if (appKey.equals("")) {
            DcLogUtil.d("XBApplication:kakaoLogin failed. msg: AppKey is null.");
        } else {
            KakaoLoginPlatform.getInstance().init(this, appKey);
        }
    }
}
