/*
 * Drives a dialog that sets or changes the wallet transaction password through four panels, and
 * only one of them is visible at a time. The enter-old-password panel checks the current password
 * with the server. The forgot panel runs a Geetest captcha, sends an SMS code, then checks that
 * code. Both paths go on to the new-password and confirm panels. The confirm step sends either the
 * SMS code or the old password together with the new one. All server calls go through one
 * TaskHelper, and onBackPressed walks the panels in reverse using the clickForget flag.
 */
package org.calvoro.ui.wallet;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3ErrorBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.GT3Listener;
import com.socks.library.KLog;

import org.calvoro.DataTaskHelper.SendMsgTask;
import org.calvoro.DataTaskHelper.SetWalletPasswordTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.VerifyMsgTask;
import org.calvoro.DataTaskHelper.beans.BtAccountResult;
import org.calvoro.DataTaskHelper.beans.BtResultBean;
import org.calvoro.DataTaskHelper.http.HttpUtils;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.NumberUtils;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.R;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Components.GridInputView;
import org.calvoro.ui.Components.TimeCount;
import org.json.JSONObject;

/**
 * Handles clicks from every panel button itself through onClick, so each button and each
 * grid-input callback shares one switch on the view id.
 */
public class WalletPasswordActivity extends BaseFragmentDialog implements View.OnClickListener {

    /**
     * These grids hold the user's input between panels. The old password, SMS code and new
     * password are read again at the final confirm step, so they must not be cleared after they
     * pass verification.
     */
    GridInputView old_password_view, new_password_view, txt_phone_code;
    /**
     * Four panel containers whose visibility forms the dialog's state. onClick shows the next
     * panel and onBackPressed shows the previous one.
     */
    private View line_enter_password, line_forget_password, line_set_password,
            line_confirm_password;
    private TextView user_hone;
    /**
     * isSet picks the starting panel. clickForget records whether the user came through SMS
     * verification, and that decides which server call the confirm step makes and where back leads
     * from the new-password panel.
     */
    private boolean clickForget, isSet;
    private GridInputView confirm_password_view;
    /**
     * Called with no arguments only after the server accepts the new password, just before the
     * dialog finishes.
     */
    private AbstractCallback callback;

    /**
     * isSet true starts on the old-password panel and titles the dialog as an update. False starts
     * on the SMS panel and titles it as a first-time setup.
     */
    public WalletPasswordActivity(boolean isSet, AbstractCallback callback) {
        this.isSet = isSet;
        this.callback = callback;
    }

