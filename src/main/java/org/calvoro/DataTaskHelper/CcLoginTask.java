/*
 * Logs in with a phone and a message code by POST and parses the reply into a ResultBean2 wrapping
 * a LoginResultBean. A non-successful status yields null. Nothing from the reply is stored in
 * settings or static fields here, so keeping any token or user data is up to the caller.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.LoginResultBean;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class CcLoginTask implements IAsyncTask<ResultBean2<LoginResultBean>> {

    private final String url = "/login";
    private String phone, msgCode;

    public CcLoginTask(String phone, String msgCode) {
        this.phone = phone;
        this.msgCode = msgCode;
    }

    @Override
    public RequestHandle execute(ResponseSender<ResultBean2<LoginResultBean>> handler) throws Exception {

        PostMethod method = new PostMethod("https://service.app.example" + url);
        Map<String, Object> params = new HashMap<>();
        // Both values are sent as given, and neither is checked for null or empty before the
        // request.
        params.put("phone", phone);
        params.put("msgCode", msgCode);
        method.addParams(params);
        method.executeAsync(handler, new ResponseParser<ResultBean2<LoginResultBean>>() {
            @Override
            public ResultBean2<LoginResultBean> parse(Response response) throws Exception {
                ResultBean2<LoginResultBean> resultBean = null;
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    KLog.json(result);
                    // The anonymous TypeReference subclass keeps the LoginResultBean type
                    // argument, so the nested data is built as that class and not as a plain JSON
                    // object.
                    resultBean = JSON.parseObject(result, new TypeReference<ResultBean2<LoginResultBean>>() {});
                }
                return resultBean;
            }
        });
        return method;
    }
}
