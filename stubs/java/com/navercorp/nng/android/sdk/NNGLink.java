/*
 * NNGLink: a stand-in for the Naver Game SDK (com.navercorp.nng.android.sdk), which is not served here,
 * written for this project. It keeps the module state that initModule sets and finishSdk clears.
 */
package com.navercorp.nng.android.sdk;

import android.app.Activity;

public class NNGLink {
    private static Activity activity;
    private static String loungeId;

    public static void initModule(Activity a, String lounge, String clientId, String clientSecret) {
        activity = a;
        loungeId = lounge;
    }

    public static void finishSdk() {
        activity = null;
        loungeId = null;
    }

    public static boolean isInitialized() {
        return activity != null;
    }
}
