/*
 * Posts a phone number together with the message code the user entered to the phoneVerify
 * endpoint, and parses a successful reply into a BtResultBean. The constructor only stores both
 * values. execute builds the parameter map on each call, so running the same task twice sends
 * identical parameters.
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

public class PhoneVerifyTask implements IAsyncTask<BtResultBean> {
    private final String url="/phoneVerify";
    private String phone;
    private String msgCode;

    public PhoneVerifyTask(String phone,String msgCode) {
        this.phone = phone;
        this.msgCode = msgCode;
    }

    @Override
    public RequestHandle execute(ResponseSender<BtResultBean> responseSender) throws Exception {
        PostMethod postMethod = new PostMethod("https://service.example"+url);
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("msgCode", msgCode);
        postMethod.addParams(params);
        postMethod.executeAsync(responseSender, new ResponseParser<BtResultBean>() {
            @Override
            public BtResultBean parse(Response response) throws Exception {
                // Remains null unless the status is successful, so a failed HTTP call yields null.
                BtResultBean result = null;
                if (response.isSuccessful()) {
                    // The body is read once and kept, because the text is needed both for logging
                    // and for parsing.
                    String s = response.body().string();
                    KLog.json(s);
                    result = JSON.parseObject(s,BtResultBean.class);
                }
                return result;
            }
        });

        return postMethod;
    }

}
