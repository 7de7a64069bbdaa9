/*
 * Logs under the tag WWTSDK; d and i print only after setIsDebugMode(true), while e always prints.
 */
package com.quasarel.util.base;

import android.util.Log;

public class WWTLogUtil {
    private static final String TAG = "WWTSDK";
    /**
     * Starts false, so debug and info logs stay silent until it is turned on.
     */
    private static boolean isDebugMode = false;

    public static void setIsDebugMode(boolean debugMode) {
        isDebugMode = debugMode;
    }

    public static void d(String msg) {
        if (isDebugMode) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (isDebugMode) {
            Log.i(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
