/*
 * Submits a Geetest slide-captcha result for a phone number to /w/slideValid as a POST form, and
 * parses the reply into a BtResultBean. The constructor stores the phone and the three captcha
 * values. execute puts them in the form under shorter keys, adds the fixed slide type, starts the
 * asynchronous call and returns the PostMethod as its handle.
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

/**
 * 滑动验证
 */
public class SlideValidTask implements IAsyncTask<BtResultBean> {
    private String mobilePhone;
    /**
     * Always "onepass": no constructor or setter changes it, and execute sends it as slideType.
     */
    private String type="onepass";
    private String geetest_challenge;
    private String geetest_seccode;
    private String geetest_validate;
    private static final String url = "/w/slideValid";

    public SlideValidTask(String mobilePhone,String geetest_challenge,String geetest_seccode,String geetest_validate) {
        this.mobilePhone = mobilePhone;
        this.geetest_challenge = geetest_challenge;
        this.geetest_seccode = geetest_seccode;
        this.geetest_validate = geetest_validate;
    }


    @Override
    public RequestHandle execute(ResponseSender<BtResultBean> responseSender) throws Exception {
        KLog.d("-------execute-");
        PostMethod method = new PostMethod("https://backend.example" + url);
        Map<String, Object> params = new HashMap<>();
        params.put("phone", mobilePhone);
        // The key here is slideType, not the type key the SMS code request uses, and no language
        // field is sent.
        params.put("slideType", type);
        // The captcha fields drop the geetest_ prefix: challenge, validate and seccode.
        params.put("challenge",geetest_challenge);
        params.put("validate",geetest_validate);
        params.put("seccode",geetest_seccode);
        method.addParams(params);
        // A non-2xx response gives a null BtResultBean; a body that is not valid JSON for
        // BtResultBean makes parse throw.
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
