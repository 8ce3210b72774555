/*
 * Builds an install-scoped identifier by joining the device model and the install time in hex,
 * then hashing the result with MD5 through Encryption. The install time is read from private
 * preferences first. If it is absent, it falls back to the package's first-install time, then the
 * APK file's modified time, then the current time. The chosen value is written back on every call,
 * so later calls reuse the first one. The class also exposes a storage path lookup, a
 * storage-permission check and a jump to the app's settings screen.
 */
package com.zenvora.identity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import java.io.File;

public class Identity {

    /**
     * With this false, neither log method writes anything.
     */
    private boolean isDebug = false;
    private Context context;

    public Identity(Context context) {
        this.context = context;
    }

    private void log(String msg) {
        log("Log", msg);
    }

    private void log(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }

    public String getIdentity() {
        return createIdentity();
    }

    String createIdentity() {
        // For example, model "X" with install time 255 gives "X-ff" before hashing.
        StringBuffer identity = new StringBuffer().append(Build.MODEL);
        long installTime = getInstallTime();
        identity.append("-");
        identity.append(Long.toHexString(installTime));
        // Yields null when MD5 is unavailable.
        String md5 = Encryption.encrypByMD5(identity.toString());
        return md5;
    }

    public static String getSDPath(Context context){
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();//获取根目录
        } else {
            // Falls back to the app's private cache directory when external storage is not
            // mounted.
            sdDir = context.getCacheDir();
        }
        return sdDir.toString();
    }

    long getInstallTime() {
        long installTime = 0;
        try {
            // A stored value of 0 is treated as "not yet recorded", which triggers the fallbacks
            // below.
            SharedPreferences sp = context.getSharedPreferences(".dean.identity", Context.MODE_PRIVATE);
            installTime = sp.getLong("identity", 0);
            PackageManager packageManager = context.getPackageManager();
            if (installTime == 0) {
                PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
                installTime = info.firstInstallTime;
            }
            if (installTime == 0) {
                ApplicationInfo appInfo = null;
                appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                String sourceDir = appInfo.sourceDir;
                // File.lastModified returns 0 when the file cannot be read, which leads to the
                // next fallback.
                installTime = new File(sourceDir).lastModified();
            }

            if (installTime == 0) {
                installTime = System.currentTimeMillis();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as an unknown package name, discards whatever was found so far
            // and uses the current time.
            installTime = System.currentTimeMillis();
        }
        SharedPreferences sp = context.getSharedPreferences(".dean.identity", Context.MODE_PRIVATE);
        // apply() writes asynchronously; because the stored value is read back first on each call,
        // the first value persists.
        sp.edit().putLong("identity", installTime).apply();

        return installTime;
    }
    public boolean hasPermissions() {
        // Below API 23, permissions are granted at install time, so the method returns true
        // without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            for (String string : permissions) {
                if (context.checkSelfPermission(string) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void toSetPermissions() {
        // Points the app-details settings screen at this package so the user can grant permissions
        // there.
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        context.startActivity(intent);
    }
}
