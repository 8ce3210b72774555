/*
 * Starts an asynchronous GET for the training recommendation home data and parses the JSON reply
 * into a RecommendDataBean. The only parameter is a language code taken from the global settings.
 * execute passes a parser and the caller's ResponseSender to executeAsync and returns the request
 * as its handle. A non-successful status makes the parser return null.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.RecommendDataBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.GetMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;
import org.calvoro.messenger.MessagesController;

public class TrainRecommendListTask implements IAsyncTask<RecommendDataBean> {

    private static final String url = "/c/train/recommend/home";

    @Override
    public RequestHandle execute(ResponseSender<RecommendDataBean> responseSender) throws Exception {

        GetMethod method = new GetMethod("https://service.app.example" + url);
        Map params = new HashMap();
        // An absent setting counts as "zh" and sends 1; every other value sends 2.
        if ("zh".equals(MessagesController.getGlobalMainSettings().getString("language", "zh")))
        {
            params.put("language", 1);
        }else{
            params.put("language", 2);
        }
        method.addParams(params);

        method.executeAsync(responseSender, new ResponseParser<RecommendDataBean>() {
            @Override
            public RecommendDataBean parse(Response response) throws Exception {
                RecommendDataBean data = null;
                if (response.isSuccessful()) {
                    // The body is read once into a string so it can be both logged and parsed.
                    String res = response.body().string();
                    KLog.json(res);
                    data = JSON.parseObject(res, RecommendDataBean.class);
                }
                return data;
            }
        });

        return method;
    }
}
