/*
 * Holds a single tips dialog in static fields. initTipsDialog builds the dialog and its views.
 * replaceResource, setMessage and showTipsDialog all use those views, so init must come first.
 * Each init dismisses the previous dialog and clears the listener, so setDialogListener has to be
 * called after it.
 */
package com.quasarel.xb.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasarel.proxy.framework.util.CommonUtils;

/**
 * Tips dialog (title, message, one button) of the age tip icon; not cancelable, its button calls
 * the listener.
 */
public class DcLimitsTipsDailog {
    private static Dialog dialog;
    private static TextView titleView;
    private static TextView messageView;
    private static Button button;
    private static TipsDialogListener listener;

    public interface TipsDialogListener {
        void onclick();
    }

    public static void initTipsDialog(Activity activity) {
        // The old dialog is dismissed before its field is overwritten, so it is not left showing
        // with no reference to it.
        closeTipsDialog();
        listener = null;
        dialog = new Dialog(activity);
        // Back and outside taps do not close it; only closeTipsDialog or code run by the listener
        // can.
        dialog.setCancelable(false);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        // 16 dp are converted to pixels for the device's density.
        int padding = CommonUtils.dip2px(activity, 16);
        column.setPadding(padding, padding, padding, padding);
        titleView = new TextView(activity);
        messageView = new TextView(activity);
        button = new Button(activity);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click does nothing; the button never dismisses the
                // dialog by itself.
                if (listener != null) {
                    listener.onclick();
                }
            }
        });
        column.addView(titleView);
        column.addView(messageView);
        column.addView(button);
        dialog.setContentView(column);
    }

    public static void replaceResource(String title, String buttonText) {
        titleView.setText(title);
        button.setText(buttonText);
    }

    public static void setMessage(String message) {
        messageView.setText(message);
    }

    public static void setDialogListener(TipsDialogListener tipsDialogListener) {
        listener = tipsDialogListener;
    }

    public static void showTipsDialog() {
        dialog.show();
    }

    public static void closeTipsDialog() {
        // Does nothing before the first init.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
