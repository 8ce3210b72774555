/*
 * Requests the sign-in list from /v2/user/sign/list with a POST that carries no form fields, and
 * decodes the reply into a ResultBean2 wrapping a SignListBen. The task holds no instance state,
 * and each execute call builds its own PostMethod and parser.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.DataTaskHelper.beans.SignListBen;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

/**
 * 获取签到列表
 */

public class SignListTask implements IAsyncTask<ResultBean2<SignListBen>> {
    private static final String url = "/v2/user/sign/list";

    @Override
    public RequestHandle execute(final ResponseSender<ResultBean2<SignListBen>> responseSender) throws Exception {
        PostMethod method = new PostMethod("https://backend.example" + url);
        // The map stays empty, so addParams receives no entries.
        Map<String, Object> params = new HashMap<>();
        method.addParams(params);
        method.executeAsync(responseSender, new ResponseParser<ResultBean2<SignListBen>>() {
            @Override
            public ResultBean2<SignListBen> parse(Response response) throws Exception {
                ResultBean2<SignListBen> baseResultBean = null;
                if (response.isSuccessful()) {
                    String serverData = response.body().string();
                    KLog.json(serverData);
                    // The TypeReference keeps SignListBen as the data type, so fastjson does not
                    // fall back to a generic JSON object. A non-2xx status returns null instead.
                    baseResultBean = JSON.parseObject(serverData, new TypeReference<ResultBean2<SignListBen>>() {});
                }
                return baseResultBean;
            }
        });
        return method;
    }
}
