/*
 * Holds one lazily created UserConfig per account slot and reads the logged-in phone from the
 * shared main settings.
 */
package org.calvoro.messenger;

public class UserConfig {

    static final int MAX_ACCOUNT_COUNT = 3;
    public static int selectedAccount;
    private static final UserConfig[] Instance = new UserConfig[MAX_ACCOUNT_COUNT];

    public static UserConfig getInstance(int num) {
        // Locking the array makes concurrent callers share one object per slot; num must lie in 0
        // to 2.
        synchronized (Instance) {
            if (Instance[num] == null) {
                Instance[num] = new UserConfig();
            }
            return Instance[num];
        }
    }

    /**
     * The logged-in phone as "<country code>-<number>", "" when logged out
     */
    public String getMyClientPhone() {
        return MessagesController.getGlobalMainSettings().getString("newLoginPhone", "");
    }
}
