/*
 * Talks to the SDK server. post encodes a JSON object's fields as a form body, adds gameid, sends
 * it on a cached thread pool to the SDK_URL setting plus the action name, and hands the parsed
 * answer back on the main thread. Any failure, from building the URL to a non-JSON body, becomes
 * an answer holding the exception message as msg; with no code in it, listeners see 0. The other
 * methods build the fields for one action each and shape the answer for their listener, and init
 * also keeps the H5 game URL.
 */
package com.quasarel.proxy.framework.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quasarel.proxy.framework.WWTProxyConfig;
import com.quasarel.proxy.framework.bean.WDPayParam;
import com.quasarel.proxy.framework.bean.WDRoleInfo;
import com.quasarel.proxy.framework.listener.WWTListener;
import com.quasarel.proxy.openapi.WDSdk;
import com.quasarel.util.base.PlatformConfig;
import com.quasarel.util.base.WWTLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Client of the SDK server (setting SDK_URL): posts form fields to SDK_URL/action and reads
 * {"code": 1, "msg": ..., "data": {...}}. The network runs off the main thread; listeners run on it.
 */
public class WWTHttpUtil {
    /**
     * An unbounded cached pool: a request that finds no idle thread gets a new one, and idle
     * threads end after a while.
     */
    private static final ThreadPoolExecutor EXECUTOR = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    /**
     * Empty until an init answer with code 1 arrives; a code-1 answer without h5_game_url sets it
     * to empty.
     */
    private static String h5GameUrl = "";

    public interface Listener {
        /**
         * @param code   the answer's code; 0 when the server could not be reached or read
         * @param answer the whole answer
         */
        void onFinished(int code, JSONObject answer);
    }

