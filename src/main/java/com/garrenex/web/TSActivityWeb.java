/*
 * Runs a full-screen activity that hosts an H5 web view and drives it from WDSdk result codes.
 * onCreate sets up immersive mode, the splash image and the loading indicator, then initsdk
 * registers one result callback and starts the SDK. Code 1 builds the web view on first use,
 * passes the result to the page and loads a fresh game URL. Code 2 restarts the SDK, and code 17
 * hides the splash. Other codes go to the page's JavaScript callback; code 3 gets locale fields
 * added first, and code 7 reloads the URL instead. Lifecycle calls are forwarded to WDSdk and to
 * the shared H5WebViewManager, whose view onDestroy blanks and destroys.
 */
package com.garrenex.web;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.dcproxy.framework.monindicator.MonIndicator;
import com.dcproxy.framework.utilsweb.H5WebViewManager;
import com.quasarel.proxy.framework.WWTProxyConfig;
import com.quasarel.proxy.framework.callback.WWTResultCallback;
import com.quasarel.proxy.framework.util.LanguageUtil;
import com.quasarel.proxy.framework.util.WWTHttpUtil;
import com.quasarel.proxy.openapi.WDSdk;
import com.quasarel.util.base.PlatformConfig;
import com.quasarel.util.base.ResourcesUtil;
import com.quasarel.util.base.WWTLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TSActivityWeb extends FragmentActivity {
    /**
     * Static, but replaced on every onCreate; it posts mHideRunnable at start and again after each
     * system UI visibility change.
     */
    private static Handler sHandler;
    ImageView Viewbg;
    private ViewGroup h5WebView;
    private ViewGroup mViewParent;
    MonIndicator monIndicator;
    /**
     * Only the first gotoWeb call shows the loading indicator; this flag stops later calls from
     * showing it again.
     */
    private boolean isFirstLoading = true;
    // Hides the system bars (immersive fullscreen on API 19+).
    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            // On KitKat and later the layout flags let content extend under the bars, and sticky
            // immersive mode re-hides them after a swipe. Older versions can only hide the
            // navigation bar.
            TSActivityWeb.this.getWindow().getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(this, "dcsdk_web_fullscreen"));
        sHandler = new Handler();
        // Posting queues the hide on the main looper, so it runs after onCreate returns rather
        // than inside it.
        sHandler.post(this.mHideRunnable);
        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Re-applies the flags whenever the bars reappear, so the activity returns to
                    // full screen.
                    TSActivityWeb.sHandler.post(TSActivityWeb.this.mHideRunnable);
                }
            });
        }
        // The screen stays on while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The keyboard starts hidden, and the window resizes rather than pans when it opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.Viewbg = findViewById(ResourcesUtil.getViewID(this, "full_web_bgiv"));
        this.Viewbg.setBackgroundResource(ResourcesUtil.getDrawableId(this, "ts_splash_bg"));
        this.Viewbg.setVisibility(View.VISIBLE);
        this.monIndicator = findViewById(ResourcesUtil.getViewID(this, "monIndicator"));
        // An empty value or "0" gives five white colors, and "1" gives five black. Any other value
        // keeps the indicator's own colors.
        if (TextUtils.isEmpty(WWTProxyConfig.Ts_LOADVIEW_STYLE) || "0".equals(WWTProxyConfig.Ts_LOADVIEW_STYLE)) {
            this.monIndicator.setColors(new int[]{Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE});
        } else if ("1".equals(WWTProxyConfig.Ts_LOADVIEW_STYLE)) {
            this.monIndicator.setColors(new int[]{Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK});
        }
        // Runs last because the callback it registers reads Viewbg and monIndicator, which must
        // already be looked up.
        initsdk(savedInstanceState);
    }

    /**
     * The base is reviewUrl when WWTProxyConfig.review is 1, otherwise redirectUrl. The query
     * carries partner_type, gameid, platform only when non-empty, and the current time in
     * milliseconds. For example, with platform "" the result is
     * base?partner_type=P&gameid=G&time=T, and T changes on every call.
     */
    public String getH5Url() {
        String platform = PlatformConfig.getInstance().getData("PLATFORM", "");
        String ts = System.currentTimeMillis() + "";
        if (WWTProxyConfig.review == 1) {
            if (!platform.equals("")) {
                return WWTProxyConfig.reviewUrl + "?partner_type=" + PlatformConfig.getInstance().getData("Ts_Partner_Type", "") + "&gameid=" + PlatformConfig.getInstance().getData("GAME_ID", "") + "&platform=" + platform + "&time=" + ts;
            }
            return WWTProxyConfig.reviewUrl + "?partner_type=" + PlatformConfig.getInstance().getData("Ts_Partner_Type", "") + "&gameid=" + PlatformConfig.getInstance().getData("GAME_ID", "") + "&time=" + ts;
        } else if (!platform.equals("")) {
            return WWTProxyConfig.redirectUrl + "?partner_type=" + PlatformConfig.getInstance().getData("Ts_Partner_Type", "") + "&gameid=" + PlatformConfig.getInstance().getData("GAME_ID", "") + "&platform=" + platform + "&time=" + ts;
        } else {
            return WWTProxyConfig.redirectUrl + "?partner_type=" + PlatformConfig.getInstance().getData("Ts_Partner_Type", "") + "&gameid=" + PlatformConfig.getInstance().getData("GAME_ID", "") + "&time=" + ts;
        }
    }

    public String getLoginH5Url() {
        return WWTHttpUtil.getH5GameUrl();
    }

    /**
     * Builds the web view at most once; later calls return at once. It fills its parent.
     */
    private void initWebview() {
        if (this.h5WebView != null) {
            return;
        }
        // A null mViewParent is what the code-1 callback checks to decide whether this method
        // still has to run.
        this.mViewParent = findViewById(ResourcesUtil.getViewID(this, "full_web_webview"));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        long startTime = System.currentTimeMillis();
        if (this.h5WebView == null) {
            // The null check repeats the guard above, so this always takes the branch; the view
            // comes from the shared manager rather than being created here.
            this.h5WebView = H5WebViewManager.getInstance().getWebView(this, true);
        }
        WWTLogUtil.d("initWebview 设置webview的时间" + (System.currentTimeMillis() - startTime) + " ms");
        this.h5WebView.setLayoutParams(layoutParams);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        H5WebViewManager.getInstance().getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        // The same layoutParams are both set on the view and passed to addView, so the view fills
        // full_web_webview.
        this.mViewParent.addView(this.h5WebView, layoutParams);
    }

    private void initsdk(final Bundle savedInstanceState) {
        WDSdk.getInstance().setResultCallback(new WWTResultCallback() {
            @Override
            public void onResult(int code, JSONObject data) {
                // Code 1 builds the web view on its first arrival and then hands off to gotoWeb,
                // which notifies the page and loads the game URL.
                if (code == 1) {
                    if (TSActivityWeb.this.mViewParent == null) {
                        TSActivityWeb.this.initWebview();
                    }
                    TSActivityWeb.this.gotoWeb(data, code);
                } else if (code == 2) {
                    // Code 2 registers a new callback and initializes the SDK again, reusing the
                    // saved state from the original onCreate.
                    TSActivityWeb.this.initsdk(savedInstanceState);
                } else if (code == 17) {
                    // Hide the splash background and loading indicator
                    if (TSActivityWeb.this.Viewbg.getVisibility() == View.VISIBLE) {
                        // Acts only while the splash is still visible. The two views are hidden
                        // through runOnUiThread, so the change happens on the UI thread.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                TSActivityWeb.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TSActivityWeb.this.Viewbg.setVisibility(View.GONE);
                                        TSActivityWeb.this.monIndicator.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }.start();
                    }
                } else {
                    // Code 3 with data gains country, currency and, when uid is present, a userid
                    // copy of it. A JSONException becomes a RuntimeException thrown out of
                    // onResult.
                    if (code == 3 && data != null) {
                        try {
                            data.put("country", LanguageUtil.getLocalCountry());
                            data.put("currency", LanguageUtil.getLocalCurrency());
                            if (data.has("uid")) {
                                data.put("userid", data.getString("uid"));
                            }
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    // Every code other than 1, 2 and 17 ends here, including code 3 when data is
                    // null.
                    TSActivityWeb.this.gotoWeb(data, code);
                }
            }
        });
        // init comes before onCreate so that the SDK sees the activity's creation state after it
        // is initialized.
        WDSdk.getInstance().init(this);
        WDSdk.getInstance().onCreate(savedInstanceState);
    }

    private void gotoWeb() {
        if (this.isFirstLoading) {
            this.isFirstLoading = false;
            this.monIndicator.setVisibility(View.VISIBLE);
        }
        H5WebViewManager.getInstance().getView().post(new Runnable() {
            @Override
            public void run() {
                try {
                    String loadUrl = TSActivityWeb.this.getH5Url();
                    H5WebViewManager.getInstance().loadUrl(loadUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The work is posted to the manager's view, so each loadUrl runs through that view's queue in
     * call order. Code 7 only loads a fresh URL. Other codes call the page's akresultcallback, for
     * example code 3 with {"uid":"42"} loads javascript:akresultcallback(3,{...}). Exceptions are
     * caught and printed, not rethrown.
     */
    private void gotoWeb(final JSONObject data, final int code) {
        if (this.isFirstLoading) {
            this.isFirstLoading = false;
            this.monIndicator.setVisibility(View.VISIBLE);
        }
        H5WebViewManager.getInstance().getView().post(new Runnable() {
            @Override
            public void run() {
                try {
                    WWTLogUtil.d("TSActivityWeb:gotoWeb, code: " + code + ", data: " + data);
                    if (code == 7) {
                        String url = TSActivityWeb.this.getH5Url();
                        H5WebViewManager.getInstance().loadUrl(url);
                    } else {
                        // Pass the result to the page's JavaScript callback
                        if (data != null) {
                            H5WebViewManager.getInstance().loadUrl("javascript:akresultcallback(" + code + "," + data.toString() + ")");
                        } else {
                            H5WebViewManager.getInstance().loadUrl("javascript:akresultcallback(" + code + ",)");
                        }
                        // Code 1 is the only code that both notifies the page and then navigates
                        // to a newly stamped URL.
                        if (code == 1) {
                            String url = TSActivityWeb.this.getH5Url();
                            H5WebViewManager.getInstance().loadUrl(url);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WDSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        WDSdk.getInstance().onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WDSdk.getInstance().onPause();
        // The SDK is paused before the web view.
        H5WebViewManager.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WDSdk.getInstance().onResume();
        H5WebViewManager.getInstance().onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WDSdk.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        WDSdk.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a view that initWebview built is torn down. An empty page is loaded and the history
        // cleared before destroy. The field is then nulled so the guard in initWebview would build
        // a new view.
        if (this.h5WebView != null) {
            H5WebViewManager.getInstance().loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            H5WebViewManager.getInstance().clearHistory();
            H5WebViewManager.getInstance().destroy();
            this.h5WebView = null;
        }
        // WDSdk is told about destruction even when no web view was ever built.
        WDSdk.getInstance().onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        WDSdk.getInstance().onRestart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        WDSdk.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any exception from the framework or the SDK during a configuration change is printed
        // instead of crashing the activity.
        try {
            super.onConfigurationChanged(newConfig);
            WDSdk.getInstance().onConfigurationChanged(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // WDSdk sees every key press, but whether the key counts as handled is decided only by the
        // superclass result.
        WDSdk.getInstance().onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }
}
