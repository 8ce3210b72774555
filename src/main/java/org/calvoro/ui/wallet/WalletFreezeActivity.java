/*
 * Walks a user through unfreezing a wallet account with an SMS code that is gated by a GeeTest
 * slider captcha. Tapping the send button shows progress, disables the button and runs
 * RequestAPI1, which fetches the api1 JSON in the background and then starts the captcha. The
 * captcha listener's onDialogResult stores the challenge, seccode and validate values in fields,
 * and onSuccess later reads them to send SendMsgTask. Entering the code runs ApplyUnfreezeTask; on
 * success the constructor's callback fires and the screen closes after a delay. onFragmentDestroy
 * releases the captcha helper, the pending tasks and the countdown.
 */
package org.calvoro.ui.wallet;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3ErrorBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.GT3Listener;
import com.socks.library.KLog;

import org.calvoro.DataTaskHelper.ApplyUnfreezeTask;
import org.calvoro.DataTaskHelper.SendMsgTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.BtAccountResult;
import org.calvoro.DataTaskHelper.beans.BtResultBean;
import org.calvoro.DataTaskHelper.http.HttpUtils;
import org.calvoro.common.AbstractCallback;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.R;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Components.GridInputView;
import org.calvoro.ui.Components.TimeCount;
import org.json.JSONObject;

/*
 * 解冻账户的操作
 */
public class WalletFreezeActivity extends BaseFragmentDialog implements View.OnClickListener {


    /**
     * Created in createView and shared by the send-code and unfreeze requests; onFragmentDestroy
     * calls cancelAll on it.
     */
    private TaskHelper taskHelper;

    private GridInputView old_password_view;
    private GridInputView new_password_view;

    private GridInputView confirm_password_view;
    private View line_enter_password;
    private View line_set_password;
    private View line_confirm_password;
    private View line_forget_password;
    /**
     * Holds the SMS code. Its callback submits the code through the same path as the confirm
     * button, and both failure branches of the unfreeze request clear it.
     */
    GridInputView txt_phone_code;
    private TextView tv_send_btn;
    /**
     * Given the send button and the code field; it is started only after a successful SMS request
     * and cancelled on destroy.
     */
    private TimeCount time;
    private boolean clickForget;//点击忘记输入密码

    //实例化验证框
    private GT3GeetestUtils gt3GeetestUtils;
    //配置bean文件，也可在oncreate初始化
    private GT3ConfigBean gt3ConfigBean;

