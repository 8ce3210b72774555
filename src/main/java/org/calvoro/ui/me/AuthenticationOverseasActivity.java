/*
 * Runs a phone verification screen. Tapping send fetches captcha setup data from captchaURL in the
 * background and hands it to the Geetest SDK, which shows a captcha. When the captcha succeeds, an
 * SMS code is sent to myPhone along with the challenge, seccode and validate values the captcha
 * returned. Submitting checks the typed code with PhoneVerifyTask; on success the screen closes
 * and myPhone is passed to the callback given to the constructor. The send button stays
 * unclickable from the tap until the captcha closes, fails or succeeds, and the progress indicator
 * is hidden again by the close, failure and SMS-result handlers.
 */
package org.calvoro.ui.me;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3ErrorBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.GT3Listener;
import com.socks.library.KLog;

import org.calvoro.DataTaskHelper.PhoneVerifyTask;
import org.calvoro.DataTaskHelper.SendMsgTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.BtResultBean;
import org.calvoro.DataTaskHelper.http.HttpUtils;
import org.calvoro.common.AbstractCallback;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.R;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Components.TimeCount;
import org.json.JSONObject;

/**
 * 手机验证
 */
public class AuthenticationOverseasActivity extends BaseFragmentDialog implements View.OnClickListener {

    private EditText code;
    private TextView tv_send_btn;
    private TimeCount time;

    private GT3GeetestUtils gt3GeetestUtils;
    private GT3ConfigBean gt3ConfigBean;

    /**
     * Both addresses hold the same value: RequestAPI1 reads captchaURL with GET, and RequestAPI2
     * posts to validateURL.
     */
    private static final String captchaURL = "https://service.example/geeReg";
    private static final String validateURL = "https://service.example/geeReg";

    /**
     * Filled from the captcha's dialog result and read by sendPhoneCode. They are null until a
     * result parses, and a parse failure leaves the keys not yet read at their earlier values.
     */
    private String geetest_challenge, geetest_seccode, geetest_validate;
    /**
     * Receives myPhone once the code is verified; a null callback is allowed and checked before
     * use.
     */
    private AbstractCallback callback;

    public AuthenticationOverseasActivity(AbstractCallback callback) {
        this.callback = callback;
    }

