package com.garrenex.web;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.quasarel.util.base.PlatformConfig;
import com.quasarel.xb.config.XBProxyConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.net.URI;

import server.SdkServer;

/**
 * Starts the SDK server stand-in, then XBApplication and TSActivityWeb as Android starts them,
 * lets the page finish loading and log in as a guest, and prints the page's URL and every result.
 */
@Config(application = XBApplication.class)
public class StartRun extends AppTestBase {
    /** The stand-in on the port of the settings' SDK_URL. */
    @Override
    @Before
    public void startServer() throws Exception {
        server = SdkServer.start(URI.create(PlatformConfig.getInstance().getData("SDK_URL", "")).getPort());
        System.out.println("SDK server stand-in on " + PlatformConfig.getInstance().getData("SDK_URL", ""));
    }

    @Test
    public void start() {
        launch();
        System.out.println("page loaded: " + lastUrl());
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), lastUrl());
        waitFor(() -> activity.Viewbg.getVisibility() != View.VISIBLE);
        login(XBProxyConfig.LOGIN_TYPE_VISITORS);
        System.out.println("the page's login(), then Guest on the first-login screen: " + lastUrl());
        for (Object[] result : results) {
            System.out.println("result " + result[0] + ": " + result[1]);
        }
    }
}
