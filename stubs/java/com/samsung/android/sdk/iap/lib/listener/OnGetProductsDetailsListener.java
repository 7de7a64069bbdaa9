/* Stand-in for the Samsung In-App Purchase SDK (com.samsung.android.sdk.iap.lib), written for this project.
 * It does the real work with no canned answers; a payment is unpaid unless a test's own call sets a purchase. */
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import java.util.ArrayList;

public interface OnGetProductsDetailsListener {
    void onGetProducts(ErrorVo errorVo, ArrayList<ProductVo> productList);
}