    @Override
    public View createView(Context context) {
        // The view is built once and then reused, so the views, the countdown and the captcha
        // setup in init are created only on the first call.
        if (fragmentView == null) {
            fragmentView = View.inflate(getParentActivity(), R.layout.activity_overseas_authentication, null);
            actionBar.setTitle(LocaleController.getString("authentication", R.string.authentication));
            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    if (id == -1) {
                        finishFragment();
                    }
                }
            });
            code = fragmentView.findViewById(R.id.edt_code);
            tv_send_btn = fragmentView.findViewById(R.id.tv_send_btn);
            time = new TimeCount(90000, 1000, tv_send_btn, code, "register");
            tv_send_btn.setOnClickListener(this);
            ((TextView) fragmentView.findViewById(R.id.txt_my_phone)).setText(myPhone);
            fragmentView.findViewById(R.id.btn_submit).setOnClickListener(this);
            setTextViewRes(code, R.string.enter_verification_code);
            setTextViewRes(R.id.sms_verification_code, R.string.sms_verification_code);
            setTextViewRes(R.id.mobile_number, R.string.mobile_number);
            setTextViewRes(R.id.tv_send_btn, R.string.send_verification_code);
            setTextViewRes(R.id.btn_submit, R.string.submit);
            // init needs tv_send_btn already looked up, because the captcha listener enables and
            // disables it.
            init();
        }
        return fragmentView;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // gt3GeetestUtils is assigned only in init, which runs from createView, so it is still
        // null if the view was never created.
        if (gt3GeetestUtils != null) {
            gt3GeetestUtils.destory();
        }
    }

    private void init() {
        taskHelper = new TaskHelper();
        gt3GeetestUtils = new GT3GeetestUtils(getParentActivity());
        gt3ConfigBean = new GT3ConfigBean();
        // 设置验证模式
        gt3ConfigBean.setPattern(2);
        // 设置点击灰色区域是否消失
        gt3ConfigBean.setCanceledOnTouchOutside(false);
        // 设置debug模式
        gt3ConfigBean.setDebug(false);
        // 设置语言
        String language = MessagesController.getGlobalMainSettings().getString("language", "");
        // The captcha language follows the app's own language setting, read from the main settings
        // under the key "language".
        gt3ConfigBean.setLang(language);
        // 设置超时时间
        gt3ConfigBean.setTimeout(9000);
        // 设置webview请求超时
        gt3ConfigBean.setWebviewTimeout(6000);
        // 设置回调监听
        gt3ConfigBean.setListener(new GT3Listener() {
            /**
             * api1结果回调
             */
            @Override
            public void onApi1Result(String s) {
                KLog.e("GT3BaseListener-->onApi1Result-->" + s);
            }

            @Override
            public void onDialogReady(String s) {
                KLog.e("GT3BaseListener-->onDialogReady-->" + s);
            }

            /**
             * 验证结果回调
             */
            @Override
            public void onDialogResult(String result) {
                KLog.e("GT3BaseListener-->onDialogResult-->" + result);
                // getString throws if a key is absent; the catch only logs. The success dialog
                // below is then shown anyway, with whatever values the fields already held.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    geetest_challenge = jsonObject.getString("geetest_challenge");
                    geetest_seccode = jsonObject.getString("geetest_seccode");
                    geetest_validate = jsonObject.getString("geetest_validate");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                gt3GeetestUtils.showSuccessDialog();
            }

            /**
             * api2结果回调
             */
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
                // Undoes the setClickable(false) from onClick, so the user can retry after
                // dismissing the captcha.
                tv_send_btn.setClickable(true);
                needHideProgress();
            }

            @Override
            public void onSuccess(String result) {
                KLog.e("GT3BaseListener-->onSuccess-->" + result);
                tv_send_btn.setClickable(true);
                //验证通过后  发送短信
                sendPhoneCode();
            }

            @Override
            public void onFailed(GT3ErrorBean errorBean) {
                KLog.e("GT3BaseListener-->onFailed-->" + errorBean.toString());
                tv_send_btn.setClickable(true);
                needHideProgress();
            }

            @Override
            public void onButtonClick() {
                // The SDK's own button starts the same setup fetch that the send button does.
                new RequestAPI1().execute();
            }
        });
        gt3GeetestUtils.init(gt3ConfigBean);
    }

    private void sendPhoneCode() {
        // The countdown starts only when the server reports success. Every branch hides the
        // progress shown when send was tapped.
        taskHelper.execute(new SendMsgTask(myPhone, "verify", geetest_challenge, geetest_seccode, geetest_validate), new ICallback<BtResultBean>() {
            @Override
            public void onPostExecute(Object object, Code code, Exception e, BtResultBean btResultBean) {
                super.onPostExecute(object, code, e, btResultBean);
                if (btResultBean != null && btResultBean.success()) {
                    time.start();
                    toast(R.string.verification_send_success);
                    needHideProgress();
                } else if (btResultBean != null && btResultBean.code == 1018) {
                    toast(R.string.SMSMoreThanTimes);
                    needHideProgress();
                } else {
                    toast(R.string.verification_send_failed);
                    needHideProgress();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Surrounding spaces are dropped, so a field with only whitespace counts as empty
                // and is rejected before any request is made.
                String mStr_Code = code.getText().toString().trim();
                if (mStr_Code.length() == 0) {
                    toast(R.string.enter_verification_code);
                    code.requestFocus();
                    return;
                }
                needShowProgress();
                taskHelper.execute(new PhoneVerifyTask(myPhone, mStr_Code), new ICallback<BtResultBean>() {
                    @Override
                    public void onPostExecute(Object object, Code code, Exception e, BtResultBean btResultBean) {
                        super.onPostExecute(object, code, e, btResultBean);
                        // Hidden before the result is checked, so progress is cleared on both
                        // success and failure.
                        needHideProgress();
                        if (btResultBean != null && btResultBean.success()) {
                            toast(R.string.verification_successful);
                            // The screen is closed before the callback runs; the callback gets the
                            // phone number, not the typed code.
                            finishFragment();
                            if (callback != null) {
                                callback.callback(myPhone);
                            }
                        } else {
                            toast(R.string.Verification_failed);
                        }
                    }
                });
                break;
            case R.id.tv_send_btn:
                needShowProgress();
                // Stays unclickable until the captcha listener reports closed, failed or success,
                // which blocks repeat taps while a round is in progress.
                tv_send_btn.setClickable(false);
                new RequestAPI1().execute();
                break;
        }
    }

    /**
     * Fetches the captcha setup JSON off the main thread, then hands it to the SDK on the main
     * thread to start the captcha.
     */
    class RequestAPI1 extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {
            String res = HttpUtils.requestGet(captchaURL);

            JSONObject jsonObject = null;
            try {
                // A response that is not valid JSON is logged, and null is returned and passed on
                // to the SDK as the setup data.
                jsonObject = new JSONObject(res);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            KLog.e("RequestAPI1-->onPostExecute: " + result);
            // The setup JSON must be stored on the config before getGeetest, which starts the
            // captcha using it.
            gt3ConfigBean.setApi1Json(result);
            gt3GeetestUtils.getGeetest();
        }
    }

    /**
     * Posts the captcha result string in params[0] to validateURL and shows the SDK's success or
     * failed dialog based on the reply.
     */
    class RequestAPI2 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = null;

            // An empty or null input skips the request and yields null, which onPostExecute treats
            // as failure.
            if (!TextUtils.isEmpty(params[0])) {
                result = HttpUtils.requestPost(validateURL, params[0]);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            KLog.e("RequestAPI2-->onPostExecute: " + result);
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject res_json = new JSONObject(result);
                    String status = res_json.getString("status");

                    // Only a status of exactly "success" counts as passed. Any other status, a
                    // missing status key, malformed JSON, or an empty reply all show the failed
                    // dialog.
                    if ("success".equals(status)) {
                        gt3GeetestUtils.showSuccessDialog();
                    } else {
                        gt3GeetestUtils.showFailedDialog();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    gt3GeetestUtils.showFailedDialog();

                }

            } else {
                gt3GeetestUtils.showFailedDialog();
            }
        }
    }
}
