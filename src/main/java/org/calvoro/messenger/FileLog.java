/*
 * Writes a throwable and its stack trace to logcat under the calvoro tag with an empty message.
 */
package org.calvoro.messenger;

import android.util.Log;

public class FileLog {

    public static void e(Throwable e) {
        Log.e("calvoro", "", e);
    }
}
