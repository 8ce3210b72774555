// Stand-in for the native side (libgojni) of torvavan.Torvavan: a Robolectric shadow of its natives.
package org.calvoro.stubshadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import torvavan.Callback;
import torvavan.TTClient;
import torvavan.Torvavan;

@Implements(Torvavan.class)
public class ShadowTorvavan {

    @Implementation
    protected static void _init() {
    }

    @Implementation
    protected static TTClient new_(String host, String appId, String appKey, String userId, String token, String deviceId, Callback callback) {
        TTClient client = new TTClient();
        ShadowTTClient s = Shadow.extract(client);
        s.host = host;
        s.appId = appId;
        s.appKey = appKey;
        s.userId = userId;
        s.token = token;
        s.deviceId = deviceId;
        s.callback = callback;
        return client;
    }
}
