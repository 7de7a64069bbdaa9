/*
 * Builds share text from a JSON's message and SDKHostUrl fields, opens the system chooser and
 * reports the outcome to whichever of the two listeners are given.
 */
package com.quasarel.xb.sdk;

import android.app.Activity;
import android.content.Intent;

import com.quasarel.proxy.framework.global.FacebookInterface;
import com.quasarel.sdk.listener.XBShareListener;
import com.quasarel.xb.utils.DcLogUtil;

import org.json.JSONObject;

/**
 * Shares the JSON's message and link (SDKHostUrl) through the system share sheet.
 * Both listeners get 1 when the sheet opens, -1 when it cannot.
 */
public class XBShare {

    public void share(Activity activity, int type, String json, FacebookInterface.OnFacebookGameShareListener fbListener, XBShareListener listener) {
        int code = 1;
        String info = "share started";
        try {
            JSONObject obj = new JSONObject(json);
            // A missing field becomes empty, and trim removes the stray space; with both fields
            // missing, the shared text is empty.
            String text = (obj.optString("message", "") + " " + obj.optString("SDKHostUrl", "")).trim();
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
            activity.startActivity(Intent.createChooser(send, null));
        } catch (Exception e) {
            code = -1;
            info = String.valueOf(e);
        }
        DcLogUtil.d("XBShare:share type: " + type + ", code: " + code + ", info: " + info);
        if (null != fbListener) {
            fbListener.onFacebookGameShareFinished(code, info);
        }
        if (null != listener) {
            listener.onGameShareFinished(type, code, info);
        }
    }
}
