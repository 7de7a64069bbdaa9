// Stand-in for the Kakao SDK (com.kakao.sdk:v2-common), which is not served here; written for this project.
package com.kakao.sdk.common;

import android.content.Context;

/** Keeps the app key given at start. */
public class KakaoSdk {
    private static String appKey;

    public static void init(Context context, String key) {
        appKey = key;
    }
}
