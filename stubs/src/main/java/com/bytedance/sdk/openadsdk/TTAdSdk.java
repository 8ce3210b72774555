// Stand-in for com.bytedance.sdk.openadsdk.TTAdSdk (Pangle ad service): initialises, and its ad manager loads no ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    private static TTAdManager manager;

    public static void init(Context context, TTAdConfig config) {
        manager = new TTAdManager();
    }

    public static TTAdManager getAdManager() {
        return manager;
    }
}
