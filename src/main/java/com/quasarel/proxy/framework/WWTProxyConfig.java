/*
 * Holds process-wide SDK state in static fields, plus one lazily created instance that carries the
 * logged-in UserData. The settings getters read PlatformConfig on every call, so they return empty
 * strings until the settings are loaded, whereas Ts_LOADVIEW_STYLE is a copy taken once. The order
 * listener set here is the one WWTHttpUtil.getOrder reports each order answer to.
 */
package com.quasarel.proxy.framework;

import com.quasarel.proxy.framework.listener.WWTListener;
import com.quasarel.proxy.framework.util.UserData;
import com.quasarel.util.base.PlatformConfig;

/**
 * SDK state: the settings read as static fields, the init answer and the logged-in user.
 */
public class WWTProxyConfig {
    /**
     * Empty until the application copies the setting in at start; later changes to the setting are
     * not seen here.
     */
    public static String Ts_LOADVIEW_STYLE = "";
    // Filled from the init answer.
    public static int review = 0;
    public static String reviewUrl = "";
    public static String redirectUrl = "";
    // Filled from the login answer.
    public static boolean IsopenBindEmail = false;
    public static boolean IsbindEmail = false;
    public static boolean IsBindThirdPlatform = false;

    private static WWTProxyConfig instance;
    private static String gametype = "";
    private static boolean logoutMode = false;
    private static boolean loginState = false;
    /**
     * Holds one listener at a time, so setting another replaces it; getOrder drops its answer
     * while none is set.
     */
    private static WWTListener.onOrderListener orderListener;
    /**
     * The only instance field, so it lives on the singleton; it stays null until setUserData is
     * called.
     */
    private UserData userData;

    public static WWTProxyConfig getInstance() {
        if (instance == null) {
            instance = new WWTProxyConfig();
        }
        return instance;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    public static boolean isDebugMode() {
        // Only the text true, in any letter case, turns debug on; a missing setting gives false.
        return Boolean.parseBoolean(PlatformConfig.getInstance().getData("DEBUG_MODE", "false"));
    }

    public static void setLogoutMode(boolean mode) {
        logoutMode = mode;
    }

    public static void setLoginState(boolean state) {
        loginState = state;
    }

    public static String getGametype() {
        return gametype;
    }

    public static void setGametype(String type) {
        // A null type becomes empty, so getGametype never returns null.
        gametype = type == null ? "" : type;
    }

    public static void setOrderListener(WWTListener.onOrderListener listener) {
        orderListener = listener;
    }

    public static WWTListener.onOrderListener getOrderListener() {
        return orderListener;
    }

    /**
     * Read afresh from the settings on each call; WWTHttpUtil.post adds this value to every
     * request as gameid.
     */
    public static String getGameId() {
        return PlatformConfig.getInstance().getData("GAME_ID", "");
    }

    public static String getSecretKey() {
        return PlatformConfig.getInstance().getData("GAME_KEY", "");
    }

    public static String getOrientation() {
        return PlatformConfig.getInstance().getData("ORIENTATION", "");
    }

    public static String getGooglePlusId() {
        return PlatformConfig.getInstance().getData("GOOGLE_PLUS_ID", "");
    }
}
