/*
 * Requests a validation message code for a phone number and parses a successful reply into a
 * BtAccountResult. One constructor takes the phone alone. The other adds three captcha values, in
 * the order challenge, seccode, validate. The captcha fields stay null with the phone-only form,
 * and execute adds them to the POST only when challenge is set.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.BtAccountResult;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class SendBtMsgTask implements IAsyncTask<BtAccountResult> {
    private static final String url = "/bt/sendBtValidateMsgCode";
    private String mobilePhone;
    private String geetest_challenge;
    private String geetest_seccode;
    private String geetest_validate;

    /**
     * Leaves all three captcha fields null, so execute sends the phone as the only parameter.
     */
    public SendBtMsgTask(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    /**
     * Takes seccode before validate; the map keys do not depend on this order.
     */
    public SendBtMsgTask(String mobilePhone, String geetest_challenge, String geetest_seccode, String geetest_validate) {
        this.mobilePhone = mobilePhone;
        this.geetest_challenge = geetest_challenge;
        this.geetest_seccode = geetest_seccode;
        this.geetest_validate = geetest_validate;
    }

    @Override
    public RequestHandle execute(ResponseSender<BtAccountResult> responseSender) throws Exception {
        KLog.d("-------execute-");
        PostMethod postMethod = new PostMethod("https://service.example"+url);
        Map<String, Object> params = new HashMap<>();
        params.put("phone", mobilePhone);
        // The captcha values go out under the same keys as in SendMsgTask; the single-argument
        // form sends none, as a null value would break the signature.
        if (geetest_challenge != null) {
            // Only the challenge decides whether the captcha values are sent; validate and seccode
            // are added as they stand.
            params.put("challenge", geetest_challenge);
            params.put("validate", geetest_validate);
            params.put("seccode", geetest_seccode);
        }
        postMethod.addParams(params);
        postMethod.executeAsync(responseSender, new ResponseParser<BtAccountResult>() {
            @Override
            public BtAccountResult parse(Response response) throws Exception {
                // Null is returned when the HTTP status is not successful.
                BtAccountResult result = null;
                if (response.isSuccessful()) {
                    String s = response.body().string();
                    KLog.json(s);
                    result = JSON.parseObject(s, BtAccountResult.class);
                }
                return result;
            }
        });
        return postMethod;
    }
}
