/*
 * Requests a token for a phone number by POST, and in the response parser stores the returned
 * token and server timestamp in static fields of HttpParamUtil. A non-empty token is also saved in
 * global settings under "buToken" followed by the phone, so each phone keeps its own entry. When
 * HttpParamUtil.userId is still 0 after parsing, a PersonalTask for the same phone is started
 * through a new TaskHelper.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.ResultBean;
import org.calvoro.DataTaskHelper.http.HttpParamUtil;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;
import org.calvoro.messenger.MessagesController;

public class BUTokenTask implements IAsyncTask<ResultBean> {

    private final String url = "/getToken";
    private String mobilePhone;

    public BUTokenTask(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    @Override
    public RequestHandle execute(ResponseSender<ResultBean> handler) throws Exception {
        PostMethod method = new PostMethod("https://service.app.example/getToken");
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", mobilePhone);
        method.addParams(params);
        method.executeAsync(handler, new ResponseParser<ResultBean>() {
            @Override
            public ResultBean parse(Response response) throws Exception {
                ResultBean resultBean = null;
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    resultBean = JSON.parseObject(result, ResultBean.class);
                    // A null or empty token is skipped, so any token already in HttpParamUtil and
                    // in settings stays in place.
                    if (resultBean.token != null && resultBean.token.length() > 0) {
                        HttpParamUtil.btToken = resultBean.token;
                        // commit writes the setting synchronously on the thread that runs the
                        // parser.
                        MessagesController.getGlobalMainSettings().edit().putString("buToken" + mobilePhone, HttpParamUtil.btToken).commit();
                    }
                    // The local clock is recorded next to the server timestamp so the two readings
                    // are taken together. A timestamp of 0 leaves both untouched.
                    if (resultBean.timeStamp != 0) {
                        HttpParamUtil.timeStamp = resultBean.timeStamp;
                        HttpParamUtil.localTimeStamp = System.currentTimeMillis();
                    }
                    // Runs after the token and timestamp writes above, and passes a null sender.
                    if (HttpParamUtil.userId == 0)
                        new TaskHelper<>().execute(new PersonalTask(mobilePhone), null);
                }
                // Null when the HTTP status is not successful, so whoever receives it must check
                // for null.
                return resultBean;
            }
        });
        return method;
    }
}
