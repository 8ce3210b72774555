/*
 * Checks a password with the server. The constructor Base64-encodes it once, and execute posts the
 * result as the parameter password. A successful JSON reply is parsed into a BtAccountResult,
 * which is passed to the caller's ResponseSender.
 */
package org.calvoro.DataTaskHelper;

import android.util.Base64;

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

public class VerifyBtPasswordTask implements IAsyncTask<BtAccountResult> {

    private static final String url = "/bt/verifyBtPassword";
    private String oldPassword;

    public VerifyBtPasswordTask(String password) {
        // The encoding uses the default charset and Base64.DEFAULT, which adds a trailing line
        // break. A null password throws here. The field is named oldPassword, but its value is
        // sent under the name password.
        this.oldPassword = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);
    }

    @Override
    public RequestHandle execute(ResponseSender<BtAccountResult> res) throws Exception {
        PostMethod postMethod = new PostMethod("https://service.appvendor.example" + url);
        Map<String, String> params = new HashMap<>();
        params.put("password", oldPassword);
        postMethod.addParams(params);
        postMethod.executeAsync(res, new ResponseParser<BtAccountResult>() {
            @Override
            public BtAccountResult parse(Response response) throws Exception {
                BtAccountResult info = null;
                // A non-2xx status gives the sender null rather than an exception, and the body is
                // then left unread.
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
