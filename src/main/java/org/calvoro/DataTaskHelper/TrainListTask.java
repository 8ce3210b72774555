/*
 * Builds and starts an asynchronous GET for one page of a training classroom list and turns the
 * JSON reply into a TrainListBean. The constructor fixes the channel and the zero-based page.
 * execute adds paging, the channel and a language code taken from the global settings, then hands
 * a parser and the caller's ResponseSender to executeAsync. The parser reads the body only for a
 * successful status and otherwise yields null. The request object itself is returned as the
 * handle.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.TrainListBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.GetMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;
import org.calvoro.messenger.MessagesController;

public class TrainListTask implements IAsyncTask<TrainListBean> {
    private static final String url = "/c/train/classroom/list";
    /**
     * Fixed page size sent with every request from this class.
     */
    public static final int pageSize = 10;

    private int channelId = 0;
    private int page;

    public TrainListTask(int channelId, int page) {
        this.channelId = channelId;
        this.page = page;
    }

    @Override
    public RequestHandle execute(ResponseSender<TrainListBean> responseSender) throws Exception {
        KLog.d("-------execute-" + page);

        GetMethod method = new GetMethod("https://service.app.example" + url);
        Map params = new HashMap();
        // page is zero-based locally, the server expects one-based
        params.put("pageIndex", page + 1);
        params.put("pageSize", pageSize);
        params.put("channelId", channelId);
        // A missing "language" setting defaults to "zh", so code 1 is sent; any other stored
        // value, such as "en", sends 2.
        if ("zh".equals(MessagesController.getGlobalMainSettings().getString("language", "zh")))
        {
            params.put("language", 1);
        }else{
            params.put("language", 2);
        }
        method.addParams(params);

        // With OkHttp the body can be read only once, so it is read into a string, logged, then
        // parsed. A non-2xx status returns null instead of throwing.
        method.executeAsync(responseSender, new ResponseParser<TrainListBean>() {
            @Override
            public TrainListBean parse(Response response) throws Exception {
                TrainListBean data = null;
                if (response.isSuccessful()) {
                    String res = response.body().string();
                    KLog.json(res);
                    data = JSON.parseObject(res, TrainListBean.class);
                }
                return data;
            }
        });

        // The same GetMethod object that was configured above is returned as the RequestHandle.
        return method;
    }
}
