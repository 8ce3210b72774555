/*
 * Collects the web page addresses the app opens, all built on one base, and maps a server result
 * to the message shown to the user.
 */
package org.calvoro.common;

import android.text.TextUtils;

import org.calvoro.DataTaskHelper.beans.BaseResultBean;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;

/**
 * The web pages the app opens (format strings take %s) and the message shown for a failed request.
 */
public class AppConfigs {

    /**
     * Every page below is appended to this base, so changing it moves all of them.
     */
    public static final String APP_LAUNCH = "https://h5.app.example";
    public static final String MIN_RECOM = APP_LAUNCH + "/mining/recommend?lang=%s";
    public static final String BT_CONVERT_HISTORY = APP_LAUNCH + "/bt/convertHistory?phone=%s";
    public static final String BUSINESS_URL = APP_LAUNCH + "/business?phone=%s";
    public static final String APP_DETAIL = APP_LAUNCH + "/dapp/detail?id=%s";
    /**
     * Placeholders are filled in order through String.format, for example
     * String.format(BT_CONSULT_PAGE, id, phone). String.format inserts the values as they are,
     * without URL encoding.
     */
    public static final String BT_CONSULT_PAGE = APP_LAUNCH + "/news/detail?id=%s&phone=%s";
    public static final String OFFICIAL_VIDEO = APP_LAUNCH + "/video/detail?id=%s";
    public static final String PROJECT_ABOUT_ME = APP_LAUNCH + "/project/about?id=%s";
    /**
     * Takes the coin name first, then the language.
     */
    public static final String APP_COIN = APP_LAUNCH + "/market/coin?name=%s&lang=%s";
    public static final String ACTIVE_INTRO = APP_LAUNCH + "/activity/intro?id=%s";
    public static final String TRAIN_VIDEO = APP_LAUNCH + "/train/video?id=%s&trainId=%s";
    public static final String TRAIN_INTRO = APP_LAUNCH + "/train/intro?id=%s";
    public static final String BT_BOOK = APP_LAUNCH + "/bt/book";
    public static final String BT_AUTHORIZATION_HELP = APP_LAUNCH + "/bt/authorizationHelp";
    public static final String BT_HELP = APP_LAUNCH + "/help";
    public static final String PRIVACY_POLICY = APP_LAUNCH + "/privacy";
    public static final String PROTOCOL_URL = APP_LAUNCH + "/protocol";

    /**
     * The server's msg, or a general message when there is none (also for a failed request: null).
     */
    public static String getErrorMessage(BaseResultBean bean) {
        // TextUtils.isEmpty treats null and empty alike, so a msg that is only a space is still
        // shown.
        if (bean != null && !TextUtils.isEmpty(bean.msg)) {
            return bean.msg;
        }
        // Resolved on each call through LocaleController, so it follows the language setting
        // current at that moment.
        return LocaleController.getString(R.string.RequestFailed);
    }
}
