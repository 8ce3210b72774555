/*
 * Requests that an account be unfrozen by POSTing a message code, and parses the JSON reply into a
 * BtAccountResult. The code is given at construction. execute sends it as msgCode, starts the
 * asynchronous call with an inline parser and returns the PostMethod as the request handle. An
 * unsuccessful HTTP status yields null.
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

public class ApplyUnfreezeTask implements IAsyncTask<BtAccountResult> {

    /**
     * Sent unchanged under the msgCode key.
     */
    private String msgCode;
    private static final String url = "/dw/account/applyUnfreeze";

    public ApplyUnfreezeTask(String msgCode) {
        this.msgCode = msgCode;
    }

    @Override
    public RequestHandle execute(ResponseSender<BtAccountResult> handler) throws Exception {
        PostMethod postMethod = new PostMethod("https://api.example" + url);
        Map<String, Object> params = new HashMap<>();
        params.put("msgCode", msgCode);
        postMethod.addParams(params);
        postMethod.executeAsync(handler, new ResponseParser<BtAccountResult>() {
            @Override
            public BtAccountResult parse(Response response) throws Exception {
                BtAccountResult resultBean = null;
                if (response.isSuccessful()) {
                    // The body can be consumed only once, so it is read into result before logging
                    // and parsing.
                    String result = response.body().string();
                    KLog.json(result);
                    // BtAccountResult takes no type argument, so a plain class is enough for the
                    // parse.
                    resultBean = JSON.parseObject(result, BtAccountResult.class);
                }
                return resultBean;
            }
        });
        return postMethod;
    }
}
