/*
 * Shows a BT account screen that loads its state from the server and then offers either an
 * activate prompt or an active view with a spinning image. On creation, init queues server tasks
 * for home status, the bound OLO address, payment-password state and balance, and counts their
 * successes in loadStates. showState does nothing until that count is exactly four; it then walks
 * the same checks that onClick uses for the activate button. Clicks drive the other flows:
 * starting or stopping through a six-digit password dialog, child screens whose callbacks update a
 * field and call showState again, QR scanning that claims BT and refreshes the balance, and web
 * pages. The balance can be masked, and that choice is saved in global settings under "numHide".
 */
package org.calvoro.ui.me;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;

import org.calvoro.DataTaskHelper.AutoCheckTask;
import org.calvoro.DataTaskHelper.AutoCloseTask;
import org.calvoro.DataTaskHelper.AutoHomeTask;
import org.calvoro.DataTaskHelper.AutoOpenTask;
import org.calvoro.DataTaskHelper.BUTokenTask;
import org.calvoro.DataTaskHelper.BehaviorTask;
import org.calvoro.DataTaskHelper.BtBalanceTask;
import org.calvoro.DataTaskHelper.BtPassWordTask;
import org.calvoro.DataTaskHelper.GatherCollectTask;
import org.calvoro.DataTaskHelper.GetOloAddressTask;
import org.calvoro.DataTaskHelper.ScanBuTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.BaseResultBean;
import org.calvoro.DataTaskHelper.beans.BtHomeData;
import org.calvoro.DataTaskHelper.beans.BtResultBean;
import org.calvoro.DataTaskHelper.beans.ResultBean;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.DataTaskHelper.http.HttpParamUtil;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.AppConfigs;
import org.calvoro.common.NumberUtils;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.UserConfig;
import org.calvoro.messenger.browser.Browser;
import org.calvoro.ui.ActionBar.AlertDialog;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.ActionBar.ConfirmDialog;
import org.calvoro.ui.Components.LoadingTextView;
import org.calvoro.ui.NewWebActivity;
import org.calvoro.ui.wallet.AssetsManagerActivity;
import org.calvoro.ui.zxing.QRCodeAndPhoto;

/**
 * Acts as its own click listener: onClick dispatches every wired button by view id, including the
 * forgot-password link inside the password dialog built by showPasswordDialog.
 */
public class SellBTActivity extends BaseFragmentDialog implements View.OnClickListener {

    /**
     * The stop-mining control; showState makes it visible only in the fully active state, where
     * the activate button is hidden.
     */
    private View behavior_olo;
    /**
     * 1 masks the balance as "****" and 0 shows it; loaded in init and flipped by the eye icon,
     * which saves it back.
     */
    private int numHide = 0;
    private TextView activation;
    /**
     * showState and onClick let the flow pass only when this is 2 or 3; it starts at 2.
     */
    private int cerState = 2;
    /**
     * Holds "-1" until GetOloAddressTask succeeds; an empty value means no address is bound and
     * keeps the activate prompt showing.
     */
    private String oloAddress = "-1";
    private ImageView icon_num_state;
    /**
     * Set from the home status (status 1 means active) and by successful open or close tasks; it
     * controls the spinner and the stop action.
     */
    private boolean isActivation;
    /**
     * Holds the server's msg text, and only the exact string "true" counts as a password that has
     * been set; it is "-1" before loading.
     */
    private String btPassWord = "-1";
    /**
     * Created lazily by startAnimation and reused; showState cancels and nulls it when mining is
     * inactive.
     */
    private RotateAnimation animation1;
    private TextView oloFee;
    private LoadingTextView txt_bt_balance;
    /**
     * Counts finished startup loads; showState acts only at exactly 4, which is one synchronous
     * increment plus three successful callbacks.
     */
    private int loadStates = 0;
    /**
     * Null until a balance load succeeds; the mask toggle stays inert while it is null.
     */
    private BigDecimal balance;
    /**
     * Ensures AutoCheckTask runs at most once per screen instance, however often showState reaches
     * its active path.
     */
    private boolean threeClosedNotice = false;

