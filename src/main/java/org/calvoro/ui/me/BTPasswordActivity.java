/*
 * Runs a dialog that changes or resets a payment password across four panels, shown one at a time:
 * old password, SMS-code recovery, new password and confirmation. Button taps and each
 * GridInputView's completion callback both end in onClick. onClick checks the input, runs a task
 * on the shared TaskHelper and swaps panel visibility when the server reply succeeds. Recovery
 * first fetches a captcha config over HTTP in RequestAPI1 and shows the Geetest dialog; only the
 * SDK's onSuccess sends the SMS and starts the countdown. The last step sends either the old
 * password or the SMS code with the new password, depending on clickForget, then closes;
 * onBackPressed walks the panels in reverse.
 */
package org.calvoro.ui.me;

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

import org.calvoro.DataTaskHelper.SendBtMsgTask;
import org.calvoro.DataTaskHelper.SetBtPassWordTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.UpdateBtPasswordTask;
import org.calvoro.DataTaskHelper.VerifyBtMsgTask;
import org.calvoro.DataTaskHelper.VerifyBtPasswordTask;
import org.calvoro.DataTaskHelper.beans.BtAccountResult;
import org.calvoro.DataTaskHelper.http.HttpUtils;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.NumberUtils;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.NotificationCenter;
import org.calvoro.messenger.R;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Components.GridInputView;
import org.calvoro.ui.Components.TimeCount;
import org.json.JSONObject;

public class BTPasswordActivity extends BaseFragmentDialog implements View.OnClickListener {
    /**
     * GET endpoint whose JSON reply RequestAPI1 hands to the captcha SDK as its first-stage
     * config, just before the challenge dialog is requested.
     */
    private static final String captchaURL = "https://service.app.example/geeReg";
    private TextView user_hone;
    GridInputView new_password_view;
    private GridInputView confirm_password_view;
    GridInputView old_password_view;
    private View line_enter_password;
    View line_forget_password;
    GridInputView txt_phone_code;
    TextView tv_send_btn;
    View line_set_password;
    private View line_confirm_password;
    /**
     * Set when the SMS-recovery path is taken, or from the start when isSet is false. It picks
     * SetBtPassWordTask (SMS code) over UpdateBtPasswordTask (old password) at the confirm step,
     * and picks where Back goes from the new-password panel.
     */
    private boolean clickForget;
    /**
     * Runs every server request in this dialog; onFragmentDestroy cancels all pending ones.
     */
    TaskHelper taskHelper;
    /**
     * When false, the old-password panel is skipped and the dialog opens on recovery; Back from
     * recovery or from new-password entry then closes the dialog.
     */
    private boolean isSet;
    /**
     * May be null; invoked with no arguments after either password-setting task succeeds, before
     * the dialog finishes.
     */
    private AbstractCallback callback;

    public BTPasswordActivity(boolean isSet, AbstractCallback callback) {
        super();
        this.isSet = isSet;
        this.callback = callback;
    }

