/*
 * Queries the account's real-name verification state with a POST that carries no parameters, and
 * turns the JSON reply into a ResultBean2 wrapping a RealNameStatus. execute builds the request
 * and hands the sender and an inline parser to executeAsync. It returns the PostMethod itself as
 * the RequestHandle, so the caller holds the in-flight call while the reply arrives
 * asynchronously.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.RealNameStatus;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

/**
 * 查询实名认证状态
 */

public class AccountStatusTask implements IAsyncTask<ResultBean2<RealNameStatus>>{
    private final String url = "/dw/account/state";

    @Override
    public RequestHandle execute(ResponseSender<ResultBean2<RealNameStatus>> handler) throws Exception {
        PostMethod postMethod = new PostMethod("https://api.example" + url);
        // The map stays empty: this endpoint is called with no parameters.
        Map<String, Object> params = new HashMap<>();
        postMethod.addParams(params);
        postMethod.executeAsync(handler, new ResponseParser<ResultBean2<RealNameStatus>>() {
            @Override
            public ResultBean2<RealNameStatus> parse(Response response) throws Exception {
                ResultBean2<RealNameStatus> resultBean = null;
                if (response.isSuccessful()) {
                    // string() reads the whole body, which OkHttp lets you consume only once, so
                    // the text is kept for both logging and parsing.
                    String result = response.body().string();
                    KLog.json(result);
                    // The TypeReference keeps the generic RealNameStatus type, so the data inside
                    // ResultBean2 is built as RealNameStatus and not as a plain JSON object.
                    resultBean = JSON.parseObject(result, new TypeReference<ResultBean2<RealNameStatus>>() {});
                }
                // Null when the HTTP status is not successful.
                return resultBean;
            }
        });
        return postMethod;
    }
}
