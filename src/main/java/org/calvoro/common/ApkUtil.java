/*
 * Asks the PackageManager whether another app is installed, optionally at least at a given dotted
 * version, and starts it by its launcher intent. Failed lookups become null or false rather than
 * exceptions.
 */
package org.calvoro.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

public class ApkUtil {

    /**
     * Any lookup failure, including a package that is not installed, yields null.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return packageName != null && getPackageInfo(context, packageName) != null;
    }

    /**
     * Installed in this version or a newer one; an older one counts as not installed, so it is
     * offered for download again.
     */
    public static boolean isPackageInstalled(Context context, String packageName, String version) {
        PackageInfo info = packageName == null ? null : getPackageInfo(context, packageName);
        if (info == null) {
            return false;
        }
        // Without a version to compare against, any installed version counts.
        if (version == null || info.versionName == null) {
            return true;
        }
        String[] have = info.versionName.split("\\.");
        String[] want = version.split("\\.");
        // Versions are compared part by part as numbers, and a missing part counts as 0. Installed
        // 1.10.2 against wanted 1.9 stops at 10 > 9 and returns true, and 1.2 against 1.2.0 ends
        // equal and returns true.
        for (int i = 0; i < Math.max(have.length, want.length); i++) {
            int h = i < have.length ? parse(have[i]) : 0;
            int w = i < want.length ? parse(want[i]) : 0;
            if (h != w) {
                return h > w;
            }
        }
        return true;
    }

    private static int parse(String s) {
        try {
            // Non-digits are dropped before parsing, so 3-beta reads as 3. A part with no digits,
            // or too many for an int, fails to parse and reads as 0.
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * @return false when the package has no launcher screen or it could not be started
     */
    public static boolean openPackage(Context context, String packageName) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return false;
            }
            // The context may be the application rather than an activity, and starting an activity
            // from outside one requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
