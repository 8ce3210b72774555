/*
 * Shows an app's detail page as a web page, built on NewWebActivity. It can be opened in three
 * ways: toMyActivity looks up app info by a numeric value and then opens the page; a URL
 * constructor can also fetch an access token; and an AppInfoBean constructor builds the URL from
 * the app's id. Only pages built from a bean get share data and a bottom button. That button's tag
 * holds "1" when the app is installed in the required version and "0" otherwise. createView,
 * onResume and the click handler all set the tag from an install check, and the click handler
 * reads it to decide between opening the download URL and launching the app. Each click also
 * reports a download event through two chained tasks.
 */
package org.calvoro.ui.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.calvoro.DataTaskHelper.BehaviorTask;
import org.calvoro.DataTaskHelper.FinAppTask;
import org.calvoro.DataTaskHelper.GatherCollectTask;
import org.calvoro.DataTaskHelper.GetAccessTokenTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.AppInfoBean;
import org.calvoro.DataTaskHelper.beans.BaseResultBean;
import org.calvoro.DataTaskHelper.beans.ResultBean;
import org.calvoro.common.ApkUtil;
import org.calvoro.common.AppConfigs;
import org.calvoro.messenger.FileLog;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.UserConfig;
import org.calvoro.messenger.browser.Browser;
import org.calvoro.ui.ActionBar.BaseFragment;
import org.calvoro.ui.NewWebActivity;

public class AppDetailActivity extends NewWebActivity {
    /**
     * Stays null until the token task replies, and is set only when the reply carries a non-null
     * token.
     */
    public String accessToken;
    private TextView txt_download;
    /**
     * Null for pages built from a URL, which turns off the share data and the bottom button in
     * createView and onResume.
     */
    private AppInfoBean appInfoBean;

    /**
     * The loading dialog is closed on every reply. The detail page is opened only when the reply
     * succeeds and carries dappInfo, so a failed lookup just closes the dialog.
     */
    public static void toMyActivity(BaseFragment fragment, int value) {
        fragment.showLoading();
        String clientPhone = UserConfig.getInstance(UserConfig.selectedAccount).getMyClientPhone();
        new TaskHelper().execute(new FinAppTask(value, clientPhone), new ICallback<ResultBean>() {
            @Override
            public void onPostExecute(Object taskName, Code code, Exception e, ResultBean rb) {
                super.onPostExecute(taskName, code, e, rb);
                fragment.dismissCurrentDialog();
                if (rb != null && rb.success() && rb.dappInfo != null) {
                    fragment.presentFragment(new AppDetailActivity(rb.dappInfo));
                }
            }
        });
    }

    /**
     * When isAccess is true, the token request starts during construction, before any view exists,
     * and its reply fills accessToken later.
     */
    public AppDetailActivity(String url, boolean isAccess) {
        super(url);
        if (isAccess)
            getAccessToken2();
    }

    private void getAccessToken2() {
        new TaskHelper().execute(new GetAccessTokenTask(), new ICallback<ResultBean>() {
            @Override
            public void onPostExecute(Object taskName, Code code, Exception e, ResultBean rb) {
                super.onPostExecute(taskName, code, e, rb);
                if (rb != null && rb.accessToken != null) {
                    accessToken = rb.accessToken;
                }
            }
        });
    }

    /**
     * The app id is put into the AppConfigs.APP_DETAIL format string to build the page URL.
     */
    public AppDetailActivity(AppInfoBean appInfoBean) {
        super(String.format(AppConfigs.APP_DETAIL, appInfoBean.id));
        this.appInfoBean = appInfoBean;
    }


    @Override
    public void onResume() {
        super.onResume();
        // txt_download is null until createView has run, so an early onResume does nothing.
        // Checking again on each return means that an app installed from the download link makes
        // the button switch to its open state.
        if (txt_download != null && appInfoBean != null) {
            if (ApkUtil.isPackageInstalled(getParentActivity(), appInfoBean.packageName, appInfoBean.version)) {
                txt_download.setTag("1");
                txt_download.setText(LocaleController.getString(R.string.OpenApp));
                txt_download.setBackgroundResource(R.drawable.half_circle_theme2);
                txt_download.setTextColor(Color.parseColor("#5A8EBD"));

            } else {
                txt_download.setTag("0");
                txt_download.setText(LocaleController.getString("download", R.string.download));
                txt_download.setBackgroundResource(R.drawable.half_circle_theme);
                txt_download.setTextColor(Color.parseColor("#ffffff"));
            }
        }
    }

