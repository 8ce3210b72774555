/*
 * Loads one page of recommended videos from a different base host than the other tasks here.
 * execute posts a page number and a fixed page size and logs every response header. For a 2xx
 * reply, it parses the JSON into a list bean whose items are themselves list beans of
 * ActionItemBean.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.ActionItemBean;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class VideoListTask implements IAsyncTask<CommonListBean<CommonListBean<ActionItemBean>>> {
    private final String url = "/app/video/recommend/page";
    /**
     * The value is sent as pageIndex + 1, so a caller passing 0 requests page 1 and a caller
     * passing 2 requests page 3.
     */
    private int pageIndex = 0;

    public VideoListTask(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public RequestHandle execute(ResponseSender<CommonListBean<CommonListBean<ActionItemBean>>> res) throws Exception {
    PostMethod postMethod = new PostMethod("https://api.appvendor.example" + url);
    // The map holds Objects, so both numbers go in as Integers rather than strings.
    Map<String, Object> params = new HashMap<>();
    params.put("pageIndex", pageIndex + 1);
    params.put("pageSize", 20);
    postMethod.addParams(params);
    postMethod.executeAsync(res, new ResponseParser<CommonListBean<CommonListBean<ActionItemBean>>>() {
        @Override
        public CommonListBean<CommonListBean<ActionItemBean>> parse(Response response) throws Exception {
            // Headers are logged at error level before the status check, so they appear for failed
            // replies too. header(name) returns only the last value when a name repeats.
            for (String name : response.headers().names()) {
                KLog.e(name + " = " + response.header(name));
            }
            CommonListBean<CommonListBean<ActionItemBean>> info = null;
            if (response.isSuccessful()) {
                String result = response.body().string();
                KLog.json(result);
                info = JSON.parseObject(result, new TypeReference<CommonListBean<CommonListBean<ActionItemBean>>>() {
                });
            }
            return info;
        }
    });
    return postMethod;
}

}
