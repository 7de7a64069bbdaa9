package com.quasarel.proxy.framework.listener;

import org.json.JSONObject;

/**
 * Listeners for the SDK server's answers; each gets the answer's code and its JSON.
 */
public class WWTListener {
    public interface onOrderListener {
        void onFinished(int resultCode, JSONObject jsonObject);
    }

    public interface onCustomerServiceListener {
        void onFinished(int resultCode, JSONObject callbackResult);
    }

    public interface onAgeAppropriateListener {
        void onFinished(int resultCode, JSONObject datajs);
    }

    public interface onSamsungPayListener {
        void onFinished(int code, JSONObject result);
    }
}
