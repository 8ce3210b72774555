/*
 * Signs a user in with a phone number and an SMS code, with a captcha step before the SMS is sent.
 * A tap on the send button runs RequestAPI1 to fetch challenge JSON for the GT3 SDK. The SDK's
 * onDialogResult stores challenge, seccode and validate in static fields, and its onSuccess calls
 * sendPhoneCode, which passes them to SendMsgTask. Submitting the code runs CcLoginTask; on
 * success the session values go into HttpParamUtil and the global settings, the messaging client
 * is authenticated and FindActivity is presented, after a BU-token request when none is stored for
 * the phone.
 */
package org.calvoro.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.geetest.onepassv2.OnePassHelper;
import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3ErrorBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.GT3Listener;
import com.socks.library.KLog;

import org.calvoro.DataTaskHelper.BUTokenTask;
import org.calvoro.DataTaskHelper.CcLoginTask;
import org.calvoro.DataTaskHelper.SendMsgTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.BtResultBean;
import org.calvoro.DataTaskHelper.beans.LoginResultBean;
import org.calvoro.DataTaskHelper.beans.ResultBean;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.DataTaskHelper.http.HttpParamUtil;
import org.calvoro.DataTaskHelper.http.HttpUtils;
import org.calvoro.common.AbstractCallback;
import org.calvoro.messenger.ApplicationLoader;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.R;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.Components.GridInputView;
import org.calvoro.ui.Components.TimeCount;
import org.calvoro.ui.discover.FindActivity;
import org.calvoro.ui.me.AuthenticationDomesticActivity;
import org.json.JSONObject;

public class NewLoginActivity extends BaseFragmentDialog implements View.OnClickListener {

    /**
     * RequestAPI1 sends a GET to captchaURL for the challenge, while RequestAPI2 POSTs its
     * argument to validateURL.
     */
    private static final String captchaURL = "https://service.example/geeReg";
    private static final String validateURL = "https://service.example/geeReg";

    GridInputView code;
    private TextView tv_send_btn;
    /**
     * Counts down 90 seconds in one-second ticks and is started only after SendMsgTask reports
     * success.
     */
    TimeCount time;

    /**
     * Shown in the header text and saved as "lastLoginPhone" after login.
     */
    String formatPhone;
    /**
     * Sent to every server task and used as a suffix in settings keys such as "onePass" + newPhone
     * and "buToken" + newPhone.
     */
    String newPhone;

    private GT3GeetestUtils gt3GeetestUtils;
    private GT3ConfigBean gt3ConfigBean;

    /**
     * These are static, so one captcha's values are shared across instances and stay until the
     * next onDialogResult overwrites them; sendPhoneCode reads all three.
     */
    public static String geetest_challenge;
    public static String geetest_validate;
    public static String geetest_seccode;

    private AbstractCallback callback;


    public NewLoginActivity(String newPhone, String formatPhone) {
        this.newPhone = newPhone;
        this.formatPhone = formatPhone;
    }


