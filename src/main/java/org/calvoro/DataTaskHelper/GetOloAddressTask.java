/*
 * Posts a phone number to the getOloAddress endpoint asynchronously and returns the PostMethod as
 * the handle. The parser decodes a successful body into a BtResultBean and returns null for any
 * other status.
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

/**
 * 查询Olo地址
 */
public class GetOloAddressTask implements IAsyncTask<BtResultBean> {
    private final String url = "/getOloAddress";
    private String phone;

    /**
     * The phone is stored unchecked and is the only request parameter.
     */
    public GetOloAddressTask(String phone) {
        this.phone = phone;
    }

    @Override
    public RequestHandle execute(ResponseSender<BtResultBean> sender) throws Exception {
        PostMethod method = new PostMethod("https://service.app.example" + url);
        Map<String, Object> stringObjectMap = new HashMap<String, Object>();
        stringObjectMap.put("phone",
                            phone);
        method.addParams(stringObjectMap);
        method.executeAsync(sender,
                            new ResponseParser<BtResultBean>() {
                                @Override
                                public BtResultBean parse(Response response) throws Exception {
                                    if (response.isSuccessful()) {
                                        String json = response.body().string();
                                        KLog.json(json);
                                        // BtResultBean is a different result type from the
                                        // ResultBean used by sibling tasks, and it is what callers
                                        // receive through the sender.
                                        BtResultBean resultBean = JSON.parseObject(json,
                                                                                   BtResultBean.class);
                                        return resultBean;
                                    } else {
                                        return null;
                                    }
                                }
                            });
        return method;
    }
}
