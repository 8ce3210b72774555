/*
 * Verifies a message code. execute posts it as the single parameter msgCode and runs the request
 * asynchronously. The parser turns a successful JSON reply into a BtAccountResult for the caller's
 * ResponseSender.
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

public class VerifyBtMsgTask implements IAsyncTask<BtAccountResult> {

    private static final String url = "/bt/verifyBtPasswordMsg";
    private String msgCode;

    public VerifyBtMsgTask(String msgCode) {
        // The code is stored exactly as given; no trimming or checks happen before it is sent.
        this.msgCode = msgCode;
    }

    @Override
    public RequestHandle execute(ResponseSender<BtAccountResult> res) throws Exception {
        PostMethod postMethod = new PostMethod("https://service.appvendor.example" + url);
        Map<String, String> params = new HashMap<>();
        params.put("msgCode", msgCode);
        postMethod.addParams(params);
        postMethod.executeAsync(res, new ResponseParser<BtAccountResult>() {
            @Override
            public BtAccountResult parse(Response response) throws Exception {
                BtAccountResult info = null;
                // Only a 2xx reply is read, and any other status returns null. string() consumes
                // the body, so logging and parsing both use the one string it returns.
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    KLog.json(result);
                    info = JSON.parseObject(result, BtAccountResult.class);
                }
                return info;
            }
        });
        return postMethod;
    }
}
