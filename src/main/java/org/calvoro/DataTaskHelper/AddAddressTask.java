/*
 * Saves a named address for a coin by POSTing coin, name and address, then parses the JSON reply
 * into a BaseResultBean. The three values are fixed at construction and sent unchanged as request
 * parameters. execute starts the asynchronous call with an inline parser and returns the
 * PostMethod as the handle for it. A reply with an unsuccessful HTTP status produces null instead
 * of a bean.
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

public class AddAddressTask implements IAsyncTask<BaseResultBean> {
    private String coin;
    private String name;
    private String address;
    private final String url = "/dw/addAddress";

    public AddAddressTask(String coin, String name, String address) {
        this.coin = coin;
        this.name = name;
        this.address = address;
    }

    @Override
    public RequestHandle execute(ResponseSender<BaseResultBean> handler) throws Exception {
        PostMethod postMethod = new PostMethod("https://api.example" + url);
        Map<String, Object> params = new HashMap<>();
        // Values go into the map exactly as given. HashMap accepts null values, so nothing is
        // checked before sending.
        params.put("coin", coin);
        params.put("name", name);
        params.put("address", address);
        postMethod.addParams(params);
        postMethod.executeAsync(handler, new ResponseParser<BaseResultBean>() {
            @Override
            public BaseResultBean parse(Response response) throws Exception {
                BaseResultBean resultBean = null;
                if (response.isSuccessful()) {
                    // The body text is read once and reused for logging and parsing.
                    String result = response.body().string();
                    KLog.json(result);
                    // BaseResultBean is not generic, so this TypeReference parses the same as
                    // passing the class itself.
                    resultBean = JSON.parseObject(result, new TypeReference<BaseResultBean>() {});
                }
                return resultBean;
            }
        });
        return postMethod;
    }
}
