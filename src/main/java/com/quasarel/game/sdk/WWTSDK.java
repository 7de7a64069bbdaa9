/*
 * Connects the game to account, payment, sharing and lifecycle back ends, and reports each outcome
 * to the result callback held by WDSdk as an integer code plus a JSON payload. initChannelSDK must
 * run first: it copies the current activity from WDSdk into mActivity, which login, logout, pay,
 * the dialogs and the back-key handling all use, and it sets up each pay and login back end that
 * PlatformConfig switches on. login and pay work through callbacks: login passes its result to
 * handleLoginLogic, and pay first fetches an order through a listener stored in WWTProxyConfig,
 * then picks a store from the order's partner field. The lifecycle methods forward to FBOpenApi
 * and NaverGamePlatform, and onNewIntent feeds wallet results into the same result callback.
 */
package com.quasarel.game.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.quasarel.proxy.framework.WWTProxyConfig;
import com.quasarel.proxy.framework.bean.WDPayParam;
import com.quasarel.proxy.framework.global.FBOpenApi;
import com.quasarel.proxy.framework.global.FacebookInterface;
import com.quasarel.proxy.framework.listener.WWTListener;
import com.quasarel.proxy.framework.plugin.WwtStatistics;
import com.quasarel.proxy.framework.recharge.AppProgressDialog;
import com.quasarel.proxy.framework.recharge.GarreNexDialogHelper;
import com.quasarel.proxy.framework.recharge.wap.WwtOrderId;
import com.quasarel.proxy.framework.util.AppUtil;
import com.quasarel.proxy.framework.util.ProgressBarUtil;
import com.quasarel.proxy.framework.util.StringUtil;
import com.quasarel.proxy.framework.util.ToastUtil;
import com.quasarel.proxy.framework.util.UserData;
import com.quasarel.proxy.framework.util.UserDateCacheUtil;
import com.quasarel.proxy.framework.util.WWTHttpUtil;
import com.quasarel.proxy.openapi.WDSdk;
import com.quasarel.sdk.WWTPlatform;
import com.quasarel.sdk.activity.WWTBaseDialog;
import com.quasarel.sdk.activity.WwtLoginActivity;
import com.quasarel.sdk.activity.XBBindPlatformActivity;
import com.quasarel.sdk.activity.XBRegisterEmailActivity;
import com.quasarel.sdk.listener.WwtCallBack;
import com.quasarel.sdk.listener.XBShareListener;
import com.quasarel.sdk.result.WwtBaseResult;
import com.quasarel.sdk.result.WwtLoginResult;
import com.quasarel.util.base.PlatformConfig;
import com.quasarel.util.base.ResourcesUtil;
import com.quasarel.util.base.WWTLogUtil;
import com.quasarel.xb.config.XBProxyConfig;
import com.quasarel.xb.dialog.CancelDialog;
import com.quasarel.xb.dialog.XBAgeAppropriateWindow;
import com.quasarel.xb.dialog.XBFloatWindow;
import com.quasarel.xb.dialog.XBFloatingWindowState;
import com.quasarel.xb.dialog.XBSdkPayWebViewDialog;
import com.quasarel.xb.listener.GoogleInterface;
import com.quasarel.xb.listener.OneStoreInterface;
import com.quasarel.xb.platform.FirebaseAnalyzePlatform;
import com.quasarel.xb.platform.GoogleLoginPlatform;
import com.quasarel.xb.platform.GoogleReviewPlatform;
import com.quasarel.xb.platform.NaverGamePlatform;
import com.quasarel.xb.platform.SamsungPayPlatform;
import com.quasarel.xb.sdk.XBPay;
import com.quasarel.xb.sdk.XBShare;
import com.quasarel.xb.utils.AccountManagementUtil;
import com.quasarel.xb.utils.DcLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton whose fields hold the activity, the uid and nickname of the last
 * successful login (used in the logout report), and the pay parameters of the order currently
 * being requested.
 */
