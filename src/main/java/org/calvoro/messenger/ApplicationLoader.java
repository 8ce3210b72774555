/*
 * Sets up app-wide state when the process starts. This covers the application context that other
 * classes read statically, request parameters, the ad manager, and the service client with its
 * event callbacks.
 */
package org.calvoro.messenger;

import android.app.Application;
import android.content.Context;

import com.socks.library.KLog;

import org.calvoro.DataTaskHelper.http.HttpParamUtil;
import org.calvoro.common.TTAdManagerHolder;

import torvavan.Callback;
import torvavan.TTClient;
import torvavan.Torvavan;

public class ApplicationLoader extends Application {

    public static volatile Context applicationContext;
    public static TTClient ttClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because classes that read applicationContext statically, such as
        // AndroidUtilities and PhoneFormat, need it before their first use.
        applicationContext = getApplicationContext();
        HttpParamUtil.init(this);
        TTAdManagerHolder.init(this);
        // The session is handed over later through ttClient.auth(sessionId).
        ttClient = Torvavan.new_("https://service.app.example", HttpParamUtil.APP_ID_STR, "YOUR_SIGN_SECRET",
                "", "", HttpParamUtil.str_appdevice, new Callback() {
                    @Override
                    public long onCallback(long id, String name, byte[] data) {
                        // Each handler only logs the id and name and returns 0; the payload bytes
                        // are not read.
                        KLog.d("onCallback " + id + " " + name);
                        return 0;
                    }

                    @Override
                    public long onMessage(long id, String name, byte[] data) {
                        KLog.d("onMessage " + id + " " + name);
                        return 0;
                    }

                    @Override
                    public long onPush(long id, String name, byte[] data) {
                        KLog.d("onPush " + id + " " + name);
                        return 0;
                    }
                });
    }
}
