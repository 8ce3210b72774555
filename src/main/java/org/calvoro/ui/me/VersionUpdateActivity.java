/*
 * A standalone Activity that shows the NewVersion passed in the "info" extra and offers to update
 * now or later. If the installed version code is below androidMinVersionCode, the later button is
 * hidden. "Update now" goes through checkApkInstallPermissions, which reports 0 to download in the
 * app, 1 after sending the user to install-permission settings, or 2 to fall back to opening the
 * download URL in a browser. Result 1 sets nexInstall, so onResume checks again when the user
 * returns.
 */
package org.calvoro.ui.me;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.calvoro.DataTaskHelper.beans.NewVersion;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.CheckVersionUtil;
import org.calvoro.common.DownloadeManager;
import org.calvoro.messenger.ApplicationLoader;
import org.calvoro.messenger.FileLog;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.browser.Browser;
import org.calvoro.ui.ActionBar.AlertDialog;

public class VersionUpdateActivity extends Activity {
    private TextView code;
    private TextView versionDes;
    private TextView currentCode;
    private Button currentVersion;
    private Button nextVersion;

    private NewVersion info;
    private boolean nexInstall = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();


        // The launching intent must carry a NewVersion under "info"; every step below reads it.
        info = (NewVersion) getIntent().getSerializableExtra("info");
        int versionCode = CheckVersionUtil.getVersionCode(this);
        //判断当前版本是否低于强制升级版本
        if (info.androidMinVersionCode > versionCode) {
            //强制升级
            nextVersion.setVisibility(View.GONE);
        }

        code.setText(LocaleController.getString("new_version", R.string.new_version) + info.androidMaxVersion);

        currentCode.setText(LocaleController.getString("current_version", R.string.current_version) +
                CheckVersionUtil.getVersionName(VersionUpdateActivity.this));
        currentVersion.setText(LocaleController.getString("now_update", R.string.now_update));
        nextVersion.setText(LocaleController.getString("after_update", R.string.after_update));

        // contains is used, so a value such as "zh-TW" also picks the Chinese description. The
        // default is "zh".
        if (MessagesController.getGlobalMainSettings().getString("language", "zh").contains("zh")) {
            versionDes.setText(info.versionDes);
        } else {
            versionDes.setText(info.versionEnDes);
        }
        // On API 23 and above, asks for external storage write permission if it is not already
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            for (String s : permissions) {
                int permission = checkSelfPermission(s);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    this.requestPermissions(permissions, 101);
                    return;
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    public void init() {
        setContentView(R.layout.versionupdate_layout);

        //获取控件的实例
        currentVersion = findViewById(R.id.versionupdate_now);
        nextVersion = findViewById(R.id.versionupdate_next);
        code = findViewById(R.id.versionupdate_code);
        currentCode = findViewById(R.id.versionupdate_currentcode);
        versionDes = findViewById(R.id.versionDes);

        setListener();
    }

    public void setListener() {
        currentVersion.setOnClickListener(click);
        nextVersion.setOnClickListener(click);
    }

    /**
     * Shared by both buttons and dispatched by view id.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.versionupdate_now:

                    checkApkInstallPermissions(VersionUpdateActivity.this, new AbstractCallback() {
                        @Override
                        public void callback(int type) {
                            super.callback(type);
                            switch (type) {
                                case 0:
                                    // 立即开始下载
                                    DownloadeManager dm = new DownloadeManager(VersionUpdateActivity.this, "CalvoRo.apk", info.getDownloadUrl());
                                    dm.showDownloadDialog();
                                    break;
                                case 1:
                                    // The user is now in system settings. The flag makes onResume
                                    // re-check permission and start the download once they come
                                    // back.
                                    nexInstall = true;

                                    break;
                                case 2:
                                    Browser.openUrl(VersionUpdateActivity.this, info.getDownloadUrl());
                                    break;
                            }
                        }
                    });

                    break;
                case R.id.versionupdate_next:
                    finish();
                    break;

            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before re-checking, so the check runs once per return. Only case 0
        // is handled here. If permission is still missing, picking settings or cancel again does
        // nothing until "update now" is pressed again.
        if (nexInstall) {
            nexInstall = false;
            checkApkInstallPermissions(VersionUpdateActivity.this, new AbstractCallback() {
                @Override
                public void callback(int type) {
                    super.callback(type);
                    switch (type) {
                        case 0:
                            // 立即开始下载
                            DownloadeManager dm = new DownloadeManager(VersionUpdateActivity.this, "CalvoRo.apk", info.getDownloadUrl());
                            dm.showDownloadDialog();
                            break;
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key-down is consumed rather than passed to the default handling. The screen relies
        // on the later button to close, and that button is hidden for forced updates.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Below API 26, or when installs from this app are already allowed, it reports 0 at once.
     * Otherwise it asks the user first, and a null callback is skipped on every path.
     */
    public static void checkApkInstallPermissions(Context context, AbstractCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !ApplicationLoader.applicationContext.getPackageManager().canRequestPackageInstalls()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
            builder.setMessage(LocaleController.getString("ApkRestricted", R.string.ApkRestricted));
            builder.setPositiveButton(LocaleController.getString("PermissionOpenSettings", R.string.PermissionOpenSettings), (dialog, which) -> {
                try {
                    // A "package:" URI opens this app's own entry in the unknown-sources settings.
                    // Result 1 is reported right after the launch, before the user has decided
                    // anything.
                    context.startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + ApplicationLoader.applicationContext.getPackageName())));
                    if (callback != null) callback.callback(1);
                } catch (Exception e) {
                    FileLog.e(e);
                    // If the settings screen cannot be opened, it reports 2 so the caller can fall
                    // back to the browser, just as for cancel.
                    if (callback != null) callback.callback(2);
                }
            });
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), (dialog, which) -> {
                if (callback != null) callback.callback(2);
            });
            builder.show();
        } else {
            if (callback != null) callback.callback(0);
        }
    }
}
