/*
 * Posts a process-order completion carrying the user id, an order id and a token, and parses the
 * reply into a BaseResultBean. All three values are fixed when the task is constructed: the id
 * comes from HttpParamUtil and the others from the caller. execute only copies them into the form
 * map, registers a parser with executeAsync and returns the request as its handle. On a
 * non-successful status the parser returns null.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.BaseResultBean;
import org.calvoro.DataTaskHelper.http.HttpParamUtil;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class UnionTaskComplete implements IAsyncTask<BaseResultBean> {
    private final String url = "/mission/processOrderComplete";
    /**
     * The "0" default is always replaced by the constructor argument.
     */
    private String orderId = "0";
    private String token;
    private int userId;

    public UnionTaskComplete(String orderId, String token) {
        this.userId = HttpParamUtil.userId;
        this.orderId = orderId;
        this.token = token;
    }

    @Override
    public RequestHandle execute(ResponseSender<BaseResultBean> responseSender) throws Exception {

        PostMethod method = new PostMethod("https://api.app.example" + url);
        Map params = new HashMap();
        params.put("uid", userId);
        params.put("orderId", orderId);
        // The token is passed through exactly as given; nothing in this class checks it.
        params.put("token", token);
        method.addParams(params);

        method.executeAsync(responseSender, new ResponseParser<BaseResultBean>() {
            @Override
            public BaseResultBean parse(Response response) throws Exception {

                BaseResultBean data = null;
                if (response.isSuccessful()) {
                    String res = response.body().string();
                    KLog.json(res);
                    data = JSON.parseObject(res, new TypeReference<BaseResultBean>() {
                    });
                }
                return data;
            }
        });
        return method;
    }
}
