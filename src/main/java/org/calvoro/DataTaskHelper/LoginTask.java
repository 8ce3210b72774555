/*
 * Registers a mobile number by POST and parses the reply into a ResultBean for the sender; the
 * PostMethod is returned as the request handle. Unlike the other tasks here, the body is not
 * logged.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.ResultBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

/**
 * 手机号注册
 *
 */
public class LoginTask implements IAsyncTask<ResultBean> {

    private final static String url = "/register";
    /**
     * Sent under the key mobilePhone.
     */
    private String phone;

    public LoginTask(String phone) {
        this.phone = phone;
    }

    @Override
    public RequestHandle execute(ResponseSender<ResultBean> sender) throws Exception {
        PostMethod postMethod = new PostMethod("https://service.appserver.example" + url);

        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", phone);
        postMethod.addParams(params);

        postMethod.executeAsync(sender, new ResponseParser<ResultBean>() {
            @Override
            public ResultBean parse(Response response) throws Exception {
                ResultBean bean = null;
                // Only a 2xx reply is parsed; otherwise the sender receives null.
                if (response.isSuccessful()) {
                    // The body is read and parsed in one step.
                    bean = JSON.parseObject(response.body().string(), ResultBean.class);
                }
                return bean;
            }
        });
        return postMethod;
    }
}
