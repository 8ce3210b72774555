/*
 * Requests a text-message code by POSTing a phone number, a request type and three Geetest captcha
 * values to the backend's /sendMsg path, and parses the reply into a BtResultBean. A caller builds
 * an instance with one of the two constructors and then calls execute. execute assembles the form
 * map, starts the asynchronous call and returns the PostMethod itself as the request handle. The
 * anonymous parser later turns a successful response body into the result.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.BtResultBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;
import org.calvoro.messenger.MessagesController;

/**
 * 获取短信验证码
 */
public class SendMsgTask implements IAsyncTask<BtResultBean> {
    private String mobilePhone;
    /**
     * Defaults to "login", and only the five-argument constructor replaces it, so the one-argument
     * form always sends type login with null captcha values.
     */
    private String type="login";
    private String geetest_challenge;
    private String geetest_seccode;
    private String geetest_validate;
    private static final String url = "/sendMsg";

    public SendMsgTask(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }
    public SendMsgTask(String mobilePhone,String type,String geetest_challenge,String geetest_seccode,String geetest_validate) {
        this.mobilePhone = mobilePhone;
        this.type = type;
        this.geetest_challenge = geetest_challenge;
        this.geetest_seccode = geetest_seccode;
        this.geetest_validate = geetest_validate;
    }


    @Override
    public RequestHandle execute(ResponseSender<BtResultBean> responseSender) throws Exception {
        KLog.d("-------execute-");
        PostMethod method = new PostMethod("https://backend.example" + url);
        Map<String, Object> params = new HashMap<>();

        // Reads the saved UI language and falls back to "zh" when none is stored; "zh" maps to
        // language code 1 and anything else, for example "en", maps to 2.
        String language = MessagesController.getGlobalMainSettings().getString("language", "zh");
        if ("zh".equals(language)) {
            params.put("language", 1);
        } else {
            params.put("language", 2);
        }

        // The captcha values go out without the geetest_ prefix, as challenge, validate and
        // seccode.
        params.put("phone", mobilePhone);
        params.put("type", type);
        params.put("challenge",geetest_challenge);
        params.put("validate",geetest_validate);
        params.put("seccode",geetest_seccode);
        method.addParams(params);
        // The parser yields null for any non-2xx status, so whatever receives the result through
        // responseSender must allow for null; a body that is not valid JSON for BtResultBean makes
        // parse throw instead.
        method.executeAsync(responseSender, new ResponseParser<BtResultBean>() {
            @Override
            public BtResultBean parse(Response response) throws Exception {
                BtResultBean baseResultBean = null;
                if (response.isSuccessful()) {
                    String serverData = response.body().string();
                    KLog.json(serverData);
                    baseResultBean = JSON.parseObject(serverData, BtResultBean.class);
                }
                return baseResultBean;
            }
        });

        return method;
    }
}
