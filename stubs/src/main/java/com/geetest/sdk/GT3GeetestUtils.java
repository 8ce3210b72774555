// Stand-in for com.geetest.sdk.GT3GeetestUtils (Geetest captcha SDK): shows no captcha and answers each one as passed.
package com.geetest.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.security.MessageDigest;

public class GT3GeetestUtils {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GT3ConfigBean config;

    public GT3GeetestUtils(Activity activity) {
    }

    public void init(GT3ConfigBean config) {
        this.config = config;
    }

    /**
     * Starts the captcha with the registration JSON given through setApi1Json. Without a challenge it
     * fails; else the captcha counts as solved: validate is the MD5 hex of the challenge, seccode the same.
     */
    public void getGeetest() {
        GT3Listener listener = config == null ? null : config.getListener();
        JSONObject api1 = config == null ? null : config.getApi1Json();
        if (listener == null) {
            return;
        }
        handler.post(() -> {
            String challenge = api1 == null ? "" : api1.optString("challenge");
            if (challenge.isEmpty()) {
                listener.onFailed(new GT3ErrorBean("-1", "api1 has no challenge"));
                return;
            }
            listener.onApi1Result(api1.toString());
            listener.onDialogReady("0");
            try {
                String validate = md5(challenge);
                JSONObject result = new JSONObject();
                result.put("geetest_challenge", challenge);
                result.put("geetest_seccode", validate);
                result.put("geetest_validate", validate);
                listener.onDialogResult(result.toString());
            } catch (Exception e) {
                listener.onFailed(new GT3ErrorBean("-2", e.toString()));
            }
        });
    }

    public void showSuccessDialog() {
        handler.post(() -> {
            if (config != null && config.getListener() != null) {
                config.getListener().onSuccess("");
            }
        });
    }

    public void showFailedDialog() {
        handler.post(() -> {
            if (config != null && config.getListener() != null) {
                config.getListener().onFailed(new GT3ErrorBean("-3", "validate failed"));
            }
        });
    }

    public void destory() {
        handler.removeCallbacksAndMessages(null);
        config = null;
    }

    private static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
            b.append(String.format("%02x", x & 0xFF));
        }
        return b.toString();
    }
}
