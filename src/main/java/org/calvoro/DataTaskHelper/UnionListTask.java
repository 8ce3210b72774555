/*
 * Posts for the user's current mission list and parses it into a CommonListBean holding
 * TaskItemBean items. The only parameter is the uid, captured from HttpParamUtil when the task is
 * constructed. The parser logs each response header at error level. On a successful status it then
 * reads the body once, logs it and deserializes it; any other status yields null. execute returns
 * the request object as the handle.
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

public class UnionListTask implements IAsyncTask<CommonListBean<List<TaskItemBean>>> {
    private final String url = "/mission/missionList";
    private int userId;

    public UnionListTask() {
        // The static id is copied now, so a later change to HttpParamUtil.userId does not reach
        // this instance.
        this.userId = HttpParamUtil.userId;
    }

    @Override
    public RequestHandle execute(ResponseSender<CommonListBean<List<TaskItemBean>>> responseSender) throws Exception {

        PostMethod method = new PostMethod("https://api.app.example" + url);
        Map params = new HashMap();
        params.put("uid", userId);
        method.addParams(params);

        method.executeAsync(responseSender, new ResponseParser<CommonListBean<List<TaskItemBean>>>() {
            @Override
            public CommonListBean<List<TaskItemBean>> parse(Response response) throws Exception {

                // Headers are logged for every response, success or not, before the body is
                // touched.
                for (String name : response.headers().names()) {
                    KLog.e(name + " = " + response.header(name));
                }

                CommonListBean<List<TaskItemBean>> list = null;
                if (response.isSuccessful()) {

                    String res = response.body().string();

                    KLog.json(res);
                    // The anonymous TypeReference keeps the nested generic type, so list elements
                    // become TaskItemBean objects.
                    list = JSON.parseObject(res, new TypeReference<CommonListBean<List<TaskItemBean>>>() {
                    });
                }
                return list;
            }
        });
        return method;
    }
}
