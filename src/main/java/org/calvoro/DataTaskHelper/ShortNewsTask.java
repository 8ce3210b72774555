/*
 * Loads one page of news flashes from /c/shortNews with a GET and parses the reply into a
 * ResultBean. The caller passes a zero-based page number, which execute shifts to the one-based
 * pageIndex the request uses, sent alongside a fixed page size.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.ResultBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.GetMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class ShortNewsTask implements IAsyncTask<ResultBean> {
    private static final String url = "/c/shortNews";
//        pageIndex:	int	是		页码
//        pageSize:	int	是		默认10；
    private int  page;
    /**
     * Sent as pageSize on every request; because it is public and static, it can be read without
     * an instance.
     */
    public static final int pageSize=10;
    public ShortNewsTask(int  page) {
        this.page =  page;
    }
    @Override
    public RequestHandle execute(ResponseSender<ResultBean> responseSender) throws Exception {
        KLog.d("-------execute-"+page);
        String requestUrl = "https://backend.example" + url;
        GetMethod method = new GetMethod(requestUrl);
        Map<String, Object> params = new HashMap<>();
        // Converts zero-based to one-based: page 0 is sent as pageIndex 1, and page 2 as pageIndex
        // 3.
        params.put("pageIndex", page+1);
        params.put("pageSize", pageSize);
        method.addParams(params);
        // A non-2xx status yields null. The body is logged as JSON before parsing, and malformed
        // JSON makes parse throw.
        method.executeAsync(responseSender, new ResponseParser<ResultBean>() {
            @Override
            public ResultBean parse(Response okHttpResponse) throws Exception {
                ResultBean resultBean = null;
                if (okHttpResponse.isSuccessful()) {
                    String serverData = okHttpResponse.body().string();
                    KLog.json(serverData);
                    resultBean = JSON.parseObject(serverData, ResultBean.class);
                }
                return resultBean;
            }
        });
        return method;
    }
}
