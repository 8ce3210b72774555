/*
 * Fetches the details of one activity by its numeric id with a GET request and parses the JSON
 * reply into an ActionDetailBean. The id is fixed at construction. execute adds it as the single
 * query parameter, starts the asynchronous call with an inline parser and returns the GetMethod as
 * the handle for that call.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.ActionDetailBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.GetMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class ActionDetailTask implements IAsyncTask<ActionDetailBean> {

    private int id;
    private final String url = "/v2/c/activity/info";


    public ActionDetailTask(int id) {
        this.id = id;
    }

    @Override
    public RequestHandle execute(ResponseSender<ActionDetailBean> handler) throws Exception {

        GetMethod getMethod = new GetMethod("https://api.example" + url);
        Map<String, Object> params = new HashMap<>();
        // id is the only parameter sent.
        params.put("id", id);
        getMethod.addParams(params);
        getMethod.executeAsync(handler, new ResponseParser<ActionDetailBean>() {
            @Override
            public ActionDetailBean parse(Response response) throws Exception {
                ActionDetailBean resultBean = null;
                if (response.isSuccessful()) {
                    // The body can be read only once, so the text is kept in result for both the
                    // log line and the parse.
                    String result = response.body().string();
                    KLog.json(result);
                    // ActionDetailBean takes no type argument, so a plain class is enough for the
                    // parse.
                    resultBean = JSON.parseObject(result, ActionDetailBean.class);
                }
                // Null when the HTTP status is not successful.
                return resultBean;
            }
        });
        return getMethod;
    }
}
