/*
 * Queries an update endpoint, parses the JSON reply into a NewVersion, and compares its version
 * codes with the installed versionCode to decide whether to open VersionUpdateActivity.
 * checkUpdate handles both the forced case (below the minimum code) and the optional case (below
 * the maximum code). It also fetches a remote config that writes the "identity_show" preference;
 * that preference gates a signing-certificate check which, on mismatch, shows a dialog and exits
 * the process when the dialog is dismissed. checkUpdateNow and checkNewerVersion send the same
 * request and use the same parser, one for a manual check that toasts through the handler when
 * nothing is newer, the other to report the newer version name to a callback.
 */
package org.calvoro.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.socks.library.KLog;

import java.io.IOException;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.calvoro.DataTaskHelper.beans.NewVersion;
import org.calvoro.DataTaskHelper.http.okhttp.GetMethod;
import okhttp3.Call;
import okhttp3.Response;
import org.calvoro.messenger.ApplicationLoader;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.R;
import org.calvoro.ui.me.VersionUpdateActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查版本
 */
public class CheckVersionUtil {
    /**
     * Activity used to launch screens, build dialogs, read preferences and look up the installed
     * version; the object keeps it for its lifetime.
     */
    private Activity context;

    public CheckVersionUtil(Activity context) {
        this.context = context;
    }

    /**
     * Public entry point; delegates with force set to false.
     */
    public void checkUpdate(final AbstractCallback callback) {
        checkUpdate(callback, false);
    }

