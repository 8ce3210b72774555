/*
 * A process-wide event bus keyed by integer ids: screens register delegates per id, and
 * postNotificationName hands the id, the currently selected account and the arguments to each
 * delegate under that id. A post made off the main thread is re-posted through
 * AndroidUtilities.runOnUIThread and delivered from there, while addObserver and removeObserver
 * change the map on whatever thread calls them.
 */
package org.calvoro.messenger;

import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;

public class NotificationCenter {

    public static final int updateInterfaces = 1;
    public static final int TaskUploaded = 2;
    public static final int PageToAdjust = 3;
    public static final int appDidLogout = 4;

    private static final NotificationCenter globalInstance = new NotificationCenter();
    /**
     * One list per id, created on the first addObserver for it and kept, possibly empty, after
     * removals.
     */
    private final SparseArray<ArrayList<NotificationCenterDelegate>> observers = new SparseArray<>();

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, int account, Object... args);
    }

    public static NotificationCenter getGlobalInstance() {
        return globalInstance;
    }

    /**
     * Observers are called on the main thread.
     */
    public void postNotificationName(final int id, final Object... args) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AndroidUtilities.runOnUIThread(() -> postNotificationName(id, args));
            return;
        }
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list == null) {
            return;
        }
        // Iterates a copy, so a delegate may add or remove observers during delivery; one removed
        // mid-loop still receives this post.
        for (NotificationCenterDelegate delegate : new ArrayList<>(list)) {
            delegate.didReceivedNotification(id, UserConfig.selectedAccount, args);
        }
    }

    public void addObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list == null) {
            observers.put(id, list = new ArrayList<>());
        }
        // A delegate added twice is listed once, so it gets each post once and a single
        // removeObserver drops it.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public void removeObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list != null) {
            list.remove(observer);
        }
    }
}
