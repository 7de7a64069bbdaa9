/* Stand-in for the Samsung In-App Purchase SDK (com.samsung.android.sdk.iap.lib), written for this project.
 * It does the real work with no canned answers; a payment is unpaid unless a test's own call sets a purchase. */
package com.samsung.android.sdk.iap.lib.helper;

public class HelperDefine {
    public static final int IAP_ERROR_NONE = 0;
    public static final int IAP_PAYMENT_IS_CANCELED = 1;
    public static final int IAP_ERROR_COMMON = -1002;
    public static final int IAP_ERROR_PRODUCT_DOES_NOT_EXIST = -1005;

    public enum OperationMode { OPERATION_MODE_PRODUCTION }
}
