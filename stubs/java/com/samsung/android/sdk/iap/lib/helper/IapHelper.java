/* Stand-in for the Samsung In-App Purchase SDK (com.samsung.android.sdk.iap.lib), written for this project.
 * It does the real work with no canned answers; a payment is unpaid unless a test's own call sets a purchase. */
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Answers on the main thread, as the real helper does. The store (catalogue, purchases a test allows,
 * items bought and not yet consumed) lives for the whole process, so an owned item outlives a restart.
 */
public class IapHelper {
    private static IapHelper instance;
    private static final Map<String, String[]> products = new LinkedHashMap<>(); // itemId -> {price, currency}
    private static final Set<String> purchases = new HashSet<>();
    private static final Map<String, OwnedProductVo> owned = new LinkedHashMap<>(); // purchaseId -> item
    private static int nextId = 1;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private HelperDefine.OperationMode mode;

    public static IapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IapHelper();
        }
        return instance;
    }

    /** Test setter: the store sells itemId at price (a plain number) in currency. */
    public static void setProduct(String itemId, String price, String currency) {
        products.put(itemId, new String[]{price, currency});
    }

    /** Test setter: the next payment for itemId is paid. */
    public static void setPurchase(String itemId) {
        purchases.add(itemId);
    }

    public void setOperationMode(HelperDefine.OperationMode mode) {
        this.mode = mode;
    }

    public void getOwnedList(String productType, final OnGetOwnedListListener listener) {
        final ArrayList<OwnedProductVo> list = new ArrayList<>(owned.values());
        handler.post(() -> listener.onGetOwnedProducts(ok(), list));
    }

    /** itemIds: comma-separated. */
    public void getProductsDetails(String itemIds, final OnGetProductsDetailsListener listener) {
        final ArrayList<ProductVo> list = new ArrayList<>();
        for (String id : itemIds.split(",")) {
            if (products.containsKey(id.trim())) {
                list.add(new ProductVo(id.trim()));
            }
        }
        final ErrorVo error = list.isEmpty() ? new ErrorVo(HelperDefine.IAP_ERROR_PRODUCT_DOES_NOT_EXIST,
                "Product does not exist: " + itemIds, "") : ok();
        handler.post(() -> listener.onGetProducts(error, list));
    }

    public void startPayment(String itemId, String passThroughParam, final OnPaymentListener listener) {
        String[] product = products.get(itemId);
        if (product == null || !purchases.remove(itemId)) {
            handler.post(() -> listener.onPayment(new ErrorVo(HelperDefine.IAP_PAYMENT_IS_CANCELED, "Payment canceled", ""), null));
            return;
        }
        int n = nextId++;
        final PurchaseVo purchase = new PurchaseVo("SP" + n, "S" + n, product[1], product[0]);
        owned.put(purchase.getPurchaseId(), new OwnedProductVo(purchase.getPurchaseId(), product[1], product[0]));
        handler.post(() -> listener.onPayment(ok(), purchase));
    }

    /** purchaseIds: comma-separated; each owned one is consumed (no longer owned). */
    public void consumePurchasedItems(String purchaseIds, final OnConsumePurchasedItemsListener listener) {
        final ArrayList<ConsumeVo> list = new ArrayList<>();
        for (String id : purchaseIds.split(",")) {
            if (owned.remove(id.trim()) != null) {
                list.add(new ConsumeVo(id.trim()));
            }
        }
        final ErrorVo error = list.isEmpty() ? new ErrorVo(HelperDefine.IAP_ERROR_COMMON, "Not owned: " + purchaseIds, "") : ok();
        handler.post(() -> listener.onConsumePurchasedItems(error, list));
    }

    private static ErrorVo ok() {
        return new ErrorVo(HelperDefine.IAP_ERROR_NONE, "", "");
    }
}
