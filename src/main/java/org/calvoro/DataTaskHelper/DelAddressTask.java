/*
 * Sends an asynchronous POST to the delAddress endpoint with a coin and a name, and reports a
 * BaseResultBean through the sender. execute builds the two-entry parameter map, starts the call
 * with a parser that decodes only successful responses, and returns the PostMethod as the handle.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.BaseResultBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class DelAddressTask implements IAsyncTask<BaseResultBean> {
    private String coin;
    private String name;
    /**
     * An instance field, unlike the static url in sibling tasks, but its value is the same for
     * every instance.
     */
    private final String url = "/dw/delAddress";

    /**
     * Values are stored unchecked and passed into the map as given.
     */
    public DelAddressTask(String coin, String name) {
        this.coin = coin;
        this.name = name;
    }

    @Override
    public RequestHandle execute(ResponseSender<BaseResultBean> sender) throws Exception {
        PostMethod method = new PostMethod("https://service.app.example" + url);
        Map<String, Object> stringObjectMap = new HashMap<String, Object>();
        stringObjectMap.put("coin",
                            coin);
        stringObjectMap.put("name",
                            name);
        method.addParams(stringObjectMap);
        method.executeAsync(sender,
                            new ResponseParser<BaseResultBean>() {
                                @Override
                                public BaseResultBean parse(Response response) throws Exception {
                                    // A non-success status returns null instead of a bean.
                                    if (response.isSuccessful()) {
                                        String json = response.body().string();
                                        KLog.json(json);
                                        // BaseResultBean is not generic here, so this
                                        // TypeReference resolves to the same type as passing
                                        // BaseResultBean.class.
                                        BaseResultBean resultBean = JSON.parseObject(json,
                                                                                     new TypeReference<BaseResultBean>() {});
                                        return resultBean;
                                    } else {
                                        return null;
                                    }
                                }
                            });
        return method;
    }
}
