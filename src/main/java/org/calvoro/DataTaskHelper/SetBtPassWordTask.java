/*
 * Sends a trade password together with an SMS code to /bt/setBtPassWord as a POST form and decodes
 * the reply into a BtAccountResult. The password is Base64-encoded once, in the constructor, so
 * execute sends text that is already encoded and the plain value is not kept on the instance.
 */
package org.calvoro.DataTaskHelper;

import android.util.Base64;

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

/**
 * 设置交易密码
 */
public class SetBtPassWordTask implements IAsyncTask<BtAccountResult> {

    private String msgCode;
    private String password;
    private static final String url = "/bt/setBtPassWord";

    public SetBtPassWordTask(String msgCode, String password) {
        this.msgCode = msgCode;
        // Base64.DEFAULT wraps long output and ends it with a newline, so the stored value carries
        // that line break. getBytes uses the platform default charset, and a null password throws
        // here before any request exists.
        this.password = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);
    }
    @Override
    public RequestHandle execute(final ResponseSender<BtAccountResult> responseSender) throws Exception {

        PostMethod method = new PostMethod("https://backend.example" + url);
        Map<String, Object> params = new HashMap<>();

        params.put("msgCode", msgCode);
        params.put("password", password);
        method.addParams(params);

        // A non-2xx response gives a null result rather than an exception. The body is read once
        // with string(), since okhttp lets a response body be consumed only one time.
        method.executeAsync(responseSender, new ResponseParser<BtAccountResult>() {
            @Override
            public BtAccountResult parse(Response response) throws Exception {
                BtAccountResult baseResultBean = null;
                if (response.isSuccessful()) {
                    String serverData = response.body().string();
                    KLog.json(serverData);

                    baseResultBean = JSON.parseObject(serverData, BtAccountResult.class);
                }

                return baseResultBean;
            }
        });
        return method;
    }
}
