/*
 * Fetches a configuration by GET, sending a numeric language code taken from the saved language
 * setting, and parses the JSON body into a ResultBean. A non-successful status yields null.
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

public class BannerTask implements IAsyncTask<ResultBean> {

    private static final String url = "/c/foundConfig";

    @Override
    public RequestHandle execute(ResponseSender<ResultBean> handler) throws Exception {

        GetMethod method = new GetMethod("https://service.app.example" + url);
        Map<String, Object> params = new HashMap<>();
        // An absent setting defaults to "zh", which maps to 1. Any other stored value, such as
        // "en", maps to 2.
        if ("zh".equals(MessagesController.getGlobalMainSettings().getString("language", "zh"))) {
            params.put("language", 1);
        } else {
            params.put("language", 2);
        }
        method.addParams(params);
        method.executeAsync(handler, new ResponseParser<ResultBean>() {
            @Override
            public ResultBean parse(Response response) throws Exception {
                ResultBean resultBean = null;
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    // The raw body is logged before parsing, so it still shows if parsing throws.
                    KLog.json(result);
                    resultBean = JSON.parseObject(result, ResultBean.class);
                }
                return resultBean;
            }
        });
        // The GetMethod is returned as the RequestHandle for the caller.
        return method;
    }
}
