/*
 * Shows a pay URL in a full-screen dialog that holds a WebView with JavaScript enabled and a close
 * button in the top end corner. Callers get the dialog through getInstance, set the URL and an
 * optional close listener, and then call show. Before loading the URL, show passes its orderid
 * query value to WwtOrderId. Any dismissal, whether from the button or elsewhere, runs the dismiss
 * listener, which forwards to the close listener when one is set.
 */
package com.quasarel.xb.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.quasarel.proxy.framework.recharge.wap.WwtOrderId;

/**
 * The web pay page in a full-screen dialog with a close button. Closing it (button or back key)
 * calls the close listener.
 */
public class XBSdkPayWebViewDialog extends Dialog {
    /**
     * Cached dialog, rebuilt when a different activity asks, because the dialog and its WebView
     * are created on the activity that built them.
     */
    private static XBSdkPayWebViewDialog instance;
    private final Activity activity;
    private final WebView webView;
    private String wapurl;
    private CloseListener closeListener;

    public interface CloseListener {
        void onClose();
    }

    /** One dialog per activity. */
    public static XBSdkPayWebViewDialog getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new XBSdkPayWebViewDialog(activity);
        }
        return instance;
    }

    private XBSdkPayWebViewDialog(Activity activity) {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.activity = activity;
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        ImageButton close = new ImageButton(activity);
        close.setId(android.R.id.closeButton);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(v -> dismiss());
        FrameLayout root = new FrameLayout(activity);
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        setOnDismissListener(d -> {
            if (closeListener != null) {
                closeListener.onClose();
            }
        });
    }

    public void setWapurl(String wapurl) {
        this.wapurl = wapurl;
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /** Loads the pay URL; its orderid parameter is the web order asked about on resume. */
    @Override
    public void show() {
        // setWapurl must be called first, because Uri.parse throws on a null string; a URL without
        // an orderid parameter passes null.
        WwtOrderId.setOrderId(Uri.parse(wapurl).getQueryParameter("orderid"));
        webView.loadUrl(wapurl);
        super.show();
    }
}
