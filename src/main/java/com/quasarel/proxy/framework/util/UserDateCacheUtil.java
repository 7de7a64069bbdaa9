/*
 * Stores three kinds of local record in separate private SharedPreferences files: the login type,
 * a map from Samsung purchase id to the text recorded with it, and a per-order failure counter.
 * Each call opens its file through the given context, and every write uses apply, so it reaches
 * disk in the background.
 */
package com.quasarel.proxy.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quasarel.xb.utils.DcLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Local records: the login type, unfinished Samsung purchases (purchase id -> order JSON) and
 * failure counts per order.
 */
public class UserDateCacheUtil {
    private static final String USER_FILE = "wwt_user_cache";
    private static final String SAMSUNG_FILE = "wwt_samsung_wallet";
    private static final String PAY_RECORD_FILE = "wwt_pay_record";

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getLoginType(Context context) {
        return prefs(context, USER_FILE).getString("login_type", "");
    }

    public static void setLoginType(Context context, String loginType) {
        prefs(context, USER_FILE).edit().putString("login_type", loginType).apply();
    }

    public static Map<String, String> getSamsungWalletRecord(Context context) {
        Map<String, String> records = new HashMap<>();
        // Copies every entry into a new map with String.valueOf, so the caller can change the
        // result without touching the file, and any non-string value comes back as text.
        for (Map.Entry<String, ?> entry : prefs(context, SAMSUNG_FILE).getAll().entrySet()) {
            records.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return records;
    }

    /**
     * The state is only logged. Just the purchase id and extent are stored, and a second record
     * for the same id replaces the first.
     */
    public static void AddSamsungWalletRecord(Context context, String purchaseId, String extent, int state) {
        DcLogUtil.d("UserDateCacheUtil: Samsung record " + purchaseId + ", state: " + state);
        prefs(context, SAMSUNG_FILE).edit().putString(purchaseId, extent).apply();
    }

    public static void clearSamsungWallet(Context context, String purchaseId) {
        // Removing an id that is not recorded changes nothing.
        prefs(context, SAMSUNG_FILE).edit().remove(purchaseId).apply();
    }

    /**
     * Logs the Samsung purchases that are still waiting to be finished.
     */
    public static void CheckSamsungWallet(Context context) {
        DcLogUtil.d("UserDateCacheUtil: unfinished Samsung purchases: " + getSamsungWalletRecord(context).keySet());
    }

    /**
     * Counts one more failure for the order and returns the count.
     */
    public static int AddPayRecord(Context context, String orderNo) {
        SharedPreferences records = prefs(context, PAY_RECORD_FILE);
        // A first failure reads the default 0 and stores 1; the next call stores 2.
        int count = records.getInt(orderNo, 0) + 1;
        records.edit().putInt(orderNo, count).apply();
        return count;
    }
}
