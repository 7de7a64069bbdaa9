/*
 * Logs a Firebase Analytics first-purchase event at most once per role id. sendFirstPayEvent
 * checks a private SharedPreferences file for the role, marks the role as paid and then logs the
 * event with the order details. checkIsRoleFirstPay is the read-only half of that check.
 */
package com.quasarel.xb.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quasarel.xb.config.XBProxyConfig;
import com.quasarel.xb.utils.DcLogUtil;

/**
 * Firebase Analytics events: first_purchase once per role (the roles that have paid are kept in
 * SharedPreferences).
 */
public class FirebaseAnalyzePlatform {
    private static FirebaseAnalyzePlatform instance;
    private Context mContext;

    public static FirebaseAnalyzePlatform getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalyzePlatform();
        }
        // The context is replaced on every call and reduced to the application context, so the
        // singleton never holds an activity.
        instance.mContext = context.getApplicationContext();
        return instance;
    }

    private SharedPreferences paidRoles() {
        return mContext.getSharedPreferences("xb_paid_roles", Context.MODE_PRIVATE);
    }

    /** True when the role has not paid before. */
    public boolean checkIsRoleFirstPay(String roleId) {
        // String.valueOf turns a null role id into the key "null", so every null role shares a
        // single flag.
        boolean first = !paidRoles().getBoolean(String.valueOf(roleId), false);
        DcLogUtil.d("FirebaseAnalyzePlatform: role " + roleId + " first pay: " + first);
        return first;
    }

    public void sendFirstPayEvent(String productId, String productName, String orderNo, String channel,
                                  String currency, float price, String uid, String roleId) {
        if (!checkIsRoleFirstPay(roleId)) {
            return;
        }
        // The flag is written before the event is logged, so a second call for the same role
        // returns at the check above.
        paidRoles().edit().putBoolean(String.valueOf(roleId), true).apply();
        Bundle params = new Bundle();
        params.putString("product_id", productId);
        params.putString("product_name", productName);
        params.putString("order_no", orderNo);
        params.putString("channel", channel);
        params.putString("currency", currency);
        params.putFloat("value", price);
        params.putString("uid", uid);
        params.putString("role_id", roleId);
        FirebaseAnalytics.getInstance(mContext).logEvent(XBProxyConfig.EVENT_FIRST_PURCHASE, params);
    }
}
