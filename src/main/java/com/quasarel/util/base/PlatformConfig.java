/*
 * Loads the assets properties file once and answers lookups with a caller-given default. load must
 * run before getData, or every lookup returns its default.
 */
package com.quasarel.util.base;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings, read once from assets/platform_config.properties.
 */
public class PlatformConfig {
    private static final String FILE = "platform_config.properties";
    private static PlatformConfig instance;
    private final Properties data = new Properties();
    private boolean loaded = false;

    public static PlatformConfig getInstance() {
        if (instance == null) {
            instance = new PlatformConfig();
        }
        return instance;
    }

    public void load(Context context) {
        if (loaded) {
            return;
        }
        try (InputStream in = context.getAssets().open(FILE)) {
            data.load(in);
            // Set only after a successful read, so a failed load can be tried again by the next
            // load call.
            loaded = true;
        } catch (Exception e) {
            WWTLogUtil.e("PlatformConfig: " + FILE + " not read. " + e);
        }
    }

    public String getData(String key, String def) {
        // A missing key, or a file that was never loaded, gives def.
        return data.getProperty(key, def);
    }
}
