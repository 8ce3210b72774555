/*
 * Shows the signed-in user's "me" screen: profile header, a daily sign-in entry, a badge for app
 * updates or feedback replies, and links to other screens. createView inflates the layout, wires
 * the clicks and subscribes to interface updates. Each onResume starts the version check, the
 * feedback-state task and initData, whose personal-info result decides whether the sign-in entry
 * or the "signed" label is shown. A click on the sign-in entry logs an event first, then runs the
 * sign task, whose result goes through signCallback. All tasks run through the shared taskHelper,
 * which onFragmentDestroy cancels, and updateUserData is left empty here for subclasses to fill
 * in.
 */
package org.calvoro.ui.me;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.calvoro.DataTaskHelper.BUSignTask;
import org.calvoro.DataTaskHelper.BUTokenTask;
import org.calvoro.DataTaskHelper.FeedbackStateTask;
import org.calvoro.DataTaskHelper.GatherCollectTask;
import org.calvoro.DataTaskHelper.LoginTask;
import org.calvoro.DataTaskHelper.PersonalTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.DataTaskHelper.beans.ResultBean;
import org.calvoro.DataTaskHelper.http.HttpParamUtil;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.CheckVersionUtil;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.NotificationCenter;
import org.calvoro.messenger.R;
import org.calvoro.messenger.UserConfig;
import org.calvoro.ui.ActionBar.AlertDialog;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Components.AvatarDrawable;
import org.calvoro.ui.Components.LoadingTextView;
import org.calvoro.ui.Components.loading.Circle;
import org.calvoro.ui.union.InviteRelationshipActivity;
import org.calvoro.ui.wallet.WalletMainActivity;

public class MineActivity extends BaseFragmentDialog implements NotificationCenter.NotificationCenterDelegate, View.OnClickListener {

    public ImageView avatarImage;
    public TextView nameTextView;
    public TextView phoneTextView;
    public TextView txt_new_version;
    private AvatarDrawable avatarDrawable;
    private LoadingTextView txt_sign;
    private Circle mCircleDrawable;
    /**
     * Not read anywhere in this class; progress is shown and hidden through needShowProgress,
     * needHideProgress and showLoading.
     */
    private AlertDialog progressDialog;
    /**
     * 版本更新
     */
    private boolean versionUpdate = false;
    /**
     * 意见反馈
     */
    private boolean feedback = false;

    @Override
    public View createView(Context context) {
        // The action bar is not added to the container, so the layout's own top bar is used, and
        // the top margin set below keeps it clear of the status bar.
        setSwipeBackEnabled(false);
        actionBar.setAddToContainer(false);
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_mine, null);
        avatarImage = (ImageView) fragmentView.findViewById(R.id.avatarImage);
        nameTextView = (TextView) fragmentView.findViewById(R.id.nameTextView);
        phoneTextView = (TextView) fragmentView.findViewById(R.id.phoneTextView);
        txt_new_version = (TextView) fragmentView.findViewById(R.id.txt_new_version);
        txt_sign = (LoadingTextView) fragmentView.findViewById(R.id.txt_sign);
        avatarImage.setOnClickListener(this);
        findViewById(R.id.sign_line).setOnClickListener(this);

        fragmentView.findViewById(R.id.line_name_phone).setOnClickListener(this);
        fragmentView.findViewById(R.id.lin_business).setOnClickListener(this);
        fragmentView.findViewById(R.id.lin_wallet).setOnClickListener(this);
        fragmentView.findViewById(R.id.lin_cer).setOnClickListener(this);
        findViewById(R.id.lin_bind).setOnClickListener(this);
        ((LinearLayout) fragmentView.findViewById(R.id.main)).setPadding(0, AndroidUtilities.statusBarHeight, 0, 0);
        fragmentView.findViewById(R.id.lin_setting).setOnClickListener(this);
        fragmentView.findViewById(R.id.lin_invite_friend).setOnClickListener(this);
        ((RelativeLayout.LayoutParams) fragmentView.findViewById(R.id.line_top).getLayoutParams()).setMargins(0, AndroidUtilities.statusBarHeight, 0, 0);