    @Override
    public View createView(Context context) {
        // The view is built once and cached, so later calls return the same view and skip the
        // setup.
        if (fragmentView == null) {
            fragmentView = View.inflate(getParentActivity(), R.layout.activity_new_login, null);

            actionBar.setTitle(LocaleController.getString(R.string.NewLogin));
            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    // Item id -1 closes the fragment, and so does a tap on CommonLogin or
                    // WrongNumber.
                    if (id == -1) {
                        finishFragment();
                    }
                }
            });

            code = fragmentView.findViewById(R.id.txt_phone_code);
            tv_send_btn = fragmentView.findViewById(R.id.tv_send_btn);
            // Takes 90 * 1000 = 90000 ms in total with a 1000 ms interval, and is bound to the
            // send button and the code input.
            time = new TimeCount(90 * 1000, 1000, tv_send_btn, code, "register");
            tv_send_btn.setOnClickListener(this);
            String text = String.format(LocaleController.getString(R.string.NewLoginPhone), formatPhone);
            ((TextView) fragmentView.findViewById(R.id.user_hone)).setText(text);
            tv_send_btn.setText(LocaleController.getString(R.string.send_verification_code));

            setTextViewRes(R.id.CommonLogin, R.string.CommonLogin);
            setTextViewRes(R.id.WrongNumber, R.string.WrongNumber);
            setTextViewRes(R.id.txt_sure_btn, R.string.OK);

            fragmentView.findViewById(R.id.CommonLogin).setOnClickListener(this);
            fragmentView.findViewById(R.id.WrongNumber).setOnClickListener(this);
            fragmentView.findViewById(R.id.txt_sure_btn).setOnClickListener(this);

            // Runs after tv_send_btn is assigned, because the captcha listener's onClosed,
            // onSuccess and onFailed call setClickable on it.
            init();

            // When the grid input reports completion, the keyboard is hidden and the OK button's
            // click path is reused, so auto-submit goes through the same checks as a manual tap.
            code.setCallback(new AbstractCallback() {
                @Override
                public void callback(Object arg) {
                    super.callback(arg);
                    AndroidUtilities.runOnUIThread(() -> AndroidUtilities.hideKeyboard(code), 0);
                    onClick(findViewById(R.id.txt_sure_btn));
                }
            });
        }

        return fragmentView;
    }


    private void init() {
        gt3GeetestUtils = new GT3GeetestUtils(getParentActivity());
        gt3ConfigBean = new GT3ConfigBean();
        gt3ConfigBean.setPattern(2);
        gt3ConfigBean.setCanceledOnTouchOutside(false);
        gt3ConfigBean.setDebug(false);
        // Falls back to an empty string when no language has been saved.
        String language = MessagesController.getGlobalMainSettings().getString("language", "");
        gt3ConfigBean.setLang(language);
        gt3ConfigBean.setTimeout(9000);
        gt3ConfigBean.setWebviewTimeout(6000);
        gt3ConfigBean.setListener(new GT3Listener() {
            @Override
            public void onApi1Result(String s) {
                KLog.e("GT3BaseListener-->onApi1Result-->" + s);
            }

            @Override
            public void onDialogReady(String s) {
                KLog.e("GT3BaseListener-->onDialogReady-->" + s);
            }

            @Override
            public void onDialogResult(String s) {
                KLog.e("GT3BaseListener-->onDialogResult-->" + s);
                try {
                    // If a key is missing, getString throws and the catch only logs it, so fields
                    // assigned before the failing key hold new values and later ones keep old
                    // ones; the success dialog is shown either way.
                    JSONObject jsonObj = new JSONObject(s);
                    geetest_challenge = jsonObj.getString("geetest_challenge");
                    geetest_seccode = jsonObj.getString("geetest_seccode");
                    geetest_validate = jsonObj.getString("geetest_validate");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                gt3GeetestUtils.showSuccessDialog();
            }

            @Override
            public void onApi2Result(String s) {
                KLog.e("GT3BaseListener-->onApi2Result-->" + s);
            }

            @Override
            public void onStatistics(String s) {
                KLog.e("GT3BaseListener-->onStatistics-->" + s);
            }

            @Override
            public void onClosed(int i) {
                KLog.e("GT3BaseListener-->onClosed-->" + i);
                // Closing or failing undoes the send click: the progress is hidden and the send
                // button becomes clickable again.
                needHideProgress();
                tv_send_btn.setClickable(true);
            }

            @Override
            public void onSuccess(String s) {
                // Progress is left showing here and is hidden by sendPhoneCode's callback once the
                // SMS request returns.
                KLog.e("GT3BaseListener-->onSuccess-->" + s);
                tv_send_btn.setClickable(true);
                sendPhoneCode();
            }

            @Override
            public void onFailed(GT3ErrorBean gt3ErrorBean) {
                KLog.e("GT3BaseListener-->onFailed-->" + gt3ErrorBean.toString());
                needHideProgress();
                tv_send_btn.setClickable(true);
            }

            @Override
            public void onButtonClick() {
                // A fresh challenge is fetched each time the captcha button is pressed.
                new RequestAPI1().execute();
            }
        });
        gt3GeetestUtils.init(gt3ConfigBean);
    }

    /**
     * Fetches the challenge on a background thread and hands it to the SDK on the UI thread, where
     * getGeetest continues the captcha flow.
     */
    class RequestAPI1 extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {
            String str = HttpUtils.requestGet(captchaURL);
            JSONObject jsonObject;
            try {
                // A response that does not parse as JSON leaves the result null, and that null is
                // still passed to setApi1Json.
                jsonObject = new JSONObject(str);
            } catch (Exception e) {
                e.printStackTrace();
                jsonObject = null;
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            KLog.e("RequestAPI1-->onPostExecute: " + result);
            gt3ConfigBean.setApi1Json(result);
            gt3GeetestUtils.getGeetest();
        }
    }

    /**
     * 网络请求API2
     */
    class RequestAPI2 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String str = null;
            if (!TextUtils.isEmpty(params[0])) {
                str = HttpUtils.requestPost(validateURL, params[0]);
            }
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            KLog.e("RequestAPI2-->onPostExecute: " + result);
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(result);
                    String status = jsonObj.getString("status");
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


    @Override
    public void onResume() {
        // The inherited myPhone is set to this dialog's phone before the base resume logic runs.
        myPhone = newPhone;
        super.onResume();
        // Resize mode is requested on resume and removed on pause, both keyed by classGuid so the
        // pair matches.
        AndroidUtilities.requestAdjustResize(getParentActivity(), classGuid);
    }

    @Override
    public void onPause() {
        super.onPause();
        AndroidUtilities.removeAdjustResize(getParentActivity(), classGuid);
    }

    @Override
    public void onFragmentDestroy() {
        // The null check covers a dialog destroyed before createView, where init never ran and the
        // captcha helper was not created.
        OnePassHelper.with().cancel();

        if (gt3GeetestUtils != null) {
            gt3GeetestUtils.destory();
        }

        super.onFragmentDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.CommonLogin:
            case R.id.WrongNumber:
                finishFragment();
                break;
            case R.id.txt_sure_btn:
                // A trimmed empty code stops here with a toast and focus on the input, and no
                // request is sent.
                String codeStr = code.getText().toString().trim();
                if (codeStr.length() == 0) {
                    toast(R.string.enter_verification_code);
                    code.requestFocus();
                    return;
                }

                needShowProgress();
                taskHelper.execute(new CcLoginTask(newPhone, codeStr), new ICallback<ResultBean2<LoginResultBean>>() {
                    @Override
                    public void onPostExecute(Object params, Code code, Exception e, ResultBean2<LoginResultBean> resultBean) {
                        super.onPostExecute(params, code, e, resultBean);

                        // A null or unsuccessful result clears the input so the user can retype,
                        // and keeps the dialog open.
                        if (resultBean == null || !resultBean.success()) {
                            needHideProgress();
                            NewLoginActivity.this.code.setText("");
                            toast(R.string.Verification_failed);
                            return;
                        }


                        AndroidUtilities.runOnUIThread(() -> AndroidUtilities.hideKeyboard(NewLoginActivity.this.code), 0);

                        // These static values are set before the BU-token request; btToken comes
                        // from settings under "buToken" + newPhone and is null when nothing was
                        // stored.
                        HttpParamUtil.newLoginPhone = newPhone;
                        HttpParamUtil.userId = resultBean.data.uid;
                        HttpParamUtil.btToken = MessagesController.getGlobalMainSettings().getString("buToken" + newPhone, null);
                        HttpParamUtil.sessionId = resultBean.data.sessionId;

                        // Each key is written with its own commit; "UserProfile" is set to null.
                        MessagesController.getGlobalMainSettings().edit().putString("newLoginPhone", newPhone).commit();
                        MessagesController.getGlobalMainSettings().edit().putString("sessionId", HttpParamUtil.sessionId).commit();
                        MessagesController.getGlobalMainSettings().edit().putString("lastLoginPhone", formatPhone).commit();
                        MessagesController.getGlobalMainSettings().edit().putString("UserProfile", null).commit();
                        // The messaging client is authenticated with the new session id right
                        // after it is saved.
                        ApplicationLoader.ttClient.auth(HttpParamUtil.sessionId);

                        //get buToken
                        ICallback<ResultBean> tokenCallback = null;
                        // With no stored token, the BUTokenTask result decides what happens:
                        // failure shows a toast and makes the OK button visible again, success
                        // presents FindActivity. With a stored token, FindActivity opens at once
                        // and the task runs with a null callback.
                        if (HttpParamUtil.btToken == null) {
                            tokenCallback = new ICallback<ResultBean>() {
                                @Override
                                public void onPostExecute(Object params, Code code, Exception e, ResultBean result) {
                                    super.onPostExecute(params, code, e, result);
                                    needHideProgress();
                                    if (result == null || !result.success()) {
                                        toast(R.string.BTTokenGetFailed);
                                        findViewById(R.id.txt_sure_btn).setVisibility(View.VISIBLE);
                                    } else {
                                        presentFragment(new FindActivity());
                                    }
                                }
                            };
                        } else {
                            needHideProgress();
                            presentFragment(new FindActivity());
                        }
                        new TaskHelper<ResultBean>().execute(new BUTokenTask(newPhone), tokenCallback);

                    }
                });
                break;
            case R.id.tv_send_btn:
                SharedPreferences preferences = MessagesController.getGlobalMainSettings();
                preferences.edit().putString("onePass" + newPhone, "true").commit();
                String isPass = preferences.getString("onePass" + newPhone, "");
                // Numbers with the "86-" prefix and an empty "onePass" flag go through
                // AuthenticationDomesticActivity first, whose callback saves the flag and then
                // starts the captcha; all other cases start the captcha at once.
                if (newPhone.startsWith("86-") && TextUtils.isEmpty(isPass)) {
                    presentFragment(new AuthenticationDomesticActivity(new AbstractCallback() {
                        @Override
                        public void callback() {
                            super.callback();
                            preferences.edit().putString("onePass" + newPhone, "true").commit();
                            needShowProgress();
                            tv_send_btn.setClickable(false);
                            new RequestAPI1().execute();
                        }
                    }, newPhone));
                } else {
                    needShowProgress();
                    // The send button stays unclickable until the captcha listener reports closed,
                    // failed or success.
                    tv_send_btn.setClickable(false);
                    new RequestAPI1().execute();
                }
                break;
        }
    }

    /**
     * Requests the SMS for the "cclogin" purpose with the captcha values held in the static
     * fields, so it is only called from onSuccess after onDialogResult has stored them.
     */
    private void sendPhoneCode() {
        taskHelper.execute(new SendMsgTask(newPhone, "cclogin", geetest_challenge, geetest_seccode, geetest_validate), new ICallback<BtResultBean>() {
            @Override
            public void onPostExecute(Object params, Code code, Exception e, BtResultBean resultBean) {
                super.onPostExecute(params, code, e, resultBean);
                needHideProgress();
                if (resultBean != null && resultBean.success()) {
                    // On success the countdown starts and the keyboard opens on the code input
                    // after a 300 ms delay.
                    time.start();
                    toast(R.string.verification_send_success);
                    AndroidUtilities.runOnUIThread(() -> AndroidUtilities.showKeyboard(NewLoginActivity.this.code), 300);
                } else {
                    // A result code of 1018 gets the SMSMoreThanTimes message; any other failure,
                    // including a null result, gets the generic send-failed toast.
                    if (resultBean != null && resultBean.code == 1018) {
                        toast(R.string.SMSMoreThanTimes);
                    } else {
                        toast(R.string.verification_send_failed);
                    }
                }
            }
        });
    }

}
