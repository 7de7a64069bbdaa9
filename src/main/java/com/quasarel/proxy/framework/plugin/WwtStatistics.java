/*
 * Turns statistics calls into event requests through WWTHttpUtil, tagging each with the uid of the
 * user WDSdk holds, or none before login. No answer is awaited. Payment events put the product,
 * channel, currency and price into a JSON extra field, merged over any extra values the caller
 * passes.
 */
package com.quasarel.proxy.framework.plugin;

import com.quasarel.proxy.framework.util.WWTHttpUtil;
import com.quasarel.proxy.openapi.WDSdk;

import org.json.JSONObject;

import java.util.Map;

/**
 * Statistics events, sent to the SDK server's event log.
 */
public class WwtStatistics {
    private static WwtStatistics instance;

    public static WwtStatistics getInstance() {
        if (instance == null) {
            instance = new WwtStatistics();
        }
        return instance;
    }

    private String uid() {
        return WDSdk.getInstance().getUserData() == null ? null : WDSdk.getInstance().getUserData().getUid();
    }

    public void setEvent(String name) {
        WWTHttpUtil.getEventLog(name, uid(), null);
    }

    public void setPaymentStart(String userId, String productId, String orderId, String channel, String currency, String price) {
        send("payment_start", productId, orderId, channel, currency, price, null);
    }

    public void setPayment(String userId, String productId, String orderId, String channel, String currency, String price,
                           Map<String, Object> other) {
        send("payment", productId, orderId, channel, currency, price, other);
    }

    private void send(String event, String productId, String orderId, String channel, String currency, String price,
                      Map<String, Object> other) {
        // The four fixed keys are put after the caller's map, so they overwrite entries of the
        // same name: other {"price":"1"} with price "0.99" sends "0.99".
        JSONObject extra = other == null ? new JSONObject() : new JSONObject(other);
        try {
            extra.put("product_id", productId).put("channel", channel).put("currency", currency).put("price", price);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The order id travels as its own request field, not inside extra.
        WWTHttpUtil.getEventLog(event, uid(), extra.toString(), orderId, null);
    }
}
