/*
 * Sends a logout request for the given phone by POST and parses the reply as a LoginResultBean.
 * HttpConfigTask.logout runs it with a null callback.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.LoginResultBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

/**
 * 登出
 *
 */
public class LoginOutTask implements IAsyncTask<LoginResultBean> {

    private final String url = "/logout";
    /**
     * Sent under the key phone; whatever is given, including null, goes into the map as is.
     */
    private String phone;

    public LoginOutTask(String phone) {
        this.phone = phone;
    }

    @Override
    public RequestHandle execute(ResponseSender<LoginResultBean> sender) throws Exception {
        PostMethod postMethod = new PostMethod("https://service.appserver.example" + url);

        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        postMethod.addParams(params);
        postMethod.executeAsync(sender, new ResponseParser<LoginResultBean>() {
            @Override
            public LoginResultBean parse(Response response) throws Exception {
                LoginResultBean bean = null;
                // A non-2xx status returns null without reading the body.
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    KLog.json(result);
                    // Parsed directly into LoginResultBean, with no generic wrapper involved.
                    bean = JSON.parseObject(result, LoginResultBean.class);
                }
                return bean;
            }
        });
        return postMethod;
    }
}
