package com.garrenex.web;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Full-screen activity that hosts the H5 game page and forwards every lifecycle event to WDSdk,
 * which reports its results back through the callback set in initsdk.
 */
public class TSActivityWeb extends FragmentActivity {
    /**
     * Recreated on each onCreate; the visibility listener posts through whichever instance is
     * current.
     */
    private static Handler sHandler;
    ImageView Viewbg;
    private ViewGroup h5WebView;
    private ViewGroup mViewParent;
    MonIndicator monIndicator;
    private boolean isFistLoading = true;
    // Hides the system bars (immersive fullscreen on API 19+).
    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            TSActivityWeb.this.getWindow().getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= 19 ? 5894 : 2);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(this, "dcsdk_web_fullscreen"));
        sHandler = new Handler();
        sHandler.post(this.mHideRunnable);
        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= 11) {
            // Any change in system UI visibility, such as a swipe revealing the bars, reposts the
            // hide runnable, so the bars are hidden again.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    TSActivityWeb.sHandler.post(TSActivityWeb.this.mHideRunnable);
                }
            });
        }
        // 128 is FLAG_KEEP_SCREEN_ON, so the screen stays on while this activity is shown.
        getWindow().addFlags(128);
        getWindow().setSoftInputMode(18);
        this.Viewbg = (ImageView) findViewById(ResourcesUtil.getViewID(this, "full_web_bgiv"));
        this.Viewbg.setBackgroundResource(ResourcesUtil.getDrawableId(this, "ts_splash_bg"));
        this.Viewbg.setVisibility(0);
        this.monIndicator = (MonIndicator) findViewById(ResourcesUtil.getViewID(this, "monIndicator"));
        // An empty or "0" style gives white dots and "1" gives black; any other value keeps the
        // indicator's own colors.
        if (TextUtils.isEmpty(WWTProxyConfig.Ts_LOADVIEW_STYLE) || "0".equals(WWTProxyConfig.Ts_LOADVIEW_STYLE)) {
            this.monIndicator.setColors(new int[]{-1, -1, -1, -1, -1});
        } else if ("1".equals(WWTProxyConfig.Ts_LOADVIEW_STYLE)) {
            this.monIndicator.setColors(new int[]{-16777216, -16777216, -16777216, -16777216, -16777216});
        }
        // Runs last so the background and indicator views exist before any SDK result arrives.
        initsdk(savedInstanceState);
    }

    /**
     * Picks reviewUrl when review is 1 and redirectUrl otherwise, and adds platform only when it
     * is set, e.g. base?partner_type=A&gameid=B&platform=C&time=<millis>. Values are concatenated
     * as they are, without URL encoding.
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
     * Builds the web view at most once; later calls return at once. It fills its parent (-1 is
     * MATCH_PARENT).
     */
    private void initWebview() {
        if (this.h5WebView != null) {
            return;
        }
        this.mViewParent = (ViewGroup) findViewById(ResourcesUtil.getViewID(this, "full_web_webview"));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        layoutParams.width = -1;
        layoutParams.height = -1;
        long tt = System.currentTimeMillis();
        if (this.h5WebView == null) {
            this.h5WebView = H5WebViewManager.getInstance().getWebView(this, true);
        }
        WWTLogUtil.d("initWebview 设置webview的时间" + String.valueOf(System.currentTimeMillis() - tt) + " ms");
        this.h5WebView.setLayoutParams(layoutParams);
        getWindow().setFormat(-3);
        H5WebViewManager.getInstance().getView().setOverScrollMode(0);
        this.mViewParent.addView(this.h5WebView, layoutParams);
    }

    private void initsdk(final Bundle savedInstanceState) {
        // The callback is registered before init so that results raised during init also reach it.
        WDSdk.getInstance().setResultCallback(new WWTResultCallback() {
            @Override
            public void onResult(int code, JSONObject data) {
                final int ncode = code;
                final JSONObject ndata = data;
                // The web view is built lazily on the first code 1 result, then that result goes
                // to the page.
                if (code == 1) {
                    if (TSActivityWeb.this.mViewParent == null) {
                        TSActivityWeb.this.initWebview();
                    }
                    TSActivityWeb.this.gotoWeb(ndata, ncode);
                } else if (ncode == 2) {
                    // Code 2 runs the whole setup again, re-registering the callback and calling
                    // init and onCreate. No retry limit is kept.
                    TSActivityWeb.this.initsdk(savedInstanceState);
                } else if (ncode == 17) {
                    // Hide the splash background and loading indicator
                    if (TSActivityWeb.this.Viewbg.getVisibility() == 0) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                TSActivityWeb.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TSActivityWeb.this.Viewbg.setVisibility(8);
                                        TSActivityWeb.this.monIndicator.setVisibility(8);
                                    }
                                });
                            }
                        }.start();
                    }
                } else {
                    // For code 3, local country and currency are added and uid is copied to userid
                    // before forwarding. A JSON error is rethrown unchecked.
                    if (ncode == 3 && ndata != null) {
                        try {
                            ndata.put("country", LanguageUtil.getLocalCountry());
                            ndata.put("currency", LanguageUtil.getLocalCurrency());
                            if (ndata.has("uid")) {
                                ndata.put("userid", ndata.getString("uid"));
                            }
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    TSActivityWeb.this.gotoWeb(ndata, ncode);
                }
            }
        });
        WDSdk.getInstance().init(this);
        WDSdk.getInstance().onCreate(savedInstanceState);
    }

    private void gotoWeb() {
        if (this.isFistLoading) {
            this.isFistLoading = false;
            this.monIndicator.setVisibility(0);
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
     * The first call shows the loading indicator. The load is posted to the web view so it runs on
     * the UI thread.
     */
    private void gotoWeb(final JSONObject data, final int code) {
        if (this.isFistLoading) {
            this.isFistLoading = false;
            this.monIndicator.setVisibility(0);
        }
        H5WebViewManager.getInstance().getView().post(new Runnable() {
            @Override
            public void run() {
                try {
                    WWTLogUtil.d("TSActivityWeb:gotoWeb, code: " + code + ", data: " + String.valueOf(data));
                    // Code 7 only reloads the H5 page. Every other code is passed to the page's
                    // akresultcallback, with data's JSON text as the second argument.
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
                        // After the callback, code 1 also loads the H5 page.
                        if (code == 1) {
                            String url2 = TSActivityWeb.this.getH5Url();
                            H5WebViewManager.getInstance().loadUrl(url2);
                        } else if (code == 3 || code == 9) {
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
        // Only tears down a web view this activity created. It is blanked and its history cleared
        // before destroy, and the field is cleared so initWebview could build it again.
        if (this.h5WebView != null) {
            H5WebViewManager.getInstance().loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            H5WebViewManager.getInstance().clearHistory();
            H5WebViewManager.getInstance().destroy();
            this.h5WebView = null;
        }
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
        try {
            super.onConfigurationChanged(newConfig);
            WDSdk.getInstance().onConfigurationChanged(newConfig);
            if (getResources().getConfiguration().orientation != 2) {
                int i = getResources().getConfiguration().orientation;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // WDSdk sees every key press, but its result is ignored and default key handling always
        // runs.
        WDSdk.getInstance().onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }
}
