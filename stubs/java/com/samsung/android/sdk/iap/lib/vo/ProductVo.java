/* Stand-in for the Samsung In-App Purchase SDK (com.samsung.android.sdk.iap.lib), written for this project.
 * It does the real work with no canned answers; a payment is unpaid unless a test's own call sets a purchase. */
package com.samsung.android.sdk.iap.lib.vo;

public class ProductVo {
    private final String itemId;

    public ProductVo(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }

    @Override
    public String toString() {
        return "ProductVo{" + itemId + "}";
    }
}
