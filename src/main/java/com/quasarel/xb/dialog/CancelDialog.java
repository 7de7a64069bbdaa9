/*
 * Shows a confirmation dialog, titled from the ts_logout_account string, for logging out of the
 * account. It is built from layout, style and view ids looked up by name. The close icon and the
 * cancel button dismiss it, and they reopen the first-login screen only when CANCEL_ACCOUNT_MODE
 * equals CANCEL. Confirm dismisses it, reopens the first-login screen and then calls the optional
 * listener.
 */
package com.quasarel.xb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasarel.sdk.activity.XBFirstLoginActivity;
import com.quasarel.util.base.ResourcesUtil;
import com.quasarel.xb.config.XBProxyConfig;

import java.util.List;

public class CancelDialog extends Dialog implements View.OnClickListener {

	private Button ts_cancel_btn;
	private TextView ts_sure_btn;
	private TextView messageTextView;
	private ImageView ts_iv_close;
	private TextView xb_tv_title;
	private CancelDialogListener listener;
	
	public CancelDialog(Context context) {
		// Each view fetched below is used at once, so if the layout lacks one of these ids the
		// constructor fails with a null reference.
		super(context, ResourcesUtil.getStyleId(context, "ts_ProgressDialog"));
		
		setContentView(ResourcesUtil.getLayoutId(context, "ts_cancel_dialog"));
		// The window attributes are changed in place before the dialog is first shown, which
		// centers it.
		getWindow().getAttributes().gravity = Gravity.CENTER;
		
        this.ts_iv_close = findViewById(ResourcesUtil.getViewID(context, "ts_iv_close"));
        // The close icon is shown whatever visibility the layout gives it.
        ts_iv_close.setVisibility(View.VISIBLE);
        this.ts_iv_close.setOnClickListener(this);

		xb_tv_title = findViewById(ResourcesUtil.getViewID(context, "xb_tv_title"));
		xb_tv_title.setText(ResourcesUtil.getStringFormResouse(context,"ts_logout_account"));
		messageTextView = findViewById(ResourcesUtil.getViewID(context, "dialog_message"));
		this.ts_sure_btn = findViewById(ResourcesUtil.getViewID(context, "xb_tv_confirm_logout"));
		ts_sure_btn.setOnClickListener(this);
        this.ts_cancel_btn = findViewById(ResourcesUtil.getViewID(context, "cancel"));
		ts_cancel_btn.setOnClickListener(this);

	}

	public void setMessage(CharSequence message){
		messageTextView.setText(message);
	}

	public void setTipsMsg(String msg){
		// Replaces the default logout title set in the constructor.
		xb_tv_title.setText(msg);
	}

	/**
	 * Without a listener, confirm still dismisses the dialog and reopens the login screen.
	 */
	public void setDialogListener(CancelDialogListener listener){
		this.listener = listener;
	}

	public interface CancelDialogListener{
		void sure();
	}
	
	@Override
	public void onClick(View v) {
		// With the default mode 0, closing behaves like confirming except that the listener is not
		// called.
		if(v == ts_iv_close || v == ts_cancel_btn){
			this.dismiss();
			if (XBProxyConfig.CANCEL_ACCOUNT_MODE == XBProxyConfig.CANCEL){
				XBFirstLoginActivity.getInstance().show();
			}

		}else if(v == ts_sure_btn){//确定按钮
			this.dismiss();
			// The login screen is shown before the listener runs, so the listener's work happens
			// with that screen already up.
			XBFirstLoginActivity.getInstance().show();
			if (listener != null){
				listener.sure();
			}

		}
	}

	/**
	 * These overrides only call the superclass.
	 */
	@Override
	public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
		super.onProvideKeyboardShortcuts(data, menu, deviceId);
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
		super.onPointerCaptureChanged(hasCapture);
	}
}
