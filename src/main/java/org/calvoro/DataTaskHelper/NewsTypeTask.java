/*
 * Fetches the list of news types with a GET request whose only parameter is a language code taken
 * from the global settings. execute builds the request and starts it asynchronously. It passes the
 * sender a parser that turns a successful body into a ResultBean and returns null for any other
 * status.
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

public class NewsTypeTask implements IAsyncTask<ResultBean> {
    private static final String url="/c/newsTypes";

    @Override
    public RequestHandle execute(ResponseSender<ResultBean> sender) throws Exception {
        GetMethod get_method = new GetMethod("https://service.example" +url);
        Map<String, Object> map = new HashMap<>();
        // With no stored language the default "zh" applies, so a fresh install sends language 1;
        // any other stored value, such as "en", sends 2.
        String lan = MessagesController.getGlobalMainSettings().getString("language","zh");
        if ("zh".equals(lan)) {
            map.put("language", 1);
        }
        else {
            map.put("language",2);
        }
        get_method.addParams(map);
        get_method.executeAsync(sender,new ResponseParser<ResultBean>() {
            @Override
            public ResultBean parse(Response response) throws Exception {
                ResultBean result = null;
                if (response.isSuccessful()) {
                    // The body is read into a string once because OkHttp bodies can be consumed
                    // only once, and the same text is both logged and parsed.
                    String s = response.body().string();
                    KLog.json(s);
                    result = JSON.parseObject(s, ResultBean.class);
                }
                return result;
            }
        });
        return get_method;
    }
}
