/*
 * Base for Robolectric tests that start TSActivityWeb against a local SdkServer and capture each
 * result the SDK sends to the page. TestApp resets the static fields of the listed packages on
 * every application start, so singletons do not carry over between tests. startServer points
 * SDK_URL at the server before each test. launch starts the activity and waits for the page, and
 * record then wraps the result callback. settle and waitFor drive the main looper and the SDK's
 * HTTP pool until both are quiet, which tap and login rely on.
 */
package com.garrenex.web;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.dcproxy.framework.utilsweb.H5WebViewManager;
import com.google.firebase.FirebaseApp;
import com.quasarel.proxy.framework.callback.WWTResultCallback;
import com.quasarel.proxy.framework.util.WWTHttpUtil;
import com.quasarel.proxy.openapi.WDSdk;
import com.quasarel.sdk.activity.WWTBaseDialog;
import com.quasarel.util.base.PlatformConfig;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import server.SdkServer;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Starts the app as Android does, against the SDK server stand-in, and records what reaches the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestBase.TestApp.class)
public abstract class AppTestBase {
    /**
     * Folders under target/classes whose static fields are recorded and restored; from the
     * firebase tree, only auth and analytics are included.
     */
    private static final String[] OWN = {"com/quasarel", "com/dcproxy", "com/garrenex", "com/samsung", "com/kakao",
            "com/gaa", "com/navercorp", "com/google/firebase/auth", "com/google/firebase/analytics"};
    /**
     * Each static field's value as first recorded; it is filled once and kept for the whole run
     * because it is static.
     */
    private static Map<Field, Object> initial;
    protected static HttpServer server;

    protected ActivityController<TSActivityWeb> controller;
    protected TSActivityWeb activity;
    protected final List<Object[]> results = new ArrayList<>();

    /** Puts every static field of the app and its stand-ins back as it was before the first start. */
    public static class TestApp extends XBApplication {
        @Override
        public void onCreate() {
            try {
                if (initial == null) {
                    initial = new HashMap<>();
                    for (String dir : OWN) {
                        Path root = Paths.get("target/classes", dir);
                        if (!Files.isDirectory(root)) continue;
                        try (Stream<Path> files = Files.walk(root)) {
                            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                                String name = Paths.get("target/classes").relativize(file).toString();
                                Class<?> c;
                                try {
                                    // Loading with initialize set to true runs the static
                                    // initialisers, so the recorded values are their results;
                                    // classes that fail to link are skipped.
                                    c = Class.forName(name.replace('/', '.').replace(".class", ""), true, getClassLoader());
                                } catch (LinkageError skipped) {
                                    continue;
                                }
                                for (Field f : c.getDeclaredFields()) {
                                    if (Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                                        f.setAccessible(true);
                                        initial.put(f, f.get(null));
                                    }
                                }
                            }
                        }
                    }
                }
                // The recorded collections, maps and AtomicBooleans are the same objects still in
                // use, so their contents are reset in place, final fields included. For example, a
                // static list filled by an earlier test comes back empty. Non-final fields are
                // then set back to the recorded reference.
                for (Map.Entry<Field, Object> e : initial.entrySet()) {
                    Object value = e.getValue();
                    if (value instanceof Collection) ((Collection<?>) value).clear();
                    if (value instanceof Map) ((Map<?, ?>) value).clear();
                    if (value instanceof AtomicBoolean) ((AtomicBoolean) value).set(false);
                    if (!Modifier.isFinal(e.getKey().getModifiers())) e.getKey().set(null, value);
                }
            } catch (IOException | ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            // Firebase instances are cleared so that super.onCreate can set Firebase up again in
            // each new application.
            FirebaseApp.clearInstancesForTest();
            super.onCreate();
        }
    }

