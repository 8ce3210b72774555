package org.calvoro.messenger;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Strings by resource id, in the language of the "language" setting: "zh" (the default) or English.
 */
public class LocaleController {

    public static String getString(int res) {
        return getResources().getString(res);
    }

    /**
     * The key is only a name; the resource id decides.
     */
    public static String getString(String key, int res) {
        return getString(res);
    }

    public static String formatString(String key, int res, Object... args) {
        return String.format(getString(res), args);
    }

    /**
     * The app's resources, switched to the locale of the setting when it changed.
     */
    private static Resources getResources() {
        Resources resources = ApplicationLoader.applicationContext.getResources();
        String language = MessagesController.getGlobalMainSettings().getString("language", "zh");
        Locale locale = new Locale("zh".equals(language) ? "zh" : "en");
        Configuration config = resources.getConfiguration();
        if (!locale.getLanguage().equals(config.locale.getLanguage())) {
            Locale.setDefault(locale);
            config = new Configuration(config);
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        return resources;
    }
}
