/*
 * Posts a request for one page of the user's mission history and parses it into a CommonListBean
 * of TaskItemBean items. The constructor captures the user id from HttpParamUtil and the
 * zero-based page. execute sends the uid, a one-based page and a fixed page size, then registers a
 * parser with executeAsync and returns the request as the handle. On a non-successful status the
 * parser logs the headers and yields null.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.DataTaskHelper.beans.TaskItemBean;
import org.calvoro.DataTaskHelper.http.HttpParamUtil;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class UnionHistoryTask implements IAsyncTask<CommonListBean<List<TaskItemBean>>> {
    private final String url = "/mission/missionHistory";
    private final int pageSize = 10;
    private int page = 0;
    private int userId;

    public UnionHistoryTask(int page) {
        // The static id is copied at construction, so later changes to HttpParamUtil.userId are
        // not seen here.
        this.userId = HttpParamUtil.userId;
        this.page = page;
    }

    @Override
    public RequestHandle execute(ResponseSender<CommonListBean<List<TaskItemBean>>> responseSender) throws Exception {

        PostMethod method = new PostMethod("https://api.app.example" + url);
        Map params = new HashMap();
        params.put("uid", userId);
        // The page is zero-based here and one-based on the wire: page 0 is sent as 1 and page 2 as
        // 3. The key is "page", not "pageIndex".
        params.put("page", page + 1);
        params.put("pageSize", pageSize);
        method.addParams(params);

        method.executeAsync(responseSender, new ResponseParser<CommonListBean<List<TaskItemBean>>>() {
            @Override
            public CommonListBean<List<TaskItemBean>> parse(Response response) throws Exception {

                CommonListBean<List<TaskItemBean>> list = null;
                if (response.isSuccessful()) {

                    String res = response.body().string();
                    KLog.json(res);
                    list = JSON.parseObject(res, new TypeReference<CommonListBean<List<TaskItemBean>>>() {
                    });
                } else {
                    // On failure only the headers are logged. The body is left unread and null is
                    // returned.
                    KLog.e(response.headers().toString());
                }
                return list;
            }
        });
        return method;
    }
}
