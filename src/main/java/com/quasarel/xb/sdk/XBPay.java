/*
 * Runs in-app payments through three stores and reports results to a listener for each store. For
 * Google Play, googleInit builds the billing client. googlePay connects, looks up the product,
 * saves the order's server and role under the order id, and launches the flow. onPurchasesUpdated
 * and googleQueryPurchase both hand purchases to consume, which rebuilds the order, consumes it,
 * drops the saved record and reports success. Samsung calls are delegated. ONE store carries the
 * whole order as a JSON developer payload and consumes each purchase inside its purchase callback.
 */
package com.quasarel.xb.sdk;

import android.app.Activity;
import android.content.SharedPreferences;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.gaa.sdk.iap.PurchaseClient;
import com.quasarel.proxy.framework.bean.WDPayParam;
import com.quasarel.proxy.framework.util.StringUtil;
import com.quasarel.proxy.openapi.WDSdk;
import com.quasarel.xb.listener.GoogleInterface;
import com.quasarel.xb.listener.OneStoreInterface;
import com.quasarel.xb.platform.SamsungPayPlatform;
import com.quasarel.xb.utils.DcLogUtil;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payments: Google Play Billing, Samsung IAP (SamsungPayPlatform) and ONE store.
 * A Google purchase carries the uid and the game order id (obfuscated account / profile id); the
 * order's server and role are kept in a local record until the purchase is consumed.
 */
public class XBPay implements PurchasesUpdatedListener {
    public static final int IMMEDIATE_WITH_TIME_PRORATION = 1;
    private static XBPay instance;

    /**
     * Shared by the Google and ONE store paths; whichever init ran last decides which activity
     * launches flows and holds the Google order records.
     */
    private Activity mActivity;
    private BillingClient billingClient;
    private GoogleInterface.GooglePayListener googleListener;
    private PurchaseClient oneStoreClient;
    private OneStoreInterface.OneStorePayListener oneStoreListener;

    public static XBPay getInstance() {
        if (instance == null) {
            instance = new XBPay();
        }
        return instance;
    }

    /**
     * Must run before googlePay or googleQueryPurchase, which log an error and return while
     * billingClient is null. Pending one-time purchases are enabled, so a purchase can arrive
     * before it is paid for.
     */
    public void googleInit(Activity activity, GoogleInterface.GooglePayListener listener) {
        mActivity = activity;
        googleListener = listener;
        billingClient = BillingClient.newBuilder(activity).setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
    }

