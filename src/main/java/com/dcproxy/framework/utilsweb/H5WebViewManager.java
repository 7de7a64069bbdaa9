/*
 * Builds and keeps one WebView for the game page, with JavaScript and DOM storage turned on, and
 * forwards lifecycle and load calls to it. Each getWebView call replaces the held WebView, so the
 * other methods act on the one built last. Every method except onPause and onResume needs
 * getWebView to have run, and destroy not to have run since. With the bridge on, the page's calls
 * go through WDSdkBridge, which parses any JSON argument first and then hands each call to the
 * main thread.
 */
package com.dcproxy.framework.utilsweb;

import android.app.Activity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quasarel.game.sdk.WWTSDK;
import com.quasarel.proxy.framework.bean.WDPayParam;
import com.quasarel.proxy.framework.bean.WDRoleInfo;
import com.quasarel.proxy.openapi.WDSdk;
import com.quasarel.util.base.WWTLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the game page's WebView. A finished page load raises result 17; the page reaches the
 * SDK through the JavaScript interface "WDSdk".
 */
public class H5WebViewManager {
    private static H5WebViewManager instance;
    /**
     * The WebView built last by getWebView; null before the first build and after destroy.
     */
    private WebView webView;

    public static H5WebViewManager getInstance() {
        if (instance == null) {
            instance = new H5WebViewManager();
        }
        return instance;
    }

    /**
     * Builds a new WebView on the given activity on every call and replaces the held reference;
     * bridge decides whether the page gets the WDSdk object.
     */
    public WebView getWebView(Activity activity, boolean bridge) {
        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished runs for every page that finishes, including reloads and
                // navigations, so the result callback can get 17 more than once.
                WDSdk.getInstance().getResultCallback().onResult(17, null);
            }
        });
        if (bridge) {
            // Registered under the name WDSdk, so page script calls window.WDSdk.login() and the
            // like. Interface methods run on a WebView background thread, which is why WDSdkBridge
            // hands each one on.
            webView.addJavascriptInterface(new WDSdkBridge(), "WDSdk");
        }
        return webView;
    }

    /**
     * Returns null until getWebView has run, and again after destroy.
     */
    public View getView() {
        return webView;
    }

    /**
     * This and the other load and history calls go straight to the held WebView, so they throw
     * NullPointerException when none has been built or it was destroyed.
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    // The activity pauses and resumes before the first init answer builds the WebView.
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void clearHistory() {
        webView.clearHistory();
    }

    /**
     * Clearing the reference makes later onPause and onResume calls skip it; getWebView must run
     * again before any load.
     */
    public void destroy() {
        webView.destroy();
        webView = null;
    }

    /**
     * The page's calls; each runs the WWTSDK call of that name on the main thread.
     */
    public static class WDSdkBridge {
        /**
         * JavaScript interface calls arrive on a WebView thread, not the UI thread; posting
         * through WDSdk moves the SDK work onto the main thread.
         */
        private void run(Runnable runnable) {
            WDSdk.getInstance().runOnMainThread(runnable);
        }

        /**
         * Returns null after logging when the text is not a JSON object; callers then drop the
         * call, and the page gets no reply.
         */
        private static JSONObject json(String text) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                WWTLogUtil.e("WDSdk: bad JSON from the page: " + text);
                return null;
            }
        }

        @JavascriptInterface
        public void login() {
            run(() -> WWTSDK.getInstance().login());
        }

        @JavascriptInterface
        public void logout() {
            run(() -> WWTSDK.getInstance().logout());
        }

        @JavascriptInterface
        public void pay(String payJson) {
            // Parsed on the bridge thread, so malformed JSON is rejected before anything is
            // posted. pay('{"product_id":"p1","price":"0.99"}') gives a WDPayParam with those two
            // fields set and the rest empty.
            JSONObject json = json(payJson);
            if (json != null) {
                run(() -> WWTSDK.getInstance().pay(WDSdk.getInstance().getActivity(), WDPayParam.fromJson(json)));
            }
        }

        @JavascriptInterface
        public void enterGame(String roleJson) {
            JSONObject json = json(roleJson);
            if (json != null) {
                // Only stores the role the page entered with; nothing is reported back to the page
                // here.
                run(() -> WDSdk.getInstance().setOnEnterRoleInfo(new WDRoleInfo(json)));
            }
        }

        @JavascriptInterface
        public void sendGift() {
            run(() -> WWTSDK.getInstance().sendGift());
        }

        @JavascriptInterface
        public void openCustomerService() {
            run(() -> WWTSDK.getInstance().openCustomerService());
        }

        @JavascriptInterface
        public void goCustomerService() {
            run(() -> WWTSDK.getInstance().goCustomerService());
        }

        @JavascriptInterface
        public void accountCancel(String uid) {
            // The uid and url come straight from the page and are passed on unchanged.
            run(() -> WWTSDK.getInstance().accountCancel(uid));
        }

        @JavascriptInterface
        public void toPay(String url) {
            run(() -> WWTSDK.getInstance().toPay(url));
        }

        @JavascriptInterface
        public void googleReview() {
            run(() -> WWTSDK.getInstance().googleReview());
        }

        @JavascriptInterface
        public void googleQueryPurchase() {
            run(() -> WWTSDK.getInstance().googleQueryPurchase());
        }
    }
}
