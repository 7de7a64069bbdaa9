// Stand-in for the Kakao SDK (com.kakao.sdk:v2-user), which is not served here; written for this project.
// There is no Kakao account unless a test's own call sets one (setAccount); logins then answer with its token,
// else with a Throwable and no token. Callbacks run at once.
package com.kakao.sdk.user;

import android.content.Context;
import android.content.pm.PackageManager;

import com.kakao.sdk.auth.model.OAuthToken;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class UserApiClient {
    private static UserApiClient instance;
    private static String accountToken;
    private OAuthToken session;

    public static UserApiClient getInstance() {
        if (instance == null) {
            instance = new UserApiClient();
        }
        return instance;
    }

    /** The device's Kakao account: its access token, or null for none. */
    public static void setAccount(String accessToken) {
        accountToken = accessToken;
        getInstance().session = null;
    }

    /** True when the Kakao Talk app is installed. */
    public boolean isKakaoTalkLoginAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.kakao.talk", 0);
            return true;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return false;
        }
    }

    public void loginWithKakaoTalk(Context context, Function2<OAuthToken, Throwable, Unit> callback) {
        login(callback);
    }

    public void loginWithKakaoAccount(Context context, Function2<OAuthToken, Throwable, Unit> callback) {
        login(callback);
    }

    private void login(Function2<OAuthToken, Throwable, Unit> callback) {
        if (accountToken == null) {
            callback.invoke(null, new IllegalStateException("No Kakao account on this device."));
            return;
        }
        session = new OAuthToken(accountToken);
        callback.invoke(session, null);
    }

    public void logout(Function1<Throwable, Unit> callback) {
        Throwable error = session == null ? new IllegalStateException("Not logged in.") : null;
        session = null;
        callback.invoke(error);
    }
}
