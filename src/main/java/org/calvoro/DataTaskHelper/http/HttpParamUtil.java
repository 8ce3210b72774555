/*
 * Holds process-wide request state in static fields: the login token, the session id, the server
 * timestamp used when signing, and device details. init reads the app version, network type,
 * device id, model and OS release from a Context. addHeaders copies these values onto a request as
 * headers, so init should run first or those headers go out empty. Some fields that are still
 * missing after init are set to "unknown".
 */
package org.calvoro.DataTaskHelper.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.calvoro.messenger.MessagesController;

public class HttpParamUtil {
    /**
     * Read by AbsHttpMethod when signing and by addHeaders; a null or blank value means no btToken
     * header is sent.
     */
    public static String btToken;
    /**
     * Sent as timeStamp in every signed request.
     */
    public static long timeStamp;
    public static long localTimeStamp;
    public static String newLoginPhone = "";
    public static String sessionId = "";
    public static int userId = 0;
    public static String str_appinternalver;// 内部版本号
    public static String str_appver;// 外部版本号
    public static String str_networkmode;// 网络连接方式
    public static String str_appdevice;// 应用唯一标识
    public static String str_appbrand;// 手机品牌
    public static String str_systype;// 系统类型
    public static String str_sysver;// 手机系统版本

    public static final String SYSVER = "systemVer";
    public static final String SYSTYPE = "platform";
    public static final String APPBRAND = "appBrand";
    public static final String APPVER = "version";
    /**
     * Shares the key "version" with APPVER; addHeaders sends only str_appver, the version name,
     * under that key.
     */
    public static final String APPINTERNALVER = "version";
    public static final String APPDEVICE = "deviceId";
    public static final String NETWORKMODE = "netType";
    public static final String CHANNEL = "channel";
    public static final String APP_ID = "appId";
    public static final String BT_TOKEN = "btToken";
    public static final String CHANNEL_STR = "10000";
    public static final String APP_ID_STR = "YOUR_APP_ID";

    public static void addHeaders(AbsHttpMethod m) {
        m.addHeader(SYSVER, str_sysver);
        m.addHeader(SYSTYPE, str_systype);
        m.addHeader(APPBRAND, str_appbrand);
        m.addHeader(APPDEVICE, str_appdevice);
        m.addHeader(NETWORKMODE, str_networkmode);
        m.addHeader(APPVER, str_appver);
        // The token and session headers are added only when non-blank, unlike the other headers,
        // where addHeader turns a null value into an empty string.
        if (btToken != null && btToken.trim().length() > 0)
            m.addHeader(BT_TOKEN, btToken);
        if (sessionId != null && sessionId.trim().length() > 0)
            m.addHeader("sessionId", sessionId);
        m.addHeader(CHANNEL, CHANNEL_STR);
        m.addHeader(APP_ID, APP_ID_STR);
        // The language header is 1 when the saved language is zh, which is also the default when
        // none is saved, and 2 for any other language.
        String language = MessagesController.getGlobalMainSettings().getString("language", "zh");
        if ("zh".equals(language)) {
            m.addHeader("language", "1");
        } else {
            m.addHeader("language", "2");
        }
    }

    public static void init(Context context) {
        // A null context leaves every field unchanged.
        if (context == null) {
            return;
        }
        try {
            // Failures in the version lookup are only logged, which leaves both version fields
            // null until the "unknown" fallbacks below.
            str_appinternalver = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            str_appver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        str_networkmode = getNetworkType(context);
        str_appdevice = getAndroidId(context);
        str_appbrand = Build.MODEL;
        str_systype = "Android";
        str_sysver = Build.VERSION.RELEASE;

        // Empty or blank values of these four fields become "unknown"; the model and OS release
        // are kept as read.
        if (str_appinternalver == null || str_appinternalver.trim().length() == 0)
            str_appinternalver = "unknown";
        if (str_appver == null || str_appver.trim().length() == 0)
            str_appver = "unknown";
        if (str_networkmode == null || str_networkmode.trim().length() == 0)
            str_networkmode = "unknown";
        if (str_appdevice == null || str_appdevice.trim().length() == 0)
            str_appdevice = "unknown";
    }

    public static String getAndroidId(Context context) {
        // Falls back from ANDROID_ID to Build.ID, Build.DEVICE and then Build.MODEL, taking the
        // first non-empty value.
        String androidid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidid))
            androidid = Build.ID;
        if (TextUtils.isEmpty(androidid))
            androidid = Build.DEVICE;
        if (TextUtils.isEmpty(androidid))
            androidid = Build.MODEL;
        return androidid;
    }

    public static String getNetworkType(Context context) {
        // Returns "" when no network is connected, "WIFI" for Wi-Fi, a 2G, 3G, 4G or 5G label for
        // mobile, and "" for any other connection type.
        String netType = "";
        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }

        // 判断是不是连接的是不是wifi
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            netType = "WIFI";
            return netType;
        }
        // 如果不是wifi，则判断当前连接的是运营商的哪种网络2g、3g、4g等
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Starts from the subtype name so that unlisted subtypes can still be named; the
            // default case maps TD-SCDMA, WCDMA and CDMA2000 to 3G and returns any other name
            // unchanged.
            netType = info.getSubtypeName();
            switch (info.getSubtype()) {

                case TelephonyManager.NETWORK_TYPE_GPRS: // 2g
                case TelephonyManager.NETWORK_TYPE_EDGE: // 2g
                case TelephonyManager.NETWORK_TYPE_CDMA: // 2g
                case TelephonyManager.NETWORK_TYPE_1xRTT: // 2g
                case TelephonyManager.NETWORK_TYPE_IDEN: // 2g
                    return netType = "2G"; // 2G

                case TelephonyManager.NETWORK_TYPE_UMTS: // 3g
                case TelephonyManager.NETWORK_TYPE_EVDO_0: // 3g
                case TelephonyManager.NETWORK_TYPE_EVDO_A: // 3g
                case TelephonyManager.NETWORK_TYPE_HSDPA: // 3g
                case TelephonyManager.NETWORK_TYPE_HSUPA: // 3g
                case TelephonyManager.NETWORK_TYPE_HSPA: // 3g
                case TelephonyManager.NETWORK_TYPE_EVDO_B: // 3g
                case TelephonyManager.NETWORK_TYPE_EHRPD: // 3g
                case TelephonyManager.NETWORK_TYPE_HSPAP: // 3g
                    return netType = "3G"; // 3G

                case TelephonyManager.NETWORK_TYPE_LTE: // 4g
                    return netType = "4G"; // 4G

                case TelephonyManager.NETWORK_TYPE_NR: // 5g
                    return netType = "5G"; // 5G

                default:
                    // 三种3G制式
                    if (netType.equalsIgnoreCase("TD-SCDMA")
                            || netType.equalsIgnoreCase("WCDMA")
                            || netType.equalsIgnoreCase("CDMA2000")) {
                        return netType = "3G"; // 3G
                    } else {
                        return netType;
                    }
            }
        }
        return netType;
    }

}
