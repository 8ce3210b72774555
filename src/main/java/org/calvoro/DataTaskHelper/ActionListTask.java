/*
 * Loads one page of activities of a given type with a GET request. The request sends the page, a
 * fixed page size, the type and a language code read from the app's global settings. The parser
 * first maps the reply onto a raw ResultBean2, then fills its list separately from data.items as
 * NewListBean objects, because the raw class carries no element type. An unsuccessful HTTP status
 * yields an empty ResultBean2 and not null.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
import org.calvoro.messenger.MessagesController;

public class ActionListTask implements IAsyncTask<ResultBean2<NewListBean>> {

    private int page;

    private static final String url = "/v2/c/activity/list";

    /**
     * Number of items asked for on every call, sent as pageSize.
     */
    public static final int pageSize = 12;

    // 活动分类
    private String newsType;

    public ActionListTask(String newsType, int page) {
        this.newsType = newsType;
        this.page = page;
    }

    @Override
    public RequestHandle execute(ResponseSender<ResultBean2<NewListBean>> handler) throws Exception {
        KLog.d("-------execute-" + page);
        GetMethod getMethod = new GetMethod("https://api.example" + url);
        Map<String, Object> params = new HashMap<>();
        // Callers count pages from zero while the request counts from one: page 0 is sent as
        // pageIndex 1, page 2 as pageIndex 3.
        params.put("pageIndex", page + 1);
        params.put("pageSize", pageSize);
        params.put("actType", newsType);
        // The "language" setting defaults to "zh" when unset. "zh" maps to code 1, and any other
        // value, such as "en", maps to code 2.
        if ("zh".equals(MessagesController.getGlobalMainSettings().getString("language", "zh"))) {
            params.put("language", 1);
        } else {
            params.put("language", 2);
        }
        getMethod.addParams(params);
        getMethod.executeAsync(handler, new ResponseParser<ResultBean2<NewListBean>>() {
            @Override
            public ResultBean2<NewListBean> parse(Response response) throws Exception {
                // Starts non-null, so an unsuccessful status returns an empty bean instead of
                // null.
                ResultBean2<NewListBean> resultBean = new ResultBean2<>();
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    KLog.json(result);
                    // getClass() is the raw ResultBean2, so generic content is not typed here; the
                    // list is filled explicitly below.
                    resultBean = JSON.parseObject(result, resultBean.getClass());
                    try {
                        // Parses the body a second time to reach data.items, and builds each
                        // element as a NewListBean.
                        resultBean.list = JSON.parseArray(JSONObject.parseObject(result).getJSONObject("data").getJSONArray("items").toString(), NewListBean.class);
                    } catch (Exception e) {
                        // A missing data object or items array throws here. The list is then left
                        // null while the rest of the parsed bean is kept.
                        resultBean.list = null;
                    }
                }
                return resultBean;
            }
        });
        return getMethod;
    }

}
