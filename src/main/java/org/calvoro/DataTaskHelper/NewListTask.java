/*
 * Fetches one page of articles by GET and parses the reply into a ResultBean for the sender. The
 * request can carry optional article-type and topic filters, and it always carries the user's
 * language. The three constructors differ only in which filters they set; unset filters stay 0.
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
import org.calvoro.messenger.MessagesController;

/**
 * 获取文章列表
 *
 */
public class NewListTask implements IAsyncTask<ResultBean> {

    private final static String url = "/c/newsList";
    private int page;
    /**
     * Stays 0 with the one-argument constructor; topicId likewise stays 0 unless the
     * three-argument constructor is used.
     */
    private int newsType = 0;
    private int topicId;
    /**
     * Public and static, so every request shares it and callers can read it.
     */
    public static final int pageSize = 10;

    public NewListTask(int page) {
        this.page = page;
    }

    public NewListTask(int newsType, int page) {
        this.newsType = newsType;
        this.page = page;
    }

    public NewListTask(int newsType, int page, int topicId) {
        this.newsType = newsType;
        this.page = page;
        this.topicId = topicId;
    }

    @Override
    public RequestHandle execute(ResponseSender<ResultBean> sender) throws Exception {
        KLog.d("-------execute-" + page);
        GetMethod getMethod = new GetMethod("https://service.appserver.example" + url);

        Map<String, Object> params = new HashMap<>();
        // page counts from 0 and is sent plus one: page 0 becomes pageIndex 1, page 2 becomes 3.
        params.put("pageIndex", page + 1);
        params.put("pageSize", pageSize);
        params.put("newsType", newsType);
        params.put("topicId", topicId);
        // Every request sends order 1.
        params.put("order", 1);
        String string = MessagesController.getGlobalMainSettings().getString("language", "zh");
        // zh, the default when no setting is saved, maps to 1; any other language maps to 2.
        if("zh".equals(string)){
            params.put("language", 1);
        }else {
            params.put("language", 2);
        }
        getMethod.addParams(params);

        getMethod.executeAsync(sender, new ResponseParser<ResultBean>() {

            @Override
            public ResultBean parse(Response response) throws Exception {
                ResultBean resultBean = null;
                // A non-2xx status returns null without reading the body.
                if (response.isSuccessful()) {
                    String string = response.body().string();
                    KLog.json(string);
                    resultBean = JSON.parseObject(string, ResultBean.class);
                }
                return resultBean;
            }
        });
        return getMethod;
    }
}