    @Override
    public View createView(Context context) {
        // The view tree, listeners and captcha setup are built only on the first call; later calls
        // return the cached fragmentView.
        if (fragmentView == null) {
            fragmentView = View.inflate(getParentActivity(), R.layout.activity_wallet_password, null);
            if (!isSet) {
                actionBar.setTitle(LocaleController.getString(R.string.SetTransactionPassword));
            } else {
                actionBar.setTitle(LocaleController.getString(R.string.UpdateTransactionPassword));
            }
            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    // Id -1 is sent to onBackPressed, so the toolbar arrow steps back one panel
                    // just like the back key instead of closing the dialog at once.
                    if (id == -1) {
                        onBackPressed();
                    }
                }
            });
            old_password_view = (GridInputView) fragmentView.findViewById(R.id.old_password_view);
            old_password_view.setFocusable(true);
            old_password_view.requestFocus();
            line_enter_password = fragmentView.findViewById(R.id.line_enter_password);
            line_forget_password = fragmentView.findViewById(R.id.line_forget_password);
            txt_phone_code = (GridInputView) fragmentView.findViewById(R.id.txt_phone_code);
            tv_send_btn = (TextView) fragmentView.findViewById(R.id.tv_send_btn);
            // Counts down 90000 ms in 1000 ms ticks, which is 90 ticks, and is given the send
            // button and code grid. It is started only after an SMS send succeeds and is cancelled
            // in onFragmentDestroy.
            time = new TimeCount(90000, 1000, tv_send_btn, txt_phone_code, "register");
            setTextViewRes(R.id.tv_send_btn, R.string.send_verification_code);
            line_set_password = fragmentView.findViewById(R.id.line_set_password);
            new_password_view = (GridInputView) fragmentView.findViewById(R.id.new_password_view);
            line_confirm_password = fragmentView.findViewById(R.id.line_confirm_password);
            confirm_password_view = (GridInputView) fragmentView.findViewById(R.id.confirm_password_view);
            fragmentView.findViewById(R.id.btn_enter_password).setOnClickListener(this);
            fragmentView.findViewById(R.id.text_fort_password).setOnClickListener(this);
            tv_send_btn.setOnClickListener(this);
            fragmentView.findViewById(R.id.btn_enter_code).setOnClickListener(this);
            fragmentView.findViewById(R.id.btn_set_password).setOnClickListener(this);
            fragmentView.findViewById(R.id.btn_confirm_password).setOnClickListener(this);
            // With no password yet, no old password can be checked, so the SMS panel shows first
            // and clickForget is set so that the confirm step uses the SMS code.
            if (!isSet) {
                line_enter_password.setVisibility(View.GONE);
                line_forget_password.setVisibility(View.VISIBLE);
                clickForget = true;
            } else {
                line_enter_password.setVisibility(View.VISIBLE);
            }
            // Toggles the soft keyboard so the focused old-password grid can be typed into at
            // once.
            showInputMethod();
            user_hone = (TextView) fragmentView.findViewById(R.id.user_hone);
            // Shows the phone number in the masked form that getHidePhone returns, so the user
            // knows where the SMS goes.
            user_hone.setText(getHidePhone());
            setTextViewRes(R.id.txt_change_payment, R.string.ChangeOLOPayment);
            setTextViewRes(R.id.text_fort_password, R.string.ForgotPassword2);
            setTextViewRes(R.id.txt_notice_enter_old, R.string.InputOldPassword);
            setTextViewRes(R.id.btn_enter_password, R.string.OK);
            setTextViewRes(R.id.txt_bu_account, R.string.AccountVerification);
            setTextViewRes(R.id.tv_send_btn, R.string.send_verification_code);
            setTextViewRes(R.id.btn_enter_code, R.string.OK);
            setTextViewRes(R.id.txt_set_bt, R.string.SetOLOPayment);
            setTextViewRes(R.id.txt_notice_new_payment, R.string.notice_new_payment);
            setTextViewRes(R.id.txt_confirm_payment, R.string.ConfirmOLOPassword);
            setTextViewRes(R.id.txt_notice_confirm_payment, R.string.notice_confirm_payment);
            setTextViewRes(R.id.txt_notice_code, R.string.CodePerDay);
            // One TaskHelper runs every server request here, so that onFragmentDestroy can cancel
            // all pending ones together.
            taskHelper = new TaskHelper();

            // 初始化极验配置
            gt3GeetestUtils = new GT3GeetestUtils(getParentActivity());
            gt3ConfigBean = new GT3ConfigBean();
            // 设置验证模式
            gt3ConfigBean.setPattern(2);
            // 点击灰色区域不消失
            gt3ConfigBean.setCanceledOnTouchOutside(false);
            // 关闭debug模式
            gt3ConfigBean.setDebug(false);
            // 设置语言
            String language = MessagesController.getGlobalMainSettings().getString(
                    "language", "");
            gt3ConfigBean.setLang(language);
            // 设置超时时间，单位毫秒
            gt3ConfigBean.setTimeout(9000);
            gt3ConfigBean.setWebviewTimeout(6000);
            // 设置回调监听
            gt3ConfigBean.setListener(new GT3Listener() {

                @Override
                public void onDialogReady(String duration) {
                    KLog.e("GT3BaseListener-->onDialogReady-->" + duration);
                }

                /**
                 * 用户通过验证，保存验证结果
                 */
                @Override
                public void onDialogResult(String result) {
                    KLog.e("GT3BaseListener-->onDialogResult-->" + result);
                    try {
                        // The three values are kept in fields because the SDK calls onSuccess
                        // later, and that method sends them with the SMS request.
                        JSONObject object = new JSONObject(result);
                        geetest_challenge = object.getString("geetest_challenge");
                        geetest_seccode = object.getString("geetest_seccode");
                        geetest_validate = object.getString("geetest_validate");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Tells the SDK to show its success state, which leads it to call onSuccess
                    // below.
                    gt3GeetestUtils.showSuccessDialog();
                }

                @Override
                public void onStatistics(String result) {
                    KLog.e("GT3BaseListener-->onStatistics-->" + result);
                }

                /**
                 * 验证码被关闭
                 */
                @Override
                public void onClosed(int num) {
                    KLog.e("GT3BaseListener-->onClosed-->" + num);
                    // When the captcha is closed without passing, the send button becomes
                    // clickable again and the progress indicator is hidden, so the user can retry.
                    tv_send_btn.setClickable(true);
                    needHideProgress();
                }

                /**
                 * 验证成功后发送短信验证码
                 */
                @Override
                public void onSuccess(String result) {
                    KLog.e("GT3BaseListener-->onSuccess-->" + result);
                    // Stays disabled while the SMS request is in flight, so repeated taps cannot
                    // send duplicate requests. The callback enables it again whatever the result.
                    tv_send_btn.setClickable(false);
                    // The "forgetPassword" purpose here matches the one VerifyMsgTask uses at the
                    // enter-code step.
                    taskHelper.execute(new SendMsgTask(myPhone, "forgetPassword", geetest_challenge,
                            geetest_seccode, geetest_validate), new ICallback<BtResultBean>() {
                        @Override
                        public void onPostExecute(Object extra, Code status, Exception exception,
                                                  BtResultBean bean) {
                            super.onPostExecute(extra, status, exception, bean);
                            needHideProgress();
                            tv_send_btn.setClickable(true);
                            // On success the 90-second countdown starts and the keyboard opens on
                            // the code grid. Code 1018 shows the SMSMoreThanTimes text, otherwise
                            // the server's message is shown when present, and otherwise a generic
                            // send failure.
                            if (bean != null && bean.success()) {
                                time.start();
                                AndroidUtilities.runOnUIThread(() -> AndroidUtilities.showKeyboard(txt_phone_code), 0);
                            } else if (bean != null && bean.code == 1018) {
                                toast(R.string.SMSMoreThanTimes);
                            } else if (bean != null && bean.msg != null) {
                                toast(bean.msg);
                            } else {
                                toast(R.string.verification_send_failed);
                            }
                        }
                    });
                }

                /**
                 * 验证过程出错
                 */
                @Override
                public void onFailed(GT3ErrorBean gt3ErrorBean) {
                    // A captcha error resets the same state as closing the dialog: the button
                    // becomes clickable again and the progress indicator is hidden.
                    KLog.e("GT3BaseListener-->onFailed-->" + gt3ErrorBean.toString());
                    tv_send_btn.setClickable(true);
                    needHideProgress();
                }

                @Override
                public void onApi1Result(String result) {
                    KLog.e("GT3BaseListener-->onApi1Result-->" + result);
                }

                @Override
                public void onApi2Result(String result) {
                    KLog.e("GT3BaseListener-->onApi2Result-->" + result);
                }

                @Override
                public void onButtonClick() {
                    // Starts the same registration fetch as the send button when the SDK asks for
                    // it.
                    new RequestAPI1().execute();
                }
            });
            // The config must be complete, listener included, before init. The SDK later reads the
            // api1 JSON set in RequestAPI1.
            gt3GeetestUtils.init(gt3ConfigBean);

            // When a grid fires its callback, it counts as submitting its panel: the keyboard is
            // hidden and the matching button's onClick branch runs. For example, the old-password
            // grid triggers the btn_enter_password branch.
            old_password_view.setCallback(new AbstractCallback() {
                @Override
                public void callback(Object obj) {
                    super.callback(obj);
                    AndroidUtilities.runOnUIThread(() -> AndroidUtilities.hideKeyboard(old_password_view), 0);
                    onClick(findViewById(R.id.btn_enter_password));
                }
            });
            txt_phone_code.setCallback(new AbstractCallback() {
                @Override
                public void callback(Object obj) {
                    super.callback(obj);
                    AndroidUtilities.runOnUIThread(() -> AndroidUtilities.hideKeyboard(txt_phone_code), 0);
                    onClick(findViewById(R.id.btn_enter_code));
                }
            });
            new_password_view.setCallback(new AbstractCallback() {
                @Override
                public void callback(Object obj) {
                    super.callback(obj);
                    AndroidUtilities.runOnUIThread(() -> AndroidUtilities.hideKeyboard(new_password_view), 0);
                    onClick(findViewById(R.id.btn_set_password));
                }
            });
            confirm_password_view.setCallback(new AbstractCallback() {
                @Override
                public void callback(Object obj) {
                    super.callback(obj);
                    AndroidUtilities.runOnUIThread(() -> AndroidUtilities.hideKeyboard(new_password_view), 0);
                    onClick(findViewById(R.id.btn_confirm_password));
                }
            });
        }
        return fragmentView;
    }

    /**
     * Releases the captcha SDK, cancels outstanding requests so their callbacks do not touch views
     * after the dialog is gone, and stops the SMS countdown.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // 页面销毁记得取消任务
        if (gt3GeetestUtils != null) {
            gt3GeetestUtils.destory();
        }

        if (taskHelper != null) {
            taskHelper.cancelAll();
        }
        if (time != null) {
            time.cancel();
        }
    }

    /**
     * toggleSoftInput flips the keyboard's current state, so a call while it is shown hides it.
     * Result handlers call this after showing a toast.
     */
    private void showInputMethod() {
        InputMethodManager imm = (InputMethodManager) getParentContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Steps back one panel. For example, if isSet is true and the user tapped forgot password,
     * back from the SMS panel returns to the old-password panel and clears clickForget. If isSet
     * is false the SMS panel is the first one, so back closes the dialog.
     */
    @Override
    public boolean onBackPressed() {
        if (line_forget_password.getVisibility() == View.VISIBLE) {
            if (isSet) {
                line_forget_password.setVisibility(View.GONE);
                line_enter_password.setVisibility(View.VISIBLE);
                clickForget = false;
            } else {
                finishFragment();
            }
        } else if (line_set_password.getVisibility() == View.VISIBLE) {
            line_set_password.setVisibility(View.GONE);
            // The new-password panel goes back to whichever panel led to it: the SMS panel if
            // clickForget is set, otherwise the old-password panel, or it closes when there was
            // none.
            if (clickForget) {
                line_forget_password.setVisibility(View.VISIBLE);
            } else {
                if (isSet) {
                    clickForget = false;
                    line_enter_password.setVisibility(View.VISIBLE);
                } else {
                    finishFragment();
                }
            }
        } else if (line_confirm_password.getVisibility() == View.VISIBLE) {
            // The confirm panel always goes back to the new-password panel, and the typed new
            // password stays in place.
            line_confirm_password.setVisibility(View.GONE);
            line_set_password.setVisibility(View.VISIBLE);
        } else {
            finishFragment();
        }
        return false;
    }

    TimeCount time;
    TextView tv_send_btn;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_enter_code:
                // Codes shorter than 4 characters are rejected locally and focus returns to the
                // code grid, with no request sent.
                if (txt_phone_code.getText().length() < 4) {
                    toast(R.string.enter_verification_code);
                    txt_phone_code.requestFocus();
                    return;
                }
                showLoading();
                taskHelper.execute(new VerifyMsgTask(myPhone, txt_phone_code.getText().toString(),
                                "forgetPassword"),
                        new ICallback<BtAccountResult>() {
                            @Override
                            public void onPostExecute(Object extra, Code status, Exception exception,
                                                      BtAccountResult bean) {
                                super.onPostExecute(extra, status, exception, bean);
                                // A verified code moves on to the new-password panel and leaves
                                // the code in txt_phone_code, because forgetWalletPassword sends
                                // it again at the confirm step.
                                needHideProgress();
                                if (bean != null && bean.success()) {
                                    line_forget_password.setVisibility(View.GONE);
                                    line_set_password.setVisibility(View.VISIBLE);
                                    new_password_view.requestFocus();
                                    toast(R.string.SMSVerifySuccess);
                                } else if (bean != null && bean.code == 1001) {
                                    toast(R.string.ErrorSMSCode);
                                    txt_phone_code.setText("");
                                } else {
                                    String lang = MessagesController.getGlobalMainSettings().getString(
                                            "language", "zh");
                                    if (bean != null && bean.msg != null && lang.contains("zh")) {
                                        toast(bean.msg);
                                    } else {
                                        toast(R.string.Verification_failed);
                                    }
                                    txt_phone_code.setText("");
                                }
                                showInputMethod();
                            }
                        });
                break;
            case R.id.btn_enter_password:
                // Old passwords shorter than 6 characters are rejected before any request is made.
                if (old_password_view.getText().length() < 6) {
                    toast(R.string.enter_bt_password);
                    return;
                }
                showLoading();
                taskHelper.execute(new SetWalletPasswordTask()
                                .verifyWalletPassword(old_password_view.getText().toString()),
                        new ICallback<BtAccountResult>() {
                            @Override
                            public void onPostExecute(Object extra, Code status, Exception exception,
                                                      BtAccountResult bean) {
                                super.onPostExecute(extra, status, exception, bean);
                                needHideProgress();
                                // On success the old password stays in its grid, because
                                // updateWalletPassword reads it again at the confirm step. Each
                                // failure branch clears it. Code 1 shows WrongPasswordInput and
                                // 2003 shows PasswordMoreThanTimes.
                                if (bean != null && bean.success()) {
                                    line_enter_password.setVisibility(View.GONE);
                                    line_set_password.setVisibility(View.VISIBLE);
                                    new_password_view.requestFocus();
                                } else if (bean != null && bean.code == 1) {
                                    toast(R.string.WrongPasswordInput);
                                    old_password_view.setText("");
                                } else if (bean != null && bean.code == 2003) {
                                    toast(R.string.PasswordMoreThanTimes);
                                    old_password_view.setText("");
                                } else if (bean != null && bean.msg != null) {
                                    toast(bean.msg);
                                    old_password_view.setText("");
                                } else {
                                    toast(R.string.VoipFailed);
                                    old_password_view.setText("");
                                }
                                showInputMethod();
                            }
                        });
                break;
            case R.id.btn_set_password:
                // The new password is checked only locally here by NumberUtils.isPasswordRight. It
                // reaches the server only after the confirm step matches it.
                if (!NumberUtils.isPasswordRight(new_password_view.getText().toString())) {
                    toast(R.string.PasswordErrorInput);
                    new_password_view.setText("");
                    AndroidUtilities.runOnUIThread(() -> AndroidUtilities.showKeyboard(new_password_view), 0);
                    return;
                }
                // Moves to the confirm panel and opens the keyboard on the confirm grid.
                line_set_password.setVisibility(View.GONE);
                line_confirm_password.setVisibility(View.VISIBLE);
                AndroidUtilities.runOnUIThread(() -> AndroidUtilities.showKeyboard(confirm_password_view), 0);
                break;
            case R.id.btn_confirm_password:
                // The confirm entry must exactly equal the new password. A mismatch clears only
                // the confirm grid and keeps the new password, so back still shows it.
                if (!confirm_password_view.getText().toString().equals(
                        new_password_view.getText().toString())) {
                    toast(R.string.BothInputsIdentical);
                    confirm_password_view.setText("");
                    AndroidUtilities.runOnUIThread(() -> AndroidUtilities.showKeyboard(confirm_password_view), 0);
                    return;
                }
                showLoading();
                // clickForget picks the endpoint. The SMS path sends the verified code with the
                // new password, and the update path sends the old password with the new password.
                if (clickForget) {
                    taskHelper.execute(new SetWalletPasswordTask()
                                    .forgetWalletPassword(txt_phone_code.getText().toString(),
                                            confirm_password_view.getText().toString()),
                            new ICallback<BtAccountResult>() {
                                @Override
                                public void onPostExecute(Object extra, Code status, Exception exception,
                                                          BtAccountResult bean) {
                                    super.onPostExecute(extra, status, exception, bean);
                                    needHideProgress();
                                    // On success the caller's callback runs, a success toast is
                                    // shown and the dialog finishes. A failure clears only the
                                    // confirm grid, so the user can retry without going back.
                                    if (bean != null && bean.success()) {
                                        if (callback != null) {
                                            callback.callback();
                                        }
                                        toastMake(R.string.YourPasswordSuccess);
                                        finishFragment();
                                    } else if (bean != null && bean.msg != null) {
                                        toast(bean.msg);
                                        confirm_password_view.setText("");
                                        showInputMethod();
                                    } else {
                                        toast(R.string.VoipFailed);
                                        confirm_password_view.setText("");
                                        showInputMethod();
                                    }
                                }
                            });
                } else {
                    taskHelper.execute(new SetWalletPasswordTask()
                                    .updateWalletPassword(old_password_view.getText().toString(),
                                            confirm_password_view.getText().toString()),
                            new ICallback<BtAccountResult>() {
                                @Override
                                public void onPostExecute(Object extra, Code status, Exception exception,
                                                          BtAccountResult bean) {
                                    super.onPostExecute(extra, status, exception, bean);
                                    needHideProgress();
                                    // Same result handling as the SMS path, except that the toast
                                    // comes before the callback.
                                    if (bean != null && bean.success()) {
                                        toastMake(R.string.YourPasswordSuccess);
                                        if (callback != null) {
                                            callback.callback();
                                        }
                                        finishFragment();
                                    } else if (bean != null && bean.msg != null) {
                                        toast(bean.msg);
                                        confirm_password_view.setText("");
                                        showInputMethod();
                                    } else {
                                        toast(R.string.VoipFailed);
                                        confirm_password_view.setText("");
                                        showInputMethod();
                                    }
                                }
                            });
                }
                break;
            case R.id.tv_send_btn:
                // Shows progress and disables the button before the captcha registration fetch.
                // The captcha listener's onClosed, onFailed or SMS result enables it again.
                needShowProgress();
                tv_send_btn.setClickable(false);
                new RequestAPI1().execute();
                break;
            case R.id.text_fort_password:
                // Switches from the old-password panel to the SMS panel and sets clickForget, so
                // the confirm step and back navigation follow the SMS path.
                line_enter_password.setVisibility(View.GONE);
                line_forget_password.setVisibility(View.VISIBLE);
                clickForget = true;
                AndroidUtilities.runOnUIThread(() -> AndroidUtilities.hideKeyboard(txt_phone_code), 0);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the captcha registration JSON off the main thread. On the main thread it hands that
     * JSON to the SDK config and starts the captcha, whose outcome comes back through the listener
     * set in createView.
     */
    class RequestAPI1 extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {
            // Any exception from parsing the response is printed and swallowed, so the task then
            // returns null.
            String result = HttpUtils.requestGet(captchaURL);

            JSONObject object = null;
            try {
                object = new JSONObject(result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Runs on the main thread, so the SDK calls and later UI updates happen there.
            KLog.e("RequestAPI1-->onPostExecute: " + result);
            // 设置api1json数据
            gt3ConfigBean.setApi1Json(result);
            // 继续执行验证
            gt3GeetestUtils.getGeetest();
        }
    }

    /**
     * A GET to this endpoint returns the registration JSON that the captcha SDK needs before it
     * can show its dialog.
     */
    private static final String captchaURL = "https://service.wallet.example/geeReg";
    GT3GeetestUtils gt3GeetestUtils;
    // 配置bean
    private GT3ConfigBean gt3ConfigBean;

    /**
     * Created in createView and shared by every server request in this dialog.
     */
    TaskHelper taskHelper;
    /**
     * Written by onDialogResult and read by onSuccess when it builds the SMS request. They stay
     * null until the first successful captcha.
     */
    String geetest_challenge, geetest_seccode, geetest_validate;
}