    /** The SDK server stand-in on a free port of this machine; SDK_URL points at it. */
    @Before
    public void startServer() throws Exception {
        // A single server for the whole run, bound to port 0 so the system picks a free port;
        // SdkServer.reset runs before every test.
        if (server == null) {
            server = SdkServer.start(0);
        }
        SdkServer.reset();
        // SDK_URL is written again before each test, so a test that points it elsewhere does not
        // affect the next one.
        setting("SDK_URL", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Writes directly into PlatformConfig's private data Properties by reflection, so the value
     * applies to whatever reads it afterwards.
     */
    protected void setting(String key, String value) throws Exception {
        Field data = PlatformConfig.class.getDeclaredField("data");
        data.setAccessible(true);
        ((Properties) data.get(PlatformConfig.getInstance())).setProperty(key, value);
    }

    /** Starts TSActivityWeb as Android does and waits until the init answer (result 1) loaded the page. */
    protected TSActivityWeb launch() {
        controller = Robolectric.buildActivity(TSActivityWeb.class).setup();
        activity = controller.get();
        // The first loaded URL that starts with http shows that the init answer arrived and the
        // page was loaded.
        waitFor(() -> webView() != null && lastUrl() != null && lastUrl().startsWith("http"));
        record();
        return activity;
    }

    /** Records each result that reaches the page, then hands it on to TSActivityWeb's callback. */
    protected void record() {
        // Keeps the current callback and installs a wrapper that records each code and its data
        // before passing them on; a later setResultCallback replaces the wrapper.
        WWTResultCallback page = WDSdk.getInstance().getResultCallback();
        WDSdk.getInstance().setResultCallback((code, data) -> {
            results.add(new Object[]{code, data});
            page.onResult(code, data);
        });
    }

    protected List<Integer> codes() {
        List<Integer> codes = new ArrayList<>();
        results.forEach(r -> codes.add((Integer) r[0]));
        return codes;
    }

    /**
     * Gives the data of the last result with this code, or null when none arrived; after results
     * 3, 31 and 3, it returns the second 3's data.
     */
    protected JSONObject result(int code) {
        JSONObject last = null;
        for (Object[] r : results) {
            if ((Integer) r[0] == code) last = (JSONObject) r[1];
        }
        return last;
    }

    /** Taps the current SDK screen's button for a login type (or "close"). */
    protected void tap(String tag) {
        // Clicks the view in the current SDK dialog whose tag equals the argument, then settles so
        // that any HTTP calls the click starts can finish.
        WWTBaseDialog.getCurrentDialog().getWindow().getDecorView().findViewWithTag(tag).performClick();
        settle();
    }

    /** The page's login() and the first-login screen's button for a login type; returns the new result 3. */
    protected JSONObject login(String tag) {
        // Counts the earlier results with code 3, so the wait ends only on a new one; with two
        // logins already recorded, it waits for a third.
        int before = Collections.frequency(codes(), 3);
        js().login();
        settle();
        tap(tag);
        waitFor(() -> Collections.frequency(codes(), 3) > before);
        return result(3);
    }

    protected WebView webView() {
        return (WebView) H5WebViewManager.getInstance().getView();
    }

    protected H5WebViewManager.WDSdkBridge js() {
        return (H5WebViewManager.WDSdkBridge) shadowOf(webView()).getJavascriptInterface("WDSdk");
    }

    protected String lastUrl() {
        // Robolectric's WebView shadow records each loaded URL, including javascript: calls, so
        // this also reads the results sent to the page.
        return shadowOf(webView()).getLastLoadedUrl();
    }

    /** Lets the SDK's HTTP calls finish and runs what they post to the main thread. */
    protected void settle() {
        try {
            // WWTHttpUtil's private EXECUTOR is read by reflection to see whether HTTP work is
            // still queued or running.
            Field field = WWTHttpUtil.class.getDeclaredField("EXECUTOR");
            field.setAccessible(true);
            ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(null);
            // Stops only after three passes in a row, 20 ms apart, with no active or queued task;
            // a busy pass resets the count to zero, since a finished task may post more work.
            for (int quiet = 0; quiet < 3; ) {
                shadowOf(Looper.getMainLooper()).idle();
                boolean busy = executor.getActiveCount() > 0 || !executor.getQueue().isEmpty();
                quiet = busy ? 0 : quiet + 1;
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    protected void waitFor(BooleanSupplier condition) {
        // Checks the condition, settles between checks, and throws AssertionError once about ten
        // seconds have passed.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            settle();
        }
    }
}