        ((TextView) fragmentView.findViewById(R.id.txt_invite)).setText(LocaleController.getString("InviteFriends", R.string.InviteFriends));
        ((TextView) fragmentView.findViewById(R.id.txt_setting)).setText(LocaleController.getString("Settings", R.string.Settings));
        ((TextView) fragmentView.findViewById(R.id.txt_business)).setText(LocaleController.getString(R.string.BusinessCooperation));
        setTextViewRes(R.id.txt_wallet, R.string.Wallet);
        setTextViewRes(R.id.txt_cer_state, R.string.SafetyCertificate);
        setTextViewRes(R.id.txt_signed, R.string.signed);
        setTextViewRes(R.id.PaintEdit, R.string.PaintEdit);

        setTextViewRes(R.id.txt_bind, R.string.BindingReferrer);
        setTextViewRes(R.id.txt_bind_none, R.string.not_bind);
        setTextViewRes(R.id.txt_sign, R.string.sign);
        // The sign-in entry stays unclickable until personalInfoCallback knows whether today's
        // sign-in is already done, which prevents a sign request before that state is known.
        findViewById(R.id.sign_line).setClickable(false);
        // Fills the header once now; the observer added next refills it on each updateInterfaces
        // notification until onFragmentDestroy removes it.
        updateUserData();
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.updateInterfaces);
        return fragmentView;
    }

    @Override
    protected void clearViews() {
        super.clearViews();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.updateInterfaces) {
            updateUserData();
        }
    }

    /**
     * 检查更新和反馈
     */
    @Override
    public void onResume() {
        super.onResume();
        // The callback runs only when a newer version is found; the flag is set at once, but the
        // view change is posted to the UI thread because the callback may arrive on another
        // thread.
        new CheckVersionUtil(getParentActivity()).checkUpdate(new AbstractCallback() {
            @Override
            public void callback() {
                super.callback();
                versionUpdate = true;
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        txt_new_version.setVisibility(View.VISIBLE);
                    }
                });

            }
        });

        // The badge is shared by two sources: a non-empty reply string from the server means
        // unread feedback, and a failed or null result counts as none.
        taskHelper.execute(new FeedbackStateTask(0), new ICallback<CommonListBean<String>>() {
            @Override
            public void onPostExecute(Object task, Code code, Exception e
                    , CommonListBean<String> resultBean) {
                super.onPostExecute(task, code, e, resultBean);

                if (resultBean != null && resultBean.success()) {
                    //有新消息回复
                    if (resultBean.data != null && resultBean.data.length() > 0) {
                        feedback = true;
                    } else {
                        feedback = false;
                    }
                } else {
                    feedback = false;

                }
                // Whichever result comes last does not undo the other: a version callback arriving
                // after this can still make the badge visible.
                if (versionUpdate || feedback) {
                    txt_new_version.setVisibility(View.VISIBLE);
                } else {
                    txt_new_version.setVisibility(View.INVISIBLE);
                }
            }
        });
        initData();
    }

    /**
     * Runs on every resume, and again after a successful re-login, so the sign state is refreshed
     * each time; getToken(false) only fetches a missing token and never opens the account screen.
     */
    private void initData() {
        final String phone = getUserInfo();
        taskHelper.execute(new PersonalTask(phone), personalInfoCallback);
        getToken(false);
    }

    /**
     * Only Code.SUCCESS is handled; for any other code the sign entry keeps whatever state it had,
     * which is unclickable after createView.
     */
    private ICallback<ResultBean> personalInfoCallback = new ICallback<ResultBean>() {
        @Override
        public void onPostExecute(Object task, Code code, Exception e, ResultBean resultBean) {
            switch (code) {
                case SUCCESS:
                    if (resultBean != null && resultBean.success()) {
                        txt_sign.setLoading(false);
                        txt_sign.setVisibility(View.VISIBLE);
                        // A positive signBu means today's sign-in is done, so the clickable entry
                        // is hidden and the "signed" label is shown instead.
                        if (resultBean.signBu > 0) {
                            findViewById(R.id.sign_line).setVisibility(View.GONE);
                            findViewById(R.id.txt_signed).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.sign_line).setClickable(true);
                            findViewById(R.id.sign_line).setVisibility(View.VISIBLE);
                            findViewById(R.id.txt_signed).setVisibility(View.GONE);
                        }
                    } else {
                        // A null body or code 2 is treated as an expired session: the user logs in
                        // again and, only if that succeeds, initData runs again; any other failure
                        // just leaves the sign entry available.
                        if (resultBean == null || resultBean.code == 2) {
                            //重新登录
                            taskHelper.execute(new LoginTask(getUserInfo()), new ICallback<ResultBean>() {
                                @Override
                                public void onPostExecute(Object task, Code code, Exception e, ResultBean resultBean) {
                                    super.onPostExecute(task, code, e, resultBean);
                                    if (resultBean != null && resultBean.success()) {
                                        //重新拉取接口
                                        initData();
                                    }
                                }
                            });
                        } else {
                            findViewById(R.id.sign_line).setClickable(true);
                            findViewById(R.id.sign_line).setVisibility(View.VISIBLE);
                            findViewById(R.id.txt_signed).setVisibility(View.GONE);
                        }

                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Besides returning the current account's client phone, this lazily creates taskHelper, so
     * calling it first makes the execute calls that follow non-null.
     */
    public String getUserInfo() {
        if (taskHelper == null) {
            taskHelper = new TaskHelper<>();
        }

        return UserConfig.getInstance(currentAccount).getMyClientPhone();
    }



    /**
     * With goWeb true it shows progress and opens BTAccountActivity once a token exists; with
     * goWeb false it only makes sure the shared token is loaded.
     */
    private void getToken(final boolean goWeb) {
        String phone = "";
        if (goWeb) {
            needShowProgress();
        }
        // The token is kept in a static field, so it is shared by every screen and fetched from
        // the server only while it is empty.
        String btToken = HttpParamUtil.btToken;
        if (TextUtils.isEmpty(btToken)) {
            if (taskHelper == null) {
                taskHelper = new TaskHelper<>();
            }
            phone = getUserInfo();
            taskHelper.execute(new BUTokenTask(phone), new ICallback<ResultBean>() {
                @Override
                public void onPostExecute(Object task, Code code, Exception e, ResultBean resultBean) {
                    super.onPostExecute(task, code, e, resultBean);
                    if (resultBean != null && resultBean.success()) {
                        // The fetched token is stored first, and then the method calls itself; on
                        // that second pass the token is no longer empty, so it takes the else
                        // branch rather than looping.
                        HttpParamUtil.btToken = resultBean.token;

                        if (resultBean.token != null) {
                            getToken(goWeb);
                        } else {
                            try {
                                Toast.makeText(getParentActivity(), LocaleController.getString("VoipFailed", R.string.VoipFailed), Toast.LENGTH_SHORT).show();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    } else {
                        try {
                            Toast.makeText(getParentActivity(), LocaleController.getString("VoipFailed", R.string.VoipFailed), Toast.LENGTH_SHORT).show();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        needHideProgress();
                    }
                }
            });
        } else {
            // Nothing happens here when goWeb is false: the token is already present and no screen
            // is requested.
            if (goWeb) {
                HttpParamUtil.btToken = btToken;
                presentFragment(new BTAccountActivity());
                needHideProgress();
            }
        }
    }


    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Cancels pending tasks so their callbacks do not touch the views of a destroyed screen.
        if (taskHelper != null) {
            taskHelper.cancelAll();
        }
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.updateInterfaces);
    }

    @Override
    public boolean onBackPressed() {
        // Back sends the whole task to the background instead of closing this screen, and
        // returning false reports the event as not consumed.
        getParentActivity().moveTaskToBack(false);
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatarImage://头像
            case R.id.line_name_phone://头像
                presentFragment(new PersonalActivity());
                break;
            case R.id.sign_line://签到
                showLoading();
                final String phone = getUserInfo();
                // The entry is disabled before the request, so repeated taps cannot start several
                // sign requests; signCallback enables it again on failure.
                findViewById(R.id.sign_line).setClickable(false);


                // The sign task is started from this event's callback, whatever its result, so the
                // sign-in runs only after the click event has been reported.
                taskHelper.execute(new GatherCollectTask("singin_click", "", myPhone),
                        new ICallback<Object>() {
                            @Override
                            public void onPostExecute(Object task, Code code,
                                                      Exception e, Object resultBean1) {
                                super.onPostExecute(task, code, e, resultBean1);
                                taskHelper.execute(new BUSignTask(getParentActivity(),
                                        phone), signCallback);
                            }
                        });

                break;
            case R.id.lin_bind:
                //绑定推荐人
                presentFragment(new InviteRelationshipActivity());
                break;
            case R.id.lin_business:
                //商务合作
                presentFragment(new BusinessCooperationActivity());
                break;
            case R.id.lin_cer:
                //安全认证
                presentFragment(new CertificationActivity());
                break;
            case R.id.lin_invite_friend:
                //邀请好友
                presentFragment(new InviteFriendActivity());
                break;
            case R.id.lin_setting:
                //设置
                presentFragment(new SettingActivity());
                break;
            case R.id.lin_wallet:
                //钱包
                presentFragment(new WalletMainActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Code 3 from the server counts as success (already signed), so a repeated sign-in also shows
     * the "signed" label and posts TaskUploaded.
     */
    private ICallback<ResultBean> signCallback = new ICallback<ResultBean>() {
        @Override
        public void onPostExecute(Object task, Code code,
                                  Exception e, ResultBean resultBean) {
            needHideProgress();
            switch (code) {
                case SUCCESS:
                    if (resultBean != null && (resultBean.success() || resultBean.code == 3)) {
                        //签到成功或已经签过了
                        findViewById(R.id.sign_line).setVisibility(View.GONE);
                        findViewById(R.id.txt_signed).setVisibility(View.VISIBLE);
                        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.TaskUploaded);
                    } else {
                        findViewById(R.id.sign_line).setClickable(true);
                        findViewById(R.id.sign_line).setVisibility(View.VISIBLE);
                        findViewById(R.id.txt_signed).setVisibility(View.GONE);
                        txt_sign.setTag("0");
                        // Code 2017 means the certification check failed: a toast is shown, and
                        // CertificationActivity opens after a 2000 ms delay on a Handler of the
                        // calling thread's looper.
                        if (resultBean != null && resultBean.code == 2017) {
                            toast(R.string.CerVerifyNotSuccess);
                            //延时两秒钟跳到安全认证界面
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    presentFragment(new CertificationActivity());
                                }
                            }, 2000);
                        } else {
                            // A server message is preferred; the generic failure text is used only
                            // when the body is null or the message is empty.
                            if (resultBean != null && !TextUtils.isEmpty(resultBean.msg)) {
                                toast(resultBean.msg);
                            } else {
                                toast(R.string.VoipFailed);
                            }
                        }
                    }
                    break;
                // Code.EXCEPTION, for example a failed request, restores the clickable entry
                // without a server message; other codes leave the entry disabled.
                case EXCEPTION:
                    findViewById(R.id.sign_line).setVisibility(View.VISIBLE);
                    findViewById(R.id.txt_signed).setVisibility(View.GONE);
                    findViewById(R.id.sign_line).setClickable(true);
                    toast(R.string.VoipFailed);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets a "lang" cookie for the URL's host to the saved language setting, which is empty when
     * none is stored; any error is printed and ignored.
     */
    public void setCookie(Context context, String url) {
        try {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            String language = MessagesController.getGlobalMainSettings().getString("language", "");
            //只保留链接中协议和域名部分
            int i = url.indexOf("/", 9);
            if (i > 0) {
                url = url.substring(0, i);
            }
            // Also drops a query string that comes straight after the host without a path.
            i = url.indexOf("?", 9);
            if (i > 0) {
                url = url.substring(0, i);
            }
            cookieManager.setCookie(url, "lang=" + language);

            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Left empty here; createView and each updateInterfaces notification call it, so a subclass
     * that overrides it fills in the header.
     */
    public void updateUserData() {
    }
}
