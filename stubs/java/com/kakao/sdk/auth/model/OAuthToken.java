// Stand-in for the Kakao SDK (com.kakao.sdk:v2-auth), which is not served here; written for this project.
package com.kakao.sdk.auth.model;

public class OAuthToken {
    private final String accessToken;

    public OAuthToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
