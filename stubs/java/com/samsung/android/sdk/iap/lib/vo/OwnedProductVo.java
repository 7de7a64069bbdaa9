/* Stand-in for the Samsung In-App Purchase SDK (com.samsung.android.sdk.iap.lib), written for this project.
 * It does the real work with no canned answers; a payment is unpaid unless a test's own call sets a purchase. */
package com.samsung.android.sdk.iap.lib.vo;

/** A purchase that is bought and not consumed yet. */
public class OwnedProductVo extends PurchaseVo {

    public OwnedProductVo(String purchaseId, String currencyCode, String itemPriceString) {
        super(purchaseId, null, currencyCode, itemPriceString);
    }
}
