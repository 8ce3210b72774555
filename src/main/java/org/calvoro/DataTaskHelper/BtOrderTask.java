/*
 * Fetches one page of orders for a phone by POST, filtered by a flag and a date stamp, and parses
 * the reply into a BtAccountResult. Callers pass a zero-based page number, which is shifted before
 * sending. A non-successful status yields null.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.BtAccountResult;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class BtOrderTask implements IAsyncTask<BtAccountResult> {
    /**
     * Public and fixed, so every request asks for 10 entries.
     */
    public final static int pageSize = 10;
    private final static String url = "/bt/pageBtOrder";
    private String phone;
    /**
     * The 0 initializer on flag is always overwritten by the constructor argument.
     */
    private int page,flag = 0;
    private long dateStamp;

    public BtOrderTask(String phone, int flag, int page,long dateStamp) {
        this.phone = phone;
        this.flag = flag;
        this.page = page;
        this.dateStamp = dateStamp;
    }

    @Override
    public RequestHandle execute(ResponseSender<BtAccountResult> handler) throws Exception {
        // Logs the zero-based page, not the index that is sent.
        KLog.d("-------execute-" + page);
        PostMethod method = new PostMethod("https://service.app.example" + url);
        Map<String, Object> params = new HashMap<>();
        // the server counts pages from 1
        params.put("pageIndex", page + 1);
        // For example, page 2 is sent as pageIndex 3 with pageSize 10.
        params.put("pageSize", pageSize);
        params.put("phone", phone);
        params.put("flag", flag);
        // dateFlag is always sent as 0, whatever dateStamp holds.
        params.put("dateFlag", 0);
        params.put("dateStamp", dateStamp);
        method.addParams(params);
        method.executeAsync(handler, new ResponseParser<BtAccountResult>() {
            @Override
            public BtAccountResult parse(Response response) throws Exception {
                BtAccountResult commonListBean = null;
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    KLog.json(result);
                    commonListBean = JSON.parseObject(result, BtAccountResult.class);
                }
                return commonListBean;
            }
        });
        return method;
    }
}
