/*
 * Resolves resource ids by name and type in the app's own package through getIdentifier.
 * getMainActivity returns WDSdk's activity.
 */
package com.quasarel.util.base;

import android.app.Activity;
import android.content.Context;

import com.quasarel.proxy.openapi.WDSdk;

/**
 * Looks resources up by name in the app's package.
 */
public class ResourcesUtil {

    private static int getId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource has that name and type, and that 0 is passed on
        // to callers of the id methods.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewID(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static String getStringFormResouse(Context context, String name) {
        int id = getId(context, name, "string");
        // An unknown string name yields "" instead of the exception that getString(0) would throw.
        return id == 0 ? "" : context.getString(id);
    }

    public static Activity getMainActivity() {
        // Null until WDSdk.init has stored an activity.
        return WDSdk.getInstance().getActivity();
    }
}
