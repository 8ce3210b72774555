// Stand-in for com.geetest.onepassv2.listener.OnePassListener (Geetest one-tap number check): the result of getToken.
package com.geetest.onepassv2.listener;

import org.json.JSONObject;

public abstract class OnePassListener {
    public abstract void onTokenFail(JSONObject result);

    public abstract void onTokenSuccess(JSONObject result);
}
