/*
 * Calls the automation check endpoint with an empty POST and parses the JSON reply into a
 * ResultBean2 holding BtHomeData. The task has no fields. Each execute builds a new PostMethod,
 * starts it asynchronously with an inline parser and returns it as the handle. An unsuccessful
 * HTTP status produces null.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.BtHomeData;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class AutoCheckTask implements IAsyncTask<ResultBean2<BtHomeData>> {

    private static final String url = "/auto/check";

    @Override
    public RequestHandle execute(ResponseSender<ResultBean2<BtHomeData>> handler) throws Exception {
        PostMethod postMethod = new PostMethod("https://api.example" + url);
        // No parameters are sent; the map is added empty.
        Map<String, Object> params = new HashMap<>();
        postMethod.addParams(params);
        postMethod.executeAsync(handler, new ResponseParser<ResultBean2<BtHomeData>>() {
            @Override
            public ResultBean2<BtHomeData> parse(Response response) throws Exception {
                ResultBean2<BtHomeData> resultBean = null;
                if (response.isSuccessful()) {
                    // The body can be read only once, so it is kept for both the log line and the
                    // parse.
                    String result = response.body().string();
                    KLog.json(result);
                    // The TypeReference keeps BtHomeData as the data type inside ResultBean2.
                    resultBean = JSON.parseObject(result, new TypeReference<ResultBean2<BtHomeData>>() {});
                }
                return resultBean;
            }
        });
        return postMethod;
    }
}
