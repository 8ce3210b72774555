/*
 * Fetches a coin list by POST with no parameters and parses the reply into a ResultBean2 of
 * MarketBean, returning null when the status is not successful.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.MarketBean;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class CoinListTask implements IAsyncTask<ResultBean2<MarketBean>> {

    private final String url = "/c/coin/list";

    @Override
    public RequestHandle execute(ResponseSender<ResultBean2<MarketBean>> handler) throws Exception {

        PostMethod method = new PostMethod("https://service.app.example" + url);
        Map<String, Object> params = new HashMap<>();
        // An empty map is still added, so the request goes out with no parameters.
        method.addParams(params);
        method.executeAsync(handler, new ResponseParser<ResultBean2<MarketBean>>() {
            @Override
            public ResultBean2<MarketBean> parse(Response response) throws Exception {
                ResultBean2<MarketBean> resultBean = null;
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    KLog.json(result);
                    // The anonymous TypeReference keeps the MarketBean type argument, so the
                    // nested data is built as MarketBean rather than as plain JSON objects.
                    resultBean = JSON.parseObject(result, new TypeReference<ResultBean2<MarketBean>>() {
                    });
                }
                return resultBean;
            }
        });
        // The PostMethod is returned as the RequestHandle for the caller.
        return method;
    }
}