    @Override
    public View createView(Context context) {
        // Builds the view only once; later calls return the cached fragmentView, so listeners, the
        // countdown and the SDK are not set up twice.
        if (fragmentView == null) {
            fragmentView = View.inflate(getParentActivity(), R.layout.activity_bt_password, null);
            actionBar.setTitle(LocaleController.getString("Payment_password", R.string.Payment_password));
            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    // Item id -1 is treated as the back button and routed through onBackPressed,
                    // so the panel-by-panel back rules apply to it too.
                    if (id == -1) {
                        onBackPressed();
                    }
                }
            });

            old_password_view = fragmentView.findViewById(R.id.old_password_view);
            old_password_view.setFocusable(true);
            old_password_view.requestFocus();
            line_enter_password = fragmentView.findViewById(R.id.line_enter_password);
            line_forget_password = fragmentView.findViewById(R.id.line_forget_password);

            txt_phone_code = fragmentView.findViewById(R.id.txt_phone_code);

            tv_send_btn = fragmentView.findViewById(R.id.tv_send_btn);
            // Countdown bound to the send button and code field; it starts only after an SMS send
            // succeeds and is cancelled in onFragmentDestroy.
            time = new TimeCount(90000, 1000, tv_send_btn, txt_phone_code, "register");
            setTextViewRes(R.id.tv_send_btn, R.string.send_verification_code);
            line_set_password = fragmentView.findViewById(R.id.line_set_password);
            new_password_view = fragmentView.findViewById(R.id.new_password_view);
            line_confirm_password = fragmentView.findViewById(R.id.line_confirm_password);
            confirm_password_view = fragmentView.findViewById(R.id.confirm_password_view);

            fragmentView.findViewById(R.id.btn_enter_password).setOnClickListener(this);
            fragmentView.findViewById(R.id.text_fort_password).setOnClickListener(this);
            tv_send_btn.setOnClickListener(this);
            fragmentView.findViewById(R.id.btn_enter_code).setOnClickListener(this);
            fragmentView.findViewById(R.id.btn_set_password).setOnClickListener(this);
            fragmentView.findViewById(R.id.btn_confirm_password).setOnClickListener(this);

            // Picks the opening panel: recovery when isSet is false, otherwise old-password entry
            // with the keyboard raised.
            if (!isSet) {
                line_enter_password.setVisibility(View.GONE);
                line_forget_password.setVisibility(View.VISIBLE);
                clickForget = true;
            } else {
                showInputMethod();
            }

            // Shows the string from getHidePhone, the number the SMS goes to.
            user_hone = (TextView) fragmentView.findViewById(R.id.user_hone);
            user_hone.setText(getHidePhone());

            setTextViewRes(R.id.txt_change_payment, R.string.ChangePayment);
            setTextViewRes(R.id.text_fort_password, R.string.ForgotPassword2);
            setTextViewRes(R.id.txt_notice_enter_old, R.string.InputOldPassword);
            setTextViewRes(R.id.btn_enter_password, R.string.OK);
            setTextViewRes(R.id.txt_bu_account, R.string.bu_account);
            setTextViewRes(R.id.tv_send_btn, R.string.send_verification_code);
            setTextViewRes(R.id.btn_enter_code, R.string.OK);
            setTextViewRes(R.id.txt_set_bt, R.string.SetBTPayment);
            setTextViewRes(R.id.txt_notice_new_payment, R.string.notice_new_payment);
            setTextViewRes(R.id.txt_confirm_payment, R.string.confirm_payment);
            setTextViewRes(R.id.txt_notice_confirm_payment, R.string.notice_confirm_payment);
            setTextViewRes(R.id.txt_notice_code, R.string.CodePerDay);

            // Created before any click can run a task, since onClick and the SDK's onSuccess both
            // call execute on it.
            taskHelper = new TaskHelper<>();
            gt3GeetestUtils = new GT3GeetestUtils(getParentActivity());
            gt3ConfigBean = new GT3ConfigBean();
            // Captcha dialog setup: it cannot be dismissed by touching outside, debug is off, and
            // the language saved in global settings is passed through.
            gt3ConfigBean.setPattern(2);
            gt3ConfigBean.setCanceledOnTouchOutside(false);
            gt3ConfigBean.setDebug(false);
            String lang = MessagesController.getGlobalMainSettings().getString("language", "");
            gt3ConfigBean.setLang(lang);
            gt3ConfigBean.setTimeout(9000);
            gt3ConfigBean.setWebviewTimeout(6000);
            // Captcha callbacks. tv_send_btn stays unclickable while a round runs and is made
            // clickable again on close, on failure, or once the SMS request replies.
            gt3ConfigBean.setListener(new GT3Listener() {
                @Override
                public void onApi1Result(String result) {
                    KLog.e("GT3BaseListener-->onApi1Result-->" + result);
                }

                @Override
                public void onDialogResult(String result) {
                    KLog.e("GT3BaseListener-->onDialogResult-->" + result);

                    try {
                        JSONObject res_json = new JSONObject(result);

                        // Reads the three dialog values into fields; a missing key throws, the
                        // trace is printed, and the success dialog is still shown.
                        geetest_challenge = res_json.getString("geetest_challenge");
                        geetest_seccode = res_json.getString("geetest_seccode");
                        geetest_validate = res_json.getString("geetest_validate");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //display successful
                    gt3GeetestUtils.showSuccessDialog();
                }

                @Override
                public void onDialogReady(String duration) {
                    KLog.e("GT3BaseListener-->onDialogReady-->" + duration);
                }

                @Override
                public void onApi2Result(String result) {
                    KLog.e("GT3BaseListener-->onApi2Result-->" + result);
                }

                @Override
                public void onStatistics(String result) {
                    KLog.e("GT3BaseListener-->onStatistics-->" + result);
                }

                @Override
                public void onClosed(int num) {
                    KLog.e("GT3BaseListener-->onClosed-->" + num);
                    // Closing the dialog without passing ends the round, so the send button and
                    // progress indicator are restored.
                    tv_send_btn.setClickable(true);
                    needHideProgress();
                }

                @Override
                public void onSuccess(String result) {
                    KLog.e("GT3BaseListener-->onSuccess-->" + result);
                    // Keeps the send button unclickable while the SMS request is in flight, so a
                    // second request cannot start.
                    tv_send_btn.setClickable(false);
                    // Asks the server to text a code to myPhone; the reply arrives in
                    // onPostExecute below.
                    taskHelper.execute(new SendBtMsgTask(myPhone), new ICallback<BtAccountResult>() {
                        @Override
                        public void onPostExecute(Object task, Code code, Exception exception, BtAccountResult result) {
                            super.onPostExecute(task, code, exception, result);
                            needHideProgress();
                            tv_send_btn.setClickable(true);
                            // Success starts the countdown and raises the keyboard on the code
                            // field. Reply code 1 shows the too-many-SMS message, any other server
                            // msg is shown as is, and a null reply gets the generic send-failed
                            // text.
                            if (null != result && result.success()) {
                                time.start();
                                AndroidUtilities.runOnUIThread(() -> {
                                    AndroidUtilities.showKeyboard(txt_phone_code);
                                }, 0);
                            } else if (result != null && result.code == 1) {
                                toast(R.string.SMSMoreThanTimes);
                            } else if (result != null && result.msg != null) {
                                toast(result.msg);
                            } else {
                                toast(R.string.verification_send_failed);
                            }
                        }
                    });
                }

                @Override
                public void onFailed(GT3ErrorBean errorBean) {
                    KLog.e("GT3BaseListener-->onFailed-->" + errorBean.toString());
                    tv_send_btn.setClickable(true);
                    needHideProgress();
                }

                @Override
                public void onButtonClick() {
                    // Each retry from the SDK fetches a fresh config instead of reusing the
                    // previous one.
                    new RequestAPI1().execute();    //get geetest config
                }
            });
            //open gt sdk
            gt3GeetestUtils.init(gt3ConfigBean);
            // When a GridInputView reports completion, the keyboard is hidden and the matching
            // step's button is clicked through onClick, so checks live in one place.
            old_password_view.setCallback(new AbstractCallback() {
                @Override
                public void callback(Object object) {
                    super.callback(object);
                    AndroidUtilities.runOnUIThread(() -> AndroidUtilities.hideKeyboard(old_password_view), 0);
                    BTPasswordActivity.this.onClick(BTPasswordActivity.this.findViewById(R.id.btn_enter_password));
                }
            });
            txt_phone_code.setCallback(new AbstractCallback() {
                @Override
                public void callback(Object object) {
                    super.callback(object);
                    AndroidUtilities.runOnUIThread(() -> AndroidUtilities.hideKeyboard(txt_phone_code), 0);
                    BTPasswordActivity.this.onClick(BTPasswordActivity.this.findViewById(R.id.btn_enter_code));
                }
            });
            new_password_view.setCallback(new AbstractCallback() {
                @Override
                public void callback(Object object) {
                    super.callback(object);
                    AndroidUtilities.runOnUIThread(() -> AndroidUtilities.hideKeyboard(new_password_view), 0);
                    BTPasswordActivity.this.onClick(BTPasswordActivity.this.findViewById(R.id.btn_set_password));
                }
            });

            confirm_password_view.setCallback(new AbstractCallback() {
                @Override
                public void callback(Object object) {
                    super.callback(object);
                    AndroidUtilities.runOnUIThread(() -> AndroidUtilities.hideKeyboard(new_password_view), 0);
                    BTPasswordActivity.this.onClick(BTPasswordActivity.this.findViewById(R.id.btn_confirm_password));
                }
            });
        }

        return fragmentView;
    }

    /**
     * First captcha stage: fetches the config off the main thread, then hands it to the SDK and
     * starts the challenge.
     */
    class RequestAPI1 extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {
            // Runs on the AsyncTask worker thread, so the blocking HTTP call does not stall the
            // UI.
            String readLine = HttpUtils.requestGet(captchaURL);
            JSONObject jsonObject = null;
            try {
                // If the body does not parse, jsonObject stays null and null is still passed on to
                // setApi1Json.
                jsonObject = new JSONObject(readLine);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            KLog.e("RequestAPI1-->onPostExecute: " + result);
            // Runs on the UI thread. The config must be set before getGeetest, which starts the
            // challenge using it.
            gt3ConfigBean.setApi1Json(result);
            gt3GeetestUtils.getGeetest();
        }
    }

    // following is for global config

    private GT3ConfigBean gt3ConfigBean;    //configure sdk
    /**
     * Created in createView; onFragmentDestroy releases it only if it was created.
     */
    GT3GeetestUtils gt3GeetestUtils;        //main instance
    /**
     * Filled from the dialog result in onDialogResult; each stays null until a dialog result
     * parses.
     */
    String geetest_challenge;
    String geetest_seccode;
    String geetest_validate;
    TimeCount time;

    /**
     * Releases the captcha SDK and cancels pending tasks and the SMS countdown, so that no reply
     * callback or tick touches views after destroy.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        if (null != gt3GeetestUtils) {
            gt3GeetestUtils.destory();
        }
        if (time != null) {
            time.cancel();
        }
        if (taskHelper != null) {
            taskHelper.cancelAll();
        }
    }

    /**
     * toggleSoftInput flips the keyboard: it appears if hidden and hides if shown, so repeated
     * calls alternate.
     */
    final void showInputMethod() {
        InputMethodManager imm = (InputMethodManager) getParentContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean onBackPressed() {
        // Reverse walk. Recovery goes back to old-password entry only when isSet. New-password
        // goes to recovery when clickForget, else to old-password when isSet, else closes. Confirm
        // goes back to new-password.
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
            if (clickForget) {
                // Example: with isSet true and the user having tapped forgot password, Back here
                // returns to recovery, not to old-password entry.
                line_forget_password.setVisibility(View.VISIBLE);
            } else if (isSet) {
                clickForget = false;
                line_enter_password.setVisibility(View.VISIBLE);
            } else {
                finishFragment();
            }
        } else if (line_confirm_password.getVisibility() == View.VISIBLE) {
            line_confirm_password.setVisibility(View.GONE);
            line_set_password.setVisibility(View.VISIBLE);
        } else {
            finishFragment();
        }
        // Returns false in every branch; panel switching or finishFragment has already been done
        // above.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_enter_password:
                // Fewer than 6 characters are rejected locally, with no request sent.
                if (old_password_view.getText().length() < 6) {
                    toast(R.string.enter_bt_password);
                    return;
                }
                showLoading();
                taskHelper.execute(new VerifyBtPasswordTask(old_password_view.getText().toString()), new ICallback<BtAccountResult>() {
                    @Override
                    public void onPostExecute(Object task, Code code, Exception exception, BtAccountResult result) {
                        super.onPostExecute(task, code, exception, result);
                        needHideProgress();

                        // Success moves on to new-password entry; every failure clears the field.
                        // Reply code 1 means a wrong password and code 2003 has its own message;
                        // otherwise the server msg, or a generic failure, is shown.
                        if (result != null && result.success()) {
                            line_enter_password.setVisibility(View.GONE);
                            line_set_password.setVisibility(View.VISIBLE);
                            new_password_view.requestFocus();
                        } else if (result != null && result.code == 1) {
                            toast(R.string.WrongPasswordInput);
                            old_password_view.setText("");
                        } else if (result != null && result.code == 2003) {
                            toast(R.string.error_2003);
                            old_password_view.setText("");
                        } else if (result != null && result.msg != null) {
                            old_password_view.setText("");
                            toast(result.msg);
                        } else {
                            old_password_view.setText("");
                            toast(R.string.VoipFailed);
                        }
                        // Called after every outcome, success included, toggling the keyboard for
                        // the next input.
                        showInputMethod();
                    }
                });
                break;
            case R.id.text_fort_password:
                // Switches to recovery and sets clickForget, so the final step later sends the SMS
                // code instead of the old password.
                line_enter_password.setVisibility(View.GONE);
                line_forget_password.setVisibility(View.VISIBLE);
                clickForget = true;
                AndroidUtilities.runOnUIThread(() -> {
                    AndroidUtilities.hideKeyboard(txt_phone_code);
                }, 0);
                break;
            case R.id.tv_send_btn:
                // The progress indicator and unclickable button persist until the SDK reports
                // close, failure, or the SMS reply arrives.
                needShowProgress();
                tv_send_btn.setClickable(false);
                new RequestAPI1().execute();    //get geetest config
                break;
            case R.id.btn_enter_code:
                // Codes shorter than 4 characters are rejected locally, and focus returns to the
                // code field.
                if (txt_phone_code.getText().length() < 4) {
                    toast(R.string.enter_verification_code);
                    txt_phone_code.requestFocus();
                    return;
                }
                showLoading();
                taskHelper.execute(new VerifyBtMsgTask(txt_phone_code.getText().toString()), new ICallback<BtAccountResult>() {
                    @Override
                    public void onPostExecute(Object task, Code code, Exception exception, BtAccountResult result) {
                        super.onPostExecute(task, code, exception, result);
                        needHideProgress();

                        // Success moves to new-password entry and leaves txt_phone_code filled,
                        // because SetBtPassWordTask later reads the code from it.
                        if (result != null && result.success()) {
                            line_forget_password.setVisibility(View.GONE);
                            line_set_password.setVisibility(View.VISIBLE);
                            AndroidUtilities.runOnUIThread(() -> {
                                AndroidUtilities.showKeyboard(new_password_view);
                            }, 0);
                            toast(R.string.SMSVerifySuccess);
                        } else if (result != null && result.code == 1) {
                            toast(R.string.ErrorSMSCode);
                            txt_phone_code.setText("");
                            showInputMethod();
                        } else {
                            txt_phone_code.setText("");
                            showInputMethod();
                            // The server msg is shown only when the saved language contains "zh",
                            // with "zh" assumed when none is saved; otherwise a fixed localized
                            // string is shown.
                            String lang = MessagesController.getGlobalMainSettings().getString("language", "zh");
                            if (result != null && result.msg != null && lang.contains("zh")) {
                                toast(result.msg);
                            } else {
                                toast(R.string.Verification_failed);
                            }
                        }
                    }
                });
                break;
            case R.id.btn_set_password:
                // Only format is checked here, by NumberUtils.isPasswordRight; on failure the
                // field is cleared and the keyboard raised again.
                if (NumberUtils.isPasswordRight(new_password_view.getText().toString())) {
                    line_set_password.setVisibility(View.GONE);
                    line_confirm_password.setVisibility(View.VISIBLE);
                    AndroidUtilities.runOnUIThread(() -> {
                        AndroidUtilities.showKeyboard(confirm_password_view);
                    }, 0);
                } else {
                    toast(R.string.PasswordErrorInput);
                    new_password_view.setText("");
                    AndroidUtilities.runOnUIThread(() -> AndroidUtilities.showKeyboard(new_password_view), 0);
                }
                break;
            case R.id.btn_confirm_password:
                // Requires an exact match with the new-password field; clickForget picks which
                // server task receives the confirmed password.
                if (confirm_password_view.getText().toString().equals(new_password_view.getText().toString())) {
                    showLoading();
                    if (clickForget) {
                        // Sends the SMS code verified earlier with the new password, so this path
                        // needs no old password.
                        taskHelper.execute(new SetBtPassWordTask(txt_phone_code.getText().toString(), confirm_password_view.getText().toString()), new ICallback<BtAccountResult>() {
                            @Override
                            public void onPostExecute(Object task, Code code, Exception exception, BtAccountResult result) {
                                super.onPostExecute(task, code, exception, result);
                                needHideProgress();
                                if (null != result && result.success()) {
                                    if (null != callback) {
                                        callback.callback();
                                    }
                                    BTPasswordActivity.this.toastMake(R.string.YourPasswordSuccess);
                                    // Posts TaskUploaded before finishing; observers of that
                                    // notification run after the caller's callback.
                                    NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.TaskUploaded);
                                    finishFragment();
                                } else if (result != null && result.msg != null) {
                                    confirm_password_view.setText("");
                                    toast(result.msg);
                                    showInputMethod();
                                } else {
                                    confirm_password_view.setText("");
                                    toast(R.string.VoipFailed);
                                    showInputMethod();
                                }
                            }
                        });
                    } else {
                        // Sends the old password entered and verified at the first step together
                        // with the new one.
                        taskHelper.execute(new UpdateBtPasswordTask(old_password_view.getText().toString(), confirm_password_view.getText().toString()), new ICallback<BtAccountResult>() {
                            @Override
                            public void onPostExecute(Object task, Code code, Exception exception, BtAccountResult result) {
                                super.onPostExecute(task, code, exception, result);
                                needHideProgress();
                                if (null != result && result.success()) {
                                    BTPasswordActivity.this.toastMake(R.string.YourPasswordSuccess);
                                    if (null != callback) {
                                        callback.callback();
                                    }
                                    NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.TaskUploaded);
                                    finishFragment();
                                } else if (result != null && result.msg != null) {
                                    confirm_password_view.setText("");
                                    toast(result.msg);
                                    showInputMethod();
                                } else {
                                    confirm_password_view.setText("");
                                    toast(R.string.VoipFailed);
                                    showInputMethod();
                                }
                            }
                        });
                    }
                } else {
                    // On mismatch only the confirmation field is cleared; the new password is
                    // kept, so the user retypes just the confirmation.
                    toast(R.string.BothInputsIdentical);
                    confirm_password_view.setText("");
                    AndroidUtilities.runOnUIThread(() -> AndroidUtilities.showKeyboard(confirm_password_view), 0);
                }
                break;
        }
    }
}
