/*
 * Checks the local number as a chain of asynchronous steps, each started from the previous step's
 * success callback. The submit button asks the server whether one-pass is allowed, and RequestAPI1
 * fetches the captcha setup. The captcha listener stores its result and calls slideValid, and the
 * server's valid code then goes with the one-pass token to onePass. Any failing step ends in
 * failed(), which re-enables the button that canOnePass disabled, so the button stays off while a
 * chain runs. createView sets up the captcha objects and OnePassHelper, and onFragmentDestroy
 * releases them.
 */
package org.calvoro.ui.me;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.geetest.onepassv2.OnePassHelper;
import com.geetest.onepassv2.listener.OnePassListener;
import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3ErrorBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.GT3Listener;

import org.calvoro.DataTaskHelper.CanOnePassTask;
import org.calvoro.DataTaskHelper.OnePassTask;
import org.calvoro.DataTaskHelper.SlideValidTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.beans.BtResultBean;
import org.calvoro.DataTaskHelper.beans.ResultBean;
import org.calvoro.DataTaskHelper.http.HttpUtils;
import org.calvoro.common.AbstractCallback;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.R;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.json.JSONObject;

/**
 * 本机号码验证: proves that a "86-" number is the one of this device. The server says whether the
 * number can be checked this way, a slide captcha gives a valid code, the one-pass service gives the
 * carrier's access code, and the server checks both. callback() follows a passed check.
 */
public class AuthenticationDomesticActivity extends BaseFragmentDialog {
    private static final String captchaURL = "https://service.example/geeReg";
    private static final String ONE_PASS_APP_ID = "calvoro";

    /**
     * Run with no arguments once the server accepts the one-pass token; when null, a successful
     * check only closes the screen.
     */
    private final AbstractCallback callback;
    private final String phone;
    /**
     * Built in createView, so it is null until then; onFragmentDestroy checks for that before
     * releasing it.
     */
    private GT3GeetestUtils gt3GeetestUtils;
    private GT3ConfigBean gt3ConfigBean;
    /**
     * Written by the captcha listener in onDialogResult and read by slideValid; a field missing
     * from the result JSON keeps its earlier value, null at first.
     */
    private String geetest_challenge, geetest_seccode, geetest_validate;

