/* Stand-in for the ONE store in-app purchase SDK (com.gaa.sdk.iap), written for this project as a small API of
 * its own (only what XBPay calls). It does the real work with no canned answers; a purchase flow is unpaid
 * unless a test's own call sets a purchase. Answers arrive on the main thread, as the real client's do. */
package com.gaa.sdk.iap;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PurchaseClient {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final Set<String> purchases = new HashSet<>();
    private static final Map<String, PurchaseData> owned = new LinkedHashMap<>(); // purchaseToken -> purchase
    private static int nextId = 1;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(IapResult result, List<PurchaseData> purchases);
    }

    public interface ConsumeListener {
        void onConsumeResponse(IapResult result, PurchaseData purchase);
    }

    public static class IapResult {
        private final int code;
        private final String message;

        IapResult(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getResponseCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public boolean isSuccess() {
            return code == RESULT_OK;
        }
    }

    public static class PurchaseData {
        private final String productId;
        private final String purchaseToken;
        private final String developerPayload;

        PurchaseData(String productId, String purchaseToken, String developerPayload) {
            this.productId = productId;
            this.purchaseToken = purchaseToken;
            this.developerPayload = developerPayload;
        }

        public String getProductId() {
            return productId;
        }

        public String getPurchaseToken() {
            return purchaseToken;
        }

        public String getDeveloperPayload() {
            return developerPayload;
        }
    }

    public PurchaseClient(Context context, String base64PublicKey, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test setter: the next purchase flow for productId is paid. */
    public static void setPurchase(String productId) {
        purchases.add(productId);
    }

    /** The answer goes to the client's PurchasesUpdatedListener. */
    public void launchPurchaseFlow(Activity activity, String productId, String developerPayload, int prorationMode) {
        if (!purchases.remove(productId)) {
            handler.post(() -> listener.onPurchasesUpdated(new IapResult(RESULT_USER_CANCELED, "Purchase canceled"), null));
            return;
        }
        final PurchaseData purchase = new PurchaseData(productId, "OS" + nextId++, developerPayload);
        owned.put(purchase.getPurchaseToken(), purchase);
        handler.post(() -> listener.onPurchasesUpdated(new IapResult(RESULT_OK, ""), Collections.singletonList(purchase)));
    }

    public void consumeAsync(final PurchaseData purchase, final ConsumeListener consumeListener) {
        final IapResult result = owned.remove(purchase.getPurchaseToken()) != null ? new IapResult(RESULT_OK, "")
                : new IapResult(RESULT_ITEM_NOT_OWNED, "Not owned: " + purchase.getProductId());
        handler.post(() -> consumeListener.onConsumeResponse(result, purchase));
    }
}
