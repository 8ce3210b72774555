/*
 * Fetches one page of account-flow records for a coin, optionally limited to a begin/end range,
 * and parses the reply into a CommonListBean of AssetsAllBean. All filters are fixed at
 * construction. execute turns them into POST parameters, starts the asynchronous call with an
 * inline parser and returns the PostMethod as the handle. An unsuccessful HTTP status yields null.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.AssetsAllBean;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class AssetsAllTask implements IAsyncTask<CommonListBean<AssetsAllBean>> {
    private String url;
    private String coin;
    private int page;
    private String begin;
    private String end;
    /**
     * Ten records per page, sent on every call.
     */
    private final int pageSize = 10;

    public AssetsAllTask(String coin, int page, String begin, String end) {
        this.coin = coin;
        this.page = page;
        this.begin = begin;
        this.end = end;
        this.url = "/dw/accountFlow";
    }

    @Override
    public RequestHandle execute(ResponseSender<CommonListBean<AssetsAllBean>> handler) throws Exception {
        PostMethod postMethod = new PostMethod("https://api.example" + url);
        Map<String, Object> params = new HashMap<>();
        params.put("pageSize", pageSize);
        params.put("coin", coin);
        // The caller's zero-based page becomes one-based: page 0 is sent as 1, page 4 as 5.
        params.put("page", page+1);
        // The range is applied only when begin is non-empty, and end is then sent as given, even
        // if null. When begin is null or empty, neither key is sent, so an end on its own has no
        // effect.
        if (begin != null && begin.length() > 0) {
            params.put("begin", begin);
            params.put("end", end);
        }
        postMethod.addParams(params);
        postMethod.executeAsync(handler, new ResponseParser<CommonListBean<AssetsAllBean>>() {
            @Override
            public CommonListBean parse(Response response) throws Exception {
                CommonListBean<AssetsAllBean> resultBean = null;
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    KLog.json(result);
                    // The TypeReference keeps AssetsAllBean as the list element type.
                    resultBean = JSON.parseObject(result, new TypeReference<CommonListBean<AssetsAllBean>>(){});
                }
                return resultBean;
            }
        });
        return postMethod;
    }
}
