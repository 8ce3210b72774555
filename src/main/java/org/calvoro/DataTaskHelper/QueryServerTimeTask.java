/*
 * Asks the server for its time by POSTing a phone number, and parses the reply into a
 * BtAccountResult. A nonzero timeStamp from a successful reply is copied into the static
 * HttpParamUtil.timeStamp. That field is shared process-wide, so this call changes state that
 * other code reading it will see.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.BtAccountResult;
import org.calvoro.DataTaskHelper.http.HttpParamUtil;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class QueryServerTimeTask implements IAsyncTask<BtAccountResult> {
    private static final String url="/queryServerTime";
    private String mobilePhone;

    public QueryServerTimeTask(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    @Override
    public RequestHandle execute(ResponseSender<BtAccountResult> responseSender) throws Exception {
        // Logs only that execution began; the phone is not included in this line.
        KLog.d("-------execute-");
        PostMethod postMethod = new PostMethod("https://service.example"+url);
        Map<String, Object> params = new HashMap<>();
        params.put("phone", mobilePhone);
        postMethod.addParams(params);
        postMethod.executeAsync(responseSender, new ResponseParser<BtAccountResult>() {
            @Override
            public BtAccountResult parse(Response response) throws Exception {
                // Stays null when the status is not successful, and the shared time is then left
                // untouched.
                BtAccountResult result = null;
                if (response.isSuccessful()) {
                    String s = response.body().string();
                    KLog.json(s);
                    result = JSON.parseObject(s, BtAccountResult.class);
                    // A zero timeStamp is ignored, so the value stored by an earlier call survives
                    // a reply without a usable time.
                    if (result.timeStamp != 0) {
                        HttpParamUtil.timeStamp = result.timeStamp;
                    }
                }
                return result;
            }
        });
        return postMethod;
    }
}
