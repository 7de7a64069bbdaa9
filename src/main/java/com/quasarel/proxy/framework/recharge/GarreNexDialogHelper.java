package com.quasarel.proxy.framework.recharge;

import android.app.Activity;

import com.quasarel.xb.dialog.CancelDialog;

public class GarreNexDialogHelper {

    /**
     * Shows the account cancellation dialog with the given title, message and confirm listener.
     */
    public static CancelDialog createCancelDialog(Activity activity, String title, String message, CancelDialog.CancelDialogListener listener) {
        CancelDialog dialog = new CancelDialog(activity);
        dialog.setTipsMsg(title);
        dialog.setMessage(message);
        dialog.setDialogListener(listener);
        dialog.show();
        return dialog;
    }
}
