/*
 * Keeps at most one untitled, non-cancelable spinner dialog in a static field. Showing a new one
 * first dismisses the old one, and closing twice does nothing the second time.
 */
package com.quasarel.proxy.framework.recharge;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The wait indicator shown while the SDK server makes an order.
 */
public class AppProgressDialog {
    private static Dialog dialog;

    public static void showSecDialog(Activity activity) {
        closeSecDialog();
        // The old dialog is closed even when no new one can be shown because the activity is
        // missing or finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(activity));
        dialog.show();
    }

    public static void closeSecDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
