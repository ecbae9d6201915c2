// Stand-in for AppLovin's internal BundleUtils: a Bundle as JSON.
package com.applovin.impl.sdk.utils;

import android.os.Bundle;
import org.json.JSONException;
import org.json.JSONObject;

public class BundleUtils {
    public static JSONObject toJSONObject(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle == null) return json;
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            try {
                json.put(key, value instanceof Bundle ? toJSONObject((Bundle) value) : JSONObject.wrap(value));
            } catch (JSONException ignored) {
            }
        }
        return json;
    }
}
