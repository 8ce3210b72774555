/*
 * Fetches one news flash by id with a GET to /c/shortNewsInfo and decodes the reply into a
 * ResultBean2 wrapping a NewListBean. execute sends the id as the only parameter, starts the
 * asynchronous call and returns the GetMethod as the request handle.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.NewListBean;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.GetMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

/**
 * 获取快讯详情
 */

public class ShortNewsInfo implements IAsyncTask<ResultBean2<NewListBean>> {
    private static final String url = "/c/shortNewsInfo";

    private String  id;
    public ShortNewsInfo(String id) {
        this.id = id;
    }
    @Override
    public RequestHandle execute(ResponseSender<ResultBean2<NewListBean>> responseSender) throws Exception {
        String requestUrl = "https://backend.example" + url;
        GetMethod method = new GetMethod(requestUrl);
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        method.addParams(params);
        method.executeAsync(responseSender, new ResponseParser<ResultBean2<NewListBean>>() {
            @Override
            public ResultBean2<NewListBean> parse(Response response) throws Exception {
                // Unlike the other parsers in these tasks, this one starts with an empty
                // ResultBean2, so a non-2xx response hands back that empty object instead of null.
                ResultBean2<NewListBean> resultBean = new ResultBean2<>();
                if (response.isSuccessful()) {
                    String serverData = response.body().string();
                    KLog.json(serverData);
                    // The anonymous TypeReference keeps the generic NewListBean type at runtime,
                    // so fastjson fills the data with NewListBean instances rather than plain JSON
                    // objects.
                    resultBean = JSON.parseObject(serverData, new TypeReference<ResultBean2<NewListBean>>() {});
                }
                return resultBean;
            }
        });
        return method;
    }
}