    @Override
    public View createView(final Context context) {
        // Only detail pages built from an app bean have share data
        if (appInfoBean != null) {
            setShare(appInfoBean.appName, appInfoBean.phrase);
            setShareThumb(appInfoBean.logo);
        }
        // The share title, text and thumbnail are set before super.createView builds the view.
        View view = super.createView(context);
        if (appInfoBean != null) {
            // Only pages built from a bean show the bottom bar and get the button below.
            view.findViewById(R.id.line_bottom).setVisibility(View.VISIBLE);
            txt_download = view.findViewById(R.id.txt_download);
            // Tag "1" (installed in the required version) gives the open style. Tag "0" gives the
            // download style. The click handler below branches on this tag.
            if (ApkUtil.isPackageInstalled(context, appInfoBean.packageName, appInfoBean.version)) {
                txt_download.setTag("1");
                txt_download.setText(LocaleController.getString(R.string.OpenApp));
                txt_download.setBackgroundResource(R.drawable.half_circle_theme2);
                txt_download.setTextColor(Color.parseColor("#5A8EBD"));

            } else {
                txt_download.setTag("0");
                txt_download.setText(LocaleController.getString("download", R.string.download));
                txt_download.setBackgroundResource(R.drawable.half_circle_theme);
                txt_download.setTextColor(Color.parseColor("#ffffff"));
            }
            // The share button is hidden, so its listener runs only if the view is made visible
            // elsewhere. The listener sends web_url as plain text through a chooser with request
            // code 500 and logs any failure.
            view.findViewById(R.id.txt_share).setVisibility(View.GONE);
            view.findViewById(R.id.txt_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, web_url);
                        getParentActivity().startActivityForResult(Intent.createChooser(intent, web_url), 500);
                    } catch (Exception e) {
                        FileLog.e(e);
                    }
                }
            });

            txt_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click reports a download_app event with the app id and account 0's
                    // client phone. The BehaviorTask is sent once the first task replies, whatever
                    // that reply's code. Neither task holds up the button's own action below.
                    new TaskHelper().execute(new GatherCollectTask("download_app", appInfoBean.id + "", UserConfig.getInstance(0).getMyClientPhone()), new ICallback() {
                        @Override
                        public void onPostExecute(Object taskName, Code code, Exception e, Object bean) {
                            super.onPostExecute(taskName, code, e, bean);
                            new TaskHelper().execute(new BehaviorTask("下载d" + "app", "download_app", appInfoBean.id + ""), new ICallback<BaseResultBean>() {

                                @Override
                                public void onPostExecute(Object taskName, Code code, Exception e, BaseResultBean bean) {
                                    super.onPostExecute(taskName, code, e, bean);
                                }
                            });
                        }
                    });

                    // Tag "0" opens the download URL in the browser. Otherwise the app is
                    // launched. If the launch fails, installation is checked again and the button
                    // is reset. For example, if the app was uninstalled after the last check, the
                    // tag becomes "0" and the next click downloads it.
                    if ("0".equals(txt_download.getTag().toString())) {
                        Browser.openUrl(context, appInfoBean.downloadUrl);
                    } else if (ApkUtil.openPackage(context, appInfoBean.packageName)) {
                        int isReward = appInfoBean.isReward;
                    } else {
                        if (ApkUtil.isPackageInstalled(context, appInfoBean.packageName, appInfoBean.version)) {
                            txt_download.setTag("1");
                            txt_download.setText(LocaleController.getString(R.string.OpenApp));
                            txt_download.setBackgroundResource(R.drawable.half_circle_theme2);
                            txt_download.setTextColor(Color.parseColor("#5A8EBD"));

                        } else {
                            txt_download.setTag("0");
                            txt_download.setText(LocaleController.getString("download", R.string.download));
                            txt_download.setBackgroundResource(R.drawable.half_circle_theme);
                            txt_download.setTextColor(Color.parseColor("#ffffff"));
                        }
                    }
                }
            });
        }
        return view;
    }
}
