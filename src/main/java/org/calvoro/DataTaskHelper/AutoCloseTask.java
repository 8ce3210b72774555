/*
 * Turns off the automation setting by POSTing the user's password, and parses the JSON reply into
 * a BaseResultBean. The password is Base64-encoded once in the constructor. execute sends the
 * stored value under the password key, starts the asynchronous call and returns the PostMethod as
 * the handle. An unsuccessful HTTP status yields null.
 */
package org.calvoro.DataTaskHelper;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.BaseResultBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

/**
 * 自动化 关闭设置
 */

public class AutoCloseTask implements IAsyncTask<BaseResultBean> {
    private static final String url = "/auto/close";
    /**
     * Holds either the Base64 form of the password or the literal "unknown", never the plain text.
     */
    private String password;

    public AutoCloseTask(String password) {
        try {
            // getBytes uses the platform default charset. The DEFAULT flag lets Android's encoder
            // add line breaks, including a trailing newline, and these are sent as part of the
            // value.
            this.password = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            // If encoding throws, for example on a null password, "unknown" is stored so that
            // execute still has a value to send.
            this.password = "unknown";
        }
    }

    @Override
    public RequestHandle execute(ResponseSender<BaseResultBean> handler) throws Exception {
        PostMethod postMethod = new PostMethod("https://api.example" + url);
        Map<String, Object> params = new HashMap<>();
        params.put("password", this.password);

        postMethod.addParams(params);
        postMethod.executeAsync(handler, new ResponseParser<BaseResultBean>() {
            @Override
            public BaseResultBean parse(Response response) throws Exception {
                BaseResultBean resultBean = null;
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    KLog.json(result);
                    // BaseResultBean is not generic, so this TypeReference parses like the plain
                    // class.
                    resultBean = JSON.parseObject(result, new TypeReference<BaseResultBean>() {});
                }
                return resultBean;
            }
        });
        return postMethod;
    }
}
