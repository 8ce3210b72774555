/*
 * Fetches the user's personal info for a phone number by POST and parses the reply into a
 * ResultBean. When the reply carries a positive userId, the parser stores it in two places. One is
 * the static HttpParamUtil.userId, which lasts for this process. The other is the global settings
 * under a key built from the phone, which persists across restarts.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.ResultBean;
import org.calvoro.DataTaskHelper.http.HttpParamUtil;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;
import org.calvoro.messenger.MessagesController;

public class PersonalTask implements IAsyncTask<ResultBean> {
    private static final String url="/getPersonalInfo";
    private String phone;
    public PersonalTask(String phone){
        this.phone= phone;
    }

    @Override
    public RequestHandle execute(ResponseSender<ResultBean> responseSender) throws Exception {
        PostMethod postMethod = new PostMethod("https://service.example"+url);
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", phone);

        postMethod.addParams(params);
        postMethod.executeAsync(responseSender, new ResponseParser<ResultBean>() {
            @Override
            public ResultBean parse(Response response) throws Exception {
                ResultBean result = null;
                if (response.isSuccessful()) {
                    String s = response.body().string();
                    KLog.i(s);
                    result = JSON.parseObject(s, ResultBean.class);
                    // A userId of zero or less counts as absent, and the previously stored id, if
                    // any, is left as it was.
                    if (result.userId>0){
                        HttpParamUtil.userId = result.userId;
                        // The key includes the phone, so each number keeps its own id: phone "123"
                        // with id 42 stores "userId_123" = "42". commit writes synchronously,
                        // unlike apply.
                        MessagesController.getGlobalMainSettings().edit().putString("userId_"+phone, ""+result.userId).commit();
                    }
                }
                return result;
            }
        });

        return postMethod;
    }

}
