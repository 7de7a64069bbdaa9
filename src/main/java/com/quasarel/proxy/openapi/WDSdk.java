/*
 * Ties the game's activity to the SDK through one shared instance. init stores the activity and
 * starts the channel SDK. onCreate asks the server for the init settings, copies them into
 * WWTProxyConfig and reports them through the result callback. The lifecycle, configuration and
 * key calls are passed straight on to WWTSDK. setResultCallback has to be called before onCreate's
 * answer arrives, because the listener calls resultCallback directly.
 */
package com.quasarel.proxy.openapi;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.quasarel.game.sdk.WWTSDK;
import com.quasarel.proxy.framework.WWTProxyConfig;
import com.quasarel.proxy.framework.bean.WDRoleInfo;
import com.quasarel.proxy.framework.callback.WWTResultCallback;
import com.quasarel.proxy.framework.plugin.WwtStatistics;
import com.quasarel.proxy.framework.util.UserData;
import com.quasarel.proxy.framework.util.WWTHttpUtil;
import com.quasarel.util.base.PlatformConfig;
import com.quasarel.xb.dialog.XBAgeAppropriateWindow;

import org.json.JSONObject;

/**
 * The SDK's entry point for the game activity: keeps the activity and the result callback, asks
 * the SDK server for the game's init answer and forwards the activity's calls to WWTSDK.
 */
public class WDSdk {
    /**
     * Created on the first getInstance call and shared by every later caller.
     */
    private static WDSdk instance;
    /**
     * Null until init runs; openUrl, WWTPlatform.serverLogin and the screens' getInstance methods
     * all read the activity from here.
     */
    private FragmentActivity mActivity;
    /**
     * Receives onCreate's init result: 1 with the data object, or 2 with the raw answer.
     */
    private WWTResultCallback resultCallback;
    /**
     * Only set by setOnEnterRoleInfo and returned as it is; nothing in this class fills it.
     */
    private WDRoleInfo roleInfo;

    public static WDSdk getInstance() {
        if (instance == null) {
            instance = new WDSdk();
        }
        return instance;
    }

    public void setResultCallback(WWTResultCallback callback) {
        resultCallback = callback;
    }

    public WWTResultCallback getResultCallback() {
        return resultCallback;
    }

    /**
     * The activity is stored before the channel SDK starts, so anything that calls getActivity
     * during that start already sees it.
     */
    public void init(FragmentActivity activity) {
        mActivity = activity;
        WWTSDK.getInstance().initChannelSDK();
    }

    /**
     * Result 1 with the init answer's data, or 2 when the server gives none.
     */
    public void onCreate(Bundle savedInstanceState) {
        WWTHttpUtil.init(new WWTHttpUtil.Listener() {
            @Override
            public void onFinished(int code, JSONObject answer) {
                // Any code other than 1 counts as failure, and the answer is passed on unchanged,
                // with no config values set.
                if (code != 1) {
                    resultCallback.onResult(2, answer);
                    return;
                }
                JSONObject data = answer.optJSONObject("data");
                // A missing data object becomes an empty one, so the reads below fall back to
                // their defaults: review 0 and empty strings.
                if (data == null) {
                    data = new JSONObject();
                }
                // The config is filled before sendInit and before result 1 is reported, so the
                // game's callback already sees review, the URLs and the game type.
                WWTProxyConfig.review = data.optInt("review");
                WWTProxyConfig.reviewUrl = data.optString("review_url");
                WWTProxyConfig.redirectUrl = data.optString("redirect_url");
                WWTProxyConfig.setGametype(data.optString("game_type"));
                XBAgeAppropriateWindow.getInstance().sendInit();
                resultCallback.onResult(1, data);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WWTSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onStart() {
        WWTSDK.getInstance().onStart();
    }

    public void onPause() {
        WWTSDK.getInstance().onPause();
    }

    public void onResume() {
        WWTSDK.getInstance().onResume();
    }

    public void onNewIntent(Intent intent) {
        WWTSDK.getInstance().onNewIntent(intent);
    }

    public void onStop() {
        WWTSDK.getInstance().onStop();
    }

    public void onDestroy() {
        WWTSDK.getInstance().onDestroy();
    }

    public void onRestart() {
        WWTSDK.getInstance().onRestart();
    }

    /**
     * Saves nothing and, unlike the other lifecycle calls, is not passed on to WWTSDK.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
        WWTSDK.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * Returns WWTSDK's answer unchanged, so the activity can tell whether the key was consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return WWTSDK.getInstance().onKeyDown(keyCode, event);
    }

    public FragmentActivity getActivity() {
        return mActivity;
    }

    /**
     * Set by WWTPlatform.serverLogin and cleared by its logout, so this is null before a login and
     * after a logout.
     */
    public UserData getUserData() {
        return WWTProxyConfig.getInstance().getUserData();
    }

    public WDRoleInfo getOnEnterRoleInfo() {
        return roleInfo;
    }

    public void setOnEnterRoleInfo(WDRoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    /**
     * True when the game handles its exit itself (setting IS_CP_EXIT_GAME).
     */
    public boolean isCpExitGame() {
        // parseBoolean gives true only for "true" in any case; a missing key yields "false", and a
        // value such as "yes" also gives false.
        return Boolean.parseBoolean(PlatformConfig.getInstance().getData("IS_CP_EXIT_GAME", "false"));
    }

    public void reportLoginSuc() {
        WwtStatistics.getInstance().setEvent("login_success");
    }

    public void reportPaySuc() {
        WwtStatistics.getInstance().setEvent("pay_success");
    }

    public void openUrl(String url) {
        // Needs init to have run first; the URL is parsed as it is, and ACTION_VIEW lets the
        // system pick the app that opens it.
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void runOnMainThread(Runnable runnable) {
        // post always queues the runnable, so it runs later on the main thread even when the
        // caller is already on it.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
