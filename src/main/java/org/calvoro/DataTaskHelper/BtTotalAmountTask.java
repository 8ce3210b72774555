/*
 * Requests a total amount for one phone by POST to the btTotalAmount path and parses the JSON body
 * into a BtResultBean. A non-successful status makes the parser return null, and the PostMethod is
 * returned as the handle.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.BtResultBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class BtTotalAmountTask implements IAsyncTask<BtResultBean> {

    private final String url = "/btTotalAmount";
    private String phone;

    public BtTotalAmountTask(String phone) {
        this.phone = phone;
    }

    @Override
    public RequestHandle execute(ResponseSender<BtResultBean> handler) throws Exception {
        PostMethod method = new PostMethod("https://service.app.example" + url);
        Map<String, Object> params = new HashMap<>();
        // The phone is the only parameter and is sent as given, even when null or empty.
        params.put("phone", phone);
        method.addParams(params);
        method.executeAsync(handler, new ResponseParser<BtResultBean>() {
            @Override
            public BtResultBean parse(Response response) throws Exception {
                BtResultBean resultBean = null;
                // OkHttp's isSuccessful is true only for status codes 200 to 299, and any other
                // status skips parsing.
                if (response.isSuccessful()) {
                    // The body string is kept in result because an OkHttp body can be read only
                    // once, and it is needed for both logging and parsing.
                    String result = response.body().string();
                    KLog.json(result);
                    resultBean = JSON.parseObject(result, BtResultBean.class);
                }
                return resultBean;
            }
        });
        return method;
    }
}
