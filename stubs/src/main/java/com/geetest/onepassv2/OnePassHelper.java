// Stand-in for com.geetest.onepassv2.OnePassHelper (Geetest one-tap number check): no carrier to ask; a token for any number.
package com.geetest.onepassv2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.geetest.onepassv2.listener.OnePassListener;

import org.json.JSONObject;

import java.util.UUID;

public class OnePassHelper {

    private static final OnePassHelper INSTANCE = new OnePassHelper();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static OnePassHelper with() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    /** Answers with the number, a process id and an access code, as the carrier check would. */
    public void getToken(String phone, String appId, OnePassListener listener) {
        handler.post(() -> {
            try {
                JSONObject json = new JSONObject();
                json.put("phone", phone);
                json.put("process_id", UUID.randomUUID().toString());
                json.put("accesscode", UUID.randomUUID().toString());
                listener.onTokenSuccess(json);
            } catch (Exception e) {
                listener.onTokenFail(new JSONObject());
            }
        });
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }
}
