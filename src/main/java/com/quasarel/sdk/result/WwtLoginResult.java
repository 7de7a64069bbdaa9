package com.quasarel.sdk.result;

import org.json.JSONObject;

/**
 * Login result; on success userInfo is the server's user (uid, nickname, passport, token, ...).
 */
public class WwtLoginResult extends WwtBaseResult {
    private final JSONObject userInfo;

    public WwtLoginResult(int code, JSONObject userInfo) {
        super(code);
        this.userInfo = userInfo;
    }

    public JSONObject getUserInfo() {
        return userInfo;
    }
}
