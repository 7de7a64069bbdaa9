/* Stand-in for the Samsung In-App Purchase SDK (com.samsung.android.sdk.iap.lib), written for this project.
 * It does the real work with no canned answers; a payment is unpaid unless a test's own call sets a purchase. */
package com.samsung.android.sdk.iap.lib.vo;

public class ErrorVo {
    private final int errorCode;
    private final String errorString;
    private final String extraString;

    public ErrorVo(int errorCode, String errorString, String extraString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
        this.extraString = extraString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }

    public String getExtraString() {
        return extraString;
    }
}
