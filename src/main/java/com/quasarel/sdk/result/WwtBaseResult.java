package com.quasarel.sdk.result;

/**
 * Result of a login or logout: 1 success, -1 failure.
 */
public class WwtBaseResult {
    private final int code;

    public WwtBaseResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
