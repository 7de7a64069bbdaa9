package com.quasarel.proxy.framework.callback;

import org.json.JSONObject;

/**
 * Receives every SDK result as a code and its data; the game page gets them as akresultcallback.
 */
public interface WWTResultCallback {
    void onResult(int code, JSONObject data);
}
