/*
 * Robolectric tests of payment, from the page's pay() call to its result codes: 9 for a paid order
 * and 11 for a failed one. They cover Samsung (partner 133), ONE store (partner 134), Google Play
 * with no partner set, and web pay. Outcomes come from the test setters of IapHelper and
 * PurchaseClient and from SdkServer.orders and users. A Samsung purchase leaves a wallet record in
 * UserDateCacheUtil until it is consumed, and calling initChannelSDK() again acts as the next
 * start that retries it.
 */
package com.quasarel.xb.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.gaa.sdk.iap.PurchaseClient;
import com.garrenex.web.AppTestBase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quasarel.game.sdk.WWTSDK;
import com.quasarel.proxy.framework.util.UserDateCacheUtil;
import com.quasarel.sdk.activity.WWTBaseDialog;
import com.quasarel.sdk.activity.XBFirstLoginActivity;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import server.SdkServer;

public class PaymentTest extends AppTestBase {
    /**
     * Server s1 and role r1 come back in the code-9 result as server_id and roleid.
     */
    private static final String PAY = "{product_id:'gem1',product_name:'Gems',price:'0.99',server_id:'s1',role_id:'r1'}";
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Counts how many times a code has been reported so far, for tests that expect repeats.
     */
    private int count(int code) {
        return Collections.frequency(codes(), code);
    }

    /** An earlier session bought gem1 for orderId and saved its record, but never finished it. */
    private void unfinishedSamsungPurchase(String orderId) {
        IapHelper.setProduct("gem1", "0.99", "USD");
        IapHelper.setPurchase("gem1");
        // The callback saves the wallet record under the purchase id and nothing consumes the
        // purchase, leaving it for the next start.
        IapHelper.getInstance(app).startPayment("gem1", orderId, (error, purchase) -> UserDateCacheUtil.AddSamsungWalletRecord(app,
                purchase.getPurchaseId(), "{uid:'u1',orderid:'" + orderId + "',serverid:'s1',roleid:'r1',price:'0.99'}", 1));
        // Runs the main looper so the payment answer and the saved record are in place before the
        // method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void samsungPurchaseIsVerifiedConsumedAndReported() throws Exception {
        launch();
        js().pay(PAY);
        settle();
        // Paying before login shows the first-login screen instead.
        assertTrue(WWTBaseDialog.getCurrentDialog() instanceof XBFirstLoginActivity);
        login("1");
        SdkServer.settings.put("partner", "133");
        IapHelper.setProduct("gem1", "0.99", "USD");
        js().pay(PAY);
        waitFor(() -> codes().contains(11)); // not paid
        IapHelper.setPurchase("gem1");
        js().pay(PAY);
        waitFor(() -> count(9) == 2);
        JSONObject paid = result(9);
        String orderId = paid.getString("orderid");
        // The only user in SdkServer.users owns the order, and the server marks it paid; the
        // wallet record is gone once the purchase is consumed, and first_purchase is logged once.
        assertEquals(SdkServer.users.keySet().iterator().next(), paid.getString("uid"));
        assertEquals("s1", paid.getString("server_id"));
        assertEquals("r1", paid.getString("roleid"));
        assertEquals("paid", SdkServer.orders.get(orderId).get("state"));
        assertTrue(UserDateCacheUtil.getSamsungWalletRecord(app).isEmpty());
        assertEquals(Collections.singletonList("first_purchase"), FirebaseAnalytics.events);
    }

    @Test
    public void refusedOrderGives11() {
        launch();
        login("1");
        // With the server's users cleared the order is refused: code 11 and never 9.
        SdkServer.users.clear();
        js().pay(PAY);
        waitFor(() -> codes().contains(11));
        assertFalse(codes().contains(9));
    }

    @Test
    public void ownedSamsungPurchaseWithRecordIsVerifiedAtTheNextStart() throws Exception {
        launch();
        unfinishedSamsungPurchase("WD9");
        // An unpaid order WD9 for u1 on the server lets the record's verification succeed at the
        // next start.
        Map<String, String> order = new ConcurrentHashMap<>(Map.of("uid", "u1", "state", "unpaid"));
        SdkServer.orders.put("WD9", order);
        WWTSDK.getInstance().initChannelSDK(); // the next start
        waitFor(() -> count(9) == 2);
        assertEquals("{\"uid\":\"u1\",\"orderid\":\"WD9\",\"server_id\":\"s1\",\"roleid\":\"r1\"}", result(9).toString());
        assertEquals("paid", order.get("state"));
        assertTrue(UserDateCacheUtil.getSamsungWalletRecord(app).isEmpty());
    }

