/*
 * Posts an order completion for the current user and parses the reply into a BaseResultBean. The
 * constructor takes the order id, and the user id is captured from HttpParamUtil. execute sends
 * both, passes a parser to executeAsync and returns the request object as the handle. A
 * non-successful status yields null and nothing is logged.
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

public class UnionOrderComplete implements IAsyncTask<BaseResultBean> {
    private final String url = "/mission/orderComplete";
    /**
     * The "0" default is always overwritten by the constructor argument.
     */
    private String orderId = "0";
    private int userId;

    public UnionOrderComplete(String orderId) {
        // The static id is copied at construction, not read again when execute runs.
        this.userId = HttpParamUtil.userId;
        this.orderId = orderId;
    }

    @Override
    public RequestHandle execute(ResponseSender<BaseResultBean> responseSender) throws Exception {

        PostMethod method = new PostMethod("https://api.app.example" + url);
        Map params = new HashMap();
        params.put("uid", userId);
        // orderId is sent as a string, unchanged from what the caller passed.
        params.put("orderId", orderId);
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