    @Override
    public View createView(Context context) {
        // Swipe-back is disabled and the action bar is kept out of the container, so the inflated
        // layout fills the screen itself.
        setSwipeBackEnabled(false);
        actionBar.setAddToContainer(false);
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_sell_bt, null);
        // The header image and its two containers are made square at the screen width; for
        // example, a 1080-pixel-wide display gives a 1080 by 1080 header.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        ImageView img_bg_top = (ImageView) findViewById(R.id.img_bg_top);
        RelativeLayout line_top = (RelativeLayout) findViewById(R.id.line_top);
        RelativeLayout line_top_img = (RelativeLayout) findViewById(R.id.line_top_img);
        img_bg_top.getLayoutParams().width = width;
        img_bg_top.getLayoutParams().height = width;
        line_top.getLayoutParams().height = width;
        line_top_img.getLayoutParams().height = width;
        icon_num_state = (ImageView) findViewById(R.id.icon_num_state);
        txt_bt_balance = (LoadingTextView) findViewById(R.id.txt_bt_balance);
        oloFee = (TextView) findViewById(R.id.oloFee);
        activation = (TextView) findViewById(R.id.activation);
        behavior_olo = findViewById(R.id.behavior_olo);
        // Every listed view routes its click to this class's onClick.
        findViewById(R.id.activation).setOnClickListener(this);
        findViewById(R.id.icon_num_state).setOnClickListener(this);
        findViewById(R.id.Payment_password).setOnClickListener(this);
        findViewById(R.id.olo_wallet_address).setOnClickListener(this);
        findViewById(R.id.DailyScan).setOnClickListener(this);
        findViewById(R.id.bt_detail).setOnClickListener(this);
        findViewById(R.id.text_bu_book).setOnClickListener(this);
        findViewById(R.id.Transaction_History).setOnClickListener(this);
        findViewById(R.id.Transaction_Help).setOnClickListener(this);
        findViewById(R.id.line_fee).setOnClickListener(this);
        behavior_olo.setOnClickListener(this);

        // setTextViewRes fills these labels from localized string resources; text_bu_book and
        // DailyScan are simply set twice with the same values.
        setTextViewRes(R.id.line_close, R.string.ClickToClose);
        setTextViewRes(R.id.BT_balance, R.string.BT_balance);
        setTextViewRes(R.id.txt_cumulative, R.string.CumulativeMiningRevenue);
        setTextViewRes(R.id.Transaction_History, R.string.Transaction_History);
        setTextViewRes(R.id.Transaction_Help, R.string.Transaction_Help);
        setTextViewRes(R.id.Payment_password, R.string.Payment_password);
        setTextViewRes(R.id.olo_wallet_address, R.string.olo_wallet_address);
        setTextViewRes(R.id.text_bu_book, R.string.bu_book);
        setTextViewRes(R.id.DailyScan, R.string.DailyScan);
        setTextViewRes(R.id.MinerFee, R.string.MinerFee);
        setTextViewRes(R.id.bt_detail, R.string.bu_account);
        setTextViewRes(R.id.text_bu_book, R.string.bu_book);
        setTextViewRes(R.id.DailyScan, R.string.DailyScan);

