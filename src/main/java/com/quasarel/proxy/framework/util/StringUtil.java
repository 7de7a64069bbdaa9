package com.quasarel.proxy.framework.util;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {

    /**
     * Parses JSON text (single quotes and bare keys are accepted); other text becomes {"msg": text}.
     */
    public static JSONObject toJSON(String text) {
        JSONObject json = new JSONObject();
        if (text == null || text.isEmpty()) {
            return json;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            try {
                json.put("msg", text);
            } catch (JSONException ignored) {
            }
            return json;
        }
    }
}