    /** Looks the product up, then launches the billing flow; the purchase arrives at onPurchasesUpdated. */
    public void googlePay(final String productId, final WDPayParam param) {
        if (billingClient == null) {
            DcLogUtil.e("XBPay: Google Pay is not initialised.");
            return;
        }
        // The lookup callback can run off the main thread, so launch is posted to the main thread;
        // reportFailure is true, so a failed connection reaches the listener.
        connect(() -> billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build())).build(),
                (result, details) -> WDSdk.getInstance().runOnMainThread(() -> launch(result, details, param))), true);
    }

    /**
     * Fails when the lookup is not OK or returns no product. Otherwise it saves the server and
     * role under the order id before launching, because the flow carries only the uid and order
     * id, and consume reads the rest back from this record.
     */
    private void launch(BillingResult result, List<ProductDetails> details, WDPayParam param) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details.isEmpty()) {
            googleFailed(result);
            return;
        }
        JSONObject record = new JSONObject();
        try {
            record.put("serverid", param.getServerId()).put("roleid", param.getRoleId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        records().edit().putString(param.getOrderID(), record.toString()).apply();
        // The uid goes into the account id field and the order id into the profile id field;
        // consume reads both back from AccountIdentifiers.
        BillingFlowParams flow = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(details.get(0)).build()))
                .setObfuscatedAccountId(param.getUid()).setObfuscatedProfileId(param.getOrderID()).build();
        BillingResult launched = billingClient.launchBillingFlow(mActivity, flow);
        // Only a launch that fails at once is reported here; a launch that starts reports later
        // through onPurchasesUpdated.
        if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            googleFailed(launched);
        }
    }

    /** Consumes and reports each purchase left owned (bought but never consumed). */
    public void googleQueryPurchase() {
        if (billingClient == null) {
            DcLogUtil.e("XBPay: Google Pay is not initialised.");
            return;
        }
        // reportFailure is false, so a failed connection here is only logged and never reaches the
        // listener.
        connect(() -> billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build(), (result, purchases) -> {
                    DcLogUtil.d("XBPay: owned purchases: " + result.getResponseCode() + " " + purchases);
                    // The response code is only logged; every returned purchase goes to consume,
                    // which skips any that is not yet purchased.
                    WDSdk.getInstance().runOnMainThread(() -> {
                        for (Purchase purchase : purchases) {
                            consume(purchase);
                        }
                    });
                }), false);
    }

    @Override
    public void onPurchasesUpdated(final BillingResult result, final List<Purchase> purchases) {
        WDSdk.getInstance().runOnMainThread(() -> {
            // User cancellation and every other non-OK code go to the failed callback with the
            // billing code.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
                googleFailed(result);
                return;
            }
            for (Purchase purchase : purchases) {
                consume(purchase);
            }
        });
    }

    /** A bought purchase is consumed, then reported with the order it carries; a pending one waits. */
    private void consume(Purchase purchase) {
        // A pending purchase is only logged and left unconsumed, with no listener call.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            DcLogUtil.d("XBPay: purchase pending: " + purchase.getOrderId());
            return;
        }
        final WDPayParam param = new WDPayParam();
        AccountIdentifiers ids = purchase.getAccountIdentifiers();
        // Without account identifiers, the uid and order id stay unset on the param.
        if (ids != null) {
            param.setUid(ids.getObfuscatedAccountId());
            param.setOrderID(ids.getObfuscatedProfileId());
        }
        // The record saved in launch supplies the server and role; optString gives an empty string
        // for any key the record lacks.
        JSONObject record = StringUtil.toJSON(records().getString(param.getOrderID(), ""));
        param.setServerId(record.optString("serverid"));
        param.setRoleId(record.optString("roleid"));
        // Only the first product id is reported, and a purchase with no products reports an empty
        // string.
        param.setProductId(purchase.getProducts().isEmpty() ? "" : purchase.getProducts().get(0));
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                (result, token) -> WDSdk.getInstance().runOnMainThread(() -> {
                    // After a failed consume the record is kept, so a later googleQueryPurchase
                    // can consume the still-owned purchase with its server and role intact.
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        googleFailed(result);
                        return;
                    }
                    // The record is removed only after a successful consume, and success is then
                    // reported with the consume's OK code.
                    records().edit().remove(param.getOrderID()).apply();
                    googleListener.success(result.getResponseCode(), param);
                }));
    }

    /**
     * Runs then at once when the client is ready, otherwise after setup succeeds. A failed setup
     * is reported on the main thread when reportFailure is true and only logged when it is false.
     * A disconnect is only logged, and the next call starts a new connection because isReady no
     * longer holds.
     */
    private void connect(final Runnable then, final boolean reportFailure) {
        if (billingClient.isReady()) {
            then.run();
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    then.run();
                } else if (reportFailure) {
                    WDSdk.getInstance().runOnMainThread(() -> googleFailed(result));
                } else {
                    DcLogUtil.e("XBPay: Play Billing not connected: " + result.getResponseCode() + " " + result.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                DcLogUtil.w("XBPay: Play Billing disconnected.");
            }
        });
    }

    /**
     * Logs the billing code and debug message and forwards both; googleListener must already have
     * been set by googleInit.
     */
    private void googleFailed(BillingResult result) {
        DcLogUtil.e("XBPay: Google Pay failed: " + result.getResponseCode() + " " + result.getDebugMessage());
        googleListener.failed(result.getResponseCode(), result.getDebugMessage());
    }

    /**
     * Order records live in the activity's private preferences file, keyed by order id, each value
     * a JSON object with serverid and roleid.
     */
    private SharedPreferences records() {
        return mActivity.getSharedPreferences("xb_google_orders", Activity.MODE_PRIVATE);
    }

    /**
     * Samsung payment is delegated to SamsungPayPlatform; XBPay keeps no Samsung state of its own.
     */
    public void samsungInit(Activity activity, SamsungPayPlatform.SamsungPayListener listener) {
        SamsungPayPlatform.getInstance().init(activity, listener);
    }

    public void samsungPay(String productId, WDPayParam param) {
        SamsungPayPlatform.getInstance().pay(productId, param);
    }

    /**
     * The purchase callback fails on any unsuccessful result or a null list; otherwise it consumes
     * each purchase in turn.
     */
    public void oneStoreInit(Activity activity, String key, OneStoreInterface.OneStorePayListener listener) {
        mActivity = activity;
        oneStoreListener = listener;
        oneStoreClient = new PurchaseClient(activity, key, (result, purchases) -> {
            if (!result.isSuccess() || purchases == null) {
                DcLogUtil.e("XBPay: ONE store pay failed: " + result.getResponseCode() + " " + result.getMessage());
                oneStoreListener.failed(result.getResponseCode(), result.getMessage());
                return;
            }
            for (PurchaseClient.PurchaseData purchase : purchases) {
                // Each purchase gets its own consume and its own success or failure callback, so
                // one batch can report several results.
                oneStoreClient.consumeAsync(purchase, (consumed, data) -> {
                    if (!consumed.isSuccess()) {
                        oneStoreListener.failed(consumed.getResponseCode(), consumed.getMessage());
                        return;
                    }
                    // The order is rebuilt entirely from the payload that oneStorePay wrote, so no
                    // local record is needed; missing keys become empty strings.
                    JSONObject payload = StringUtil.toJSON(data.getDeveloperPayload());
                    WDPayParam param = new WDPayParam();
                    param.setUid(payload.optString("uid"));
                    param.setOrderID(payload.optString("orderid"));
                    param.setServerId(payload.optString("serverid"));
                    param.setRoleId(payload.optString("roleid"));
                    param.setProductId(data.getProductId());
                    oneStoreListener.success(param);
                });
            }
        });
    }

    /** The order travels as the purchase's developer payload. */
    public void oneStorePay(String productId, WDPayParam param, int prorationMode) {
        // oneStoreInit must run first; otherwise this only logs an error.
        if (oneStoreClient == null) {
            DcLogUtil.e("XBPay: ONE store pay is not initialised.");
            return;
        }
        JSONObject payload = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null field reads back as an
            // empty string in the consume callback.
            payload.put("uid", param.getUid()).put("orderid", param.getOrderID())
                    .put("serverid", param.getServerId()).put("roleid", param.getRoleId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The payload string becomes the developer payload, and prorationMode is passed on
        // unchanged.
        oneStoreClient.launchPurchaseFlow(mActivity, productId, payload.toString(), prorationMode);
    }
}