    public AuthenticationDomesticActivity(AbstractCallback callback, String phone) {
        this.callback = callback;
        this.phone = phone;
    }

    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_domestic_authentication, null);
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
        ((TextView) findViewById(R.id.txt_my_phone)).setText(phone);
        setTextViewRes(R.id.mobile_number, R.string.mobile_number);
        setTextViewRes(R.id.btn_submit, R.string.OnePassVerify);
        findViewById(R.id.btn_submit).setOnClickListener(v -> canOnePass());

        // OnePassHelper is initialised here, before slideValid asks it for a token.
        OnePassHelper.with().init(getParentActivity());
        gt3GeetestUtils = new GT3GeetestUtils(getParentActivity());
        gt3ConfigBean = new GT3ConfigBean();
        gt3ConfigBean.setPattern(2);
        gt3ConfigBean.setCanceledOnTouchOutside(false);
        // The captcha language follows the app's stored "language" setting, empty when none is
        // stored.
        gt3ConfigBean.setLang(MessagesController.getGlobalMainSettings().getString("language", ""));
        gt3ConfigBean.setListener(new GT3Listener() {
            @Override
            public void onDialogResult(String result) {
                // The captcha result arrives as JSON and its three fields are kept for slideValid;
                // a parse error is only logged, and the success dialog is shown either way.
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

            @Override
            public void onSuccess(String result) {
                // The values stored in onDialogResult are sent to the server from here.
                slideValid();
            }

            @Override
            public void onClosed(int num) {
                // Closing the captcha ends the chain, so the button and progress are reset as in
                // failed(), but without its error toast.
                findViewById(R.id.btn_submit).setClickable(true);
                needHideProgress();
            }

            @Override
            public void onFailed(GT3ErrorBean errorBean) {
                failed();
            }
        });
        gt3GeetestUtils.init(gt3ConfigBean);
        return fragmentView;
    }

    private void canOnePass() {
        needShowProgress();
        // Blocks repeat taps until failed(), onClosed or a completed check ends this run.
        findViewById(R.id.btn_submit).setClickable(false);
        taskHelper.execute(new CanOnePassTask(phone), new ICallback<BtResultBean>() {
            @Override
            public void onPostExecute(Object task, Code code, Exception e, BtResultBean result) {
                super.onPostExecute(task, code, e, result);
                // Only the string "1" in onePass continues; any other value, a null result or an
                // unsuccessful reply ends as a failure.
                if (result != null && result.success() && "1".equals(result.onePass)) {
                    // The captcha setup is fetched off the UI thread, and its onPostExecute then
                    // opens the captcha.
                    new RequestAPI1().execute();
                } else {
                    failed();
                }
            }
        });
    }

    private void slideValid() {
        taskHelper.execute(new SlideValidTask(phone, geetest_challenge, geetest_seccode, geetest_validate), new ICallback<BtResultBean>() {
            @Override
            public void onPostExecute(Object task, Code code, Exception e, BtResultBean result) {
                super.onPostExecute(task, code, e, result);
                if (result == null || !result.success()) {
                    failed();
                    return;
                }
                // Kept final for the token listener, which runs later and passes it to onePass
                // together with the carrier token.
                final String validCode = result.validCode;
                // Only the part after the first '-' is passed: "86-13800000004" gives
                // "13800000004"; with no '-', indexOf returns -1 and the whole string is used.
                OnePassHelper.with().getToken(phone.substring(phone.indexOf('-') + 1), ONE_PASS_APP_ID, new OnePassListener() {
                    @Override
                    public void onTokenFail(JSONObject jsonObject) {
                        // Both token outcomes are posted to the UI thread, because failed and
                        // onePass touch views and start tasks.
                        AndroidUtilities.runOnUIThread(() -> failed());
                    }

                    @Override
                    public void onTokenSuccess(JSONObject jsonObject) {
                        AndroidUtilities.runOnUIThread(() -> onePass(jsonObject.toString(), validCode));
                    }
                });
            }
        });
    }

    private void onePass(String token, String validCode) {
        // The whole token JSON object is sent as text along with the server's valid code.
        taskHelper.execute(new OnePassTask(token, validCode), new ICallback<ResultBean>() {
            @Override
            public void onPostExecute(Object task, Code code, Exception e, ResultBean result) {
                super.onPostExecute(task, code, e, result);
                if (result == null || !result.success()) {
                    failed();
                    return;
                }
                needHideProgress();
                toast(R.string.verification_successful);
                // The screen is closed before the caller's callback runs.
                finishFragment();
                if (callback != null) {
                    callback.callback();
                }
            }
        });
    }

    /**
     * Common end of every failed step. The button is re-enabled and the toast shown only while the
     * view still exists, since a late task result can arrive after the view is gone.
     */
    private void failed() {
        needHideProgress();
        if (fragmentView != null) {
            findViewById(R.id.btn_submit).setClickable(true);
            toast(R.string.Verification_failed);
        }
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Stops a pending token request and releases the captcha helper, which exists only if
        // createView ran.
        OnePassHelper.with().cancel();
        if (gt3GeetestUtils != null) {
            gt3GeetestUtils.destory();
        }
    }

    /**
     * Fetches the captcha's first-step JSON in the background; any network or parse exception
     * yields null instead of a JSON object.
     */
    class RequestAPI1 extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                return new JSONObject(HttpUtils.requestGet(captchaURL));
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // The captcha is opened with the fetched JSON, or with null when the fetch failed.
            gt3ConfigBean.setApi1Json(result);
            gt3GeetestUtils.getGeetest();
        }
    }
}
