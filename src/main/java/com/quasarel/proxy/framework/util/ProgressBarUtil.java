/*
 * Keeps a single non-cancelable spinner dialog in a static field. Show does nothing while one is
 * showing or the activity is missing or finishing, and hide dismisses whatever is held.
 */
package com.quasarel.proxy.framework.util;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * One not-cancelable progress dialog at a time.
 */
public class ProgressBarUtil {
    private static Dialog dialog;

    public static boolean isShow() {
        return dialog != null && dialog.isShowing();
    }

    public static void showProgressBar(Activity activity) {
        // A held dialog that is no longer showing does not block a new one; the new dialog
        // replaces the reference.
        if (isShow() || activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(activity));
        dialog.show();
    }

    public static void hideProgressBar(Activity activity) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
