/*
 * Queries a status for a phone number. execute posts phone as the single parameter and runs the
 * request asynchronously. The parser maps a successful JSON reply to a BtResultBean, which reaches
 * the caller's ResponseSender.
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

public class VerifyStatusTask implements IAsyncTask<BtResultBean> {
    private final String url = "/verifyStatus";
    private String phone;

    public VerifyStatusTask(String phone) {
        this.phone = phone;
    }

    @Override
    public RequestHandle execute(ResponseSender<BtResultBean> res) throws Exception {
        PostMethod postMethod = new PostMethod("https://service.appvendor.example" + url);
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        postMethod.addParams(params);
        postMethod.executeAsync(res, new ResponseParser<BtResultBean>() {
            @Override
            public BtResultBean parse(Response response) throws Exception {
                BtResultBean info = null;
                // A non-2xx status gives null instead of an exception, so whatever receives the
                // sender's result must handle null.
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    KLog.json(result);
                    info = JSON.parseObject(result, BtResultBean.class);
                }
                return info;
            }
        });
        // The method object is returned as the handle for the request already started above.
        return postMethod;
    }
}
