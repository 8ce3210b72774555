// Stand-in for KLog (com.socks.library), a log helper that is not served: logs through android.util.Log.
package com.socks.library;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public final class KLog {

    private static final String TAG = "KLog";

    private KLog() {
    }

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, Object... msg) {
        StringBuilder b = new StringBuilder();
        for (Object o : msg) {
            b.append(o).append(' ');
        }
        Log.e(tag, b.toString().trim());
    }

    public static void json(String json) {
        String s = json;
        try {
            String t = json == null ? "" : json.trim();
            if (t.startsWith("{")) {
                s = new JSONObject(t).toString(4);
            } else if (t.startsWith("[")) {
                s = new JSONArray(t).toString(4);
            }
        } catch (Exception ignored) {
        }
        Log.d(TAG, String.valueOf(s));
    }
}
