/*
 * Remembers one web pay order id and asks the server for its state each time checkOderIdStatus is
 * called. A paid answer only counts if the id is still the remembered one when the answer arrives.
 * The id is cleared before reporting, so a second answer for the same order finds no match and
 * returns.
 */
package com.quasarel.proxy.framework.recharge.wap;

import com.quasarel.proxy.framework.util.WWTHttpUtil;
import com.quasarel.proxy.openapi.WDSdk;
import com.quasarel.util.base.WWTLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web pay order opened last. Each resume asks the SDK server about it until it is paid, which is
 * reported once as result 9.
 */
public class WwtOrderId {
    private static String orderId;

    public static void setOrderId(String id) {
        orderId = id;
    }

    public static void checkOderIdStatus() {
        // Captured so the answer is matched against the id that was asked about, even if
        // setOrderId changes it while the request runs.
        final String id = orderId;
        if (id == null || id.isEmpty()) {
            return;
        }
        WWTHttpUtil.getOrderState(id, new WWTHttpUtil.Listener() {
            @Override
            public void onFinished(int code, JSONObject answer) {
                JSONObject data = answer.optJSONObject("data");
                WWTLogUtil.d("WwtOrderId: order " + id + " state: " + data);
                if (code != 1 || data == null || !"paid".equals(data.optString("state")) || !id.equals(orderId)) {
                    return;
                }
                // Cleared before the callback, so a later check returns at once until setOrderId
                // is called again.
                orderId = null;
                JSONObject json = new JSONObject();
                try {
                    json.put("orderid", id);
                    if (WDSdk.getInstance().getUserData() != null) {
                        json.put("uid", WDSdk.getInstance().getUserData().getUid());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                WDSdk.getInstance().reportPaySuc();
                WDSdk.getInstance().getResultCallback().onResult(9, json);
            }
        });
    }
}