        // init runs only after the views are found, because it writes to icon_num_state and
        // txt_bt_balance directly.
        init();
        return fragmentView;
    }

    @Override
    public boolean onBackPressed() {
        // Back sends the whole task to the background instead of closing this screen, and returns
        // false.
        getParentActivity().moveTaskToBack(false);
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the UI and restarts the spinner after a pause, but only once all four loads
        // have been counted.
        showState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the endless spin while paused. onResume restarts it through showState once the
        // state has loaded.
        if (isActivation && animation1 != null) {
            animation1.cancel();
            ImageView imageView = (ImageView) findViewById(R.id.main_middle);
            imageView.clearAnimation();
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Repeats every startup request; init resets loadStates first, so the screen waits for a full
     * fresh round.
     */
    public void reload() {
        init();
    }

    private void init() {
        // Resetting here makes a reload count to four again instead of going past it, which would
        // keep showState from ever acting.
        loadStates = 0;
        myPhone = UserConfig.getInstance(currentAccount).getMyClientPhone();
        // The mask preference is read before the balance arrives, so the icon and the later
        // balance text agree from the start.
        numHide = MessagesController.getGlobalMainSettings().getInt("numHide", 0);
        if (numHide == 1) {
            icon_num_state.setImageResource(R.drawable.icon_num_hide);

        } else {
            icon_num_state.setImageResource(R.drawable.icon_num_show);
        }

        // The loading view stays until showState reaches four and calls needHideProgress, so a
        // failed home, address or password load leaves it up.
        showLoading();
        // A successful home load sets isActivation, fills the OLO amount and fee labels, and adds
        // one count; a failure adds nothing.
        taskHelper.execute(new AutoHomeTask(), new ICallback<ResultBean2<BtHomeData>>() {
            @Override
            public void onPostExecute(Object taskId, Code result, Exception exception, ResultBean2<BtHomeData> resultBean) {
                super.onPostExecute(taskId, result, exception, resultBean);
                if (resultBean != null && resultBean.success() && resultBean.data != null) {
                    isActivation = resultBean.data.status == 1;
                    TextView oloAmount = (TextView) findViewById(R.id.oloAmount);
                    oloAmount.setText(NumberUtils.getMaxShow(resultBean.data.oloAmount, 8));
                    // The fee label reads "100 BT=" followed by the server's fee value, for
                    // example "100 BT=0.5" when oloFee is 0.5.
                    oloFee.setText("100 BT=" + resultBean.data.oloFee);
                    addLoadStates();
                    showState();
                }
            }
        });
        // This increment runs right after queuing, not inside a callback, so it counts toward the
        // four on its own; for example, home, address and password successes give 1 + 3 = 4.
        addLoadStates();
        taskHelper.execute(new GetOloAddressTask(myPhone), new ICallback<BtResultBean>() {
            @Override
            public void onPostExecute(Object taskId, Code result, Exception exception, BtResultBean resultBean) {
                super.onPostExecute(taskId, result, exception, resultBean);
                if (resultBean != null && resultBean.success()) {
                    oloAddress = resultBean.oloAddress;
                    addLoadStates();
                    showState();
                }
            }
        });

        // The server's msg is stored as the password state; showState later compares it with
        // "true".
        taskHelper.execute(new BtPassWordTask(myPhone), new ICallback<BtResultBean>() {
            @Override
            public void onPostExecute(Object taskId, Code result, Exception exception, BtResultBean resultBean) {
                super.onPostExecute(taskId, result, exception, resultBean);
                if (resultBean != null && resultBean.success()) {
                    btPassWord = resultBean.msg;
                    addLoadStates();
                    showState();
                }
            }
        });


        // The balance load never touches loadStates, so the screen can unlock before or without
        // it; the text honors the current mask setting.
        taskHelper.execute(new BtBalanceTask(myPhone), new ICallback<BtResultBean>() {
            @Override
            public void onPostExecute(Object taskId, Code result, Exception exception, BtResultBean resultBean) {
                super.onPostExecute(taskId, result, exception, resultBean);
                if (resultBean != null && resultBean.success()) {
                    balance = resultBean.balance;
                    if (numHide == 1) {
                        txt_bt_balance.setText("****");

                    } else {
                        txt_bt_balance.setText(NumberUtils.getThousandSplit(balance));
                    }

                }
            }
        });

        // Prefetches the BT token into the shared cache without navigating, so a later tap on the
        // account opens faster.
        getToken(false);

    }

    /**
     * Synchronized on the instance, like showState, so an increment and a check of the count
     * cannot interleave.
     */
    private synchronized void addLoadStates() {
        loadStates++;
    }

    private synchronized void showState() {
        // Exact equality: with fewer than four counts, nothing below runs, including the notice
        // check and the view changes.
        if (loadStates == 4) {
            needHideProgress();
        } else {
            return;
        }
        // Runs the auto-check once; a response code of 3000 shows the auto-closed notice after a
        // 250 ms delay on a new Handler.
        if (!threeClosedNotice) {
            threeClosedNotice = true;
            taskHelper.execute(new AutoCheckTask(), new ICallback<ResultBean2<BtHomeData>>() {
                @Override
                public void onPostExecute(Object taskId, Code result, Exception exception, ResultBean2<BtHomeData> resultBean) {
                    super.onPostExecute(taskId, result, exception, resultBean);
                    if (resultBean != null && resultBean.code == 3000) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                toast(R.string.BtAutoClosed, R.string.get_it);
                            }
                        }, 250);
                    }
                }
            });
        }
        // The checks run in a fixed order (password, then address, then cerState, then
        // activation), and the first one that fails shows the activate prompt, hides the spinner
        // and hides the close line.
        if (!"true".equals(btPassWord)) {
            activation.setVisibility(View.VISIBLE);
            behavior_olo.setVisibility(View.GONE);
            activation.setText(LocaleController.getString(R.string.ActivateNow));
            findViewById(R.id.main_middle).setVisibility(View.INVISIBLE);
            findViewById(R.id.line_close).setVisibility(View.GONE);
            return;

        } else if (TextUtils.isEmpty(oloAddress)) {
            activation.setVisibility(View.VISIBLE);
            behavior_olo.setVisibility(View.GONE);
            activation.setText(LocaleController.getString(R.string.ActivateNow));
            findViewById(R.id.main_middle).setVisibility(View.INVISIBLE);
            findViewById(R.id.line_close).setVisibility(View.GONE);
            return;

        } else if (!(cerState == 2 || cerState == 3)) {
            activation.setVisibility(View.VISIBLE);
            behavior_olo.setVisibility(View.GONE);
            activation.setText(LocaleController.getString(R.string.ActivateNow));
            findViewById(R.id.main_middle).setVisibility(View.INVISIBLE);
            findViewById(R.id.line_close).setVisibility(View.GONE);
            return;

        } else if (!isActivation) {
            // Cancelling and dropping the animation here makes the next activation build a fresh
            // one in startAnimation.
            if (animation1 != null) {
                animation1.cancel();
                animation1 = null;
            }
            activation.setVisibility(View.VISIBLE);
            behavior_olo.setVisibility(View.GONE);
            activation.setText(LocaleController.getString(R.string.ActivateNow));
            findViewById(R.id.main_middle).clearAnimation();
            findViewById(R.id.main_middle).setVisibility(View.INVISIBLE);
            findViewById(R.id.line_close).setVisibility(View.GONE);
            return;

        } else {
            // Fully active: the close line, stop control and spinner are shown, and the rotation
            // starts or restarts.
            findViewById(R.id.line_close).setVisibility(View.VISIBLE);
            activation.setVisibility(View.GONE);
            behavior_olo.setVisibility(View.VISIBLE);
            findViewById(R.id.main_middle).setVisibility(View.VISIBLE);
            startAnimation();
        }

    }

    /**
     * The token is cached in the static HttpParamUtil.btToken. When it is empty, BUTokenTask
     * fetches it, and a non-null token triggers a second call that takes the cached path. Only
     * with goWeb does that path open BTAccountActivity; with goWeb false and a cached token, the
     * method does nothing.
     */
    private void getToken(final boolean goWeb) {
        if (goWeb) {
            // The progress indicator is shown only for the navigation case; the silent prefetch
            // from init shows nothing.
            needShowProgress();
        }
        String btToken = HttpParamUtil.btToken;
        if (TextUtils.isEmpty(btToken)) {
            // Creates a helper when none exists, so this call works even if the inherited
            // taskHelper was never set.
            if (taskHelper == null) {
                taskHelper = new TaskHelper<>();
            }
            taskHelper.execute(new BUTokenTask(myPhone), new ICallback<ResultBean>() {
                @Override
                public void onPostExecute(Object taskId, Code result, Exception exception, ResultBean resultBean) {
                    super.onPostExecute(taskId, result, exception, resultBean);
                    // A success with a null token stores null and shows the failure toast without
                    // retrying, and the progress is hidden as on a failure.
                    if (resultBean != null && resultBean.success()) {
                        HttpParamUtil.btToken = resultBean.token;
                        if (resultBean.token != null) {
                            getToken(goWeb);
                        } else {
                            try {
                                Toast.makeText(getParentActivity(), LocaleController.getString("VoipFailed", R.string.VoipFailed), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            needHideProgress();
                        }
                    } else {
                        // Any failure or null result shows the failure toast, guarded by try in
                        // case the parent activity cannot show it, and then hides the progress
                        // that goWeb may have shown.
                        try {
                            Toast.makeText(getParentActivity(), LocaleController.getString("VoipFailed", R.string.VoipFailed), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        needHideProgress();
                    }
                }
            });
        } else if (goWeb) {
            HttpParamUtil.btToken = btToken;
            // The account screen opens first, and the progress that getToken(true) showed is
            // hidden after it.
            presentFragment(new BTAccountActivity());
            needHideProgress();
        }


    }

    // #########动画
    private RotateAnimation getAnimation(int during) {
        // Turns a full 360 degrees around the view's center, with both pivots at 0.5 relative to
        // itself, at linear speed; Integer.MAX_VALUE repeats keep it turning, and fill-after holds
        // the last frame.
        RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(during);
        animation.setRepeatCount(Integer.MAX_VALUE);// 动画的反复次数
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Works only while active; one turn takes 1250 ms, and clearAnimation before starting restarts
     * the spin from its first frame.
     */
    private void startAnimation() {
        if (isActivation) {
            if (animation1 == null) {
                animation1 = getAnimation(1250);
            }
            ImageView imageView = (ImageView) findViewById(R.id.main_middle);
            imageView.clearAnimation();
            imageView.startAnimation(animation1);
        }
    }

    /**
     * The entry field of the current password dialog; the keyboard show and hide calls act on it.
     */
    EditText txtPassword;
    /**
     * The password dialog currently shown; the password callbacks and the forgot-password link
     * dismiss it through this field.
     */
    private Dialog dialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activation:// 激活
                // Follows the same check order as showState, so the button leads the user to the
                // first missing step: the password, then the address, then a start confirmation.
                if (!"true".equals(btPassWord)) {
                    ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getParentActivity());
                    builder.setMessage(LocaleController.getString(R.string.SetBTPaymentFirst));
                    builder.setPositiveButton(LocaleController.getString(R.string.Setup), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The password screen's callback marks the password as set locally and
                            // refreshes the view without asking the server again.
                            presentFragment(new BTPasswordActivity("true".equals(btPassWord), new AbstractCallback() {
                                @Override
                                public void callback() {
                                    super.callback();
                                    btPassWord = "true";
                                    showState();
                                }
                            }));
                        }
                    });
                    builder.setNegativeButton(LocaleController.getString(R.string.get_it), null);
                    showDialog(builder.create());
                } else if (TextUtils.isEmpty(oloAddress)) {
                    ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getParentActivity());
                    builder.setMessage(LocaleController.getString(R.string.LinkOLOAddressFirst));
                    builder.setPositiveButton(LocaleController.getString(R.string.Link), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only a non-null result from the bind screen replaces the address;
                            // cancelling there leaves it unchanged.
                            presentFragment(new BindOLOActivity(oloAddress, new AbstractCallback() {
                                @Override
                                public void callback(Object param) {
                                    super.callback(param);
                                    if (param != null) {
                                        oloAddress = param.toString();
                                        showState();
                                    }
                                }
                            }));
                        }
                    });
                    builder.setNegativeButton(LocaleController.getString(R.string.get_it), null);
                    showDialog(builder.create());

                } else if (!(cerState == 2 || cerState == 3)) {

                } else if (isActivation) {


                } else {
                    // Starting takes two steps: a confirmation, then the password dialog, whose
                    // callback gets the six typed characters.
                    ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getParentActivity());
                    builder.setMessage(LocaleController.getString("AreYouSureLogout", R.string.AreYouSureActivate));
                    builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showPasswordDialog(new AbstractCallback() {
                                @Override
                                public void callback(final Object param) {
                                    // The password dialog is closed through the field before the
                                    // request starts; the CharSequence param is sent as a string.
                                    SellBTActivity.this.dialog.dismiss();
                                    showLoading();
                                    taskHelper.execute(new AutoOpenTask(param.toString()), new ICallback<BaseResultBean>() {
                                        @Override
                                        public void onPostExecute(Object taskId, Code result, Exception exception, BaseResultBean baseResultBean) {
                                            super.onPostExecute(taskId, result, exception, baseResultBean);
                                            // Progress is hidden before the result is checked, so
                                            // every outcome below runs without the loading view.
                                            needHideProgress();
                                            if (baseResultBean != null && baseResultBean.success()) {
                                                isActivation = true;
                                                showState();
                                            } else {
                                                // Code 4 shows the bind error; code 1007 offers a
                                                // recharge that opens the asset screen for "OLO";
                                                // anything else shows the generic failure.
                                                if (baseResultBean != null && baseResultBean.code == 4) {
                                                    toast(R.string.bind_olo_error_4, R.string.get_it);
                                                } else if (baseResultBean != null && baseResultBean.code == 1007) {
                                                    ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getParentActivity());
                                                    builder.setMessage(LocaleController.getString(R.string.insufficient_wallet_balance));
                                                    builder.setPositiveButton(LocaleController.getString(R.string.Recharge), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            presentFragment(new AssetsManagerActivity("OLO"));
                                                        }
                                                    });
                                                    builder.setNegativeButton(LocaleController.getString(R.string.get_it), null);
                                                    showDialog(builder.create());
                                                } else {

                                                    String msg = LocaleController.getString(R.string.BtAutoOpenFailed);
                                                    // The language setting defaults to "zh". The
                                                    // server's msg is appended only when the language
                                                    // contains "zh" and the msg is neither empty nor
                                                    // "false"; with "en", for example, only the
                                                    // localized failure text shows.
                                                    String language = MessagesController.getGlobalMainSettings().getString("language", "zh");
                                                    if (baseResultBean != null && !TextUtils.isEmpty(baseResultBean.msg) && !"false".equals(baseResultBean.msg) && language.contains("zh")) {
                                                        msg += ", " + baseResultBean.msg;
                                                    }
                                                    toast(msg, LocaleController.getString(R.string.get_it));
                                                }
                                            }
                                        }
                                    });

                                }
                            });
                        }
                    });
                    builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
                    showDialog(builder.create());
                }

                break;
            case R.id.Payment_password:// 支付密码
                // Opens the password screen in change or set mode based on whether the password is
                // already "true"; success marks it set locally.
                presentFragment(new BTPasswordActivity("true".equals(btPassWord), new AbstractCallback() {
                    @Override
                    public void callback() {
                        super.callback();
                        btPassWord = "true";
                        showState();
                    }
                }));
                break;
            case R.id.olo_wallet_address:// 钱包地址
                // Passes the current address, which may still be "-1" before loading, and stores
                // any non-null result as the new address.
                presentFragment(new BindOLOActivity(oloAddress, new AbstractCallback() {
                    @Override
                    public void callback(Object param) {
                        super.callback(param);
                        if (param != null) {
                            oloAddress = param.toString();
                            showState();
                        }
                    }
                }));

                break;
            case R.id.DailyScan:// 扫一扫
                // Records the scan click: once GatherCollectTask finishes, whatever its result, a
                // BehaviorTask is queued with no callback.
                taskHelper.execute(new GatherCollectTask("qrcode_scan_click", "", myPhone), new ICallback() {
                    @Override
                    public void onPostExecute(Object taskId, Code result, Exception exception, Object o) {
                        super.onPostExecute(taskId, result, exception, o);
                        taskHelper.execute(new BehaviorTask("Bt账户", "qrcode_scan_click", ""), null);

                    }
                });
                // The scanner returns an Intent, and its "result" extra holds the decoded text.
                presentFragment(new QRCodeAndPhoto(new AbstractCallback() {
                    @Override
                    public void callback(Object param) {
                        super.callback(param);
                        String result = ((Intent) param).getStringExtra("result");
                        // Only text starting with "http" is sent to ScanBuTask; anything else is
                        // just shown in a toast after the scan-results label.
                        if (result != null && result.startsWith("http")) {
                            showLoading();
                            taskHelper.execute(new ScanBuTask(result), new ICallback<ResultBean2<String>>() {
                                @Override
                                public void onPostExecute(Object taskId, Code code, Exception exception, final ResultBean2<String> resultBean) {
                                    super.onPostExecute(taskId, code, exception, resultBean);

                                    // Dismisses the loading dialog and reports the result 250 ms
                                    // after the response arrives.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissCurrentDialog();
                                            if (resultBean != null && resultBean.success()) {
                                                // Success shows the Getting text followed by the
                                                // returned amount and " BT", then reloads the
                                                // balance through getBalance.
                                                toast(getParentActivity().getResources().getString(R.string.Getting) + resultBean.data + " BT");
                                                getBalance();
                                            } else {
                                                // Code 1 shows the server's message, 2014 shows a
                                                // parse failure and 2015 a nothing-to-claim notice;
                                                // any other failure, or a null response, opens the
                                                // scanned URL in the browser.
                                                if (resultBean != null && resultBean.code == 1) {
                                                    toast(resultBean.msg);
                                                } else if (resultBean != null && resultBean.code == 2014) {
                                                    toast(R.string.ParseFailed);
                                                } else if (resultBean != null && resultBean.code == 2015) {
                                                    toast(R.string.NoGetting);
                                                } else {
                                                    Browser.openUrl(getParentActivity(), result);
                                                }
                                            }
                                        }
                                    }, 250);
                                }
                            });
                        } else {
                            toast(getParentActivity().getResources().getString(R.string.ScanResults) + " ：" + result);
                        }
                    }
                }));

                break;

            case R.id.bt_detail:// 我的BT
                // Opens the account screen, fetching the token first when none is cached.
                getToken(true);
                break;
            case R.id.text_bu_book:// 白皮书
                NewWebActivity newWebActivity = new NewWebActivity(AppConfigs.BT_BOOK);
                newWebActivity.setShareImage(true);
                presentFragment(newWebActivity);
                break;
            case R.id.Transaction_History:// 交易记录
                // The user's phone is filled into the history URL template with String.format.
                String url = String.format(AppConfigs.BT_CONVERT_HISTORY, myPhone);
                presentFragment(new NewWebActivity(url));
                break;
            case R.id.Transaction_Help:// 授权帮助
                presentFragment(new NewWebActivity(AppConfigs.BT_AUTHORIZATION_HELP));
                break;

            case R.id.icon_num_state://开关
                // The toggle works only once a balance exists and the balance view is not loading,
                // so the mask never hides a value that is missing.
                if (!txt_bt_balance.isLoading() && balance != null) {
                    // Alternates between 0 and 1: 0 becomes 1 (masked), and 1 becomes 2 % 2 = 0
                    // (shown).
                    numHide++;
                    numHide = numHide % 2;
                    // commit writes the setting synchronously, so the choice is saved before the
                    // view changes.
                    MessagesController.getGlobalMainSettings().edit().putInt("numHide", numHide).commit();
                    if (numHide == 1) {
                        icon_num_state.setImageResource(R.drawable.icon_num_hide);
                        txt_bt_balance.setText("****");
                    } else {
                        icon_num_state.setImageResource(R.drawable.icon_num_show);
                        txt_bt_balance.setText(NumberUtils.getThousandSplit(balance));
                    }
                }
                break;
            case R.id.line_fee:// 点击收益弹框提示
                // A plain information dialog about the fee, with only a dismiss button.
                AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                builder.setTitle(LocaleController.getString(R.string.FeeQuestion));
                builder.setMessage(LocaleController.getString(R.string.FeeContent));
                builder.setNegativeButton(LocaleController.getString(R.string.get_it), null);
                showDialog(builder.create());
                break;

            case R.id.behavior_olo://停止挖矿
                // Stopping is offered only while active; otherwise a not-activated toast is shown.
                if (isActivation) {

                    ConfirmDialog.Builder builder1 = new ConfirmDialog.Builder(getParentActivity());
                    builder1.setMessage(LocaleController.getString("AreYouSureLogout", R.string.AreYouSureForbid));
                    builder1.setTitle(LocaleController.getString(R.string.SureDeactivateMining));
                    builder1.setPositiveButton(LocaleController.getString("OK", R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showPasswordDialog(new AbstractCallback() {
                                @Override
                                public void callback(Object param) {
                                    super.callback();
                                    SellBTActivity.this.dialog.dismiss();
                                    showLoading();
                                    // Mirrors the start flow with AutoCloseTask; on success,
                                    // isActivation becomes false and showState stops the spinner
                                    // and shows the activate prompt.
                                    taskHelper.execute(new AutoCloseTask(param.toString()), new ICallback<BaseResultBean>() {
                                        @Override
                                        public void onPostExecute(Object taskId, Code result, Exception exception, BaseResultBean baseResultBean) {
                                            super.onPostExecute(taskId, result, exception, baseResultBean);
                                            needHideProgress();
                                            if (baseResultBean != null && baseResultBean.success()) {
                                                isActivation = false;
                                                showState();
                                            } else {
                                                // Only code 4 gets its own message here; every other
                                                // failure uses the close-failed text with the same
                                                // Chinese-only msg suffix.
                                                if (baseResultBean != null && baseResultBean.code == 4) {
                                                    toast(R.string.bind_olo_error_4, R.string.get_it);
                                                } else {

                                                    String msg = LocaleController.getString(R.string.BtAutoCloseFailed);
                                                    String language = MessagesController.getGlobalMainSettings().getString("language", "zh");
                                                    if (baseResultBean != null && !TextUtils.isEmpty(baseResultBean.msg) && !"false".equals(baseResultBean.msg) && language.contains("zh")) {
                                                        msg += ", " + baseResultBean.msg;
                                                    }
                                                    toast(msg, LocaleController.getString(R.string.get_it));
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });
                    builder1.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
                    showDialog(builder1.create());

                } else {
                    toast(R.string.MiningNotActivated);
                }

                break;
            case R.id.text_fort_password:// 忘记密码
                // This link exists only inside the password dialog, so the field refers to that
                // dialog when this runs; the password screen then opens in set mode with no
                // callback.
                dialog.dismiss();
                presentFragment(new BTPasswordActivity(false, null));
                break;


        }
    }

    /**
     * Closes any password dialog still showing and builds a new one, kept in the field. The
     * callback fires each time the text length becomes exactly 6, and its param is the typed
     * CharSequence.
     */
    private void showPasswordDialog(final AbstractCallback callback) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(getParentActivity());
        dialog.setContentView(R.layout.dialog_bt_password);
        txtPassword = (EditText) dialog.findViewById(R.id.old_password_view);
        txtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // a full 6-digit password submits automatically
                if (s.toString().length() == 6 && callback != null) {
                    // Hiding the keyboard is queued on the UI thread, while the callback runs
                    // right away and dismisses the dialog.
                    AndroidUtilities.runOnUIThread(() -> {
                        AndroidUtilities.hideKeyboard(txtPassword);
                    }, 0);
                    callback.callback(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The forgot-password link is routed to this class's onClick, which closes this dialog and
        // opens the password screen.
        dialog.findViewById(R.id.text_fort_password).setOnClickListener(this);

        setTextViewRes((View) dialog.findViewById(R.id.text_fort_password), R.string.ForgotPassword2);
        setTextViewRes((View) dialog.findViewById(R.id.try_next_day), R.string.MoreTriesNextDay);
        ((TextView) dialog.findViewById(R.id.enter_bt_password)).setText(LocaleController.getString(R.string.enter_bt_password));
        // A transparent window background leaves only the layout's own shape visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        // The keyboard is queued to open 300 ms after show(), while focus is requested at once.
        AndroidUtilities.runOnUIThread(() -> {
            AndroidUtilities.showKeyboard(txtPassword);
        }, 300);
        txtPassword.requestFocus();
    }


    /**
     * Repeats init's balance load without touching loadStates; used after a successful scan claim,
     * and it respects the current mask.
     */
    private void getBalance() {
        taskHelper.execute(new BtBalanceTask(myPhone), new ICallback<BtResultBean>() {
            @Override
            public void onPostExecute(Object taskId, Code result, Exception exception, BtResultBean resultBean) {
                super.onPostExecute(taskId, result, exception, resultBean);
                if (resultBean != null && resultBean.success()) {
                    balance = resultBean.balance;
                    if (numHide == 1) {
                        txt_bt_balance.setText("****");

                    } else {
                        txt_bt_balance.setText(NumberUtils.getThousandSplit(balance));
                    }

                }
            }
        });
    }
}
