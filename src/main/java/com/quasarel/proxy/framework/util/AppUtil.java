/*
 * Wraps SharedPreferences reads and writes by file name, and returns the first language of the
 * device's locale list.
 */
package com.quasarel.proxy.framework.util;

import android.content.Context;

/**
 * Small key-value files kept in the app's private storage, and the device language.
 */
public class AppUtil {
    private final Context mContext;

    private AppUtil(Context context) {
        // Keeps the application context, so the activity passed in is not held; each getInstance
        // call builds a new wrapper.
        mContext = context.getApplicationContext();
    }

    public static AppUtil getInstance(Context context) {
        return new AppUtil(context);
    }

    public String getDataFromFile(String file, String key, String def) {
        return mContext.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, def);
    }

    /**
     * The caller picks the file mode; apply writes to disk in the background, while a read right
     * after still sees the new value.
     */
    public void saveDataToFile(String file, String key, String value, int mode) {
        mContext.getSharedPreferences(file, mode).edit().putString(key, value).apply();
    }

    public static String getLanguage(Context context) {
        // Gives a language code such as en from the first configured locale.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