    /**
     * Returns at once. The listener may be null for calls whose answer is only logged. The fields
     * object is changed in place, because gameid is added to it.
     */
    public static void post(final String action, final JSONObject fields, final Listener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    // Added on the worker thread, so it overwrites any gameid the caller put in
                    // and reads the setting at send time.
                    fields.put("gameid", WWTProxyConfig.getGameId());
                    StringBuilder body = new StringBuilder();
                    for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // Puts & only between pairs, and URLEncoder turns spaces into +: {"uid":"a
                        // b"} plus gameid g becomes uid=a+b&gameid=g.
                        body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                                .append('=').append(URLEncoder.encode(fields.optString(key), "UTF-8"));
                    }
                    // A missing SDK_URL leaves just /action, which the URL constructor rejects for
                    // having no protocol, so the call ends up in the error answer.
                    URL url = new URL(PlatformConfig.getInstance().getData("SDK_URL", "") + "/" + action);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Allows up to 5 s to connect and 10 s per read, so an unreachable server is
                    // reported as code 0 after about that long.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    // getInputStream throws for HTTP error statuses, so a 4xx or 5xx reply also
                    // takes the error path.
                    try (InputStream in = connection.getInputStream()) {
                        answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                } catch (Exception e) {
                    WWTLogUtil.e("WWTHttpUtil: " + action + " failed. " + e);
                    answer = StringUtil.toJSON(String.valueOf(e.getMessage()));
                }
                WWTLogUtil.d("WWTHttpUtil: " + action + " -> " + answer);
                final JSONObject result = answer;
                if (listener != null) {
                    // Listeners run on the main looper, so they may touch views and show toasts.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // A missing code reads as 0; a numeric string such as "1" is read as
                            // 1.
                            listener.onFinished(result.optInt("code", 0), result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Takes alternating keys and values, so it needs an even number of arguments.
     */
    private static JSONObject fields(String... keyValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                // A null value stores nothing for that key, so getEventLog without an order id
                // sends no orderid field at all.
                json.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Gives an empty object when data is missing or not an object, so callers can call optString
     * on it without a null check.
     */
    private static JSONObject data(JSONObject answer) {
        JSONObject data = answer.optJSONObject("data");
        return data == null ? new JSONObject() : data;
    }

    /**
     * Needs WDSdk to hold an activity, for the package name, and a non-null listener.
     */
    public static void init(final Listener listener) {
        Context context = WDSdk.getInstance().getActivity();
        post("init", fields("partner_type", PlatformConfig.getInstance().getData("Ts_Partner_Type", ""),
                "platform", PlatformConfig.getInstance().getData("PLATFORM", ""),
                "package", context.getPackageName()), new Listener() {
            @Override
            public void onFinished(int code, JSONObject answer) {
                // The URL is kept only on code 1; the listener gets the whole answer either way.
                if (code == 1) {
                    h5GameUrl = data(answer).optString("h5_game_url");
                }
                listener.onFinished(code, answer);
            }
        });
    }

    public static void login(JSONObject platformJson, Listener listener) {
        // The caller's object is sent as the form, so it gains a gameid field.
        post("login", platformJson, listener);
    }

    public static void bind(String uid, JSONObject platformJson, Listener listener) {
        try {
            // Writes uid into the caller's object before it is sent.
            platformJson.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("bind", platformJson, listener);
    }

    /**
     * The answer's data (orderid, partner, app_product_id) goes to WWTProxyConfig's order listener.
     */
    public static void getOrder(Context context, String uid, WDRoleInfo role, WDPayParam param) {
        // WDPayParam fields that were never filled are sent as empty values, while a null uid
        // leaves its key out.
        JSONObject fields = fields("uid", uid, "role_id", param.getRoleId(), "server_id", param.getServerId(),
                "product_id", param.getProductId(), "price", param.getPrice(),
                "pay_channel", param.getPayChannel(), "pay_way", param.getPayWay());
        // The role and server names are sent only when a role is known.
        if (role != null) {
            try {
                fields.put("role_name", role.getRoleName()).put("server_name", role.getServerName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        post("order", fields, new Listener() {
            @Override
            public void onFinished(int code, JSONObject answer) {
                if (WWTProxyConfig.getOrderListener() != null) {
                    // On code 1 the listener gets only the data object, empty if absent; on any
                    // other code it gets the whole answer, so it can read msg.
                    WWTProxyConfig.getOrderListener().onFinished(code, code == 1 ? data(answer) : answer);
                }
            }
        });
    }

    public static void getEventLog(String event, String uid, String extra) {
        getEventLog(event, uid, extra, null, null);
    }

    /**
     * Posted with no listener, so the answer is only logged.
     */
    public static void getEventLog(String event, String uid, String extra, String orderId, String platformOrderId) {
        post("event", fields("event", event, "uid", uid, "extra", extra, "orderid", orderId,
                "platform_orderid", platformOrderId), null);
    }

    public static void sendGift(final Context context, String uid) {
        post("gift", fields("uid", uid), new Listener() {
            @Override
            public void onFinished(int code, JSONObject answer) {
                // Shows data.msg on success and the top-level msg otherwise; after a network
                // failure that is the exception message.
                Toast.makeText(context, code == 1 ? data(answer).optString("msg") : answer.optString("msg"),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void getUriCustomerServiceConfig(String uid, String roleId, String serverId, String serverName,
                                                   String roleName, final WWTListener.onCustomerServiceListener listener) {
        post("customer_service", fields("uid", uid, "role_id", roleId, "server_id", serverId,
                "server_name", serverName, "role_name", roleName), new Listener() {
            @Override
            public void onFinished(int code, JSONObject answer) {
                // The listener gets only data, even on failure, so it sees an empty object when
                // the server sent none.
                listener.onFinished(code, data(answer));
            }
        });
    }

    public static void getAgeAppropriateConfig(final WWTListener.onAgeAppropriateListener listener) {
        // Sends no fields but the gameid that post adds.
        post("age_config", new JSONObject(), new Listener() {
            @Override
            public void onFinished(int code, JSONObject answer) {
                listener.onFinished(code, answer);
            }
        });
    }

    public static void getSamsungPay(String uid, String orderId, String platformOrderId, String serverId,
                                     String packageName, String productId, String purchaseId, String extent,
                                     final WWTListener.onSamsungPayListener listener) {
        post("samsung_pay", fields("uid", uid, "orderid", orderId, "platform_orderid", platformOrderId,
                "server_id", serverId, "package", packageName, "product_id", productId,
                "purchase_id", purchaseId, "extent", extent), new Listener() {
            @Override
            public void onFinished(int code, JSONObject answer) {
                listener.onFinished(code, data(answer));
            }
        });
    }

    public static void accountCancel(String uid, Listener listener) {
        post("account_cancel", fields("uid", uid), listener);
    }

    /**
     * WwtOrderId reads data.state from this answer and looks for paid.
     */
    public static void getOrderState(String orderId, Listener listener) {
        post("order_state", fields("orderid", orderId), listener);
    }

    /**
     * A toast that tells the player what a server or login code means.
     */
    public static void showTips(int code) {
        // Maps a few known codes to fixed English text and shows any other by its number; for
        // example, -5 gives "Request failed (-5).".
        String tip;
        switch (code) {
            case 1:
                tip = "Success.";
                break;
            case 0:
                tip = "Network error. Please try again.";
                break;
            case -3:
                tip = "The payment could not be verified.";
                break;
            case -1008:
                tip = "Google login failed.";
                break;
            default:
                tip = "Request failed (" + code + ").";
                break;
        }
        // Needs WDSdk to hold an activity, and a looper thread such as the main one, since Toast
        // requires it.
        Toast.makeText(WDSdk.getInstance().getActivity(), tip, Toast.LENGTH_SHORT).show();
    }

    public static String getH5GameUrl() {
        return h5GameUrl;
    }
}
