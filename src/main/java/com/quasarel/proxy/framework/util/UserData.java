/*
 * Holds an immutable snapshot of the login answer's uid, nickname, passport and token, built only
 * through fromJson. Keys absent from the answer become empty strings, not null.
 */
package com.quasarel.proxy.framework.util;

import org.json.JSONObject;

/**
 * The logged-in user, as the SDK server's login answer gives it.
 */
public class UserData {
    private final String uid;
    private final String nickname;
    private final String passport;
    private final String token;

    private UserData(JSONObject json) {
        uid = json.optString("uid");
        nickname = json.optString("nickname");
        passport = json.optString("passport");
        token = json.optString("token");
    }

    /**
     * The values are read out at construction, so later edits to the JSON object do not reach this
     * UserData.
     */
    public static UserData fromJson(JSONObject json) {
        return new UserData(json);
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPassport() {
        return passport;
    }

    public String getToken() {
        return token;
    }
}