    @Test
    public void threeFailedVerificationsConsumeThePurchaseAllTheSame() {
        launch();
        unfinishedSamsungPurchase("WD-unknown");
        // WD-unknown has no order on the server, so every start fails: after start n there are n
        // codes 11, and the record is kept. At the third start the purchase is consumed anyway,
        // one code 9 is reported and the record goes.
        for (int start = 1; start <= 2; start++) {
            WWTSDK.getInstance().initChannelSDK();
            final int failures = start;
            waitFor(() -> count(11) == failures);
            assertEquals(1, UserDateCacheUtil.getSamsungWalletRecord(app).size());
        }
        WWTSDK.getInstance().initChannelSDK();
        waitFor(() -> count(11) == 3 && count(9) == 1);
        assertTrue(UserDateCacheUtil.getSamsungWalletRecord(app).isEmpty());
    }

    @Test
    public void googlePayIsUnavailableHereGives11() {
        launch();
        login("1");
        js().pay(PAY);
        waitFor(() -> codes().contains(11));
        assertFalse(codes().contains(9));
    }

    @Test
    public void oneStoreUnpaidGives11AndPaidGives9() throws Exception {
        launch();
        login("1");
        // Without setPurchase the ONE store client answers canceled, which gives 11; after
        // setPurchase the same pay gives 9.
        SdkServer.settings.put("partner", "134");
        js().pay(PAY);
        waitFor(() -> codes().contains(11));
        PurchaseClient.setPurchase("gem1");
        js().pay(PAY);
        waitFor(() -> codes().contains(9));
        assertEquals("r1", result(9).getString("roleid"));
        assertEquals("s1", result(9).getString("server_id"));
    }

    @Test
    public void boughtGooglePurchaseIsConsumedBeforeItIsReported() throws Exception {
        launch();
        // With no purchases to find, the query reports no code at all.
        js().googleQueryPurchase();
        settle();
        assertTrue(codes().isEmpty());
        // What a connected client hands on: Play Billing is unavailable here, so the consume is refused.
        Purchase bought = new Purchase("{productId:'gem1',purchaseToken:'t1',purchaseState:0,"
                + "obfuscatedAccountId:'u1',obfuscatedProfileId:'WD1'}", "");
        // Feeds the purchase straight to XBPay's listener with response code 0; the refused
        // consume reports a single 11 and no 9.
        XBPay.getInstance().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(bought));
        settle();
        assertEquals(1, count(11));
        assertFalse(codes().contains(9));
    }

    /**
     * Depth-first search for the first WebView in the tree; gives null if there is none.
     */
    private static WebView webViewOf(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webViewOf(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void webPayOpensOnceAndAPaidWebOrderIsReportedOnce() {
        launch();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/webpay?orderid=";
        js().toPay(url + "W1");
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = webViewOf(dialog.getWindow().getDecorView());
        assertEquals(url + "W1", shadowOf(page).getLastLoadedUrl());
        // A second toPay while the dialog is open keeps W1 loaded.
        js().toPay(url + "W2");
        settle();
        assertEquals(url + "W1", shadowOf(page).getLastLoadedUrl());
        dialog.findViewById(android.R.id.closeButton).performClick();
        assertFalse(dialog.isShowing());
        // After closing, toPay reopens the same dialog instance and loads W2.
        js().toPay(url + "W2");
        settle();
        assertTrue(dialog.isShowing());
        assertEquals(url + "W2", shadowOf(page).getLastLoadedUrl());

        // While W2 is still unpaid, a resume reports no 9.
        controller.pause().resume();
        settle();
        assertFalse(codes().contains(9));
        SdkServer.orders.put("W2", new ConcurrentHashMap<>(Map.of("state", "paid")));
        // Once W2 is paid, three more pause-resume cycles report code 9 exactly once, for W2.
        controller.pause().resume().pause().resume();
        settle();
        controller.pause().resume();
        settle();
        assertEquals(1, count(9));
        assertEquals("W2", result(9).optString("orderid"));
    }
}