public class WWTSDK {
    /**
     * Created on the first getInstance call and then kept for the rest of the process.
     */
    private static WWTSDK instance;
    private FragmentActivity mActivity; //当前activity
    /**
     * Static, and overwritten by initChannelSDK from the DEBUG_MODE config entry, with its current
     * value (false at start) as the default.
     */
    private static boolean debugMode = false; //是否调试模式
    /**
     * mUid and mAccount stay empty until a login succeeds; logout sends them in its code 7
     * payload.
     */
    private String mUid = "";
    private String mAccount = "";
    private String mToken = "";
    private String TAG = WWTSDK.class.getSimpleName();
    /**
     * Set by pay and read back inside the order listener that pay registers, so it refers to the
     * parameters of the latest pay call.
     */
    private WDPayParam mParam = null;
    /**
     * Re-entry guard for toPay: true from show until the dialog's close listener clears it, so
     * toPay calls made while the pay web view is open return at once.
     */
    boolean isOpening = false;

    private WWTSDK() {
    }

    public static WWTSDK getInstance() {
        if (instance == null) {
            instance = new WWTSDK();
        }

        return instance;
    }

    public void init() {

    }

    public void applicationOnCreate(Context context) {

    }

    public void attachBaseContext(Context context) {

    }

    /**
     * Asks for notification permission only on API 33 and above, only when it is not granted, and
     * only when shouldShowRequestPermissionRationale is false. That is the case before the first
     * request and after a "don't ask again" denial, so the request is made in both cases; after a
     * single plain denial nothing is asked. The result arrives with request code 1000001.
     */
    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
                if (!mActivity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    ActivityCompat.requestPermissions(mActivity, new String[] { Manifest.permission.POST_NOTIFICATIONS }, 1000001);
                }
            }
        }
    }

    /**
     * Entry point for setup; every method that uses mActivity depends on it having run.
     */
    public void initChannelSDK() {
        // WDSdk must already hold the activity, since every later step and dialog uses this
        // reference.
        mActivity = WDSdk.getInstance().getActivity();
        // Boolean.valueOf is true only for "true" in any letter case, so any other config text
        // turns debug logging off.
        WWTLogUtil.setIsDebugMode(debugMode = Boolean.valueOf(PlatformConfig.getInstance().getData("DEBUG_MODE", String.valueOf(debugMode))));
        // DcLogUtil logging is switched on whatever DEBUG_MODE says.
        DcLogUtil.setIsDebugMode(true);

        // The marker file holds "true" once the app has run; when the entry is missing, "false" is
        // the default.
        String isFirstOpen = AppUtil.getInstance(mActivity).getDataFromFile("accountFirstOpenFile.cfg","is_first_open","false");
        Log.d("WWTSDK","initChannelSDK, isFirstOpen :" + isFirstOpen);
        // On a fresh install the read gives "false", so the marker is written and "first_open" is
        // sent once; later launches read "true" and skip both.
        if (null == isFirstOpen || isFirstOpen.equals("") || isFirstOpen.equals("false")) {
            Log.d("WWTSDK","initChannelSDK, first open.");
            AppUtil.getInstance(mActivity).saveDataToFile("accountFirstOpenFile.cfg","is_first_open","true",Context.MODE_PRIVATE);

            WwtStatistics.getInstance().setEvent("first_open");
        }

        // An exception in any back-end setup below is logged, and the steps after it are skipped,
        // but the notification request at the end still runs.
        try {
            WWTLogUtil.d("isDebug :" + WWTProxyConfig.isDebugMode());

            //初始化WWTPlatform
            WWTPlatform.getInstance().initSDK(mActivity);

            // 初始化 Google Pay.
            String isGooglePay = PlatformConfig.getInstance().getData("IS_GOOGLE_PAY","false");
            // Unlike DEBUG_MODE, these flags must be exactly "true", case sensitive;
            // equals("true") already rules out null and the empty string.
            if (null != isGooglePay && !isGooglePay.equals("") && isGooglePay.equals("true")) {
                DcLogUtil.d("WWTSDK:Pay: Initialize Google Pay.");
                // Success goes through paySuccess; on failure the store's resultCode and message
                // are dropped and a fixed code 11 message is sent instead.
                XBPay.getInstance().googleInit(mActivity, new GoogleInterface.GooglePayListener() {
                    @Override
                    public void success(final int code, WDPayParam param) {
                        paySuccess(param);
                    }

                    @Override
                    public void failed(int resultCode, String message) {
                        WDSdk.getInstance().getResultCallback().onResult(11,StringUtil.toJSON("{msg:'支付失败'}"));
                    }
                });
            }

            // 初始化 OneStore Pay.
            String isOnesPay = PlatformConfig.getInstance().getData("IS_ONES_PAY","false");
            if (null != isOnesPay && !isOnesPay.equals("") && isOnesPay.equals("true")) {
                DcLogUtil.d("WWTSDK:Pay: Initialize OneStore Pay.");

                // OneStore needs a public key; when ONES_PUBLIC_KEY is missing or empty, an error
                // is logged and this back end is not set up.
                String key = PlatformConfig.getInstance().getData("ONES_PUBLIC_KEY","");
                if (null == key || key.equals("")) {
                    DcLogUtil.e("WWTSDK:Pay: Initialize OneStore Pay failed.");
                } else {
                    XBPay.getInstance().oneStoreInit(mActivity, key, new OneStoreInterface.OneStorePayListener() {
                        @Override
                        public void success(WDPayParam param) {
                            paySuccess(param);
                        }

                        @Override
                        public void failed(int resultCode, String message) {
                            WDSdk.getInstance().getResultCallback().onResult(11,StringUtil.toJSON("{msg:'支付失败'}"));
                        }
                    });
                }

            }

            // 初始化 Samsung Pay.
            String isSamsungPay = PlatformConfig.getInstance().getData("IS_SAMSUNG_PAY","false");
            if (null != isSamsungPay && !isSamsungPay.equals("") && isSamsungPay.equals("true")) {
                DcLogUtil.d("WWTSDK:Pay: Initialize Samsung Pay.");

                // Samsung reports through one callback, where code 0 counts as success and every
                // other code as failure.
                XBPay.getInstance().samsungInit(mActivity, new SamsungPayPlatform.SamsungPayListener() {
                    @Override
                    public void result(int code, String msg, WDPayParam param) {
                        if (code == 0) {
                            paySuccess(param);
                        } else {
                            WDSdk.getInstance().getResultCallback().onResult(11,StringUtil.toJSON("{msg:'支付失败'}"));
                        }

                        // Logged after the result has already been reported, whichever branch ran.
                        DcLogUtil.d("Samsung， result：code: " + code + ", message: " + msg);
                    }
                });

            }

            String isFacebookLogin = PlatformConfig.getInstance().getData("IS_FACEBOOK_LOGIN","false");
            if (null != isFacebookLogin && !isFacebookLogin.equals("") && isFacebookLogin.equals("true")) {
                FBOpenApi.getInstance().initSdk(mActivity);
            }

            String naverGameClientId = PlatformConfig.getInstance().getData("NAVERGANE_CLIENT_ID","");
            String naverGameSecret = PlatformConfig.getInstance().getData("NAVERGAME_SECRET","");
            String naverGameLougeID = PlatformConfig.getInstance().getData("NAVERGAME_LOUNGE_ID","");
            // Naver is set up only when the client id, secret and lounge id are all non-empty; if
            // any is missing it is skipped without a log.
            if ((null != naverGameClientId && !naverGameClientId.equals(""))
                    && (null != naverGameSecret && !naverGameSecret.equals(""))
                    && (null != naverGameLougeID && !naverGameLougeID.equals(""))) {
                NaverGamePlatform.init(mActivity, naverGameLougeID, naverGameClientId, naverGameSecret);
            }
        } catch (Exception e) {
            DcLogUtil.e("WWTSDK: initChannelSDK failed. " + e);
        }

        // Runs outside the try block, so it is reached even when a back end fails to set up.
        askNotificationPermission();
    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Builds a new GoogleReviewPlatform on each call and uses mActivity, which initChannelSDK
     * sets.
     */
    public void googleReview() {
        WWTLogUtil.d("WWTSDK, googleReview state.");

        new GoogleReviewPlatform().googleReview(mActivity);
    }

    public void googleQueryPurchase() {
        XBPay.getInstance().googleQueryPurchase();
    }

    /**
     * Shared success path for the Google, OneStore and Samsung listeners. A null param is reported
     * as failure code 11; otherwise uid, orderid, server_id and roleid are sent with code 9.
     */
    private void paySuccess(WDPayParam param) {
        if (null == param) {
            WDSdk.getInstance().getResultCallback().onResult(11,StringUtil.toJSON("{msg:'支付失败'}"));
            return;
        }

        String uid = param.getUid();
        String orderId = param.getOrderID();
        String serverId = param.getServerId();
        String roleId = param.getRoleId();

        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so any missing field is simply
            // absent from the payload, not sent as null.
            jsonObject.put("uid", uid);
            jsonObject.put("orderid", orderId);
            jsonObject.put("server_id", serverId);
            jsonObject.put("roleid", roleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The success report is made before the game's callback is notified.
        WDSdk.getInstance().reportPaySuc();
        WDSdk.getInstance().getResultCallback().onResult(9,jsonObject);
    }

    /**
     * Turns a platform login result into the game callback, UI steps and per-platform event logs.
     * The login type is read first and the progress bar is hidden. Logout mode is cleared for
     * every code, including codes other than 1 and -1, which do nothing else.
     */
    private void handleLoginLogic(WwtLoginResult result) {
        String loginType = UserDateCacheUtil.getLoginType(WDSdk.getInstance().getActivity());
        ProgressBarUtil.hideProgressBar(WDSdk.getInstance().getActivity());
        WWTProxyConfig.setLogoutMode(false); // 设置沒有退出登录

        switch (result.getCode()) {
            // Success: all SDK dialogs are closed, and the login state is set only when the result
            // carries user info.
            case 1:

                WWTBaseDialog.closeAllActivity();

                if (null != result.getUserInfo()) {
                    WWTProxyConfig.setLoginState(true); // 登录状态为 true
                }

                // 走防沉迷逻辑
                XBAgeAppropriateWindow.getInstance().showHealthTip();

                // 支持绑定功能,并且没有绑定邮箱及第三方平台
                if (WWTProxyConfig.IsopenBindEmail && !WWTProxyConfig.IsbindEmail && !WWTProxyConfig.IsBindThirdPlatform) {
                    XBBindPlatformActivity.getInstance().show();
                } else {
                    if (WWTProxyConfig.review ==0){
                        XBFloatWindow.getInstance().onCreate(mActivity);
                        XBFloatWindow.getInstance().showFloatingWindow(XBFloatingWindowState.ORIGINAL_STATE);
                    }
                }

                WDSdk.getInstance().reportLoginSuc();

                // Code 3 carries the result's user info as the payload, which may be null.
                WDSdk.getInstance().getResultCallback().onResult(3,result.getUserInfo());

                // The uid and nickname come from WWTProxyConfig's user data and are kept in mUid
                // and mAccount for the logout payload; without user data the event is logged with
                // an empty uid.
                UserData userData = WWTProxyConfig.getInstance().getUserData(); // 登录成功 更新日志请求
                String uid = "";
                if (null != userData) {
                    uid = userData.getUid();
                    mUid = uid;
                    mAccount = userData.getNickname();
                }

                // The login type strings "2", "6", "7", "8" and "9" each select their own success
                // event.
                switch (loginType) {
                    case "2":
                        WWTLogUtil.d("success FBLogin log");
                        WWTHttpUtil.getEventLog("succ_FBlogin_event",uid,null);
                        break;
                    case "6":
                        WWTLogUtil.d("success GoogleLogin log");
                        WWTHttpUtil.getEventLog("succ_GGlogin_event",uid,null);
                        break;
                    case "7":
                        WWTLogUtil.d("success NaverGameLogin log");
                        WWTHttpUtil.getEventLog("succ_NGLogin_event",uid,null);
                        break;
                    case "8":
                        WWTLogUtil.d("success KakaoLogin log");
                        WWTHttpUtil.getEventLog("succ_KKLogin_event",uid,null);
                        break;
                    case "9":
                        WWTLogUtil.d("success AppleLogin log");
                        WWTHttpUtil.getEventLog("succ_Alogin_event",uid,null);
                        break;
                    default:
                        // Any other type logs the account event only when a dialog is current and
                        // it is neither WwtLoginActivity nor XBRegisterEmailActivity, compared by
                        // simple class name. With no current dialog, no event is sent.
                        if (null == WWTBaseDialog.getCurrentDialog() ||
                                (WWTBaseDialog.getCurrentDialog().getClass().getSimpleName().equals(WwtLoginActivity.class.getSimpleName()) ||
                                        WWTBaseDialog.getCurrentDialog().getClass().getSimpleName().equals(XBRegisterEmailActivity.class.getSimpleName()))) {
                            break;
                        }
                        WWTLogUtil.d("success wdlogin log");
                        WWTHttpUtil.getEventLog("succ_WDlogin_event",uid,null);
                        break;
                }

                break;
            case -1:

                // Failure: code 4 with a fixed message, then a per-platform failure event with no
                // uid.
                WDSdk.getInstance().getResultCallback().onResult(4,StringUtil.toJSON("{msg:'登录失败'}"));

                switch (loginType) {
                    case "2":
                        WWTLogUtil.d("fail FBlogin log");
                        WWTHttpUtil.getEventLog("fail_FBlogin_event",null,null);
                        break;
                    case "6":
                        WWTLogUtil.d("fail Googlelogin log");
                        WWTHttpUtil.getEventLog("fail_GGlogin_event",null,null);
                        break;
                    case "7":
                        WWTLogUtil.d("fail NaverGameLogin log");
                        WWTHttpUtil.getEventLog("fail_NGLogin_event",null,null);
                        break;
                    case "8":
                        WWTLogUtil.d("fail KakaoLogin log");
                        WWTHttpUtil.getEventLog("fail_KKLogin_event",null,null);
                        break;
                    case "9":
                        WWTLogUtil.d("fail AppleLogin log");
                        WWTHttpUtil.getEventLog("fail_Alogin_event",null,null);
                        break;
                    default:
                        if (null == WWTBaseDialog.getCurrentDialog() ||
                                (WWTBaseDialog.getCurrentDialog().getClass().getSimpleName().equals(WwtLoginActivity.class.getSimpleName()) ||
                                        WWTBaseDialog.getCurrentDialog().getClass().getSimpleName().equals(XBRegisterEmailActivity.class.getSimpleName()))) {
                            break;
                        }
                        WWTLogUtil.d("fail wdlogin log");
                        WWTHttpUtil.getEventLog("fail_WDlogin_event",null,null);
                        break;
                }

                break;
        }
    }

    /**
     * Starts a platform login unless one is already pending. The pending flag is cleared only in
     * the callback, after handleLoginLogic, so if the callback never fires, all later login calls
     * are ignored.
     */
    public void login() {
        if (XBProxyConfig.IS_DISPLAYING_LOGIN_PAGE) {
            WWTLogUtil.d("WWTSDK:login. IS_DISPLAYING_LOGIN_PAGE: TRUE");
            return;
        }

        XBProxyConfig.IS_DISPLAYING_LOGIN_PAGE = true;
        WWTPlatform.getInstance().login(mActivity,new WwtCallBack<WwtLoginResult>() {
            @Override
            public void onCallback(WwtLoginResult loginResult) {
                WWTLogUtil.d("WWTHttpsUtil:quickLogin. ================0 result: " + loginResult);
                handleLoginLogic(loginResult);

                XBProxyConfig.IS_DISPLAYING_LOGIN_PAGE = false;

            }
        });
    }

    //领礼包
    public void sendGift() {
        // Only runs when WDSdk has user data; the local mUid hides the field, which is left
        // unchanged.
        if(WDSdk.getInstance().getUserData() != null && !WDSdk.getInstance().getUserData().equals("")){
            String mUid = WDSdk.getInstance().getUserData().getUid();
            WWTHttpUtil.sendGift(mActivity,mUid);
        }
    }

    /**
     * Marks an account switch before logging out. The flag is set here and not cleared in this
     * class.
     */
    public void logout() {
        XBProxyConfig.IS_SWITCH_ACCOUNT = true;
        WWTPlatform.getInstance().logout(mActivity, new WwtCallBack<WwtBaseResult>() {

            @Override
            public void onCallback(WwtBaseResult result) {

                switch (result.getCode()) {
                    // Success clears the login state, sets logout mode and sends code 7 with the
                    // last login's uid and nickname, which are empty strings if no login succeeded
                    // this session.
                    case 1:

                        WWTProxyConfig.setLoginState(false); // 设置登录为 false
                        WWTProxyConfig.setLogoutMode(true); // 设置為退出登录
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("uid", mUid);
                            jsonObject.put("account", mAccount);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        WDSdk.getInstance().getResultCallback().onResult(7,jsonObject);


                        // For games whose type is "h5", a new login starts right away; the
                        // floating window is destroyed afterwards.
                        if (WWTProxyConfig.getGametype().equals("h5")) {
                            login();
                        }
                        XBFloatWindow.getInstance().onDestroy();// 关闭悬浮窗
                        break;
                    case -1:

                        // Failure sends code 8; other result codes produce no callback.
                        WDSdk.getInstance().getResultCallback().onResult(8,StringUtil.toJSON("{msg:'注销失败'}"));
                }
            }
        });
    }

    /**
     * Handles a wallet result delivered as an intent, reading "walletcode" (default 0) and
     * "walletmsg" (default empty). Code 9 reports a pay success and then forwards the message with
     * code 9. Code 11 forwards it with code 11. Any other code, including an intent without
     * extras, is ignored.
     */
    public void reciveWalllet(Intent intent){
        if(intent == null){
            return ;
        }
        Bundle bundle = intent.getExtras();
        if(intent != null && bundle != null) {
            int walletcode = 0;
            String walletMsg = "";
            walletcode = bundle.getInt("walletcode",0);
            walletMsg = bundle.getString("walletmsg","");
            switch (walletcode){
                case 9 :
                    WDSdk.getInstance().reportPaySuc();
                    WDSdk.getInstance().getResultCallback().onResult(9,StringUtil.toJSON(walletMsg));
                    break;
                case 11:
                    WDSdk.getInstance().getResultCallback().onResult(11,StringUtil.toJSON(walletMsg));
                    break;
            }
        }
    }

    /**
     * Fetches a server order and then starts the store purchase. Without user data it starts a
     * login and drops this request, so the game must call pay again after logging in.
     */
    public void pay(Activity activity, final WDPayParam param) {
        //判断用户是否登录
        if (WDSdk.getInstance().getUserData() == null) {
            login();
            return;
        }

        mParam = param;
        // The listener is stored in WWTProxyConfig before getOrder is called, so the order reply
        // finds it; param and mParam are the same object unless pay is called again before the
        // reply.
        WWTProxyConfig.setOrderListener(new WWTListener.onOrderListener()
        {
            @Override
            public void onFinished(int resultCode, JSONObject jsonObject)
            {
                // Closes the progress dialog that pay shows after sending the order request.
                AppProgressDialog.closeSecDialog();
                if (resultCode == 1) {
                    DcLogUtil.d("获取订单成功---message: " + jsonObject);

                    // The order id is empty when the reply has no "orderid".
                    String orderId = jsonObject.optString("orderid", "");
                    mParam.setOrderID(orderId);
                    String productId = "";
                    if (jsonObject.has("app_product_id")) {
                        productId = jsonObject.optString("app_product_id", "");
                    }

                    // When the reply has no usable "app_product_id", the product id falls back to
                    // the param's getApplePrdId value.
                    if (null == productId || productId.equals("")) {
                        productId = param.getApplePrdId();
                    }

                    mParam.setGameId(WWTProxyConfig.getGameId());
                    mParam.setGameKey(WWTProxyConfig.getSecretKey());
                    mParam.setOrientation(WWTProxyConfig.getOrientation());

                    // "partner" defaults to 1 when absent: 1 goes to googlePay, 133 to samsungPay
                    // and 134 to oneStorePay. Any other value, for example 200, still calls
                    // googlePay and also shows an unsupported-method toast.
                    int payType = jsonObject.optInt("partner", 1);

                    // 检查角色是否首次付费
                    FirebaseAnalyzePlatform.getInstance(mActivity).checkIsRoleFirstPay(param.getRoleId());

                    switch (payType) {
                        case 1:
                            XBPay.getInstance().googlePay(productId, param);
                            break;
                        case 133:
                            XBPay.getInstance().samsungPay(productId, param);
                            break;
                        case 134:
                            XBPay.getInstance().oneStorePay(productId, param, XBPay.IMMEDIATE_WITH_TIME_PRORATION);
                            break;
                        default:
                            XBPay.getInstance().googlePay(productId, param);
                            ToastUtil.showMessage(mActivity,"This version does not support the current payment method.");
                            break;
                    }

                } else {
                    // Any result other than 1 is reported as code 11 with a fixed message.
                    try {
                        WWTLogUtil.d("获取订单失败---code: " + resultCode);
                        WDSdk.getInstance().getResultCallback().onResult(11,new JSONObject("{\"msg\":\"获取订单失败\"}"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Pay way "2" and the Ts_Partner channel (empty if not configured) are set before the
        // order request so they go out with it.
        mParam.setPayWay("2");
        String payChannel = PlatformConfig.getInstance().getData("Ts_Partner", "");
        mParam.setPayChannel(payChannel);

        if (WDSdk.getInstance().getUserData() != null) {
            mParam.setUid(WDSdk.getInstance().getUserData().getUid());// 获取UID
            // The order is requested with the uid and the role info the game entered; the reply
            // arrives in the listener above.
            WWTHttpUtil.getOrder(mActivity, mParam.getUid(),WDSdk.getInstance().getOnEnterRoleInfo(),mParam); // 获取订单

            AppProgressDialog.showSecDialog(WDSdk.getInstance().getActivity());
        }
    }

    /**
     * After forwarding to FBOpenApi, pending order ids are checked each time the activity resumes.
     */
    public void onResume() {
        FBOpenApi.getInstance().onResume();

        WwtOrderId.checkOderIdStatus();
    }

    public void onStart() {
        FBOpenApi.getInstance().onStart();
    }

    public void onStop() {
        FBOpenApi.getInstance().onStop();
    }


    public void onRestart() {

    }

    /**
     * Wallet results reach the game as new intents, so they go through reciveWalllet.
     */
    public void onNewIntent(Intent intent) {
        reciveWalllet(intent);
    }

    public void onPause() {
        FBOpenApi.getInstance().onPause();
    }

    /**
     * NaverGamePlatform is finished before FBOpenApi is torn down.
     */
    public void onDestroy() {
        NaverGamePlatform.onFinish();

        FBOpenApi.getInstance().onDestroy();
    }

    /**
     * Request codes 10001 and 10002 go to the Google sign-in handler; every other code goes to
     * FBOpenApi.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WWTLogUtil.i("requestCode==" + requestCode + ",resultCode==" + resultCode + ",data==" + data);
        if (requestCode == 10002 || requestCode == 10001) {
            GoogleLoginPlatform.getInstance().handleSignInResult(requestCode,resultCode,data);
        } else {
            FBOpenApi.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows a toast only when no user is logged in; for a logged-in user it does nothing.
     */
    public void goCustomerService() {
        if (WDSdk.getInstance().getUserData() == null) {
            ToastUtil.showToast(WDSdk.getInstance().getActivity(), ResourcesUtil.getStringFormResouse(WDSdk.getInstance().getActivity(), "ts_pleaseentergameuse"));
        }
    }

    /**
     * Consumes the back key in both branches by returning true, so the system never handles it;
     * other keys return false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // When the game does not handle exit itself, a confirm dialog is shown; confirming
            // calls exitGame and cancelling only dismisses it.
            if (!WDSdk.getInstance().isCpExitGame()) { // 是否自定义退出游戏

                new AlertDialog.Builder(mActivity)
                        .setTitle(ResourcesUtil.getStringFormResouse(WDSdk.getInstance().getActivity(), "ts_exitgame"))
                        .setMessage(ResourcesUtil.getStringFormResouse(WDSdk.getInstance().getActivity(), "ts_exitgametip"))

                        .setPositiveButton(ResourcesUtil.getStringFormResouse(WDSdk.getInstance().getActivity(), "ts_sure"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitGame();
                            }
                        }).setNegativeButton(ResourcesUtil.getStringFormResouse(WDSdk.getInstance().getActivity(), "ts_cancel"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            } else { // 自定义退出游戏，交给游戏处理
                // Otherwise code 12 is sent with the uid and passport as "account", or an empty
                // JSON object when no user is logged in.
                JSONObject jsonObject = new JSONObject();
                try {
                    if (WDSdk.getInstance().getUserData() != null) {
                        jsonObject.put("uid", WDSdk.getInstance().getUserData().getUid());
                        jsonObject.put("account", WDSdk.getInstance().getUserData().getPassport());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                WDSdk.getInstance().getResultCallback().onResult(12,jsonObject);
            }

            return true;
        }

        return false;
    }

    /**
     * The activity is finished first, then the process is killed.
     */
    private void exitGame() {
        if (mActivity != null) {
            mActivity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * 账号注销
     * @param uid
     */
    public void accountCancel(final String uid) {
        DcLogUtil.d("WWTSDK:accountCancel start.");

        if (null == uid || uid.equals("")) {
            DcLogUtil.d("WWTSDK:accountCancel. uid is null");
            return;
        }

        String title = ResourcesUtil.getStringFormResouse(ResourcesUtil.getMainActivity(),"xb_cancel_account");
        String message = ResourcesUtil.getStringFormResouse(ResourcesUtil.getMainActivity(),"xb_cancel_account_msg");
        GarreNexDialogHelper.createCancelDialog(mActivity, title, message, new CancelDialog.CancelDialogListener() {
            @Override
            public void sure() {
                new AccountManagementUtil().accountCancel(uid);
            }
        });
    }


    /**
     * Opens the pay web view for wapurl unless it is already open. The dialog comes from a shared
     * instance, so the URL and close listener are set before show, and the listener resets
     * isOpening when the dialog closes.
     */
    public void toPay(String wapurl) {

        if(isOpening){
            return;
        }

        WWTLogUtil.d( "XBSdkWebViewDialog show. isOpening==: " + isOpening );
        isOpening=true;

        XBSdkPayWebViewDialog.getInstance( mActivity ).setWapurl( wapurl);

        XBSdkPayWebViewDialog.getInstance( mActivity ).setCloseListener( new XBSdkPayWebViewDialog.CloseListener() {
            @Override
            public void onClose() {
                WWTLogUtil.d( "XBSdkWebViewDialog show. isOpening: " + isOpening );
                isOpening=false;
            }
        } );

        XBSdkPayWebViewDialog.getInstance( mActivity ).show();
    }

    /**
     * 打开客服中心
     */
    public void openCustomerService() {
        WWTLogUtil.d("WWTSDK, openCustomerService state.");

        String user_id = WDSdk.getInstance().getUserData() == null ? "" : WDSdk.getInstance().getUserData().getUid();
        String character_id = "";
        String character_name = "";
        String server_id = "";
        String server_name = "";

        if (null != WDSdk.getInstance().getOnEnterRoleInfo() && !WDSdk.getInstance().getOnEnterRoleInfo().equals("")) {
            character_id = WDSdk.getInstance().getOnEnterRoleInfo().getRoleId();
            server_id = WDSdk.getInstance().getOnEnterRoleInfo().getServerId();
            server_name = WDSdk.getInstance().getOnEnterRoleInfo().getServerName();
            character_name = WDSdk.getInstance().getOnEnterRoleInfo().getRoleName();
        }

        WWTHttpUtil.getUriCustomerServiceConfig(user_id, character_id, server_id, server_name, character_name, new WWTListener.onCustomerServiceListener() {
            @Override
            public void onFinished(int resultCode, JSONObject callbackResult) {
                String url = "";
                WWTLogUtil.d("WWTSDK openCustomerService, jsobj: " + callbackResult);
                // Opens the URL only when resultCode is 1 and the reply has a non-empty "url";
                // otherwise nothing happens and the game gets no callback.
                if (resultCode == 1) {
                    if (null != callbackResult && !callbackResult.equals("")) {
                        try {
                            if (callbackResult.has("url")) {
                                url = callbackResult.getString("url");
                            }

                            if (null == url || url.equals("") == true) {
                                return;
                            }

                            WDSdk.getInstance().openUrl(url);

                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends a fixed link share through XBShare with platform 0. The result is only logged, and the
     * second listener ignores its result.
     */
    private void share() {
        XBShare xbShare = new XBShare();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SDKHostUrl", "http://share.example/ldy/");
            // Putting null removes the key, so "ImageUrl" is absent from the sent JSON.
            jsonObject.put("ImageUrl", null);
            jsonObject.put("Type", "share_type_link");
            jsonObject.put("quote", "测试quote。");
            jsonObject.put("message", "测试内容信息!!!");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        xbShare.share(mActivity, 0, jsonObject.toString(), new FacebookInterface.OnFacebookGameShareListener() {
            @Override
            public void onFacebookGameShareFinished(int resultCode, String info) {
                WWTLogUtil.d( "分享回调结果：resultCode: " + resultCode + ", info: " + info);
            }
        }, new XBShareListener() {
            @Override
            public void onGameShareFinished(int loginPlatform, int resultCode, String info) {

            }
        });
    }
}