    /**
     * When false, createView hides the old-password section and shows the SMS one instead.
     */
    private boolean isSet;//true 输入旧密码  false 设置新密码
    private static final String captchaURL = "https://service.app.example/geeReg";
    @Override
    public View createView(Context context) {
        // The view is built only once; later calls return the cached fragmentView along with its
        // listeners and captcha setup.
        if (fragmentView == null) {
            fragmentView = View.inflate(getParentActivity(),R.layout.activity_wallet_freeze,null);
            actionBar.setTitle(LocaleController.getString(R.string.Unfreeze));
            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    // Id -1 is handled as back and goes through onBackPressed, which finishes the
                    // fragment.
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
            time = new TimeCount(90000, 1000, tv_send_btn, txt_phone_code, "register");
            setTextViewRes(R.id.tv_send_btn, R.string.send_verification_code);
            line_set_password = fragmentView.findViewById(R.id.line_set_password);
            new_password_view = (GridInputView) fragmentView .findViewById(R.id.new_password_view);

            line_confirm_password = fragmentView.findViewById(R.id.line_confirm_password);
            confirm_password_view = (GridInputView) fragmentView .findViewById(R.id.confirm_password_view);

            fragmentView.findViewById(R.id.btn_enter_password).setOnClickListener(this);
            fragmentView.findViewById(R.id.text_fort_password).setOnClickListener(this);
            tv_send_btn.setOnClickListener(this);
            fragmentView.findViewById(R.id.btn_enter_code).setOnClickListener(this);
            fragmentView.findViewById(R.id.btn_set_password).setOnClickListener(this);
            fragmentView.findViewById(R.id.btn_confirm_password).setOnClickListener(this);

            ((TextView)findViewById(R.id.txt_phone)).setText(getHidePhone());


            if (!isSet) {
                line_enter_password.setVisibility(View.GONE);
                line_forget_password.setVisibility(View.VISIBLE);
                clickForget = false;
            } else {
                line_enter_password.setVisibility(View.VISIBLE);
            }
            // Both txt_phone and user_hone show the value of getHidePhone.
            user_hone = (TextView) fragmentView.findViewById(R.id.user_hone);
            user_hone.setText(getHidePhone());
            setTextViewRes(R.id.txt_change_payment, R.string.ChangeOLOPayment);
            setTextViewRes(R.id.text_fort_password, R.string.ForgotPassword2);
            setTextViewRes(R.id.txt_notice_enter_old, R.string.CodePerDay);
            setTextViewRes(R.id.btn_enter_password, R.string.OK);
            setTextViewRes(R.id.txt_bu_account, R.string.AccountVerification);
            setTextViewRes(R.id.tv_send_btn, R.string.send_verification_code);
            setTextViewRes(R.id.btn_enter_code, R.string.OK);
            setTextViewRes(R.id.txt_set_bt, R.string.SetOLOPayment);
            setTextViewRes(R.id.txt_notice_new_payment, R.string.notice_new_payment);
            setTextViewRes(R.id.txt_confirm_payment, R.string.ConfirmOLOPassword);
            setTextViewRes(R.id.txt_notice_confirm_payment, R.string.notice_confirm_payment);
            setTextViewRes(R.id.txt_notice_code, R.string.CodePerDay);

            taskHelper = new TaskHelper();

            // Everything configured on gt3ConfigBean below has to be set before init at the end of
            // this block, and init has to run before RequestAPI1 calls getGeetest.
            gt3GeetestUtils = new GT3GeetestUtils(getParentActivity());
            // 配置bean文件，也可在oncreate初始化(获取极验的一些认证信息，生成二次验证的web页码)
            gt3ConfigBean = new GT3ConfigBean();
            // 设置验证模式
            gt3ConfigBean.setPattern(2);
            // 设置点击灰色区域是否消失
            gt3ConfigBean.setCanceledOnTouchOutside(false);
            // 设置debug模式
            gt3ConfigBean.setDebug(false);
            // When no language is saved, an empty string is passed here, whereas the unfreeze
            // error path falls back to "zh".
            String lang = MessagesController.getGlobalMainSettings().getString("language","");
            gt3ConfigBean.setLang(lang);
            // 设置api1的超时时间
            gt3ConfigBean.setTimeout(9000);
            // 设置webview请求超时(用户选择滑动验证，弹出式webview请求验证接口的超时时间)
            gt3ConfigBean.setWebviewTimeout(6000);
            // 设置滑动验证的监听
            gt3ConfigBean.setListener(new GT3Listener() {
                //api1接口返回数据
                @Override
                public void onApi1Result(String s) {
                    KLog.e("GT3BaseListener-->onApi1Result-->" + s);
                }

                //验证码加载完成
                @Override
                public void onDialogReady(String s) {
                    KLog.e("GT3BaseListener-->onDialogReady-->" + s);
                }

                //自定义api2回调
                @Override
                public void onDialogResult(String s) {
                    //验证信息 geetest_challenge,geetest_validate,geetest_seccode
                    //你可以用 JSONObject 去获取 验证参数
                    KLog.e("GT3BaseListener-->onDialogResult-->" + s);
                    // Stores the three captcha values that onSuccess passes to SendMsgTask. If
                    // parsing throws partway, the remaining fields keep their earlier values (null
                    // on a first attempt), and the success dialog is shown either way.
                    try {
                        JSONObject object = new JSONObject(s);
                        geetest_challenge = object.getString("geetest_challenge");
                        geetest_seccode = object.getString("geetest_seccode");
                        geetest_validate = object.getString("geetest_validate");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    gt3GeetestUtils.showSuccessDialog();
                }

                //api2接口返回数据
                @Override
                public void onApi2Result(String s) {
                    KLog.e("GT3BaseListener-->onApi2Result-->" + s);
                }

                //统计信息
                @Override
                public void onStatistics(String s) {
                    KLog.e("GT3BaseListener-->onStatistics-->" + s);
                }

                //验证窗口被关闭
                @Override
                public void onClosed(int i) {
                    // Closing the captcha re-enables the send button and hides the progress shown
                    // by the send tap, so the user can try again.
                    KLog.e("GT3BaseListener-->onClosed-->" + i);
                    tv_send_btn.setClickable(true);
                    needHideProgress();
                }

                //验证成功
                @Override
                public void onSuccess(String s) {
                    KLog.e("GT3BaseListener-->onSuccess-->" + s);
                    // The button stays disabled while the SMS request runs and is re-enabled in
                    // its callback whatever the outcome.
                    tv_send_btn.setClickable(false);
                    taskHelper.execute(new SendMsgTask(myPhone,"unfreeze",geetest_challenge,geetest_seccode,geetest_validate), new ICallback<BtResultBean>(){
                        @Override
                        public void onPostExecute(Object o, Code code, Exception e, BtResultBean result) {
                            super.onPostExecute(o, code, e, result);
                            needHideProgress();
                            tv_send_btn.setClickable(true);
                            // Outcomes are checked in order: success starts the countdown and
                            // raises the keyboard; code 1018 shows the too-many-SMS message;
                            // otherwise the server's msg is shown if present, else a generic send
                            // failure.
                            if (result != null && result.success()) {
                                time.start();
                                showInputMethod();
                            }else if (result != null && result.code == 1018) {
                                toast(R.string.SMSMoreThanTimes);
                            }else if (result != null && result.msg != null) {
                                toast(result.msg);
                            }else {
                                toast(R.string.verification_send_failed);
                            }
                        }
                    });
                }

                //验证失败
                @Override
                public void onFailed(GT3ErrorBean gt3ErrorBean) {
                    KLog.e("GT3BaseListener-->onFailed-->" + gt3ErrorBean.toString());
                    // Same recovery as onClosed: the user can tap send again, which refetches
                    // api1.
                    tv_send_btn.setClickable(true);
                    needHideProgress();
                }

                //点击自定义的button
                @Override
                public void onButtonClick() {
                    //推荐使用异步去发起api1请求，代替使用同步，避免阻塞主线程。
                    new RequestAPI1().execute();
                }
            });

            gt3GeetestUtils.init(gt3ConfigBean);

            // When the code field calls back, hiding the keyboard is posted to the UI thread, and
            // then onClick runs with the btn_enter_code view, so the length check and the request
            // are the same as for a button tap.
            txt_phone_code.setCallback(new AbstractCallback() {
                @Override
                public void callback(Object data) {
                    super.callback(data);
                    AndroidUtilities.runOnUIThread(() -> AndroidUtilities.hideKeyboard(txt_phone_code), 0);
                    onClick(findViewById(R.id.btn_enter_code));
                }
            });
        }
        return fragmentView;
    }

    @Override
    public void onFragmentDestroy() {
        // Each release is null-checked because createView may never have run for this fragment.
        super.onFragmentDestroy();
        if (gt3GeetestUtils != null)
            gt3GeetestUtils.destory();
        if (taskHelper != null)
            taskHelper.cancelAll();
        if (time != null)
            time.cancel();
    }

    // 弹出软键盘
    private void showInputMethod() {
        // toggleSoftInput flips the keyboard's visibility instead of forcing it open, so if the
        // keyboard is already showing, this call can hide it.
        InputMethodManager im = (InputMethodManager) getParentContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    @Override
    public boolean onBackPressed() {
        // Finishes directly and returns false; the action bar's back item reaches this same path.
        finishFragment();
        return false;
    }

    private TextView user_hone;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_enter_code: {
                // Codes shorter than 4 characters are rejected locally: for example, "123" shows
                // the prompt, refocuses the field and raises the keyboard without sending any
                // request.
                if (txt_phone_code.getText().length() < 4) {
                    toast(R.string.enter_verification_code);
                    txt_phone_code.requestFocus();
                    showInputMethod();
                    return;
                }
                taskHelper.execute(new ApplyUnfreezeTask(txt_phone_code.getText().toString()), new ICallback<BtAccountResult>() {
                    @Override
                    public void onPostExecute(Object o, Code code, Exception e, BtAccountResult result) {
                        super.onPostExecute(o, code, e, result);
                        // The caller's callback runs right away, while finishFragment is posted
                        // 2000 ms later on a Handler bound to the current thread's looper.
                        if (result != null && result.success()) {
                            toast(R.string.FreezeSuccess);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finishFragment();
                                }
                            },2000);
                            if (callback != null)
                                callback.callback();
                        }else if (result != null && result.code == 1) {
                            // Result code 1 is shown as a wrong SMS code, and the field is cleared
                            // for re-entry.
                            toast(R.string.ErrorSMSCode);
                            txt_phone_code.setText("");
                            showInputMethod();
                        }else {
                            // The server message is used only when the saved language contains
                            // "zh", which is also the default when none is saved; other languages
                            // get the generic failure string.
                            String lang = MessagesController.getGlobalMainSettings().getString("language","zh");
                            if (result != null && result.msg != null && lang.contains("zh")) {
                                toast(result.msg);
                            }else
                                toast(R.string.Verification_failed);
                            txt_phone_code.setText("");
                            showInputMethod();
                        }
                    }
                });
                break;
            }
            case R.id.tv_send_btn:
                // Progress is shown and the button disabled before fetching api1; onClosed,
                // onFailed and the SMS callback are where the button is re-enabled.
                needShowProgress();
                tv_send_btn.setClickable(false);
                new RequestAPI1().execute();
                break;
        }

    }


    //滑动验证请求
    private String geetest_challenge;
    private String geetest_seccode;
    private String geetest_validate;

    /**
     * Fetches the api1 JSON off the main thread, then on the main thread passes it to the captcha
     * config and starts the captcha. If the response fails to parse, null is passed to
     * setApi1Json.
     */
    class RequestAPI1 extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {
            //http请求api1,获取api1数据
            String api_1 = HttpUtils.requestGet(captchaURL);
            JSONObject obj=null;
            try {
                obj = new JSONObject(api_1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            KLog.e("RequestAPI1-->onPostExecute: " + result);
            // 将api1获取的json数据传入，进而开始验证
            gt3ConfigBean.setApi1Json(result);
            gt3GeetestUtils.getGeetest();
        }
    }

    private AbstractCallback callback;
    /**
     * The callback is called with no arguments after a successful unfreeze; a null callback is
     * skipped.
     */
    public WalletFreezeActivity(AbstractCallback callback) {
        this.callback = callback;
    }
}
