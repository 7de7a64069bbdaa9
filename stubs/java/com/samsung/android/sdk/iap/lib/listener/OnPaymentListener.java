/* Stand-in for the Samsung In-App Purchase SDK (com.samsung.android.sdk.iap.lib), written for this project.
 * It does the real work with no canned answers; a payment is unpaid unless a test's own call sets a purchase. */
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

public interface OnPaymentListener {
    void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo);
}
