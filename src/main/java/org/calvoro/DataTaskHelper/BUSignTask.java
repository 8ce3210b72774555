/*
 * Sends a sign-in request for a mobile phone number by POST and parses the JSON reply into a
 * ResultBean. execute puts the number under mobilePhone, starts the asynchronous call with a
 * one-expression parser and returns the PostMethod as the handle for that call.
 */
package org.calvoro.DataTaskHelper;

import android.content.Context;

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

public class BUSignTask implements IAsyncTask<ResultBean> {
    private Context context;
    private String mobilePhone;
    private final String url = "/v2/signIn";

    public BUSignTask(Context context, String mobilePhone) {
        this.context = context;
        this.mobilePhone = mobilePhone;
    }

    @Override
    public RequestHandle execute(ResponseSender<ResultBean> handler) throws Exception {
        PostMethod postMethod = new PostMethod("https://api.example" + url);
        Map<String, Object> params = new HashMap<>();
        // mobilePhone is the only parameter sent.
        params.put("mobilePhone", mobilePhone);
        postMethod.addParams(params);
        postMethod.executeAsync(handler, new ResponseParser<ResultBean>() {
            @Override
            public ResultBean parse(Response response) throws Exception {
                // A successful status parses the whole body as a ResultBean, and any other status
                // gives null. The body is parsed directly, without a log line.
                return response.isSuccessful() ? JSON.parseObject(response.body().string(), ResultBean.class) : null;
            }
        });
        return postMethod;
    }
}