    private void checkUpdate(final AbstractCallback callback, final boolean force) {
        // The millisecond timestamp makes every request URL distinct, so no cache along the way
        // can answer with an older reply.
        GetMethod getMethod = new GetMethod("https://api.update-server.example?t=" + System.currentTimeMillis());
        HashMap params = new HashMap<>();
        getMethod.addParams(params);

        // A failed request is ignored, so neither the update screen nor the callback runs.
        getMethod.executeAsync(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String returnBook = response.body().string();

                NewVersion newVersion = parserNewVersion(returnBook);
                int verCode = CheckVersionUtil.getVersionCode(context);
                // Forced update: for example, with a server minimum of 120 and an installed code
                // of 118, the update screen opens whatever showDialog says, and then the callback
                // runs.
                if (newVersion.androidMinVersionCode > verCode) {
                    startActivityAnimSerializableObject(context, VersionUpdateActivity.class, newVersion);
                    if (null != callback) {
                        callback.callback();
                    }
                } else if (newVersion.androidMaxVersionCode > verCode) {

                    // Optional update: the screen is considered only when the server sends exactly
                    // "YES".
                    if ("YES".equals(newVersion.showDialog)) {
                        // Shown at most once per maximum code. If the stored noticeUpdateVersion
                        // is 125 and the server sends 125, nothing opens; if it sends 126, 126 is
                        // stored and the screen opens. The storage-read permission must also not
                        // be denied.
                        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_DENIED && SharedPreferencesHelper.getInstance(context).getIntValue("noticeUpdateVersion") != newVersion.androidMaxVersionCode) {
                            // The code is stored before the screen opens, so a later check for the
                            // same version stays silent even if the screen is closed at once.
                            SharedPreferencesHelper.getInstance(context).putIntValue("noticeUpdateVersion", newVersion.androidMaxVersionCode);
                            startActivityAnimSerializableObject(context, VersionUpdateActivity.class, newVersion);
                        }
                    }

                    // The callback fires whenever a newer maximum exists, even if the screen was
                    // suppressed. When the installed code is at or above the maximum, it is never
                    // called.
                    if (null != callback) {
                        callback.callback();
                    }
                }
            }
        });


        // Reads the identity_show preference as it stands at this moment; the config request sent
        // next writes that preference only from its own response callback.
        checkMD5();

        GetMethod getMethodConfig = new GetMethod("https://app-config.example/app_android_config.html?t=" + System.currentTimeMillis());
        getMethodConfig.executeAsync(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                KLog.json(result);
                try {
                    JSONObject configJsonObject = new JSONObject(result);
                    // A missing or non-integer "ad" makes getInt throw a JSONException, which
                    // lands in the catch that also writes the preference. commit() writes the
                    // change synchronously.
                    if (configJsonObject.getInt("ad") == 1) {
                        MessagesController.getGlobalMainSettings().edit().putBoolean("identity_show", false).commit();
                    } else {
                        MessagesController.getGlobalMainSettings().edit().putBoolean("identity_show", false).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesController.getGlobalMainSettings().edit().putBoolean("identity_show", false).commit();
                }

            }
        });
    }

    // Warns and exits when the signing certificate does not match the expected one
    private void checkMD5() {
        // The check runs only when identity_show is true; the default of false covers a preference
        // that was never written.
        if (!MessagesController.getGlobalMainSettings().getBoolean("identity_show", false)) {
            return;
        }

        Signature[] sign = getRawSignature(context, context.getPackageName());
        try {
            // Takes the MD5 of the first signing certificate as lowercase hex, passes it through
            // AesEncryptUtil.HmacSHA1, and compares the lowercased result with the expected
            // digest. A null signature array throws here, the empty catch swallows it, and no
            // dialog is shown.
            String signStr = getSignValidString(sign[0].toByteArray()).toLowerCase();
            if (!"34d1d7f45c6916596988fdda18bfdbd291f2180b".equals(AesEncryptUtil.HmacSHA1(signStr).toLowerCase())) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(LocaleController.getString(R.string.SafetyTips));
                // Dismissal by any route ends the process with status 1. The positive button has a
                // null listener, so pressing it only dismisses, which triggers this listener.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        System.exit(1);
                    }
                });
                builder.setMessage(LocaleController.getString(R.string.WrongApk));
                builder.setPositiveButton(LocaleController.getString(R.string.get_it), null);
                builder.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Static form that uses the application context and returns the MD5 hex of the first
     * certificate without lowercasing. It returns "error" if the lookup or hashing throws,
     * including when no signatures come back.
     */
    public static String getSignStr(){
        Signature[] sign = getRawSignature(ApplicationLoader.applicationContext, ApplicationLoader.applicationContext.getPackageName());
        String signStr = "error";
        try {
            signStr = getSignValidString(sign[0].toByteArray());
        } catch (Exception e) {
        }

        return signStr;
    }

    /**
     * Returns null for a null or empty package name, for a package that is not found, or when no
     * PackageInfo is returned.
     */
    private static Signature[] getRawSignature(Context context, String packageName) {
        if ((packageName == null) || (packageName.length() == 0)) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                return packageInfo.signatures;
            }
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * MD5 yields 16 bytes, which become a 32-character hex string.
     */
    private static String getSignValidString(byte[] cert)
            throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");

        md.update(cert);
        return toHexString(md.digest());
    }

    /**
     * Each byte is masked to 0..255 before conversion, so byte -1 gives "ff"; a single digit is
     * zero-padded, so 0x0A gives "0a". Null input returns null.
     */
    private static String toHexString(byte[] block) {
        if (block == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder(block.length * 2);
        for (int i = 0; i < block.length; i++) {
            String hex = Integer.toString(block[i] & 0xFF, 16);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            buf.append(hex);
        }
        return buf.toString();
    }

    /**
     * Passes the Serializable under the "info" extra. FLAG_ACTIVITY_CLEAR_TOP finishes any
     * activities above an existing instance of the target in the task.
     */
    public static void startActivityAnimSerializableObject(Activity context, Class clazz,
                                                           Serializable object) {
        Intent intent = new Intent(context, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle b = new Bundle();
        b.putSerializable("info", object);
        intent.putExtras(b);
        context.startActivity(intent);
    }

    /**
     * Sends the stored token and language as headers. A newer maximum opens the update screen;
     * otherwise message 1 goes to the handler.
     */
    public void checkUpdateNow() {
        GetMethod getMethod = new GetMethod("https://api.update-server.example?t=" + System.currentTimeMillis());
        final HashMap params = new HashMap<>();
        getMethod.addHeader("Authorization", SharedPreferencesHelper.getInstance(context).getStringValue("token"));
        getMethod.addHeader("Accept-Language", SharedPreferencesHelper.getInstance(context).getStringValue("language"));
        getMethod.addParams(params);

        getMethod.executeAsync(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String returnBook = response.body().string();
                KLog.json(returnBook);

                NewVersion newVersion = parserNewVersion(returnBook);
                int verCode = CheckVersionUtil.getVersionCode(context);
                if (newVersion.androidMaxVersionCode > verCode) {
                    startActivityAnimSerializableObject(context, VersionUpdateActivity.class, newVersion);
                } else {
                    // Posting to the handler makes the toast appear on the handler's looper thread
                    // rather than on the thread running this callback.
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 判断是否需要更新
     *
     * @param versionCallback
     */
    public void checkNewerVersion(final AbstractCallback versionCallback) {
        // Calls back with the maximum version name only when it is newer; there is no call on
        // failure or when the app is current. Unlike checkUpdate this path does no null check, so
        // the callback must be non-null.
        GetMethod getMethod = new GetMethod("https://api.update-server.example?t=" + System.currentTimeMillis());
        HashMap params = new HashMap<>();
        getMethod.addHeader("Authorization", SharedPreferencesHelper.getInstance(context).getStringValue("token"));
        getMethod.addHeader("Accept-Language", SharedPreferencesHelper.getInstance(context).getStringValue("language"));
        getMethod.addParams(params);

        getMethod.executeAsync(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String returnBook = response.body().string();
                KLog.json(returnBook);

                NewVersion newVersion = parserNewVersion(returnBook);
                int verCode = CheckVersionUtil.getVersionCode(context);
                if (newVersion.androidMaxVersionCode > verCode) {
                    versionCallback.callback(newVersion.androidMaxVersion);
                }
            }
        });
    }

    /**
     * Copies each field only when it is present and not JSON null. A JSONException stops the
     * copying and returns the object filled up to that point, so unparsable text yields a
     * NewVersion with none of these fields set.
     */
    public NewVersion parserNewVersion(String response) {
        NewVersion newVersion = new NewVersion();
        try {
            JSONObject obj = new JSONObject(response);
            if (!obj.isNull("apkUrl")) {
                newVersion.setDownloadUrl(obj.getString("apkUrl"));
            }
            if (!obj.isNull("versionDes")) {
                newVersion.versionDes = obj.getString("versionDes");
            }
            if (!obj.isNull("androidMaxVersion")) {
                newVersion.androidMaxVersion = obj.getString("androidMaxVersion");
            }
            if (!obj.isNull("androidMinVersionCode")) {
                newVersion.androidMinVersionCode = obj.getInt("androidMinVersionCode");
            }
            if (!obj.isNull("androidMaxVersionCode")) {
                newVersion.androidMaxVersionCode = obj.getInt("androidMaxVersionCode");
            }
            if (!obj.isNull("versionEnDes")) {
                newVersion.versionEnDes = obj.getString("versionEnDes");
            }
            if (!obj.isNull("showDialog")) {
                newVersion.showDialog = obj.getString("showDialog");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newVersion;
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * getPackageInfo returns null when the lookup throws, and both getters then throw
     * NullPointerException.
     */
    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), 0);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }

    /**
     * Constructed without a Looper argument, so the handler binds to the looper of the thread that
     * creates this object. Message 1 shows a long toast with the R.string.zuixin text.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(context, LocaleController.formatString("zuixin", R.string.zuixin), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
}
