/*
 * onCreate records the activity. showFloatingWindow adds the app icon as a 48 dp ImageView to the
 * activity's content view, vertically centred on the start edge, and a tap on it opens WWTSDK's
 * customer service. onDestroy removes the icon and clears it, so it can be shown again later.
 */
package com.quasarel.xb.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quasarel.game.sdk.WWTSDK;
import com.quasarel.proxy.framework.util.CommonUtils;

/**
 * Floating icon over the game (the app's icon, left edge); tapping it opens customer service.
 */
public class XBFloatWindow {
    private static XBFloatWindow instance;
    /**
     * Set by onCreate; while it is null, showFloatingWindow does nothing.
     */
    private Activity mActivity;
    /**
     * Non-null while the icon is attached, which stops a second icon from being added.
     */
    private ImageView icon;

    public static XBFloatWindow getInstance() {
        if (instance == null) {
            instance = new XBFloatWindow();
        }
        return instance;
    }

    public void onCreate(Activity activity) {
        mActivity = activity;
    }

    /** Adds the icon to the activity's content; a second call while it shows does nothing. */
    public void showFloatingWindow(XBFloatingWindowState state) {
        if (mActivity == null || icon != null) {
            return;
        }
        icon = new ImageView(mActivity);
        icon.setImageDrawable(mActivity.getApplicationInfo().loadIcon(mActivity.getPackageManager()));
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WWTSDK.getInstance().openCustomerService();
            }
        });
        // 48 dp are converted to pixels and used for both width and height.
        int size = CommonUtils.dip2px(mActivity, 48);
        ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(icon,
                new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void onDestroy() {
        // Removes the icon from whatever parent holds it, then clears the field so the next show
        // builds a new icon; the stored activity is kept.
        if (icon != null && icon.getParent() != null) {
            ((ViewGroup) icon.getParent()).removeView(icon);
        }
        icon = null;
    }
}
