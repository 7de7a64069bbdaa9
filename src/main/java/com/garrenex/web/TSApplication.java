package com.garrenex.web;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.quasarel.proxy.framework.WWTProxyConfig;
import com.quasarel.util.base.PlatformConfig;

/**
 * Loads the settings before anything reads them, copies the ones kept as static fields and
 * initialises Firebase.
 */
public class TSApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PlatformConfig.getInstance().load(this);
        WWTProxyConfig.Ts_LOADVIEW_STYLE = PlatformConfig.getInstance().getData("Ts_LOADVIEW_STYLE", "");
        FirebaseApp.initializeApp(this);
    }
}
