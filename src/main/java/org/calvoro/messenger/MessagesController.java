/*
 * Hands out one lazily created controller per account index and the preferences file all accounts
 * share. It also performs logout by broadcasting a global notification.
 */
package org.calvoro.messenger;

import android.app.Activity;
import android.content.SharedPreferences;

public class MessagesController {

    /**
     * One slot per account. An index outside 0 to MAX_ACCOUNT_COUNT - 1 throws
     * ArrayIndexOutOfBoundsException in getInstance.
     */
    private static final MessagesController[] Instance = new MessagesController[UserConfig.MAX_ACCOUNT_COUNT];

    public static MessagesController getInstance(int num) {
        // Locking the array makes concurrent first calls for one index share a single instance.
        synchronized (Instance) {
            if (Instance[num] == null) {
                Instance[num] = new MessagesController();
            }
            return Instance[num];
        }
    }

    public static SharedPreferences getGlobalMainSettings() {
        // One mainconfig file serves all accounts; LocaleController reads its language key here.
        return ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Activity.MODE_PRIVATE);
    }

    /**
     * The host (MainActivity) observes appDidLogout: it ends the session and shows the login screen.
     */
    public void performLogout(int type) {
        // type is not read, so every logout posts the same appDidLogout notification.
        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.appDidLogout);
    }
}
