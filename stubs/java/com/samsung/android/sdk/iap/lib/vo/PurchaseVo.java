/* Stand-in for the Samsung In-App Purchase SDK (com.samsung.android.sdk.iap.lib), written for this project.
 * It does the real work with no canned answers; a payment is unpaid unless a test's own call sets a purchase. */
package com.samsung.android.sdk.iap.lib.vo;

public class PurchaseVo {
    private final String purchaseId;
    private final String orderId;
    private final String currencyCode;
    private final String itemPriceString;

    public PurchaseVo(String purchaseId, String orderId, String currencyCode, String itemPriceString) {
        this.purchaseId = purchaseId;
        this.orderId = orderId;
        this.currencyCode = currencyCode;
        this.itemPriceString = itemPriceString;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    /** A plain number, e.g. "0.99". */
    public String getItemPriceString() {
        return itemPriceString;
    }

    public Double getItemPrice() {
        return Double.valueOf(itemPriceString);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + purchaseId + ", " + itemPriceString + " " + currencyCode + "}";
    }
}
